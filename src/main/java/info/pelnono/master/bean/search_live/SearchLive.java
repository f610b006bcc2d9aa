/*
 * Represents one live post found by search: its id, text, check point name and tag, discussion
 * count, post time, project and community, poster details and attached images. All state is plain
 * fields with matching getters and setters and no logic. Numeric fields default to 0 and object
 * fields to null until they are set, so callers must null-check text and image fields.
 */
package info.pelnono.master.bean.search_live;

import info.pelnono.master.bean.DailyReportImage;

import java.io.Serializable;
import java.util.List;

/**
 * 该类用于搜索直播实体.
 */
public class SearchLive implements Serializable {

    /**
     * Fixed serialization version id; changing it breaks reading previously serialized posts.
     */
    private static final long serialVersionUID = 3201556496367086430L;

    /**
     * Stays 0 until setId is called.
     */
    private long id;

    private String content;

    private String checkPointName;

    private int communicationCount;

    private long postTime;

    private String projectCommunity;

    private long projectId;

    private String posterAvatar;

    private String posterName;

    private String passportIcon;

    /**
     * 直播类型
     */
    private String fromType;

    private String checkPointTag;

    /**
     * Unlike the other fields this one has package access, so classes in this package can read or
     * replace the list without going through the getter.
     */
    List<DailyReportImage> imageList;

    /**
     * Held as a String, while id and projectId are long values.
     */
    private String posterId;

    public String getPassportIcon() {
        return passportIcon;
    }

    public void setPassportIcon(String passportIcon) {
        this.passportIcon = passportIcon;
    }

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

    /**
     * Returns the stored list itself; it is null if no images were set.
     */
    public List<DailyReportImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<DailyReportImage> imageList) {
        this.imageList = imageList;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getPosterAvatar() {
        return posterAvatar;
    }

    public void setPosterAvatar(String posterAvatar) {
        this.posterAvatar = posterAvatar;
    }

    public String getCheckPointName() {
        return checkPointName;
    }

    public void setCheckPointName(String checkPointName) {
        this.checkPointName = checkPointName;
    }

    public int getCommunicationCount() {
        return communicationCount;
    }

    public void setCommunicationCount(int communicationCount) {
        this.communicationCount = communicationCount;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getProjectCommunity() {
        return projectCommunity;
    }

    public void setProjectCommunity(String projectCommunity) {
        this.projectCommunity = projectCommunity;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getCheckPointTag() {
        return checkPointTag;
    }

    public void setCheckPointTag(String checkPointTag) {
        this.checkPointTag = checkPointTag;
    }

    public String getPosterId() {
        return posterId;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }
}
