/*
 * Registers and unregisters this device with the app server. login sends the current user id, a
 * fixed device type, the device model, the OS release, the app version name, a build number and
 * the push device token. loginOut marks the same user and device type as Inactive. Both are
 * asynchronous Retrofit requests whose success is ignored and whose failure is only logged, so
 * callers never learn the outcome.
 */
package com.solrevo.mua.control;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solrevo.mua.api.Agent;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.AppUtils;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InstallationsControl {


    /**
     * 如果为 android 一般设置为 android_lc
    */
    private static final String deviceType = "android_lc";

    public static void login(Context context,String deviceToken){

        // Falls back to an empty string when neither a token nor a cached user exists, and that
        // empty id is still sent to the server.
        String userId = LocalDataManager.getUid();
        String deviceProfile = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = AppUtils.getVersionName(context);
        int appBuild = 27;

        Callback<Map> callback = new Callback<Map>(){

            @Override
            public void success(Map map, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("InstallationsControl", "activeFail" + error.getMessage());
            }
        };
        Agent.getMuaServer().active(userId,deviceType,deviceProfile,osVersion,appVersion,appBuild,deviceToken,callback);
    }

    public static void loginOut(Context context){
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void success(Object s, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("InstallationsControl", "deactiveFail" + error.getMessage());

            }
        };
        // The id is read when loginOut runs, so loginOut must be called before
        // LocalDataManager.clear drops the token and the cached user; otherwise an empty id is
        // sent.
        String userId = LocalDataManager.getUid();
        Agent.getMuaServer().deActive(userId,deviceType, "Inactive",callback);
    }

}
