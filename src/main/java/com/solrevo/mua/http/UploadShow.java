package com.solrevo.mua.http;

import android.graphics.Bitmap;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.QiniuHelper;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts the pictures the editor left in MuaApp.photos as a new show of the current user. Blocks
 * on the network, so it runs off the main thread: every bitmap is uploaded to the image host
 * with one upload token, then the show is created with the picture addresses, sizes and tags.
 */
public class UploadShow {

    /**
     * topic and note may be null (no topic, no note); profileId is the baby the show is about.
     * Throws when an upload or the create request fails.
     */
    public Show execute(String topic, String note, String profileId, boolean hide) throws IOException, JSONException {
        String token = QiniuHelper.getToken();
        ArrayList<Pic> pics = new ArrayList<>();
        for (MuaApp.PicHolder holder : MuaApp.photos) {
            Bitmap bitmap = holder.bitmap;
            String key = QiniuHelper.uploadBitmap(token, bitmap);
            Pic pic = new Pic(AsyncHttpUtil.UPLOAD_IMAGE + key);
            pic.setW(bitmap.getWidth());
            pic.setH(bitmap.getHeight());
            pic.setTags(holder.tags);
            pics.add(pic);
        }

        HashMap<String, Object> show = new HashMap<>();
        show.put("userId", LocalDataManager.getUid());
        show.put("topicId", topic);
        show.put("note", note);
        show.put("profileId", profileId);
        show.put("hide", hide);
        show.put("pics", pics);
        return Agent.getShowServer().createPicsShow(show).result;
    }
}
