/*
 * Describes one topic: title, text, cover image and two flags for sharing and commenting, each
 * stored and returned unchanged.
 */
package info.pelnono.master.bean;

/**
 * It does not implement Serializable, so Java serialization of any object graph that reaches a
 * Subject throws NotSerializableException.
 */
public class Subject {
    private long id;// 话题id
    /**
     * Both flags default to false, so a Subject built without calling the setters allows neither
     * sharing nor commenting.
     */
    private boolean allowShare;// boolean 允许转发
    private boolean allowComment;// boolean 允许评论
    private String title; //String 标题
    private String contentText; //String 文本内容
    private String coverImage; //String 封面图片url

    public void setId(long id) {
        this.id = id;
    }

    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

    public void setAllowComment(boolean allowComment) {
        this.allowComment = allowComment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public long getId() {
        return id;
    }

    public boolean isAllowShare() {
        return allowShare;
    }

    public boolean isAllowComment() {
        return allowComment;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String getCoverImage() {
        return coverImage;
    }


}
