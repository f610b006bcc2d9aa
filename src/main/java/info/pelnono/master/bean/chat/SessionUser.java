/*
 * Serializable party of a chat session, identified by a string uuid and shown by nickname and
 * avatar.
 */
package info.pelnono.master.bean.chat;

import java.io.Serializable;

/**
 * 聊天的一方
 */
public class SessionUser implements Serializable {
    private static final long serialVersionUID = 6259834449414179743L;
    /**
     * The uuid is the only identifying field; nickname and avatar are display data and stay null
     * when not filled in.
     */
    private String uuid;
    private String nickname;
    private String avatar;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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
}
