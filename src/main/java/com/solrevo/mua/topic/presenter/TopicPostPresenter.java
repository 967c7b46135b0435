package com.solrevo.mua.topic.presenter;

import android.os.AsyncTask;

import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.config.AppConfig;
import com.solrevo.mua.util.UploadClient;

/**
 * Posts a new topic (uploading its cover picture first) or changes an existing topic's
 * description, off the main thread, and reports to the TopicPostView.
 */
public class TopicPostPresenter {

    /**
     * Covers larger than this on their longer side are scaled down before the upload.
     */
    private static final int COVER_MAX_SIDE = 1200;

    private final TopicPostView view;

    public TopicPostPresenter(TopicPostView view) {
        this.view = view;
    }

    /**
     * imagePath is the local file of the cover.
     */
    public void post(final String title, final int category, final String imagePath, final String des) {
        view.showProgress();
        new PostTask() {
            @Override
            protected Topic doInBackground(Void... params) {
                try {
                    String key = UploadClient.upload(UploadClient.getToken(), imagePath, COVER_MAX_SIDE);
                    return Agent.getTopicServer().postTopic(title, category, AppConfig.IMAGE_HOST + key, des).result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }.execute();
    }

    public void update(final String topicId, final String des) {
        view.showProgress();
        new PostTask() {
            @Override
            protected Topic doInBackground(Void... params) {
                try {
                    return Agent.getTopicServer().updateTopic(topicId, des).result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }.execute();
    }

    /**
     * A null topic means the upload or the request failed.
     */
    private abstract class PostTask extends AsyncTask<Void, Void, Topic> {
        @Override
        protected void onPostExecute(Topic topic) {
            if (topic == null) {
                view.showMessage("话题发布失败");
            } else {
                view.showMessage("话题发布成功");
                view.onPostSuccess(topic);
            }
        }
    }
}
