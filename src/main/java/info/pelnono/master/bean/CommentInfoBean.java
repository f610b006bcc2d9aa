/*
 * Describes one comment: its author, the content, the time, and the comment it replies to.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 评论
 */
public class CommentInfoBean implements Serializable {
    private static final long serialVersionUID = -7660341688020570288L;
    private long id;
    /**
     * userId and uuid are both strings, and either may be null.
     */
    private String userId;
    private String uuid;
    private String userName;
    private String userAvatar;
    /**
     * userType and passportIcon are carried as given, for the reader to use when showing the
     * author.
     */
    private String userType;
    private String passportIcon;
    private String content;
    /**
     * A long timestamp that defaults to 0 when absent.
     */
    private long createTime;
    /**
     * Has the same type as the comment itself, so replies nest. A reader walking the chain stops
     * at null, which a top-level comment has here.
     */
    private CommentInfoBean targetCommentResp; //被回复的评论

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public CommentInfoBean getTargetCommentResp() {
        return targetCommentResp;
    }

    public void setTargetCommentResp(CommentInfoBean targetCommentResp) {
        this.targetCommentResp = targetCommentResp;
    }
}
