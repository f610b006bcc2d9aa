/*
 * Serializable profile of the signed-in account: identity, display data, phone binding and chosen
 * city, each with plain accessors.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 登录用户 /account
 */
public class UserBean implements Serializable {
    private static final long serialVersionUID = 1477031928630109349L;

    /**
     * The id is a string, while the order and product records in this package use long ids.
     */
    private String id;
    private String nickname;
    private String avatar;
    private String mobile;
    /**
     * This flag and mobile are stored independently, so reading one tells a caller nothing about
     * the other.
     */
    private boolean hasMobile;//已绑定手机
    private String realm;//用户类型
    /**
     * The region is an int id that defaults to 0 when unset, unlike TemplateProject, which holds a
     * full region object.
     */
    private int regionId;//所选城市

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isHasMobile() {
        return hasMobile;
    }

    public void setHasMobile(boolean hasMobile) {
        this.hasMobile = hasMobile;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }
}
