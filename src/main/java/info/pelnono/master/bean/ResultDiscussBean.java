/*
 * Describes one topic: its id and text, its creation and last comment times, a comment count and
 * hot flag, a media type with optional video, image and tag lists, and the owner's uuid, name,
 * avatar, type and badge icon. The owner details are flattened into separate strings instead of a
 * nested bean, so they must be set and read one by one. HomeMedia is a static nested class holding
 * a video url and a cover image. DiscussDetails extends this class without adding anything, so a
 * topic detail has exactly these fields.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题列表的一条 /discuss，缓存在 TopicData
 */
public class ResultDiscussBean implements Serializable {
    private static final long serialVersionUID = 710938686743133089L;

    private long id;
    private String content;
    /**
     * createTime and lastCommentTime are both longs with no unit fixed here, so they are only safe
     * to compare with each other; unset values read as 0.
     */
    private long createTime;
    private long lastCommentTime;//翻页用
    /**
     * A count sent with the topic, not derived from any list in this class.
     */
    private int commentCount;
    /**
     * Primitive boolean, so a topic whose flag was never set reads as false.
     */
    private boolean hot;//置顶
    /**
     * A plain string, so a value other than DEFAULT or VIDEO is stored as is.
     */
    private String mediaType;//DEFAULT 图片 / VIDEO
    /**
     * Null until set, so check it before reading the video url or cover image.
     */
    private HomeMedia homeMedia;//视频
    /**
     * Null until set; an empty list and a null list are not told apart here.
     */
    private List<CommunionImage> imageList;
    /**
     * Plain strings in list order; duplicates are kept as received.
     */
    private List<String> tagList;
    private String ownerUuid;
    private String ownerName;
    private String ownerAvatar;
    /**
     * A free string like ownerName, with no fixed set of values in this class.
     */
    private String ownerType;
    private String passportIcon;//身份标识

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getLastCommentTime() {
        return lastCommentTime;
    }

    public void setLastCommentTime(long lastCommentTime) {
        this.lastCommentTime = lastCommentTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public HomeMedia getHomeMedia() {
        return homeMedia;
    }

    public void setHomeMedia(HomeMedia homeMedia) {
        this.homeMedia = homeMedia;
    }

    public List<CommunionImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<CommunionImage> imageList) {
        this.imageList = imageList;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getOwnerUuid() {
        return ownerUuid;
    }

    public void setOwnerUuid(String ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public void setOwnerAvatar(String ownerAvatar) {
        this.ownerAvatar = ownerAvatar;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getPassportIcon() {
        return passportIcon;
    }

    public void setPassportIcon(String passportIcon) {
        this.passportIcon = passportIcon;
    }

    /**
     * 话题的视频：地址和封面
     */
    public static class HomeMedia implements Serializable {
        /**
         * HomeMedia keeps its own serialVersionUID, so its serialized form is versioned separately
         * from the outer topic.
         */
        private static final long serialVersionUID = -1092318015927547918L;

        private String url;
        private String coverImage;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }
    }
}
