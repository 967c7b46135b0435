/*
 * Builds and posts a vote for a topic from up to nine option fields, an optional note and optional
 * pictures. append adds SwipeLayout option rows and deleteMe removes them. Pictures chosen through
 * MultiImageSelectorActivity are kept as file paths in mPics, and Adapter shows them as
 * thumbnails. post gathers the non-empty options, uploads any pictures through uploadPhoto and
 * sends everything to the show server in a background task. The activity needs a stored user id
 * and a topic id, or it closes right away.
 */
package com.solrevo.mua.activity;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Vote;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.QiniuHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PostVoteActivity extends AppCompatActivity {

    private String mUid;
    private static final String ARG_ID = "ARG_ID";
    private String mTopicId = "";
    /**
     * Local file paths of the chosen pictures. Each selection result replaces the whole list,
     * which is read by Adapter and by post's background task.
     */
    private ArrayList<String> mPics = new ArrayList<>();
    private Adapter mAdapter;
    private LinearLayout mLayoutContainer;

    /**
     * Hint numerals for the option fields, indexed by the row's position. Its nine entries set the
     * cap that append enforces.
     */
    private String[] chineseNum = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};


    public static void start(Context context, String topicId) {
        Intent intent = new Intent(context, PostVoteActivity.class);
        intent.putExtra(ARG_ID, topicId);
        context.startActivity(intent);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = LocalDataManager.getUid();
        mTopicId = getIntent().getStringExtra(ARG_ID);

        // Without a user or a topic the post can't be built, so the screen closes before its
        // layout is set. The return keeps the rest of onCreate from running on a finished
        // activity.
        if (TextUtils.isEmpty(mUid)
                || TextUtils.isEmpty(mTopicId)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_post_vote);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_vote_items);
        LayoutTransition lt = new LayoutTransition();
        // A null APPEARING animator makes new option rows show up at once, while other layout
        // changes keep the default animations.
        lt.setAnimator(LayoutTransition.APPEARING, null);
        mLayoutContainer.setLayoutTransition(lt);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new Adapter();

        recyclerView.setAdapter(mAdapter);

        // Starts the form with one empty option row.
        append(null);
    }

    public void append(View v) {
        // The current row count is the new row's index. With 8 rows the index is 8 and the hint
        // takes chineseNum[8]; with 9 rows index 9 fails the check and nothing is added, so the
        // array is never read out of range.
        int index = mLayoutContainer.getChildCount();
        if (index > 8) {
            return;
        }
        SwipeLayout editItem = (SwipeLayout) getLayoutInflater().inflate(R.layout.edit_vote, mLayoutContainer, false);
        EditText editText = (EditText) editItem.findViewById(R.id.edit);
        editText.setHint("选项" + chineseNum[index]);
        mLayoutContainer.addView(editItem);
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls to the bottom so the newly added row is in view.
        sv.fullScroll(View.FOCUS_DOWN);
    }


    public void addPic(View v) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("min_select_count", 0);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Passing the current paths preselects them in the picker, so the result is the whole new
        // selection of up to nine pictures.
        intent.putExtra("default_list", mPics);
        startActivityForResult(intent, 0x01);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any OK result with data replaces the list and refreshes the thumbnails; the request code
        // is not checked.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> pics = data.getStringArrayListExtra("select_result");
            mPics = pics;
            mAdapter.notifyDataSetChanged();

        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is a square image view 40dp wide with a 10dp gap on its right, converted
            // to pixels through DensityUtils.
            SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
            image.setAspectRatio(1);

            int px = DensityUtils.dp2px(PostVoteActivity.this, 40);
            int margin = DensityUtils.dp2px(PostVoteActivity.this, 10);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(px, px);
            lp.setMargins(0, 0, margin, 0);
            image.setLayoutParams(lp);
            return new ViewHolder(image);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String path = mPics.get(position);
            SimpleDraweeView simpleDraweeView = holder.image;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path))
                    .setResizeOptions(new ResizeOptions(100, 100))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(request)
                    .build();
            simpleDraweeView.setController(controller);
        }

        @Override
        public int getItemCount() {
            return mPics.size();
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only creates SimpleDraweeView items.
            this.image = (SimpleDraweeView) itemView;
        }
    }

    /**
     * 上传图片到七牛
     */
    private ArrayList<Pic> uploadPhoto(ArrayList<String> paths) {
        // One token is fetched and used for every upload in the list.
        final String QINIU_TOKEN = QiniuHelper.getToken();
        int w = 1200;
        ArrayList<Pic> responses = new ArrayList<>();
        try {
            for (String path : paths) {
                Point size = new Point();
                // The helper is given a width of 1200 and fills size, whose x and y become the
                // Pic's width and height. The returned value is joined to
                // AsyncHttpUtil.UPLOAD_IMAGE to form the stored URL.
                String pic = QiniuHelper.uploadImage(QINIU_TOKEN, path, w, size);
                String fullPic = AsyncHttpUtil.UPLOAD_IMAGE + pic;
                Pic pic1 = new Pic(fullPic);
                pic1.setW(size.x);
                pic1.setH((size.y));
                responses.add(pic1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A picture that did not upload fails the whole post.
            return null;
        }
        return responses;
    }

    public void post(View v) {
        int count = mLayoutContainer.getChildCount();
        EditText editText;
        final ArrayList<Vote> options = new ArrayList<>();
        // Blank rows are skipped, so three rows with one left empty give two options and pass the
        // check below.
        for (int i = 0; i < count; i++) {
            editText = (EditText) mLayoutContainer.getChildAt(i).findViewById(R.id.edit);
            String name = editText.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                options.add(new Vote(name));
            }
        }

        if (options.size() < 2) {
            Toast.makeText(this, "至少需要两个选项", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before the task starts and is dismissed in onPostExecute on both
        // success and failure.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("发布中");
        progressDialog.show();

        EditText editNote = (EditText) findViewById(R.id.edit_note);
        final String note = editNote.getText().toString();

        new AsyncTask<Void, Void, Show>() {
            @Override
            protected Show doInBackground(Void... params) {
                HashMap<String, Object> show = new HashMap<>();
                // Votes are always sent with category 50, while PostTextActivity takes its
                // category from the caller.
                show.put("category", 50);
                show.put("choices", options);
                show.put("note", note);
                show.put("topicId", mTopicId);
                show.put("userId", mUid);

                // Pictures are uploaded here on the background thread before the request is sent.
                // With no pictures, the pics key is left out.
                if (mPics.size() > 0) {
                    ArrayList<Pic> pics = uploadPhoto(mPics);
                    if (pics == null) {
                        return null;
                    }
                    show.put("pics", pics);
                }

                try {
                    return Agent.getShowServer().createPicsShow(show).result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Show show) {
                progressDialog.dismiss();
                // A null result covers any upload or request exception. The screen then stays
                // open with its input kept so the user can retry.
                if (show != null) {
                    finish();
                } else {
                    Toast.makeText(PostVoteActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    public void deleteMe(View v) {
        mLayoutContainer.removeView((View) v.getParent());
    }
}
