/*
 * Opens the app's ORMLite SQLite database "mua.db" at schema version 4. onCreate makes tables for
 * seven bean classes. onUpgrade rebuilds the schema only for databases older than version 2, and
 * it keeps the name, avatar and objectId of existing users. The typed getters return DAOs for
 * users, chats and messages, all keyed by String.
 */
package com.solrevo.mua.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solrevo.mua.bean.ChatBean;
import com.solrevo.mua.bean.CommentBean;
import com.solrevo.mua.bean.FriendBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.bean.ShowBean;
import com.solrevo.mua.bean.TagBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.util.FileUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

/**
 * 
 *数据库帮助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * The database file sits in the app's private storage.
	 */
	private static final String TAG = DatabaseHelper.class.getName();

	/**
	 * 数据库的路径
	 */
	public static final String PATH_APPLICATION = FileUtils.PATH_SDROOT + File.separator + "mua";

	/**
	 * 数据库名称
	 */
	private static final String DB_NAME = "mua.db";

	/**
	 *数据库的版本
	 */
	public static final int VERSION = 4;


	public DatabaseHelper(Context context) {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * 在创建的时候创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// createTableIfNotExists leaves existing tables untouched; a failure is logged and
		// swallowed, so any tables made before it remain.
		try {
			TableUtils.createTableIfNotExists(connectionSource, UserBean.class);
			TableUtils.createTableIfNotExists(connectionSource, ShowBean.class);
			TableUtils.createTableIfNotExists(connectionSource, TagBean.class);
			TableUtils.createTableIfNotExists(connectionSource, CommentBean.class);
			TableUtils.createTableIfNotExists(connectionSource, FriendBean.class);
			TableUtils.createTableIfNotExists(connectionSource, ChatBean.class);
			TableUtils.createTableIfNotExists(connectionSource, MessageBean.class);

		} catch (SQLException e) {
			Log.e(TAG, "init database fail", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if(oldVersion < 2) {
			try {
				// The user table is renamed rather than dropped so that its rows can be copied
				// into the rebuilt table; the show, profile and star tables are dropped without
				// copying.
				database.execSQL("ALTER TABLE mua_user RENAME TO _temp_mua_user");

				database.execSQL("DROP TABLE mua_show");
				database.execSQL("DROP TABLE mua_profile");
				database.execSQL("DROP TABLE mua_star");

				// mua_user no longer exists after the rename, so it is created with the current
				// UserBean schema; tables that still exist are skipped.
				TableUtils.createTableIfNotExists(connectionSource, UserBean.class);
				TableUtils.createTableIfNotExists(connectionSource, ShowBean.class);
				TableUtils.createTableIfNotExists(connectionSource, TagBean.class);
				TableUtils.createTableIfNotExists(connectionSource, CommentBean.class);
				TableUtils.createTableIfNotExists(connectionSource, FriendBean.class);
				TableUtils.createTableIfNotExists(connectionSource, ChatBean.class);
				TableUtils.createTableIfNotExists(connectionSource, MessageBean.class);

				// Only name, avatar and objectId carry over, and the other columns of the new rows
				// take their defaults.
				database.execSQL("insert into mua_user ('name', 'avatar', 'objectId') select name, avatar, objectId from _temp_mua_user");
				database.execSQL("DROP TABLE _temp_mua_user");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The runtime-exception DAO rethrows SQL errors as unchecked exceptions, so callers need no
	 * try blocks.
	 */
	public RuntimeExceptionDao<UserBean, String> getUserDao() {
		return getRuntimeExceptionDao(UserBean.class);
	}
	
	public RuntimeExceptionDao<ChatBean, String> getChatDao() {
		return getRuntimeExceptionDao(ChatBean.class);
	}
	
	public RuntimeExceptionDao<MessageBean, String> getMessageDao() {
		return getRuntimeExceptionDao(MessageBean.class);
	}


}
