/*
 * A posted show (pictures, a note, star and comment counts, a category and an author), mapped by
 * OrmLite to mua_show and by Jackson to JSON. getObjectId and setObjectId are redirected to the
 * local id field, so code using the BaseBean accessors reads and writes id here. Fields with
 * @DatabaseField are persisted; the lists, the plain id strings and the pictures are carried only
 * in JSON or memory. getPics and getStarBeans both guard against a null list but behave
 * differently, as noted on each. The nested Pic holds a single image URL with its tags.
 */
package com.solrevo.mua.bean;

import com.solrevo.mua.api.pojo.Tag;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

@DatabaseTable(tableName = "mua_show")
public class ShowBean extends BaseBean implements Serializable {

    private static final long serialVersionUID = 6196639754624523463L;
    private String id;


    public String getId() {
        return this.id;
    }

    @Override
    public String getObjectId() {
        return this.id;
    }

    @Override
    public void setObjectId(String id) {
        this.id = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Column "pic"; the annotated accessors bind it to JSON "pic".
     */
    @DatabaseField(columnName = "pic")
    private String pic = "";
    /**
     * The picture list comes from JSON "pics" and is not persisted.
     */
    @JsonProperty("pics")
    private List<Pic> pics;
    @DatabaseField(columnName = "note")
    private String note = "";
    @DatabaseField(columnName = "created")
    private String created = "";
    @DatabaseField(columnName = "updated")
    private String updated = "";

    /**
     * Stored as column starCount but exchanged in JSON as "starUsersCount".
     */
    @DatabaseField(columnName = "starCount")
    @JsonProperty("starUsersCount")
    private int starCount = 0;

    @DatabaseField(columnName = "featured")
    private boolean featured;
    @DatabaseField(columnName = "featuredAt")
    private String featuredAt = "";

    /**
     * Neither star-user list is persisted. starUsers starts as an empty list, while starUsersIds
     * stays null until it is set.
     */
    private List<String> starUsersIds;
    private List<UserBean> starUsers = new ArrayList<UserBean>();
    /**
     * The author is a foreign key in column userObjectId, loaded on read. The userObjectId string
     * below is a separate JSON-only field named "userId" that is not persisted.
     */
    @DatabaseField(foreign = true, columnName = "userObjectId", foreignAutoRefresh = true, foreignColumnName = "objectId")
    @JsonProperty("user")
    private UserBean userBean = null;
    @JsonProperty("userId")
    private String userObjectId = "";
    @JsonProperty("profileId")
    private String profileObjectId = "";
    /**
     * Persisted in column "stared" and read from JSON "stared".
     */
    @DatabaseField(columnName = "stared")
    @JsonProperty("stared")
    private boolean isStarByYou = false;
    @DatabaseField(columnName = "commentCount")
    private int commentCount = 0;

    private long profileId = 0;

    /**
     * Writes the userId field declared further down, which is not persisted.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @DatabaseField(columnName = "category")
    @JsonProperty("category")
    private int category = 0;
    /**
     * No column name is given, so OrmLite uses the field name isFollowed.
     */
    @DatabaseField
    private boolean isFollowed;

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    @DatabaseField(columnName = "channelObjectId")
    private String channelObjectId;
    private String userId;

    @DatabaseField(columnName = "activityObjectId")
    private String activityObjectId;

    public String getActivityObjectId() {
        return activityObjectId;
    }

    public void setActivityObjectId(String activityObjectId) {
        this.activityObjectId = activityObjectId;
    }

    /**
     * Bound to JSON "stars" through its accessors and not stored in the table.
     */
    private List<StarBean> starBeans;

    /**
     * Persisted as a string in column lastStarAt and exchanged in JSON under the same name.
     */
    @DatabaseField(columnName = "lastStarAt")
    private String lastStarAt;

    /**
     * The tags for the whole show come from JSON "tags"; each Pic also carries its own tags.
     */
    private List<Tag> tags;

    public List<Pic> getPics() {
        // A null list yields a fresh empty list that is not stored. For example, on a new
        // ShowBean, getPics().add(p) followed by getPics() still returns an empty list; use
        // setPics to keep pictures.
        return pics == null ? new ArrayList<>() : pics;
    }

    public void setPics(List<Pic> pics) {
        this.pics = pics;
    }

    @JsonProperty("starUsersCount")
    public int getStarCount() {
        return starCount;
    }

    @JsonProperty("starUsersCount")
    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    @JsonProperty("userId")
    public String getUserObjectId() {
        return userObjectId;
    }

    @JsonProperty("userId")
    public void setUserObjectId(String userObjectId) {
        this.userObjectId = userObjectId;
    }

    @JsonProperty("profileId")
    public String getProfileObjectId() {
        return profileObjectId;
    }


    @JsonProperty("profileId")
    public void setProfileObjectId(String profileObjectId) {
        this.profileObjectId = profileObjectId;
    }

    @JsonProperty("pic")
    public String getPic() {
        return pic;
    }

    @JsonProperty("pic")
    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public List<UserBean> getStarUsers() {
        return starUsers;
    }

    public void setStarUsers(List<UserBean> starUsers) {
        this.starUsers = starUsers;
    }

    @JsonProperty("user")
    public UserBean getUserBean() {
        return userBean;
    }

    @JsonProperty("user")
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    @JsonProperty("stared")
    public boolean isStarByYou() {
        return isStarByYou;
    }

    @JsonProperty("stared")
    public void setStarByYou(boolean isStarByYou) {
        this.isStarByYou = isStarByYou;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setStarUsersIds(List<String> starUsersIds) {
        this.starUsersIds = starUsersIds;
    }

    public List<String> getStarUsersIds() {
        return starUsersIds;
    }

    @JsonProperty("tags")
    public List<Tag> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    @JsonProperty("category")
    public int getCategory() {
        return category;
    }

    @JsonProperty("category")
    public void setCategory(int category) {
        this.category = category;
    }

    public String getChannelObjectId() {
        return channelObjectId;
    }

    public void setChannelObjectId(String channelObjectId) {
        this.channelObjectId = channelObjectId;
    }

    @JsonProperty("stars")
    public List<StarBean> getStarBeans() {
        // Unlike getPics, the empty list is created once and stored, so items added through the
        // returned list stay on the object.
        if (starBeans == null) {
            starBeans = new ArrayList<>();
        }
        return starBeans;
    }

    @JsonProperty("stars")
    public void setStarBeans(List<StarBean> starBeans) {
        this.starBeans = starBeans;
    }

    @JsonProperty("lastStarAt")
    public String getLastStarAt() {
        return lastStarAt;
    }

    @JsonProperty("lastStarAt")
    public void setLastStarAt(String lastStarAt) {
        this.lastStarAt = lastStarAt;
    }

    @Override
    public String toString() {
        // Reflection prints every field, including the nested lists and the author bean.
        return ToStringBuilder.reflectionToString(this);
    }

    public String getUserId() {
        return userId;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    /**
     * Holds one image URL, defaulting to "", and the tags placed on that image. Jackson binds it
     * through its bean property names.
     */
    public static class Pic implements Serializable {
        private String pic = "";
        private List<Tag> tags;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public void setTags(List<Tag> tags) {
            this.tags = tags;
        }

    }
}
