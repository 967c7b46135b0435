/*
 * Requests goods lists by age section and marks goods as favourites for a user, or removes the
 * mark. List requests page backwards with a before cursor and a limit. On success the JSON body
 * goes to JsonParseUtil.parseGoods; on failure the get listener is told, so it must be set first.
 * The favourite and unfavourite calls send a PUT and a DELETE and ignore the outcome. Delete and
 * insert do nothing.
 */
package com.solrevo.mua.control;

import android.content.Context;
import android.util.Log;

import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.JsonParseUtil;
import com.solrevo.mua.util.StringUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class GoodsControl extends AbstractControl {
    public final static String TAG = GoodsControl.class.getSimpleName();
    /**
     * Static and public, so every instance shares one page size, and changing it affects all later
     * getFromServer calls.
     */
    public static int limit = 20;


    public GoodsControl(Context context) {
        super(context);
    }

    @Override
    public void getFromLocal() {

    }

    @Override
    public void deleteBaseBean(BaseBean baseBean) {
        //Do Nothing
    }

    @Override
    public void insertBaseBean(BaseBean baseBean) {
        //Do Nothing
    }

    /**
     * The limit parameter shadows the static field, so this call uses only the caller's value.
     */
    public void getGoodsByAge(String lastId, String sectionId, int limit) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        params.put("ageSection", sectionId);
        // lastId is sent as the before cursor for paging.
        params.put("before", lastId);
        client.get(AsyncHttpUtil.URL_GOODS_BY_AGE, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String infosJson = new String(responseBody);
                        JsonParseUtil.parseGoods(infosJson);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        getControlListener.onGetFailed();
                    }
                });
    }


    @Override
    public void getFromServer(BaseBean baseBean) {
        RequestParams params = new RequestParams();
        params.put("limit", limit);
        // A null bean requests the first page. Otherwise the bean must be a UserBean, and its
        // relationAt value, when not empty, becomes the before cursor.
        if (baseBean != null) {
            UserBean userBean = (UserBean) baseBean;
            if (StringUtil.isNotNull(userBean.getRelationAt())) {
                params.put("before", userBean.getRelationAt());
            }
        }
        client.get(AsyncHttpUtil.URL_GOODS_BY_AGE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG,"get friend success");
                String infosJson = new String(responseBody);
                JsonParseUtil.parseGoods(infosJson);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG,"get friend fail");
                getControlListener.onGetFailed();
            }
        });

    }


    public void fav(String goodsId, String uid) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("goodsId", goodsId);
        requestParams.put("userId", uid);
        // Creates the favourite relation by sending both ids as parameters. The handlers ignore
        // success and failure alike.
        client.put(AsyncHttpUtil.URL_GOODS_FAV, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

    public void unFav(String goodsId, String uid) {
        // Removes the relation by path, user id first and then goods id. URL_USER is joined
        // without an added separator.
        client.delete(AsyncHttpUtil.URL_USER + uid + "/stargoodses/rel/" + goodsId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

}
