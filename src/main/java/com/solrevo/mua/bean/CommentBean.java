/*
 * A comment, mapped by OrmLite to the mua_comment table and by Jackson to JSON. OrmLite keeps the
 * related show, owner, referred user and author as foreign keys on their objectId and loads them
 * when the comment is read. Several plain string ids (goods, show, user, activity, topic) exist
 * only on the JSON side under short keys such as "showId". Each of these sits beside a foreign
 * column with a similar name but is stored separately from it.
 */
package com.solrevo.mua.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang.builder.ToStringBuilder;

@DatabaseTable(tableName = "mua_comment")
public class CommentBean extends BaseBean {

    private static final long serialVersionUID = -1652301896974346056L;

    /**
     * The show's objectId is stored in column showObjectId. foreignAutoRefresh makes OrmLite load
     * the full ShowBean whenever the comment is queried.
     */
    @DatabaseField(foreign = true, columnName = "showObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    private ShowBean showBean;

    /**
     * The owner is stored as a foreign key in ownerObjectId. The plain ownerId string below is a
     * separate column and is not kept in sync with it.
     */
    @DatabaseField(foreign = true, columnName = "ownerObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    private UserBean owner;
    // 点评内容
    @DatabaseField
    private String body = "";
    // 点评Owner
    @DatabaseField
    private String ownerId = "";
    // 获得点赞
    private int upCount = 0;
    // 被@的用户名
    @DatabaseField
    private String referUserName;
    /**
     * Only the referred user's name and the foreign referUserBean are persisted. This id comes
     * from JSON "referUserId" and lives in memory only.
     */
    private String referUserId;
    @DatabaseField(foreign = true, columnName = "referObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    private UserBean referUserBean;

    /**
     * Read and written as JSON "goodsId". It is never stored in the table.
     */
    @JsonProperty("goodsId")
    private String goodsObjectId = "";
    @DatabaseField
    private String created = "";
    @DatabaseField
    private String updated = "";
    /**
     * This is not the database column named showObjectId; that column holds the showBean foreign
     * key. This string only carries the JSON "showId".
     */
    @JsonProperty("showId")
    private String showObjectId = "";

    @JsonProperty("userId")
    private String userObjectId = "";
    @JsonProperty("activityId")
    private String activityObjectId = "";
    @JsonProperty("topicId")
    private String topicObjectId = "";

    /**
     * The same field is the JSON "user" object and the foreign key in column userObjectId. The
     * userObjectId string field above is not persisted.
     */
    @JsonProperty("user")
    @DatabaseField(foreign = true, columnName = "userObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    private UserBean userBean = null;

    private boolean isNew = false;

    public String getBody() {
        return body;
    }

    /**
     * The annotations on the setters pin the incoming JSON key names even where the getter is not
     * annotated.
     */
    @JsonProperty("body")
    public void setBody(String body) {
        this.body = body;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public String getCreated() {
        return created;
    }

    @JsonProperty("created")
    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    @JsonProperty("showId")
    public String getShowObjectId() {
        return showObjectId;
    }

    @JsonProperty("showId")
    public void setShowObjectId(String showObjectId) {
        this.showObjectId = showObjectId;
    }

    @JsonProperty("userId")
    public String getUserObjectId() {
        return userObjectId;
    }

    @JsonProperty("userId")
    public void setUserObjectId(String userObjectId) {
        this.userObjectId = userObjectId;
    }

    @JsonProperty("activityId")
    public String getActivityObjectId() {
        return activityObjectId;
    }

    @JsonProperty("activityId")
    public void setActivityObjectId(String activityObjectId) {
        this.activityObjectId = activityObjectId;
    }

    @JsonProperty("topicId")
    public String getTopicObjectId() {
        return topicObjectId;
    }

    @JsonProperty("topicId")
    public void setTopicObjectId(String topicObjectId) {
        this.topicObjectId = topicObjectId;
    }

    @JsonProperty("user")
    public UserBean getUserBean() {
        return userBean;
    }

    @JsonProperty("user")
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getReferUserName() {
        return referUserName;
    }

    @JsonProperty("referUserName")
    public void setReferUserName(String referUserName) {
        this.referUserName = referUserName;
    }

    public String getReferUserId() {
        return referUserId;
    }

    @JsonProperty("referUserId")
    public void setReferUserId(String referUserId) {
        this.referUserId = referUserId;
    }

    public ShowBean getShowBean() {
        return showBean;
    }

    public void setShowBean(ShowBean showBean) {
        this.showBean = showBean;
    }

    public UserBean getOwner() {
        return owner;
    }

    public void setOwner(UserBean owner) {
        this.owner = owner;
    }

    public UserBean getReferUserBean() {
        return referUserBean;
    }

    public void setReferUserBean(UserBean referUserBean) {
        this.referUserBean = referUserBean;
    }

    public String getGoodsObjectId() {
        return goodsObjectId;
    }

    public void setGoodsObjectId(String goodsObjectId) {
        this.goodsObjectId = goodsObjectId;
    }

    /**
     * Reflection prints every field, including the foreign beans through their own toString.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }


}
