package com.solrevo.mua.manager;

import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.db.DatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

/**
 * Stores messages in the local mua_message table. A message already stored under the same
 * objectId is updated.
 */
public class MessageManager {

    private final RuntimeExceptionDao<MessageBean, String> messageDao;

    public MessageManager(DatabaseHelper helper) {
        this.messageDao = helper.getMessageDao();
    }

    public void addBaseBean(MessageBean message) {
        messageDao.createOrUpdate(message);
    }

    public void addBaseBeans(List<MessageBean> messages) {
        for (MessageBean message : messages) {
            messageDao.createOrUpdate(message);
        }
    }
}
