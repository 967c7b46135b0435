/*
 * Builds the screen for publishing the photos held in MuaApp.photos, shown as three fixed rows of
 * one ListView: the photo grid with a note field, a row of baby profiles to pick from, and three
 * share toggles. The note is edited on another screen and read back in onActivityResult. A tag on
 * the note view tells whether it shows the hint or real text. BabyController writes the chosen
 * profile id into mProfileId, and SocialController keeps the share choices in a PostSocialStatus
 * object. publish runs UploadTask, which uploads with these values, posts a sticky ShareEvent,
 * returns to the calling screen and recycles the shared photo bitmaps.
 */
package com.solrevo.mua.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.ShareEvent;
import com.solrevo.mua.http.UploadShow;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.view.CreateBabyDialog;
import com.solrevo.mua.view.show.TimeLineImageLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublishActivity extends AppCompatActivity {

    private ListView mListView;
    private TextView mNoteEdit;
    private String mProfileId;

    private View viewPhoto;
    private View viewBaby;
    private SocialController mSocialController;
    private View viewSocial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        // Only references are gathered here, so these are the same Bitmap objects that back and
        // UploadTask recycle later; MuaApp.photos keeps them.
        List<Bitmap> pics = new ArrayList<>();
        for (MuaApp.PicHolder p : MuaApp.photos) {
            pics.add(p.bitmap);
        }

        mListView = ((ListView) findViewById(R.id.listview));

        // Each row is inflated once with the ListView as parent, for layout params only, and is
        // not attached (false). The adapter hands back these same views, so note text, selection
        // and tints survive scrolling.
        viewPhoto = getLayoutInflater().inflate(R.layout.publish_photos, mListView, false);
        mNoteEdit = (TextView) viewPhoto.findViewById(R.id.textview_desc);
        //flag == true showing hint
        //flag == false showing text
        mNoteEdit.setTag(R.id.nameless, true);
        // While the tag is true the view shows only the hint, so an empty note is passed on and
        // the hint is never sent as a note.
        mNoteEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = "";
                // getTag returns an Object, so equals(false) compares it with an autoboxed
                // Boolean.
                if (mNoteEdit.getTag(R.id.nameless).equals(false))
                    note = mNoteEdit.getText().toString();
                // onActivityResult reads a "note" extra back into this view.
                EditDiaryActivity.startNoShow(PublishActivity.this, note);
            }
        });

        TimeLineImageLayout showLayout = (TimeLineImageLayout) viewPhoto.findViewById(R.id.show_layout);
        showLayout.setBitmap(pics);
        showLayout.setEditMode(true);

        viewBaby = getLayoutInflater().inflate(R.layout.publish_baby, mListView, false);
        // Not kept in a field: the listeners it sets on viewBaby hold it, and it reports the
        // choice through mProfileId.
        new BabyController(viewBaby);

        viewSocial = getLayoutInflater().inflate(R.layout.publish_post_social, mListView, false);
        // Kept in a field because UploadTask reads its socialStatus and calls saveStatus.
        mSocialController = new SocialController(viewSocial);

        mListView.setAdapter(new Adapter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that has data is taken as the new note, whatever requestCode and resultCode
        // are; a null intent leaves both text and tag as they were.
        if (data == null)
            return;
        String note = data.getStringExtra("note");
        // Once false, the tag marks real text, so both the next note click and UploadTask send it.
        mNoteEdit.setTag(R.id.nameless, false);
        mNoteEdit.setText(note);
    }

    @Override
    public void onBackPressed() {
        back(null);
    }

    /**
     * Recycles every shared photo before finishing; these bitmaps can no longer be drawn
     * afterwards.
     */
    public void back(View v) {
        for (MuaApp.PicHolder p : MuaApp.photos) {
            p.bitmap.recycle();
        }
        finish();
    }

    public void publish(View v) {
        // A new task is made on each call because an AsyncTask instance can run only once.
        new UploadTask().execute();
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count must match the three prebuilt rows that getView returns.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Position 0 is the photo row, 1 the baby row and 2 the share row. convertView is
            // ignored because each row is one fixed view.
            return position == 0 ? viewPhoto : position == 1 ? viewBaby : position == 2 ? viewSocial : null;
        }
    }

    /**
     * Serializable so that ACache can store it under "socialStatus" from one visit to the next;
     * all three flags start false.
     */
    public static class PostSocialStatus implements Serializable {
        public boolean wechat = false;
        public boolean circle = false;
        public boolean weibo = false;
    }

    /**
     * 添加按钮点击后出现创建新宝宝的窗口
     */
    class BabyController implements View.OnClickListener, CreateBabyDialog.OnBabyCreateListener {

        /**
         * The add button opens the create-baby dialog; the profile views go into layoutBaby after
         * it.
         */
        private final View btnAdd;
        private final ViewGroup layoutBaby;

        /**
         * Made on the first click of the add button and reused on later clicks.
         */
        private CreateBabyDialog createBabyDialog;
        /**
         * The one selected baby view. It stays null until a profile exists.
         */
        private View highlight;

        public BabyController(View view) {
            btnAdd = view.findViewById(R.id.btn_add);
            layoutBaby = ((ViewGroup) view.findViewById(R.id.layout_baby));
            btnAdd.setOnClickListener(this);

            //遍历本地保存的profiles，逐个添加到layout中，默认选中第一个
            List<Profile> profiles = LocalDataManager.getProfiles();
            // With null profiles nothing is selected, and mProfileId stays null until a baby is
            // created through onBabyCreate.
            if (profiles != null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                for (Profile p : profiles) {
                    TextView textView = (TextView) layoutInflater.inflate(R.layout.publish_baby_item, layoutBaby, false);
                    textView.setText(p.getName());
                    if (highlight == null) {
                        highlight = textView;
                        textView.setSelected(true);
                        mProfileId = p.getId();
                    }

                    layoutBaby.addView(textView);
                    textView.setOnClickListener(this);
                    // The Profile is kept as the tag so that onClick can read its id.
                    textView.setTag(p);
                }
            }
        }

        @Override
        public void onClick(View v) {
            //点击添加按钮，新建一个dialog以便创建宝宝
            if (v.getId() == R.id.btn_add) {
                if (createBabyDialog == null)
                    createBabyDialog = new CreateBabyDialog(PublishActivity.this, this);
                createBabyDialog.show();
            } else {
                //如果有高亮所选的宝宝
                if (highlight != null)
                    highlight.setSelected(false);
                // The old view is deselected before the new one is selected, so at most one baby
                // shows as chosen, and mProfileId follows it.
                v.setSelected(true);
                highlight = v;
                // Only the baby views reach this branch, and each of them carries a Profile tag.
                Profile profile = (Profile) v.getTag();
                mProfileId = profile.getId();
            }

        }

        @Override
        public void onBabyCreate(Profile baby) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.publish_baby_item, layoutBaby, false);
            textView.setText(baby.getName());
            // A new baby is appended after the saved ones.
            layoutBaby.addView(textView);
            textView.setOnClickListener(this);
            textView.setTag(baby);
            // With no baby chosen yet, the new one is chosen, as the first saved one is at start.
            if (highlight == null)
                onClick(textView);
        }
    }

    /**
     * Drives the three share toggles. The main color as a tint shows a toggle is on, and
     * socialStatus holds the same on/off state for UploadTask.
     */
    class SocialController implements View.OnClickListener {

        //微信，朋友圈
        private ImageView btnWechat;
        private ImageView btnCircle;
        //微博
        private ImageView btnWeibo;

        private int mainColor;
        private PostSocialStatus socialStatus;

        public SocialController(View v) {
            //发布时的分享类型
            btnCircle = (ImageView) v.findViewById(R.id.btn_share_circle);
            btnWechat = (ImageView) v.findViewById(R.id.btn_share_weichat);
            btnWeibo = (ImageView) v.findViewById(R.id.btn_share_weibo);

            btnCircle.setOnClickListener(this);
            btnWechat.setOnClickListener(this);
            btnWeibo.setOnClickListener(this);

            mainColor = getResources().getColor(R.color.main_color);

            //从缓存中获取分享类型信息
            socialStatus = (PostSocialStatus) ACache.get(PublishActivity.this).getAsObject("socialStatus");

            //如果缓存中没有，就更改为默认设置
            if (socialStatus == null) {
                socialStatus = new PostSocialStatus();
                // With no cached status, only a token whose from is "weibo" turns on weibo sharing
                // by default; the other two stay off.
                if (TextUtils.equals(LocalDataManager.getToken().from, "weibo")) {
                    //通过微博登录时默认分享微博
                    socialStatus.weibo = true;
                }
            }

            // Icons get tinted to match the loaded status; untinted icons show their normal look.
            if (socialStatus.weibo) {
                btnWeibo.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
            }
            if (socialStatus.circle) {
                btnCircle.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
            }
            if (socialStatus.wechat) {
                btnWechat.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
            }
        }

        /**
         * UploadTask calls this before uploading, so the choices are kept even if the upload then
         * fails.
         */
        public void saveStatus() {
            ACache.get(PublishActivity.this).put("socialStatus", socialStatus);
        }

        @Override
        public void onClick(View v) {
            // Each branch changes the tint first and then flips its flag, so tint and flag stay in
            // step. For example, wechat false leads to the tint being set and the flag turning
            // true.
            if (v == btnWechat) {
                if (socialStatus.wechat) {
                    btnWechat.getDrawable().clearColorFilter();
                } else {
                    btnWechat.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
                }
                socialStatus.wechat = !socialStatus.wechat;
            }
            if (v == btnCircle) {
                if (socialStatus.circle) {
                    btnCircle.getDrawable().clearColorFilter();
                } else {
                    btnCircle.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
                }
                socialStatus.circle = !socialStatus.circle;
            }
            if (v == btnWeibo) {
                if (socialStatus.weibo) {
                    btnWeibo.getDrawable().clearColorFilter();
                } else {
                    btnWeibo.getDrawable().setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
                }
                socialStatus.weibo = !socialStatus.weibo;
            }
        }
    }

    class UploadTask extends AsyncTask<Void, Void, Show> {

        private ProgressDialog dialog;
        private String mNote;
        private boolean hide;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be closed by touching outside, which keeps it up for the whole
            // upload.
            dialog = new ProgressDialog(PublishActivity.this);
            dialog.setMessage("图片上传中...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            mNote = null;    //若未编辑说明则为空，无备注
            // Same tag rule as the note click: a note still showing its hint is sent as null.
            if (mNoteEdit.getTag(R.id.nameless).equals(false)) {
                mNote = mNoteEdit.getText().toString();
            }

            // Saved on the UI thread before the background upload starts.
            mSocialController.saveStatus();
        }

        @Override
        protected Show doInBackground(Void... params) {
            // The topic comes from the launching intent's extras and stays null when they are
            // absent.
            String topic = null;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                topic = bundle.getString("topic");
            }
            Show show = null;
            try {
                // Any exception leaves show null, and onPostExecute then shows the failure toast.
                show = new UploadShow().execute(topic, mNote, mProfileId, hide);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return show;
        }

        @Override
        protected void onPostExecute(Show show) {
            dialog.dismiss();
            if (show == null) {
                Toast.makeText(PublishActivity.this, "上传失败,请检查网络或者稍后再试.", Toast.LENGTH_SHORT).show();
            } else {
                boolean hasStick = false;
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    hasStick = bundle.getBoolean("hasStick");
                }
                if (hasStick) {
                    String uid = LocalDataManager.getUid();
                    // Both callbacks are empty, so this call's outcome does not change anything
                    // that follows.
                    Agent.getUserServer().incMeng("showSTB", show.getId(), uid, new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
                // The link points at the new show's page: AsyncHttpUtil.URL + "show/" + the id of
                // the returned Show.
                ShareEvent shareEvent = new ShareEvent("我在mua星球发了萌照哦！快来一起mua吧！", "mua亲子 会养娃 会生活", "我在mua星球发了萌照哦！快来一起mua吧！http://www.planet-share.example @示例官微", AsyncHttpUtil.URL + "show/" + show.getId());
                PostSocialStatus socialStatus = mSocialController.socialStatus;
                //whether share should depend on switch status
                shareEvent.weibo = socialStatus.weibo;
                shareEvent.weixin = socialStatus.wechat;
                shareEvent.circle = socialStatus.circle;
                // Only the first photo is shared. It is copied before the loop below recycles all
                // photos, so the event keeps a bitmap of its own. If that photo is null or already
                // recycled, no ShareEvent is posted at all.
                Bitmap shareBitmap = MuaApp.photos.get(0).bitmap;
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareEvent.bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    // A sticky post keeps the event for subscribers that register later.
                    EventBus.getDefault().postSticky(shareEvent);
                }

                Intent boardIntent = new Intent();
                // Other receivers learn of the upload through the "uploadsuccess" action.
                boardIntent.setAction("uploadsuccess");
                sendBroadcast(boardIntent);
                //根据来源返回话题详情或主页
                String from = getIntent().getStringExtra("activity_from");
                Intent backIntent = new Intent();
                // Only an "activity_from" of "topic" goes back to topic detail; any other value,
                // or none, goes to MainActivity.
                if ("topic".equals(from)) {
                    backIntent.setClass(PublishActivity.this, TopicDetailActivity.class);
                } else {
                    backIntent.setClass(PublishActivity.this, MainActivity.class);
                }
                backIntent.putExtra("refresh", true);
                // CLEAR_TOP with SINGLE_TOP makes Android clear the activities above a target
                // already in the task and hand this intent to that instance instead of making a
                // new one.
                backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(backIntent);
                //回收该页的图片
                for (MuaApp.PicHolder p : MuaApp.photos) {
                    // Bitmaps already recycled, for example by an earlier pass, are skipped.
                    if (p.bitmap != null && !p.bitmap.isRecycled()) {
                        p.bitmap.recycle();
                    }
                }

                // Only a hint to the runtime to free the recycled bitmaps.
                System.gc();
            }
        }
    }
}
