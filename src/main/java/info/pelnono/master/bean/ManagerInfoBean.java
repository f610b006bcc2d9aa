/*
 * Describes a foreman or designer by uuid, name and avatar, with a status string, an integer star
 * rating and a short description. Designer details sit in a fastjson JSONObject, so values such as
 * serviceYear are read by key and a missing key reads as null. Each getter returns exactly what
 * its setter stored; nothing is checked or derived.
 */
package info.pelnono.master.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 工长或设计师的基本信息
 */
public class ManagerInfoBean implements Serializable {
    private static final long serialVersionUID = 1335417647623001038L;

    /**
     * Identity here is a uuid string rather than the numeric ids used by most beans in this
     * package.
     */
    private String uuid;
    private String name;
    private String avatar;
    /**
     * A plain string, so any status value is kept as received.
     */
    private String status;//PARTNER 可预约
    /**
     * Stored as a whole number; an unset rating reads as 0.
     */
    private int star;//星级，评分条显示一半
    private String descript;//简介
    private JSONObject info;//设计师信息：serviceYear、description、status

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public JSONObject getInfo() {
        return info;
    }

    public void setInfo(JSONObject info) {
        this.info = info;
    }
}
