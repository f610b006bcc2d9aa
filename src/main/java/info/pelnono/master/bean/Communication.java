/*
 * Describes one communication under a live entry: its author, the content, the post time, and the
 * communication it replies to.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 沟通（直播的评论）
 */
public class Communication implements Serializable {
    private static final long serialVersionUID = 2809344398703387316L;
    private long id;
    /**
     * A string id of the author, compared as text.
     */
    private String userId;
    private String name;
    private String avatar;
    /**
     * accountType and passportIcon are carried as given, for the reader to use when showing the
     * author.
     */
    private String accountType;
    private String passportIcon;
    private String content;
    /**
     * A long timestamp that defaults to 0 when absent.
     */
    private long postTime;
    /**
     * Has the same type as the communication itself, so replies nest. A reader follows it until
     * null, and a communication that answers no one has null here.
     */
    private Communication targetCommunicationTO; //被回复的沟通

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPassportIcon() {
        return passportIcon;
    }

    public void setPassportIcon(String passportIcon) {
        this.passportIcon = passportIcon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public Communication getTargetCommunicationTO() {
        return targetCommunicationTO;
    }

    public void setTargetCommunicationTO(Communication targetCommunicationTO) {
        this.targetCommunicationTO = targetCommunicationTO;
    }
}
