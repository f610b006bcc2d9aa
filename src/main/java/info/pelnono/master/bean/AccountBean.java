/*
 * Holds the user and the session hash returned by the account calls. Being Serializable, it can be
 * stored whole, for example through AppContext.saveObject.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 登录、注册、重置密码返回的账号信息
 */
public class AccountBean implements Serializable {
    /**
     * A fixed value, so that a stored copy still reads back after compatible field changes.
     */
    private static final long serialVersionUID = -7030038166935346082L;
    private UserBean user;
    private String sessionHash; //请求头 H-SESSION-HASH

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getSessionHash() {
        return sessionHash;
    }

    public void setSessionHash(String sessionHash) {
        this.sessionHash = sessionHash;
    }
}
