/*
 * Hosts a photo editor that keeps one EditorLayout for each selected picture path and lets the
 * user switch between them with a strip of previews. It also opens edit, filter and sticker panels
 * that slide up from the bottom. PicSwitchController owns the path list, the path-to-editor map
 * and the strip, and it sets mEditorLayout to the editor being shown. Every tool controller and
 * button handler acts on mEditorLayout, so a picture must have been switched to before any tool is
 * used. Panels are inflated on first use and reused after that. nextStep renders each editor's
 * export, filter and stickers on a background thread into MuaApp.photos, then opens
 * PublishActivity.
 */
package com.solrevo.mua.ui.editor;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.PublishActivity;
import com.solrevo.mua.activity.SearchTagActivity;
import com.solrevo.mua.api.pojo.Sticker;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.view.CreateLinkDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.insta.IFAmaroFilter;
import org.insta.IFBrannanFilter;
import org.insta.IFHefeFilter;
import org.insta.IFHudsonFilter;
import org.insta.IFLomofiFilter;
import org.insta.IFRiseFilter;
import org.insta.IFSierraFilter;
import org.insta.IFSutroFilter;
import org.insta.IFValenciaFilter;
import org.insta.IFXproIIFilter;
import org.insta.InstaFilter;

public class EditorActivity extends AppCompatActivity {
  /**
   * Keys for intent extras. ARG_PATHS is also the saved-state key for the picture list written in
   * onSaveInstanceState and read back in onCreate.
   */
  public static final String ARG_PATH    = "path";
  public static final String ARG_PATHS   = "paths";
  public static final String ARG_NOPICKER   = "picker";
  public static final String ARG_CAT    = "catalog";
  public static final String ARG_TOPICID = "topic";
  public static final String ARG_TAGBEAN = "bean";

  /**
   * Shared by the filter preview and setBrightness. Each caller sets the image and filter it needs
   * before calling getBitmapWithFilterApplied.
   */
  private GPUImage mGPUImage;

  private GPUImageBrightnessFilter brightnessFilter;

  private FrameLayout  rootview;
  private EditorLayout mEditorLayout;
  private ImageView    mEditingImage;
  /**
   * The position of an entry in this array is the value stored in EditorLayout.usedFilter and the
   * tag of its item view, so reordering changes which filter a saved index means. Entry 0 has a
   * null class and stands for the unfiltered original. Every other class is built by reflection
   * through a constructor that takes a Context.
   */
  private FilterHolder[] filters = {new FilterHolder("原图", R.drawable.default_preview_0, null),
      new FilterHolder("青葱", R.drawable.default_preview_5, IFAmaroFilter.class),
      new FilterHolder("凉秋", R.drawable.default_preview_6, IFRiseFilter.class),
      new FilterHolder("朦胧", R.drawable.default_preview_7, IFHudsonFilter.class),
      new FilterHolder("阳光", R.drawable.default_preview_8, IFXproIIFilter.class),
      new FilterHolder("琉璃", R.drawable.default_preview_9, IFSierraFilter.class),
      new FilterHolder("热情", R.drawable.default_preview_10, IFLomofiFilter.class),
      new FilterHolder("电影", R.drawable.default_preview_11, IFSutroFilter.class),
      new FilterHolder("淡雅", R.drawable.default_preview_12, IFBrannanFilter.class),
      new FilterHolder("泛黄记忆", R.drawable.default_preview_13, IFHefeFilter.class),
      new FilterHolder("仲夏梦", R.drawable.default_preview_14, IFValenciaFilter.class),
  };

  private View       mPanelEdit;
  private View       mPanelFilter;
  private View       mPanelSticker;
  private EditController    editController;
  private FilterController  filterController;
  private StickerPicker     mStickerPicker;
  private ViewGroup         mCreateTagLayout;
  private PicSwitchController mPicSwitchController;

  private ViewGroup layoutPicker;
  private ViewGroup mLayoutAction;
  /**
   * The panel that the show and hide animators move. editCancel and editOk compare it with each
   * panel to decide which restore steps to run.
   */
  private View      visiblePanel;
  private int mScreenHeight;
  /**
   * Pixel heights from dimension resources, passed to EditorLayout.pushUp when the matching panel
   * opens.
   */
  private int mHeightPanelEdit;
  private int mHeightPanelFilter;
  private int mHeightPanelSticker;
  private ValueAnimator animatorShow;
  private ValueAnimator animatorHide;
  private int  mScreenWidth;
  private int  mCategory;
  private boolean mNoPicker;
  /**
   * Request code for SearchTagActivity. addPic uses request code 1, so picker results fall through
   * to the other branches of onActivityResult.
   */
  private int CODE_TAG = 10;
  /**
   * Set when any sticker is chosen and never cleared here; it is forwarded to PublishActivity as
   * the "hasStick" extra.
   */
  private boolean hasStick = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    rootview = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_editor, null, false);
    setContentView(rootview);

    layoutPicker = (ViewGroup) rootview.findViewById(R.id.layout_picker);
    mLayoutAction = (ViewGroup) findViewById(R.id.layout_edit_action);

    mHeightPanelEdit = getResources().getDimensionPixelOffset(R.dimen.editor_edittool_height);
    mHeightPanelFilter = getResources().getDimensionPixelOffset(R.dimen.editor_filtertool_height);
    mHeightPanelSticker = getResources().getDimensionPixelOffset(R.dimen.editor_stickertool_height);
    mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    mScreenWidth = getResources().getDisplayMetrics().widthPixels;

    ArrayList<String> pics = new ArrayList<>();

    // After recreation the list comes from saved state. Otherwise it holds the single ARG_PATH
    // extra, or stays empty when that extra is absent.
    if (savedInstanceState != null && savedInstanceState.getStringArrayList(ARG_PATHS) != null) {
      pics = savedInstanceState.getStringArrayList(ARG_PATHS);
    }else {
      String imgPath = getIntent().getStringExtra(ARG_PATH);
      if (imgPath != null) pics.add(imgPath);
    }

    mNoPicker = getIntent().getBooleanExtra(ARG_NOPICKER, false);
    mCategory = getIntent().getIntExtra(ARG_CAT, 0);

    // Category 30 caps the selection at one picture and every other category allows nine. At least
    // one picture is always required.
    int max = mCategory == 30 ? 1 : 9;
    int min = 1;
    // A non-empty list makes the constructor call setPics at once, which builds the editors and
    // switches to the first one. So in that case mEditorLayout is set before onCreate returns.
    mPicSwitchController = new PicSwitchController(layoutPicker, max, min, pics);

    // Both animators run from 0 to 1, and the update listeners turn that fraction into
    // translations. For a 200 px panel at value 0.5, show and hide both put the panel at
    // translationY 100, moving in opposite directions.
    animatorShow = ValueAnimator.ofFloat(0f, 1f);
    animatorHide = ValueAnimator.ofFloat(0f, 1f);
    Interpolator interpolator = new FastOutSlowInInterpolator();
    animatorShow.setInterpolator(interpolator);
    animatorHide.setInterpolator(interpolator);

    mGPUImage = new GPUImage(this);

    animatorShow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        int hPicker = layoutPicker.getHeight();
        // The listener reads visiblePanel on every frame, so it must be assigned before an
        // animator starts.
        int hPanel = visiblePanel.getHeight();
        int hActionBtn = mLayoutAction.getHeight();
        // The picker slides up by its own height; for example, with a 120 px picker at value 1 it
        // sits at -120, fully above its place.
        layoutPicker.setTranslationY(-hPicker * value);
        visiblePanel.setTranslationY(hPanel - (hPanel * value));
        mLayoutAction.setTranslationY(hActionBtn * value);
      }
    });

    animatorHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        int hPicker = layoutPicker.getHeight();
        int hPanel = visiblePanel.getHeight();
        int hActionBtn = mLayoutAction.getHeight();
        // Hide starts the picker at -hPicker, where show left it, and brings it back to 0. The
        // panel goes down by its height and the action bar returns from below.
        layoutPicker.setTranslationY(hPicker * value - hPicker);
        visiblePanel.setTranslationY(hPanel * value);
        mLayoutAction.setTranslationY(hActionBtn * (1 - value));
      }
    });

    filterController = new FilterController();

    // With no starting picture the image selector opens right away. Cancelling it while the list
    // is still empty reaches the finish branch of onActivityResult.
    if (pics.size() == 0) {
      mPicSwitchController.addPic();
    }
  }

  /**
   * Opens the editor for one path with the preview strip hidden. The extras in extra are merged
   * afterwards, so any key it carries, ARG_NOPICKER included, overrides the values set here.
   */
  public static void startEditOne(Context cxt, String path, Bundle extra) {
    Intent intent = new Intent(cxt, EditorActivity.class);
    intent.putExtra(ARG_PATH, path);
    intent.putExtra(ARG_NOPICKER, true);
    intent.putExtras(extra);
    cxt.startActivity(intent);
  }

  /**
   * Adds the path from a newly delivered intent to the list; setPics keeps the current editor
   * shown because its path is still listed.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String imgPath = intent.getStringExtra(ARG_PATH);
    if (imgPath != null) {
      mPicSwitchController.appendPic(imgPath);
    }
  }

  public void back(View view) {
    finish();
  }

  public void next(View view) {
    nextStep();
  }

  /**
   * setStatus syncs the rotate and rate buttons with the shown editor. snapShot records the
   * editor's state so editCancel can restore it, and zooming stays enabled only while this panel
   * is open.
   */
  public void startEdit(View view) {
    if (mPanelEdit == null) {
      mPanelEdit =
          LayoutInflater.from(this).inflate(R.layout.editor_tool_edit, rootview, false);
      ((TextView) mPanelEdit.findViewById(R.id.text_title)).setText("编辑");
      editController = new EditController(mPanelEdit);
      rootview.addView(mPanelEdit);
    } 
    editController.setStatus(mEditorLayout.rotate, mEditorLayout.rateW, mEditorLayout.rateH);
    mEditorLayout.snapShot();
    mEditorLayout.attacher.setZoomable(true);
    visiblePanel = mPanelEdit;
    animatorShow.start();
    mEditorLayout.pushUp(mHeightPanelEdit, true);
  }

  public void stopEdit(boolean save) {
  }

  /**
   * The limit counts tags on the shown editor only. The overlay and its controller are created
   * once, and the overlay is added to the root again on each call; CreateTagLayerController
   * removes it after any click inside it.
   */
  public void createTag(View view) {
    if(mEditorLayout.tags.size() == 5){
      Toast.makeText(this,"最多创建5个标签",Toast.LENGTH_SHORT).show();
      return;
    }
    if (mCreateTagLayout == null) {
      mCreateTagLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.editor_create_tag, rootview, false);
      new CreateTagLayerController(mCreateTagLayout);
    }
    rootview.addView(mCreateTagLayout);
    AlphaAnimation alphaanim = new AlphaAnimation(0, 1);
    alphaanim.setDuration(200);
    mCreateTagLayout.startAnimation(alphaanim);
  }

  /**
   * saveFilter keeps the current filter so editCancel can call restoreFilter. The highlighted item
   * is the child at usedFilter, which works because the children were added in the order of
   * filters.
   */
  public void startFilter(View view) {
    // The GPUImage source is reset to the current editor's original bitmap each time.
    // FilterController.onClick filters whatever image is set here, so a stale source would preview
    // the wrong picture.
    mGPUImage.setImage(mEditorLayout.bitmapOrg);
    if (mPanelFilter == null) {
      LayoutInflater inflater = LayoutInflater.from(this);
      mPanelFilter = inflater.inflate(R.layout.editor_tool_filter, rootview, false);
      ((TextView) mPanelFilter.findViewById(R.id.text_title)).setText("滤镜");
      LinearLayout scrollView = (LinearLayout) mPanelFilter.findViewById(R.id.layout_filter);
      int i = 0;
      for (FilterHolder f : filters) {
        View itemView = inflater.inflate(R.layout.editor_item_filter, scrollView, false);
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.drawee_view);
        imageView.setImageURI(Uri.parse("res://not_bug/" + f.drawable));
        TextView textView = (TextView) itemView.findViewById(R.id.text_title);
        textView.setText(f.name);
        itemView.setOnClickListener(filterController);
        // The tag is the position in filters. FilterController.onClick reads it back to pick the
        // FilterHolder and to store usedFilter.
        itemView.setTag(i++);
        scrollView.addView(itemView);
      }
      rootview.addView(mPanelFilter);
    } 
    mEditorLayout.saveFilter();
    LinearLayout scrollView = (LinearLayout) mPanelFilter.findViewById(R.id.layout_filter);
    filterController.setSelect(scrollView.getChildAt(mEditorLayout.usedFilter));
    visiblePanel = mPanelFilter;
    animatorShow.start();
    mEditorLayout.pushUp(mHeightPanelFilter, true);
  }

  /**
   * updateSelected marks the stickers already placed on the shown editor, so the picker reflects
   * that editor rather than the last one edited.
   */
  public void startSticker(View view) {
    if (mPanelSticker == null) {
      mPanelSticker = LayoutInflater.from(this).inflate(R.layout.editor_tool_stick, rootview, false);
      mStickerPicker = (StickerPicker) mPanelSticker.findViewById(R.id.sticker_picker);
      mStickerPicker.setOnStickerChoiceListener(onStickerChoiceListener);
      rootview.addView(mPanelSticker);
    } 
    mStickerPicker.updateSelected(mEditorLayout.usedStickers);
    visiblePanel = mPanelSticker;
    mEditorLayout.pushUp(mHeightPanelSticker, true);
    animatorShow.start();
  }

  /**
   * A CODE_TAG result adds a tag built from the "title" and "type" extras, and does nothing when
   * data is null, whatever the result code. Every other request comes from the picker. A cancel
   * while pictures remain keeps the current state, and OK with data replaces the list. Any other
   * case, such as a cancel with no pictures, finishes the activity.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == CODE_TAG) {
      if (data != null) {
        String text = data.getStringExtra("title");
        int type = data.getIntExtra("type", 0);
        mEditorLayout.addTag(new Tag(text, type));
      }
    } else if (resultCode == RESULT_CANCELED && mPicSwitchController.pics.size() != 0) {
      return;
    } else if (resultCode == RESULT_OK && data != null) {
      ArrayList<String> pics = data.getStringArrayListExtra("select_result");
      mPicSwitchController.setPics(pics);
    } else {
      finish();
    }
  }

  /**
   * Shows a non-dismissable progress dialog, builds the output in the background, then dismisses
   * the dialog and opens PublishActivity. The rendered pictures are placed in the static
   * MuaApp.photos list, which is cleared first, rather than in the intent.
   */
  private void nextStep() {
    new AsyncTask<Void, Void, Void>() {
      public ProgressDialog dialog;

      @Override protected void onPreExecute() {
        dialog = new ProgressDialog(EditorActivity.this);
        dialog.setMessage("正在处理");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
      }

      @Override protected Void doInBackground(Void... voids) {
        ArrayList<MuaApp.PicHolder> list = MuaApp.photos;
        list.clear();

        GPUImage gpuImage = new GPUImage(EditorActivity.this);
        // Reads the same extra as mCategory, so the two branches follow the same category choice
        // as the editor setup.
        if (getIntent().getIntExtra(ARG_CAT, 0) == 30) {
          Bitmap bitmap = null;

          String path = mPicSwitchController.pics.get(0); 
          BitmapFactory.decodeFile(path);
          // Only the first path is rendered and no filter is applied in this branch. The stickers
          // come from mEditorLayout, the editor currently shown, rather than from layout.
          EditorLayout layout = mPicSwitchController.pathEditorMap.get(path).editorLayout;
          try {
            bitmap = layout.export();
          } catch (IOException e) {
            e.printStackTrace();
          }

          bitmap = mEditorLayout.mergeSticker(bitmap);

          // Category 30 output is the single exported picture cut into tiles by
          // ImageUtils.splitNine. Each tile becomes its own PicHolder with no tags.
          Bitmap[] bitmaps = ImageUtils.splitNine(bitmap);
          for (Bitmap bmp : bitmaps) {
            MuaApp.PicHolder holder = new MuaApp.PicHolder(bmp, null);
            list.add(holder);
          }

          // The shown editor's tags go only on the first tile; the other tiles keep the null tags
          // given above.
          list.get(0).tags = mEditorLayout.tags;

        } else {
          // Output order follows pics. Each picture is exported, passed through its own filter,
          // then given its stickers and tags.
          for (String path : mPicSwitchController.pics) {
            EditorLayout layout = mPicSwitchController.pathEditorMap.get(path).editorLayout;
            Bitmap bitmap = null;
            try {
              bitmap = layout.export();
            } catch (IOException e) {
              e.printStackTrace();
            }

            // A separate local GPUImage renders the output, leaving the image and filter of
            // mGPUImage as the preview set them.
            gpuImage.setImage(bitmap);
            int used = layout.usedFilter;
            FilterHolder holder = filters[used];

            // A null class (entry 0) leaves the exported bitmap as it is, and so does an exception
            // while building or applying the filter.
            if (holder.claz != null) {
              try {
                Constructor cons = holder.claz.getConstructor(Context.class);
                InstaFilter inst = (InstaFilter) cons.newInstance(EditorActivity.this);
                gpuImage.setFilter(inst);

                gpuImage.setImage(bitmap);
                bitmap = gpuImage.getBitmapWithFilterApplied();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Stickers are merged after the filter, so they are drawn over the filtered result and
            // not passed through the filter.
            bitmap = layout.mergeSticker(bitmap);
            MuaApp.PicHolder ph = new MuaApp.PicHolder(bitmap, layout.tags);
            list.add(ph);
          }
        }

        return null;
      }

      @Override protected void onPostExecute(Void aVoid) {
        dialog.dismiss();
        Intent intent = new Intent(EditorActivity.this, PublishActivity.class);
        // Copies every extra from this activity's launch intent, so category, topic and tag data
        // reach the publish screen.
        intent.putExtras(getIntent());
        intent.putExtra("hasStick", hasStick);
        startActivity(intent);
      }
    }.execute();
  }

  /**
   * Choosing a sticker adds it to the shown editor and sets hasStick; removing one leaves hasStick
   * as it was.
   */
  private StickerPicker.OnStickerChoiceListener onStickerChoiceListener = new StickerPicker.OnStickerChoiceListener() {
    @Override
    public void OnStickerChoice(Sticker sticker) {
      mEditorLayout.addSticker(sticker);
      hasStick = true;
    }
    @Override
    public void OnStickerRemove(Sticker sticker) {
      mEditorLayout.removeSticker(sticker);
    }
  };

  /**
   * A level of 0 shows bitmapOrg without any GPU pass. Any other level renders a brightness filter
   * over bitmapOrg through the shared mGPUImage.
   */
  private void setBrightness(float level) {
    if (level == 0) {
      brightnessFilter = null;
      mEditingImage.setImageBitmap(mEditorLayout.bitmapOrg);
    } else {

      mGPUImage.setImage(mEditorLayout.bitmapOrg);
      brightnessFilter = new GPUImageBrightnessFilter(level);
      mGPUImage.setFilter(brightnessFilter);

      Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
      mEditingImage.setImageBitmap(bitmap);
    }
  }

  /**
   * Only the path list is saved. After recreation, onCreate builds new editors from those paths.
   */
  @Override protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    state.putStringArrayList(ARG_PATHS, mPicSwitchController.pics);
  }

  /**
   * The hide animation starts first. For the edit panel the snapshot is restored and zoom is
   * turned off, and for the filter panel the saved filter comes back. reset runs for every panel,
   * the sticker panel included.
   */
  public void editCancel(View view) {
    animatorHide.start();

    if (visiblePanel == mPanelEdit) {
      stopEdit(false);
      mEditorLayout.restore();
      mEditorLayout.attacher.setZoomable(false);
    }
    if (visiblePanel == mPanelFilter) {
      mEditorLayout.restoreFilter();
    }
    mEditorLayout.reset();
  }

  /**
   * destroySaved drops the state that startEdit and startFilter saved, so the changes made since
   * then are kept.
   */
  public void editOk(View view) {
    animatorHide.start();
    mEditorLayout.destroySaved();

    if (visiblePanel == mPanelEdit) {
      stopEdit(true);
      mEditorLayout.attacher.setZoomable(false);
    }
    mEditorLayout.reset();
  }

  /**
   * instance holds the filter last built by FilterController.onClick for this entry. A null claz
   * means the original picture.
   */
  class FilterHolder {
    public int        drawable;
    public String     name;
    public InstaFilter instance;
    public Class      claz;

    public FilterHolder(String name, int drawable, Class claz) {
      this.name = name;
      this.drawable = drawable;
      this.claz = claz;
    }
  }

  /**
   * pics is the same list object that the activity saves in onSaveInstanceState, and setPics
   * rebuilds the strip and pathEditorMap from it. The map always matches the list after setPics,
   * because failed paths are removed from both.
   */
  class PicSwitchController implements View.OnClickListener {
    public Map<String, PicHolder> pathEditorMap = new HashMap<>();
    private   LinearLayout        layout;
    private   ArrayList<String>   pics;
    private   int                 limit;
    private   int                 min;

    private View highlightPreview = null;

    /**
     * INVISIBLE hides the strip but keeps its space in the layout.
     */
    public PicSwitchController(ViewGroup layer, int max, int min, ArrayList<String> photos) {
      pics = photos;
      limit = max;
      this.min = min;
      layout = (LinearLayout) layer.findViewById(R.id.layout_pic_switcher);
      if(mNoPicker) layout.setVisibility(View.INVISIBLE);
      if (photos.size() > 0) {
        setPics(photos);
      }
    }

    public void setMin(int min) {
      this.min = min;
    }

    /**
     * mEditingImage is updated before the swap, but mEditorLayout is assigned only after attach
     * runs. The old editor view leaves the root and the new one is added on top of the current
     * children.
     */
    private void switchTo(SimpleDraweeView preview, EditorLayout editorLayout) {
      mEditingImage = editorLayout.mEditingImage;
      if (mEditorLayout != null) {
        rootview.removeView(mEditorLayout);
      }
      if (highlightPreview != null) {
        highlightPreview.setSelected(false);
      }

      rootview.addView(editorLayout);
      preview.setSelected(true);
      highlightPreview = preview;
      editorLayout.attach();
      mEditorLayout = editorLayout;
    }

    /**
     * Returns null when setImg fails, and setPics then skips that path. The image is sized against
     * the screen width and height.
     */
    private EditorLayout createEditor(String path) {
      EditorLayout editorLayout = (EditorLayout) LayoutInflater.from(EditorActivity.this).inflate(R.layout.editor_photo_layout, rootview, false);
      if (!editorLayout.setImg(path, mScreenWidth, mScreenHeight)) {
        editorLayout = null;
      } else {
        // pathEditorMap is replaced only after the loop in setPics finishes, so during the first
        // call it stays empty. Each new editor then sets the background in turn, and the blur of
        // the last picture loaded remains. The blur comes from a 20x20 copy, with the aspect ratio
        // ignored, blurred with radius 30.
        if (pathEditorMap.size() == 0) {
          Bitmap bitmap = editorLayout.bitmapOrg;
          Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 20, 20, false);
          bitmap = ImageUtils.fastblur(scaled, 30);
          scaled.recycle();

          BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            rootview.setBackground(drawable);
          } else {
            rootview.setBackgroundDrawable(drawable);
          }
        }

        // Category 30 fixes the editor at a 1:1 ratio.
        if (mCategory == 30) {
          editorLayout.setRate(1, 1);
        }
      }
      return editorLayout;
    }

    public void appendPic(String path) {
      if (pics == null) {
        pics = new ArrayList<>();
      }
      pics.add(path);
      setPics(pics);
    }

    /**
     * Editors for paths already in the map are reused; new paths get new editors and previews.
     * Paths that are no longer listed drop out of the new map. If the shown editor's path is gone,
     * switchTo stays true and the first listed picture is shown, which also removes the old editor
     * view from the root.
     */
    public void setPics(ArrayList<String> photos) {
      pics = photos;

      Map<String, PicHolder> map = new HashMap<>();

      boolean switchTo = true;
      boolean insertTag = false;
      LayoutInflater inflater =
          LayoutInflater.from(EditorActivity.this);
      layout.removeAllViews();

      Tag tag = (Tag) getIntent().getSerializableExtra(ARG_TAGBEAN);
      // The tag from the launch intent is inserted only on the first fill, when the map is still
      // empty, and never for category 30.
      if(pathEditorMap.size() == 0 && tag != null && mCategory != 30)  insertTag = true;

      for (String path : photos) {
        SimpleDraweeView imageView;
        EditorLayout editorLayout;

        if (pathEditorMap.containsKey(path)) {
          editorLayout = pathEditorMap.get(path).editorLayout;
          imageView = pathEditorMap.get(path).preview;

          if (editorLayout == mEditorLayout) {
            switchTo = false;
          }
        } else {
          editorLayout = createEditor(path);
          if (editorLayout == null) continue;
 
          imageView = (SimpleDraweeView) inflater.inflate(R.layout.editor_pic_preview, layout, false);
          ImageRequest imageRequest = ImageRequestBuilder
              .newBuilderWithSource(Uri.parse("file://" + path))
              .setResizeOptions(new ResizeOptions(100, 100))
              .build();

          AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
              .setOldController(imageView.getController())
              .setImageRequest(imageRequest).build();

          imageView.setController(controller);
          imageView.setOnClickListener(this);
          imageView.setTag(path);
        }
        layout.addView(imageView);
        map.put(path, new PicHolder(path, editorLayout, imageView));
      }
      // Paths that failed to load leave the list too, so every listed path has an editor.
      photos.retainAll(map.keySet());
      // The "add" tile appears only below the limit. For example, with a limit of 9, eight
      // pictures show it and nine do not.
      if (photos.size() < limit) {
        SimpleDraweeView imageView = (SimpleDraweeView) inflater.inflate(R.layout.editor_pic_preview, layout, false);
        imageView.setImageURI(Uri.parse("res://not_bug/" + R.drawable.icon_camero));
        layout.addView(imageView);
        imageView.setTag("add");
        imageView.setOnClickListener(this);
      }

      pathEditorMap = map;
      // When the shown editor is still listed, switchTo is false, so the view does not jump back
      // to the first picture.
      if (switchTo && photos.size() > 0) {
        PicHolder holder = map.get(photos.get(0));
        switchTo(holder.preview, holder.editorLayout);
        if (insertTag) holder.editorLayout.addTag(tag, false); // 插入标签
      }
    }

    /**
     * Every tile shares the id image_preview. The tag tells them apart: a path opens that
     * picture's editor, and "add" opens the selector.
     */
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.image_preview:
          String path = (String) v.getTag();
          if (path.equals("add")) {
            addPic();
            break;
          }
          PicHolder holder = pathEditorMap.get(path);
          switchTo(holder.preview, holder.editorLayout);
          break;
      }
    }

    /**
     * The current list is passed as the default selection, so the selector starts with these
     * pictures checked. Its answer returns under request code 1 as the "select_result" list.
     */
    public void addPic() {
      Intent intent = new Intent(EditorActivity.this, MultiImageSelectorActivity.class);
      intent.putExtra("show_camera", true);
      intent.putExtra("max_select_count", limit);
      intent.putExtra("min_select_count", min);

      intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
      intent.putExtra("default_list", pics);
      startActivityForResult(intent, 1);
    }
  }

  class PicHolder {
    public String path;
    public EditorLayout editorLayout;
    public SimpleDraweeView preview;

    public PicHolder(String path, EditorLayout editorLayout, SimpleDraweeView imageView) {
      this.path = path;
      this.editorLayout = editorLayout;
      this.preview = imageView;
    }
  }

  /**
   * Cycles the rotation through 0, 90, 180 and 270 degrees and the aspect ratio through rates,
   * applying each step to the shown editor and updating the button icons.
   */
  class EditController implements View.OnClickListener {
    private   ViewGroup btnRate;
    private   ViewGroup btnRotate;
    private   ViewGroup btnBright;
    private   ImageView rotateIcon;
    private   TextView rotateTip;
    ObjectAnimator rotateAnimation;

    private int rotateIndex = 0;
    private ArrayList<Rate> rates;
    private ArrayList<Light> lights;
    private ArrayList<Integer> rotateDegree = new ArrayList<Integer>() {{
      add(0);
      add(90);
      add(180);
      add(270);
    }};
    private int rateIndex = 0;
    private int lightIndex = 0;

    public EditController(View pannel) {
      btnRotate = (ViewGroup) pannel.findViewById(R.id.btn_rotate);
      btnRate = (ViewGroup) pannel.findViewById(R.id.btn_rate);
      rotateIcon = (ImageView) btnRotate.findViewById(R.id.image_icon);
      rotateTip = (TextView) btnRotate.findViewById(R.id.text_tip);
      btnRotate.setOnClickListener(this);
      btnRate.setOnClickListener(this);
      rotateAnimation = ObjectAnimator.ofFloat(rotateIcon, "rotation", 0f, 90f);
      rotateAnimation.setDuration(300);

      rates = new ArrayList<Rate>() {{
        add(new Rate(0, 0, R.drawable.ad_size0));
        add(new Rate(1, 1, R.drawable.ad_size11));
        add(new Rate(5, 3, R.drawable.ad_size53));
        add(new Rate(5, 7, R.drawable.ad_size57));
      }};

      lights = new ArrayList<Light>() {{
        add(new Light(0f,  R.drawable.ad_light1));
        add(new Light(0.1f,R.drawable.ad_light2));
        add(new Light(0.2f,R.drawable.ad_light3));
        add(new Light(0.3f,R.drawable.ad_light4));
        add(new Light(0.4f,R.drawable.ad_light5));
        add(new Light(0.5f,R.drawable.ad_light6));
        add(new Light(-0.1f,R.drawable.ad_light0));
      }};
    }

    /**
     * Each next method advances its index and wraps to 0 past the end. For example, rotation index
     * 3 (270) becomes 4, and since the list has only four entries it returns to 0.
     */
    private Light nextLight() {
      lightIndex++;
      if (lights.size() < lightIndex + 1) lightIndex = 0;
      return lights.get(lightIndex);
    }

    private Rate getNextRate() {
      rateIndex++;
      if (rates.size() < rateIndex + 1) rateIndex = 0;
      return rates.get(rateIndex);
    }

    private int nextRotate() {
      rotateIndex++;
      if (rotateDegree.size() < rotateIndex + 1) rotateIndex = 0;
      return rotateDegree.get(rotateIndex);
    }

    /**
     * rotate / 90 turns degrees back into an index; 180 gives 2, so the next click selects 270.
     * The ratio index and icon change only when an entry matches w and h exactly, and are
     * otherwise kept.
     */
    public void setStatus(int rotate, int w, int h) {
      rotateIndex = rotate / 90;
      rotateIcon.setRotation(rotate);
      rotateTip.setText(rotate + "°");
      rotateIcon.invalidate();
      for (int i = 0; i < rates.size(); i++) {
        Rate r = rates.get(i);
        if (r.rateW == w && r.rateH == h) {
          rateIndex = i;
          ImageView imgRate = (ImageView) btnRate.findViewById(R.id.image_icon);
          imgRate.setImageResource(r.drawable);
        }
      }
    }

    /**
     * The icon animates from 90 degrees before the target to the target. Going from 270 to 0 it
     * runs from -90 to 0, which looks the same as continuing past 270.
     */
    public void rotateTo(int degree) {
      rotateAnimation.setFloatValues(degree - 90, degree);
      rotateAnimation.start();
      rotateTip.setText(degree + "°");
    }

    @Override public void onClick(View view) {
      switch (view.getId()) {
        case R.id.btn_rotate:
          int degree = nextRotate();
          mEditorLayout.setRotate(degree);
          rotateTo(degree);
          break;
        case R.id.btn_rate:
          Rate r = getNextRate();
          mEditorLayout.setRate(r.rateW, r.rateH);
          ImageView icon = (ImageView) btnRate.findViewById(R.id.image_icon);
          icon.setImageResource(r.drawable);
          break;
      }
    }

    class Rate {
      int rateW;
      int rateH;
      private int drawable;

      public Rate(int w, int h, int img) {
        this.rateW = w;
        this.rateH = h;
        this.drawable = img;
      }
    }

    class Light {
      float level;
      int drawable;

      public Light(float level, int img) {
        this.level = level;
        this.drawable = img;
      }
    }
  }

  /**
   * Keeps a single highlighted filter item. A click records its index in usedFilter and previews
   * it on mEditingImage using the image that startFilter loaded into mGPUImage. Each click on a
   * filtered entry builds a new filter instance.
   */
  class FilterController implements View.OnClickListener {
    private View preSelect;

    public FilterController() {
    }

    public void setSelect(View filterView) {
      if (preSelect != null) {
        preSelect.setSelected(false);
      }

      filterView.setSelected(true);
      preSelect = filterView;
    }

    @Override public void onClick(View filterView) {
      int tag = (int) filterView.getTag();
      FilterHolder holder = filters[tag];

      setSelect(filterView);
      mEditorLayout.usedFilter = tag;

      if (holder.claz == null) {
        mEditingImage.setImageBitmap(mEditorLayout.bitmapOrg);
      } else {
        try {
          Constructor cons = holder.claz.getConstructor(Context.class);
          InstaFilter inst = (InstaFilter) cons.newInstance(EditorActivity.this);
          holder.instance = inst;
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }

        mGPUImage.setFilter(holder.instance);
        Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
        mEditingImage.setImageBitmap(bitmap);
      }
    }

  }

  /**
   * Button tags come from types in child order, so the buttons container must have at most five
   * children, arranged as topic, address, brand, link and plain.
   */
  class CreateTagLayerController implements View.OnClickListener {

    int   TAG_TOPIC = 30;
    int   TAG_ADDR = 20;
    int   TAG_BRAND = 10;
    int   TAG_LINK = 50;
    int   TAG_NOR = 0;
    private View  layer;
    int[] types = {TAG_TOPIC, TAG_ADDR, TAG_BRAND, TAG_LINK, TAG_NOR};

    public CreateTagLayerController(View layer) {
      this.layer = layer;
      layer.setOnClickListener(this);
      ViewGroup btns = (ViewGroup) layer.findViewById(R.id.layout_buttons);
      int count = btns.getChildCount();
      for (int i = 0; i < count; i++) {
        btns.getChildAt(i).setOnClickListener(this);
        btns.getChildAt(i).setTag(types[i]);
      }
    }
    private CreateLinkDialog.OnLinkCreateListener onLinkCreate = new CreateLinkDialog.OnLinkCreateListener() {
      @Override public void onLinkCreate(String title, String link) {
        Tag tag = new Tag(title,link);
        mEditorLayout.addTag(tag);
      }
    };
    /**
     * Any click removes the overlay. The link type opens a dialog that adds its tag straight to
     * the shown editor, and the other types ask SearchTagActivity, whose result is handled under
     * CODE_TAG. A click without an Integer tag, such as one on the layer itself, only plays the
     * fade-out.
     */
    @Override public void onClick(View view) {
      Integer type = (Integer) view.getTag();

      if (type != null) {
        if (type == TAG_LINK) {
          CreateLinkDialog dialog = new CreateLinkDialog(EditorActivity.this,onLinkCreate);
          dialog.show();
        } else {
          Intent intent = new Intent(EditorActivity.this, SearchTagActivity.class);
          intent.putExtra("type", type);
          startActivityForResult(intent, CODE_TAG);
        }
      } else {
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(200);
        mCreateTagLayout.startAnimation(alphaAnim);
      }

      rootview.removeView(layer);
    }

  }
}
