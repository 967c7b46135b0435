/*
 * The full card for one show. The constructor inflates the layout, finds every view, including the
 * star button and animation images that BaseShow uses, and sends clicks to onClick. bind() fills
 * the views from a Show bean; category 30 uses the nine-image grid and other categories use
 * OooImageLayout. The "more" menu offers delete and edit on the user's own posts, report on other
 * posts, and options to save one or all pictures to the public Pictures/mua folder, followed by a
 * media-scan broadcast. Choosing edit registers the view on EventBus so that a SaveDiaryEvent
 * updates the note, and the view unregisters when it is detached.
 */
package com.solrevo.mua.view.show;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.EditDiaryActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.SaveDiaryEvent;
import com.solrevo.mua.http.ImageDownload;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.util.FileUtils;
import com.solrevo.mua.view.DrawableButton;
import com.solrevo.mua.view.HeadImageView;
import com.solrevo.mua.view.NetSplitNineImageView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class DetailShow extends BaseShow implements View.OnClickListener, OooImageLayout.OnPicSelectListener {
    /**
     * These ids are added to the popup in onClick and matched by item id in menuItemClickListener.
     */
    private static final int MENU_DEL = 11;
    private static final int MENU_EDIT = 12;
    private static final int MENU_REPORT = 7;
    private static final int MENU_SAVE = 8;
    private static final int MENU_SAVE_ALL = 9;
    private static final int MENU_SAVE_NINE = 10;

    private HeadImageView mHead;
    private TextView mTextName;
    private TextView mTextBaby;
    private TextView mTextDate;
    private TextView mTextDesc;

    private OooImageLayout mShowLayout;

    private NetSplitNineImageView mShowLayoutGrid;

    /**
     * The final fields are assigned once, in the constructor.
     */
    private final HalfHalfImageLayout mShowLayoutHalf;
    private DrawableButton mBtnMore;
    private DrawableButton mBtnShare;
    private final VoteView mVoteView;
    private final View mTipSuper;

    private ShowEventListener listener;


    public DetailShow(Context context) {
        this(context, null);
    }

    /**
     * Passing true to inflate attaches the layout's children directly under this FrameLayout.
     * Assigning the inherited mBtnStar and the animation images here is what lets star() work for
     * this card.
     */
    public DetailShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.detail_show, this, true);

        mHead = (HeadImageView) findViewById(R.id.image_head);
        mTipSuper = findViewById(R.id.tip_super_user);
        mTextName = (TextView) findViewById(R.id.textview_name);
        mTextBaby = (TextView) findViewById(R.id.textview_baby);
        mTextDate = (TextView) findViewById(R.id.textview_date);
        mTextDesc = (TextView) findViewById(R.id.textview_desc);
        mShowLayout = (OooImageLayout) findViewById(R.id.show_layout);
        mShowLayoutGrid = (NetSplitNineImageView) findViewById(R.id.show_layout_grid);
        mShowLayoutHalf = (HalfHalfImageLayout) findViewById(R.id.show_layout_half);

        mBtnMore = (DrawableButton) findViewById(R.id.btn_show_more);
        mBtnShare = (DrawableButton) findViewById(R.id.btn_show_share);
        mBtnStar = (DrawableButton) findViewById(R.id.btn_show_mua);

        mAnimMuaIv = (ImageView) findViewById(R.id.iv_anim_mua);
        mAnimMuaLoveIv = (ImageView) findViewById(R.id.iv_anim_mua_love);

        mBtnMore.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnStar.setOnClickListener(this);
        mHead.setOnClickListener(this);
        this.setOnClickListener(this);

        mVoteView = (VoteView) findViewById(R.id.vote_view);
    }

    /**
     * bean.getUser() is dereferenced without a check, so it must be non-null. For category 30 the
     * pictures' URLs go in order into a nine-slot array; with 4 pictures, slots 0 to 3 are filled
     * and slots 4 to 8 stay null.
     */
    public void bind(Show bean) {
        mShowbean = bean;

        if (bean.getCategory() == 30) {
            mShowLayout.setVisibility(GONE);
            mShowLayoutGrid.setVisibility(VISIBLE);
            String[] urls = new String[9];
            for (int i = 0; i < bean.getPics().size(); i++) {
                urls[i] = bean.getPics().get(i).getPic();
            }
            mShowLayoutGrid.setUrls(urls);
        } else {
            // For other categories this view listens for picture selection, and the layout gets
            // the full picture list.
            mShowLayout.setOnSelectListener(this);
            mShowLayout.setPics(bean.getPics());
        }

        mVoteView.setVote(bean);
        // A chosen index of -1 means no vote choice has been made; any other value shows the vote
        // result straight away.
        if (bean.getChosedIndex() != -1) {
            mVoteView.showResult(false);
        }

        UserBase user = bean.getUser();
            // bind() only ever makes the tip visible; it never hides it.
            if (user.isRecommend()) {
                mTipSuper.setVisibility(VISIBLE);
            }
            mHead.setImageURL(user.getAvatar() + QiniuParam.HEAD_SMALL);
            mTextName.setText(user.getName());

        if (!TextUtils.isEmpty(bean.getNote())) {
            mTextDesc.setText(bean.getNote());
        } else {
            mTextDesc.setVisibility(GONE);
        }

        Profile profile = bean.getProfile();
        if (profile == null) {
            mTextBaby.setVisibility(GONE);
        } else {
            mTextBaby.setVisibility(VISIBLE);
            // The baby line reads "name · age", with the age worked out from the profile's
            // birthday string.
            String age = DateUtils.getAge(DateUtils.getDate(profile.getBirthday()));
            String name = profile.getName();
            mTextBaby.setText(name + " · " + age);
        }


        mTextDate.setText(DateUtils.calculateDay(bean.getTokenAt()));

        // bind() only disables the button for a starred post; it never enables it again.
        if (bean.isStared()) {
            mBtnStar.setEnabled(false);
        }

        // A count of 0 shows the prefix alone; a count of 12 shows the prefix followed by 12.
        if (bean.getStarUsersCount() > 0)
            mBtnStar.setText("亲" + bean.getStarUsersCount());
        else mBtnStar.setText("亲");



    }


    /**
     * EventBus calls this on the main thread for each SaveDiaryEvent, but only after the edit menu
     * item has registered this view. It updates the bean and the text. If the description was
     * hidden for an empty note, it stays hidden.
     */
    public void onEventMainThread(SaveDiaryEvent event) {
        mShowbean.setNote(event.note);
        mTextDesc.setText(event.note);
    }

    /**
     * Registration happens only when edit is chosen, so the check avoids unregistering a view that
     * was never registered. Unregistering lets the bus drop its reference to the detached view.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onClick(View v) {
        String uid = LocalDataManager.getUid();

        // Clicks are dispatched by view id.
        switch (v.getId()) {
            case R.id.image_head:
                UserDetailActivity.startById(getContext(), mShowbean.getUser().getId());
                break;

            case R.id.btn_show_more:
                PopupMenu popup = new PopupMenu(getContext(), v);
                // Delete and edit are offered only when the post's author id matches the stored
                // uid; report is offered otherwise.
                if (isPostByMe()) {
                    popup.getMenu().add(Menu.NONE, MENU_DEL, Menu.NONE, "删除");
                    popup.getMenu().add(Menu.NONE, MENU_EDIT, Menu.NONE, "编辑");
                } else {
                    popup.getMenu().add(Menu.NONE, MENU_REPORT, Menu.NONE, "举报");
                }

                // Save is offered when there is at least one picture. Save all needs two or more
                // pictures and a category other than the grid category 30.
                int size = mShowbean.getPics().size();
                if (size > 0) {
                    popup.getMenu().add(Menu.NONE, MENU_SAVE, Menu.NONE, "保存");
                }
                if (size > 1 && mShowbean.getCategory() != 30) {
                    popup.getMenu().add(Menu.NONE, MENU_SAVE_ALL, Menu.NONE, "保存全部");
                }

                popup.setOnMenuItemClickListener(menuItemClickListener);
                popup.show();
                break;

            case R.id.btn_show_share:
                if (listener != null)
                    listener.onShare(mShowbean);
                break;

            case R.id.btn_show_mua:
                // A user who is not logged in gets a short toast, and the method returns without
                // starring.
                if (!LocalDataManager.AuthenticationHelper.isLogin(getContext(), true)){
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                star();
                break;
        }
    }

    /**
     * The author id is compared with the stored uid using equals. A null uid gives false, so the
     * post counts as someone else's.
     */
    private boolean isPostByMe() {
        String uid = LocalDataManager.getUid();
        return mShowbean.getUser().getId().equals(uid);
    }

    private void delete() {
        // On success the listener is told so its owner can remove the card; a failure is ignored.
        Agent.getShowServer().delete(mShowbean.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, retrofit.client.Response response2) {
                if (listener != null) listener.onDelete(mShowbean);
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case MENU_SAVE:
                    // This saves the picture currently selected in OooImageLayout.
                    saveShow(mShowLayout.getSelectIndex());
                    break;

                /**
                 * 保存多张照片
                 */
                case MENU_SAVE_ALL:
                    new DownTask().execute();
                    break;
                case MENU_SAVE_NINE:
                    break;

                case MENU_REPORT:
                    report();
                    break;

                case MENU_DEL:
                    delete();
                    break;

                case MENU_EDIT:
                    /**
                     * 必须EventBus 注册，才能接收编辑完成的短文
                     */
                    EventBus eventBus = EventBus.getDefault();
                    if (!eventBus.isRegistered(DetailShow.this)) {
                        eventBus.register(DetailShow.this);
                    }
                    EditDiaryActivity.startByShow(getContext(), mShowbean);
                    break;
            }
            // Returning true marks every menu click as handled.
            return true;
        }
    };

    public void setListener(ShowEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPicSelect(int index) {

    }


    /**
     * The file name is the show id followed by the index, for example id "ab" with index 2 gives
     * "ab2.jpg". An existing file with content is kept, and no download runs for it.
     */
    protected void saveShow(int index) {
        // The dialog is closed after a fixed delay of 500 ms, whether or not the download has
        // finished. A media-scan broadcast for the file is then sent so it appears in gallery
        // apps.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在保存图片，请稍后");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        File muaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mua");
        // mkdir creates only the final "mua" folder inside the public Pictures folder.
        if (!muaDir.exists()) {
            muaDir.mkdir();
        }

        String picUrl = mShowbean.getPics().get(index).getPic();
        final File picSaved = new File(muaDir, mShowbean.getId() + index + ".jpg");
        try {
            // length() is 0 both for a missing file and for an empty one. In either case an empty
            // file is created and ImageDownload is asked to write the picture to that same path
            // and name.
            if (picSaved.length() == 0) {
                picSaved.createNewFile();

                ImageDownload.get(picUrl, muaDir.getPath(), mShowbean.getId() + index + ".jpg");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The runnable runs on the UI thread through this view's handler.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picSaved)));
            }
        }, 500);
    }

    /**
     * Fetches every picture of the show one after another on a background thread and writes each
     * one into the mua folder. Files are named from the show id plus the position, as in saveShow,
     * and an existing file is overwritten rather than kept. An IOException is logged and the loop
     * moves on. The index still advances, so later file names keep matching their positions.
     */
    class DownTask extends AsyncTask<Void, Void, Void> {
        private File muaDir;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在保存图片，请稍后");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The folder path is worked out on the UI thread, before doInBackground runs.
            muaDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mua");
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Pic> pics = mShowbean.getPics();
            OkHttpClient client = new OkHttpClient();

            int index = 0;
            for (Pic pic : pics) {
                String url = pic.getPic();
                Request request = new Request.Builder().url(url).build();
                try {
                    InputStream inputStream = client.newCall(request).execute().body().byteStream();
                    FileUtils.writeStream(inputStream, new File(muaDir, mShowbean.getId() + index + ".jpg"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                index++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // This broadcasts a scan request for the whole folder, not for each file.
            getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR", Uri.fromFile(muaDir)));
        }
    }

    private void report() {
        // The reporting device is identified by its Settings.Secure ANDROID_ID with the "android."
        // prefix added.
        String androidId = "android." + Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Agent.getShowServer().report(mShowbean.getId(), androidId, new Callback<Response>() {
            @Override
            public void success(Response response, retrofit.client.Response response2) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        // The toast appears as soon as the request is queued, without waiting for the callback.
        Toast.makeText(getContext(), "举报成功", Toast.LENGTH_SHORT).show();
    }
}
