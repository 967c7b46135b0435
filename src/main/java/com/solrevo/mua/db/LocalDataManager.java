/*
 * Keeps the logged-in state on disk. The user, the login token and the profile list are stored as
 * objects in an ACache rooted at the app's files directory, each under its own key. getUid and
 * AuthenticationHelper use the token's userId to decide who is logged in, and only getUid falls
 * back to the cached user. AuthenticationHelper.quit calls clear on that cache and then broadcasts
 * ACTION_LOGOUT_SUCCESS.
 */
package com.solrevo.mua.db;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.activity.WelcomeActivity;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p/>
 * 目前主要用于保存本地数据，用户登陆状态，用户资料等.
 */
public class LocalDataManager {
    public static final String TAG = LocalDataManager.class.getSimpleName();
    public static final String PATH_APPLICATION = FileUtils.PATH_SDROOT + File.separator + "mua";
    private final SharedPreferences sp;
    private Context context;
    /**
     * Resolved when the class loads, so MuaApp must already hold its application context by the
     * first use of any member here.
     */
    private static final File dataDir = MuaApp.getAppContext().getFilesDir();

    public static class OpenToken implements Serializable {
        public OpenToken() {
        }

        public OpenToken(String openid, String from, String accessToken, String userId) {
            this.openid = openid;
            this.from = from;
            this.accessToken = accessToken;
            this.userId = userId;
        }

        private static final long serialVersionUID = 5739918806333087422L;
        public String openid;
        public String from;
        public String accessToken;
        public String refreshToken;
        public String userId;

    }

    /**
     * Cache keys; the value of user equals the literal used by the instance methods, so saveUser
     * and addOrUpdateLocalUser write the same entry.
     */
    private static class Key {
        public static String user = "localUser";
        public static String token = "token";
        public static String profiles = "profiles";

    }

    /**
     * The result may be null when no user is stored, so callers must check it, as getUid does.
     */
    public static User getCurrentUser() {
        ACache aCache = ACache.get(dataDir);
        User localUser = (User) aCache.getAsObject(Key.user);
        return localUser;
    }

    /**
     * Resolution order is the token's userId, then the cached user's id, then an empty string. For
     * example, a token with userId "42" yields "42" even when the cached user differs, and with no
     * token and no user the result is "".
     */
    public static String getUid() {
        String uid;
        OpenToken oToken = getToken();
        if (oToken != null && oToken.userId != null) {
            uid = oToken.userId;
        } else {
            User currentUser = getCurrentUser();
            uid = currentUser != null ? currentUser.getId() : "";
        }
        return uid;
    }


    public static void saveUser(User currentUser) {
        ACache aCache = ACache.get(dataDir);
        aCache.put(Key.user, currentUser);
    }


    public static OpenToken getToken() {
        ACache aCache = ACache.get(dataDir);
        OpenToken oToken = (OpenToken) aCache.getAsObject(Key.token);
        return oToken;

    }


    public static void saveToken(OpenToken oToken) {
        ACache aCache = ACache.get(dataDir);
        aCache.put(Key.token, oToken);

    }

    public  static void saveProfiles(ArrayList<Profile> profiles) {
        ACache aCache = ACache.get(dataDir);
        aCache.put(Key.profiles, profiles);
    }

    /**
     * The unchecked cast relies on saveProfiles being the only writer of this key; a list of
     * another element type would fail only when an element is used.
     */
    public static ArrayList<Profile> getProfiles() {
        ACache aCache = ACache.get(dataDir);
        @SuppressWarnings("unchecked")
        ArrayList<Profile> profiles = (ArrayList<Profile>) aCache.getAsObject(Key.profiles);
        return profiles;
    }

    public LocalDataManager(Context ctx) {
        this.context = ctx;
        sp = context.getSharedPreferences("com_solrevo_mua", Context.MODE_APPEND);
    }


    /**
     * Calls clear on the shared cache instead of removing single keys, so the token, user and
     * profiles are dropped together.
     */
    public static void clear() {
        ACache aCache = ACache.get(dataDir);
        aCache.clear();
    }


    /**
     * Returns the cached user only while the token carries a user id; without one it returns null
     * even if a user is still cached.
     */
    public User getLocalUser() {
        String lastUser = AuthenticationHelper.getCurrentUserObjectId(context);
        User localUser = null;
        if (lastUser != null && !lastUser.equals("")) {
            ACache aCache = ACache.get(dataDir);
            localUser = (User) aCache.getAsObject("localUser");
        }

        return localUser;
    }

    public void addOrUpdateLocalUser(User localUser) {
        ACache aCache = ACache.get(dataDir);
        aCache.put("localUser", localUser);
    }

    public static class AuthenticationHelper {
        public static final String ACTION_LOGOUT_SUCCESS = "com.solrevo.mua.ACTION_LOGOUT_SUCCESS";

        /**
         * Logged in means a stored token with a non-null userId. When that check fails and
         * redirect is true, WelcomeActivity is started from ctx before false is returned.
         */
        public static boolean isLogin(Context ctx, boolean redirect) {
            OpenToken oToken = getToken();
            boolean result = true;
            if (oToken == null || oToken.userId == null) {
                result = false;
                if (redirect) {
                    Intent it = new Intent(ctx, WelcomeActivity.class);

                    ctx.startActivity(it);
                }
            }
            return result;
        }

        /**
         * The cache is cleared before the broadcast, so receivers of ACTION_LOGOUT_SUCCESS already
         * see the logged-out state.
         */
        public static void quit(Context ctx) {

            LocalDataManager.clear();

            Intent intent = new Intent(ACTION_LOGOUT_SUCCESS);
            ctx.sendBroadcast(intent);
        }

        /**
         * Unlike getUid, this ignores the cached user and returns an empty string, never null,
         * when the token lacks a user id.
         */
        public static String getCurrentUserObjectId(Context context) {
            String currentUserObjectId = "";
            OpenToken oToken = getToken();
            if (oToken != null && oToken.userId != null) {
                currentUserObjectId = oToken.userId;
            }
            return currentUserObjectId;
        }
    }

}
