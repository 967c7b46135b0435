package com.solrevo.mua.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user stored in mua_user: name and avatar, and the WeChat profile fields (weixin is the
 * openid) that are sent when a WeChat user is created.
 */
@DatabaseTable(tableName = "mua_user")
public class UserBean extends BaseBean {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String name;
    @DatabaseField
    private String avatar;
    @DatabaseField
    private String city;
    @DatabaseField
    private String country;
    @DatabaseField
    private String province;
    @DatabaseField
    private String language;
    @DatabaseField
    private String weixin;
    @DatabaseField
    private int sex;
    @DatabaseField
    private String unionid;
    @DatabaseField
    private String relationAt;
    /**
     * Whether the account already existed when it signed in; not stored.
     */
    private boolean exist;

    public UserBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getLanguage() {
        return language;
    }

    public String getWeixin() {
        return weixin;
    }

    public int getSex() {
        return sex;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getRelationAt() {
        return relationAt;
    }

    @JsonProperty("exist")
    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
