/*
 * Form for posting a new topic or, when started with a Topic, editing that topic's description. In
 * edit mode onCreate fills title, image, category and description, locks all but the description,
 * and post sends only the description through TopicPostPresenter.update. Otherwise post checks
 * image, title, description and category, then calls presenter.post. The presenter answers through
 * the TopicPostView methods: showProgress opens a dialog, showMessage closes it and shows a toast,
 * and onPostSuccess opens the topic's detail screen.
 */
package com.solrevo.mua.topic.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.common.selector.SelectorActivity;
import com.solrevo.mua.topic.presenter.TopicPostPresenter;
import com.solrevo.mua.topic.presenter.TopicPostView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PostTopicActivity extends AppCompatActivity implements TopicPostView {

    @Bind(R.id.image)
    SimpleDraweeView mImage;
    @Bind(R.id.edit_title)
    EditText mEditTitle;
    @Bind(R.id.text_topic_catagory)
    TextView mTextCatagory;
    @Bind(R.id.edit_note)
    EditText mEditNote;

    /**
     * Category codes mapped to display names; both selCatagory and edit mode read it.
     */
    private Map<Integer, String> categories = new HashMap<>();
    /**
     * -1 means no category chosen; post refuses to submit while it stays -1.
     */
    int categoryId = -1;
    /**
     * -1 leaves no item checked when the choice dialog opens.
     */
    int selectedCategoryIndex = -1;
    private String imagePath;
    private TopicPostPresenter presenter;
    private AlertDialog progressDialog;

    private boolean isEdit = false;
    /**
     * Set only in edit mode; submit passes it to presenter.update.
     */
    private String topicId;

    public static void start(Context context, Topic topic) {
        Intent intent = new Intent(context, PostTopicActivity.class);
        intent.putExtra("ARG_BEAN", topic);
        context.startActivity(intent);
    }

    public static void startBlank(Context context) {
        context.startActivity(new Intent(context, PostTopicActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled before the edit-mode branch below, which looks up the topic's category name here.
        categories.put(10, "纯文字");
        categories.put(50, "投票");
        categories.put(20, "图文");

        setContentView(R.layout.activity_post_topic);

        getSupportActionBar().setTitle("发起新话题");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        presenter = new TopicPostPresenter(this);

        // Must follow setContentView, since the bound ids live in that layout, and precede the
        // field access in edit mode.
        ButterKnife.bind(this);

        Topic topic = (Topic) getIntent().getSerializableExtra("ARG_BEAN");
        if (topic != null) {
            mEditTitle.setText(topic.getTitle());
            mEditTitle.setEnabled(false);
            mEditTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);

            mImage.setImageURI(Uri.parse(topic.getCover()));
            mImage.setClickable(false);
            mTextCatagory.setText(categories.get(topic.getCategory()));
            mTextCatagory.setCompoundDrawables(null, null, null, null);
            // Making the category row unclickable keeps selCatagory from opening, matching the
            // locked title and image.
            findViewById(R.id.btn_category).setClickable(false);
            ((TextView) findViewById(R.id.text_catagory)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);
            mEditNote.setText(topic.getDes());

            topicId = topic.getId();
            isEdit = true;
        }
    }

    public void choicePic(View view) {
        ArrayList<String> paths = new ArrayList<>();
        if (imagePath != null) {
            paths.add(imagePath);
        }
        // Limit of 1, with the current image passed as the existing selection.
        SelectorActivity.start(this, 1, paths);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty selector result leaves the screen as it was.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("ARG_PATH");
            // Only the first returned path is used.
            if (paths.size() != 0) {
                imagePath = paths.get(0);
            }
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + imagePath))
                    .setResizeOptions(new ResizeOptions(150, 150))
                    .build();
            PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();
            // Passing the old controller lets the builder reuse it for the new request.
            AbstractDraweeController controller = b.setOldController(mImage.getController()).setImageRequest(request).build();

            mImage.setController(controller);

        }
    }

    public void selCatagory(View view) {
        // values() and keySet() of the same unchanged HashMap iterate in matching order, so
        // titles[i] names keys[i]; that order follows hashing, not the put order.
        String[] titles = categories.values().toArray(new String[]{});
        Integer[] keys = categories.keySet().toArray(new Integer[]{});

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(titles, selectedCategoryIndex, new CategoryChoiceListener(this, titles, keys))
                .setNegativeButton("取消", new CancelClickListener(this))
                .setTitle("请选择话题类型")
                .show();

    }

    /**
     * Only the description can change in edit mode, so it is the only field checked here.
     */
    private void submit() {
        String des = mEditNote.getText().toString();
        if (TextUtils.isEmpty(des)) {
            Toast.makeText(this, "描述不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.update(this.topicId, des);
    }

    public void post(View view) {

        if (isEdit) {
            submit();
            return;
        }

        // Checks run in order and stop at the first failure: with no image and an empty title only
        // the image message appears.
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, "请选择背景图", Toast.LENGTH_SHORT).show();
            return;
        }

        String title = mEditTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
            return;
        }

        String des = mEditNote.getText().toString();
        if (TextUtils.isEmpty(des)) {
            Toast.makeText(this, "请填写描述", Toast.LENGTH_SHORT).show();
            return;
        }

        if (categoryId == -1) {
            Toast.makeText(this, "请选择话题类型", Toast.LENGTH_SHORT).show();
            return;
        }

        presenter.post(title, categoryId, imagePath, des);
    }


    @Override
    public void showProgress() {
        // Kept in the field so showMessage can dismiss it later.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("话题发布中...");
        progressDialog.show();
    }

    @Override
    public void showMessage(String s) {
        // The null and showing checks let showMessage run before any showProgress or after the
        // dialog has closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPostSuccess(Topic topic) {
        TopicDetailActivity.start(this, topic);
        // Finishing keeps the back button from returning to the submitted form.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
