/*
 * OrmLite maps this class to the mua_chat table, one row per conversation summary. A row holds the
 * other user's id, the current user's id, and the latest date and latest message, all as strings.
 */
package com.solrevo.mua.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mua_chat")
public class ChatBean extends BaseBean {

    @DatabaseField
    private String oppositeUserObjectId;
    @DatabaseField
    private String meObjectId;
    /**
     * The latest date is stored as a plain string, so any ordering by it in the database follows
     * string order, not time order.
     */
    @DatabaseField
    private String latestedDate;
    @DatabaseField
    private String latestedMessage;
    private String created;
    private UserBean oppositeuser;

    public UserBean getOppositeuser() {
        return oppositeuser;
    }

    public void setOppositeuser(UserBean oppositeuser) {
        this.oppositeuser = oppositeuser;
    }

    public String getOppositeUserObjectId() {
        return oppositeUserObjectId;
    }

    public void setOppositeUserObjectId(String oppositeUserObjectId) {
        this.oppositeUserObjectId = oppositeUserObjectId;
    }

    public String getMeObjectId() {
        return meObjectId;
    }

    public void setMeObjectId(String meObjectId) {
        this.meObjectId = meObjectId;
    }

    public String getLatestedDate() {
        return latestedDate;
    }

    public void setLatestedDate(String latestedDate) {
        this.latestedDate = latestedDate;
    }

    public String getLatestedMessage() {
        return latestedMessage;
    }

    public void setLatestedMessage(String latestedMessage) {
        this.latestedMessage = latestedMessage;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

}
