package com.solrevo.mua.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message stored in mua_message: a private message (fromUserId to toUserId), a comment on one
 * of the user's shows (user, show) or a notification (fromUser, category). The sender is kept as
 * a foreign key on its objectId; the commenter and the show are not stored.
 */
@DatabaseTable(tableName = "mua_message")
public class MessageBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String fromUserId;
    @DatabaseField
    private String toUserId;
    @DatabaseField
    private String body;
    @DatabaseField
    private String created;
    @DatabaseField
    private int category;
    @DatabaseField
    private String showId;

    @DatabaseField(foreign = true, columnName = "fromUserObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    private UserBean fromUserBean;

    @JsonProperty("user")
    private UserBean userBean;

    @JsonProperty("show")
    private ShowBean showBean;

    public MessageBean() {
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getCategory() {
        return category;
    }

    public String getShowId() {
        return showId;
    }

    @JsonProperty("fromUser")
    public UserBean getFromUserBean() {
        return fromUserBean;
    }

    @JsonProperty("fromUser")
    public void setFromUserBean(UserBean fromUserBean) {
        this.fromUserBean = fromUserBean;
    }

    @JsonProperty("user")
    public UserBean getUserBean() {
        return userBean;
    }

    @JsonProperty("show")
    public ShowBean getShowBean() {
        return showBean;
    }
}
