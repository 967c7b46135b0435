/*
 * Lets the user pick one or two images, shows them side by side or stacked inside a square split
 * view, and saves that view as a JPEG to hand on to the single-image editor. The picker opens as
 * soon as the screen is created, and again whenever the empty second half is tapped. Its result
 * fills the two halves in order, and each view's tag holds the file path it shows. The layout
 * buttons switch the split direction, and next only goes ahead once the second half holds a
 * picture.
 */
package com.solrevo.mua.ui.editor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.util.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.utils.FileUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.senab.photoview.PhotoViewAttacher;

public class HalfEditorActivity extends AppCompatActivity {

  /**
   * Copies the caller's arguments into the launch intent; next later passes this same extras
   * bundle on to the editor.
   */
  public static void start(Context context, Bundle arguments) {
    Intent intent = new Intent(context, HalfEditorActivity.class);
    intent.putExtras(arguments);
    context.startActivity(intent);
  }

  /**
   * Paths currently shown, in picker order; they are sent back to the picker as its pre-selected
   * list, so reopening it keeps the earlier choice.
   */
  private ArrayList<String> mPics = new ArrayList<>();

  /**
   * Kept in step with the layout buttons; starts as HORIZONTAL to match the split view's own
   * default.
   */
  private int orientation = HalfEditorLayout.HORIZONTAL;
  /**
   * Screen size in pixels, used as the decode bounds for picked images in assignPic.
   */
  private int mScreenHeight;
  private int mScreenWidth;

  /**
   * Pinch, zoom and pan handlers on the two halves, both set to crop the image so it fills its
   * half.
   */
  private PhotoViewAttacher attacherA;
  private PhotoViewAttacher attacherB;

  /**
   * Each view's tag is the path of the picture it shows, or null while it shows the placeholder.
   */
  private ImageView imgA;
  private ImageView imgB;

  private HalfEditorLayout halfEditorLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // 获取屏幕分辨率
    mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    mScreenWidth = getResources().getDisplayMetrics().widthPixels;


    setContentView(R.layout.editor_activity_half);

    halfEditorLayout = (HalfEditorLayout) findViewById(R.id.editor_layout);

    imgA = (ImageView) findViewById(R.id.editor_img_a);
    imgB = (ImageView) findViewById(R.id.editor_img_b);
    // The second half starts with the camera placeholder and no tag, which marks it as empty.
    imgB.setImageResource(R.drawable.icon_camero);

    attacherA = new PhotoViewAttacher(imgA);
    attacherB = new PhotoViewAttacher(imgB);

    attacherA.setScaleType(ImageView.ScaleType.CENTER_CROP);
    attacherB.setScaleType(ImageView.ScaleType.CENTER_CROP);

    // Tapping the second half reopens the picker only while it is empty; once it shows a picture,
    // the tap is ignored here.
    attacherB.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override
      public void onViewTap(View view, float x, float y) {
        if (view.getTag() == null) {
          addPic();
        }
      }
    });

    // Constructed only to wire the two layout buttons; its fields look up views, so it must run
    // after setContentView.
    new LayoutController();

    // Opens the picker straight away; cancelling it with nothing picked closes this screen (see
    // onActivityResult).
    addPic();

  }


  /**
   * Starts the multi-image picker for one or two images, with the camera allowed; the result
   * arrives in onActivityResult.
   */
  private void addPic() {
    Intent intent = new Intent(this, MultiImageSelectorActivity.class);
    // 是否显示调用相机拍照
    intent.putExtra("show_camera", true);
    // 最大图片选择数量
    intent.putExtra("max_select_count", 2);
    // 最小图片选择数量
    intent.putExtra("min_select_count", 1);
    // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
    intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
    // 默认选择图片,回填选项(支持String ArrayList)
    intent.putExtra("default_list", mPics);
    startActivityForResult(intent, 1);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // wrap the new context before overiding
    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
  }


  /**
   * Closes the screen without saving anything.
   */
  public void back(View v) {
    finish();
  }


  /**
   * Renders the split view to a bitmap, writes it as a JPEG at quality 100 to a new temp file, and
   * opens the editor on that file with this screen's original extras. Nothing happens until the
   * second half has a picture; a write failure is only logged, and the editor is not opened.
   */
  public void next(View v) {
    if (imgB.getTag() != null) {
      Bitmap img = halfEditorLayout.export();

      File outFile = FileUtils.createTmpFile(this);
      FileOutputStream fOut;
      try {
        outFile.createNewFile();
        fOut = new FileOutputStream(outFile);
        img.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();

        EditorActivity.startEditOne(this, outFile.getPath(), getIntent().getExtras());

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A result other than OK while nothing has been picked closes the screen. Otherwise any returned
   * list fills the halves in order and replaces the current one. With two paths, both halves show
   * pictures; with one, the second half goes back to the camera placeholder, shown whole instead
   * of cropped.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK && mPics.size() == 0) {
      finish();
    } else if (data != null) {
      ArrayList<String> tempPics = data.getStringArrayListExtra("select_result");

      for (int i = 0; i < tempPics.size(); i++) {
        assignPic(tempPics.get(i), i);
      }
      // Stored so the next picker launch pre-selects these paths.
      mPics = tempPics;

      if (tempPics.size() == 2) {
        attacherB.setScaleType(ImageView.ScaleType.CENTER_CROP);
      } else {
        // Clearing the tag marks the second half as empty, which turns tap-to-pick back on and
        // blocks next.
        imgB.setTag(null);
        attacherB.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imgB.setImageResource(R.drawable.icon_camero);
      }
    }
  }

  /**
   * Uses the first view for position 0 and the second for any other position. It decodes only when
   * the path differs from the view's tag, so picking the same image again keeps its bitmap.
   */
  private void assignPic(String path, int pos) {
    ImageView imgView = null;
    if (pos == 0) {
      imgView = imgA;
    } else {
      imgView = imgB;
    }
    if (!path.equals(imgView.getTag())) {
      // 读取图片
      Bitmap bitmap = ImageUtils.decodeFile(path, mScreenWidth, mScreenHeight);
      imgView.setImageBitmap(bitmap);
      imgView.setTag(path);
    }
  }

  /**
   * Keeps the two layout buttons exclusive, so one is selected at a time. The chosen direction is
   * stored and pushed to the split view, which lays itself out again.
   */
  class LayoutController implements View.OnClickListener {

    private TextView btnHoriz = (TextView) findViewById(R.id.btn_hozi);
    private TextView btnVert = (TextView) findViewById(R.id.btn_vert);

    public LayoutController() {
      btnHoriz.setOnClickListener(this);
      btnVert.setOnClickListener(this);

      // Horizontal is highlighted first to match the initial orientation.
      btnVert.setSelected(false);
      btnHoriz.setSelected(true);
    }

    @Override
    public void onClick(View v) {
      if (v == btnHoriz) {
        btnHoriz.setSelected(true);
        btnVert.setSelected(false);

        orientation = HalfEditorLayout.HORIZONTAL;
      } else {
        btnHoriz.setSelected(false);
        btnVert.setSelected(true);

        orientation = HalfEditorLayout.VERTICAL;
      }
      halfEditorLayout.setOrientation(orientation);
    }
  }

  class MergeTask extends AsyncTask<Void, Void, Bitmap> {

    private String pathA;
    private String pathB;
    private int viewSize;

    private ProgressDialog dialog;

    @Override
    protected void onPreExecute() {
      dialog = new ProgressDialog(HalfEditorActivity.this);
      dialog.setMessage("正在处理");
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

      Bitmap a = BitmapFactory.decodeFile(pathA);
      Bitmap b = BitmapFactory.decodeFile(pathB);

      Matrix ma = attacherA.getDrawMatrix();
      Matrix mb = attacherB.getDrawMatrix();

      Paint p = new Paint(new Paint(Paint.FILTER_BITMAP_FLAG));


      int dstSize;
      if (orientation == HalfEditorLayout.HORIZONTAL) {
        dstSize = Math.min(a.getHeight(), b.getHeight());
      } else {//VERTICAL
        dstSize = Math.min(a.getWidth(), b.getWidth());
      }


      Bitmap dst = Bitmap.createBitmap(dstSize, dstSize, Bitmap.Config.ARGB_8888);
      float scale = (float) dstSize / viewSize;
      // HORIZONTAL

      Canvas canvas = new Canvas(dst);

      canvas.save();
      canvas.clipRect(0, 0, dstSize / 2, dstSize);
      canvas.scale(scale, scale);
      canvas.drawBitmap(a, ma, p);
      canvas.restore();

      canvas.clipRect(dstSize / 2, 0, dstSize, dstSize);
      canvas.scale(scale, scale);
      if (orientation == HalfEditorLayout.HORIZONTAL) {
        canvas.translate(viewSize / 2, 0);
      }
      canvas.drawBitmap(b, mb, p);


      return dst;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      dialog.dismiss();

      File outFile = FileUtils.createTmpFile(HalfEditorActivity.this);
      FileOutputStream fOut;
      try {
        outFile.createNewFile();
        fOut = new FileOutputStream(outFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        fOut.flush();
        fOut.close();

        EditorActivity.startEditOne(HalfEditorActivity.this, outFile.getPath(), getIntent().getExtras());

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }


    }
  }


}
