/*
 * A follow relationship, stored by OrmLite in mua_friend. It holds two foreign UserBean links:
 * followed, keyed by followedUserObjectId, and userBean, keyed by userObjectId. The JSON key
 * "followed" is bound to userBean through its annotations, not to the followed field. Both links
 * start as empty UserBean instances, so their getters return non-null objects unless a setter
 * passes null.
 */
package com.solrevo.mua.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang.builder.ToStringBuilder;

@DatabaseTable(tableName = "mua_friend")
public class FriendBean extends BaseBean {

    /**
     * Reflection output includes both nested UserBean objects.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    private static final long serialVersionUID = -4139605494514640949L;
    private String created;
    @DatabaseField
    private String relationAt;
    private String userId;
    @DatabaseField(foreign = true, columnName = "followedUserObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    private UserBean followed = new UserBean();
    private String followedId;
    /**
     * This persisted link, not the followed field, receives the JSON "followed" object.
     */
    @DatabaseField(foreign = true, columnName = "userObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    @JsonProperty("followed")
    private UserBean userBean = new UserBean();


    public String getFollowedId() {
        return followedId;
    }

    public void setFollowedId(String followedId) {
        this.followedId = followedId;
    }

    @JsonProperty("followed")
    public UserBean getUserBean() {
        return userBean;
    }

    @JsonProperty("followed")
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRelationAt() {
        return relationAt;
    }

    public void setRelationAt(String relationAt) {
        this.relationAt = relationAt;
    }

    public UserBean getFollowed() {
        return followed;
    }

    public void setFollowed(UserBean followed) {
        this.followed = followed;
    }

}
