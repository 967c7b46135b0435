/*
 * Runs an upgrade step: it requests user info from the user service for a fixed id. It then clears
 * every entry of the "com_solrevo_mua" preferences when the stored "user_object_id" is missing or
 * empty.
 */
package com.solrevo.mua.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.api.Agent;

public class Upgrade {
    public static void upgrade() {
        SharedPreferences sp = MuaApp.getAppContext().getSharedPreferences("com_solrevo_mua", Context.MODE_PRIVATE);
        sp.getInt("versioncode", 27);

        Agent.getUserServer().info("5590fe1deda5ba719ff281ab");

        if (sp.getString("user_object_id", "").equals("")) {
            // commit writes synchronously, so the cleared state is on disk before upgrade returns.
            sp.edit().clear().commit();
        }

    }
}
