/*
 * Account data for a user beyond the UserBase fields: counters, level, role, status, an invite
 * code and several timestamp strings, all kept as plain getter and setter pairs. Fields marked
 * @Expose are the ones Gson reads and writes when it is built to require that annotation.
 * Profiles, topics and relationAt carry no annotation and are left out in that mode.
 * LocalDataManager stores whole User objects in its cache, so the class also has to stay
 * compatible with Java serialization.
 */
package com.solrevo.mua.api.pojo;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

public class User extends UserBase {


    /**
     * Fixed serialization id, so a stored copy still reads back after compatible field changes;
     * changing it makes older stored copies fail to deserialize.
     */
    private static final long serialVersionUID = -1869965771963569941L;

    // for json
    @Expose
    private String created;

    @Expose
    private int fansCount;

    @Expose
    private int followCount;

    /**
     * Boxed so that an absent value stays null instead of defaulting to false; callers that unbox
     * it must check for null first.
     */
    @Expose
    private Boolean hot;
    @Expose
    private String inviteCode;

    @Expose
    private int level;

    /**
     * Kept as a float as received, although the getter exposes only its whole part.
     */
    @Expose
    private float mengValue;

    @Expose
    private int picCount;

    @Expose
    private String rcmtAt;

    @Expose
    private String rmcAt;

    @Expose
    private String rmuaAt;

    @Expose
    private String rnotifyAt;

    @Expose
    private int role;

    @Expose
    private String rpmsgAt;

    @Expose
    private int showCount;

    @Expose
    private int starCount;

    @Expose
    private int status;

    /**
     * Not annotated, so Gson skips it when only exposed fields count.
     */
    private List<Profile> profiles;

    public String relationAt;
    
    public List<Map> getTopics() {
		return topics;
	}

	public void setTopics(List<Map> topics) {
		this.topics = topics;
	}

	/**
	 * Raw maps with no fixed type, so callers read topic entries by key and cast the values
	 * themselves.
	 */
	private List<Map> topics;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public Boolean getHot() {
        return hot;
    }

    public void setHot(Boolean hot) {
        this.hot = hot;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The cast truncates toward zero, so 12.9 gives 12 and -0.5 gives 0; values beyond the int
     * range clamp to Integer.MAX_VALUE or MIN_VALUE.
     */
    public int getMengValue() {
        return (int) mengValue;
    }

    /**
     * Takes a float while the getter returns an int, so a set-then-get round trip drops the
     * fraction: 3.7 reads back as 3.
     */
    public void setMengValue(float mengValue) {
        this.mengValue = mengValue;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public String getRcmtAt() {
        return rcmtAt;
    }

    public void setRcmtAt(String rcmtAt) {
        this.rcmtAt = rcmtAt;
    }

    public String getRmcAt() {
        return rmcAt;
    }

    public void setRmcAt(String rmcAt) {
        this.rmcAt = rmcAt;
    }

    public String getRmuaAt() {
        return rmuaAt;
    }

    public void setRmuaAt(String rmuaAt) {
        this.rmuaAt = rmuaAt;
    }

    public String getRnotifyAt() {
        return rnotifyAt;
    }

    public void setRnotifyAt(String rnotifyAt) {
        this.rnotifyAt = rnotifyAt;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getRpmsgAt() {
        return rpmsgAt;
    }

    public void setRpmsgAt(String rpmsgAt) {
        this.rpmsgAt = rpmsgAt;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

	public String getRelationAt() {
		return relationAt;
	}

	public void setRelationAt(String relationAt) {
		this.relationAt = relationAt;
	}

	public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }

}
