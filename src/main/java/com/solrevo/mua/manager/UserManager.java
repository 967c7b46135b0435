package com.solrevo.mua.manager;

import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.db.DatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Stores users in the local mua_user table. A user already stored under the same objectId is
 * updated.
 */
public class UserManager {

    private final RuntimeExceptionDao<UserBean, String> userDao;

    public UserManager(DatabaseHelper helper) {
        this.userDao = helper.getUserDao();
    }

    public void addBaseBean(UserBean user) {
        userDao.createOrUpdate(user);
    }
}
