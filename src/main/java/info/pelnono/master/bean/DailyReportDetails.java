/*
 * Serializable detail view of one daily report: the DailyReport fields plus a project id, a
 * community name, a poster id and a check point tag image. It keeps a communicationCount but no
 * communications list, so the count is the only communication data it carries. All accessors read
 * and write fields directly with no checks, and several fields are declared after their accessors.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class DailyReportDetails implements Serializable {
    /**
     * Holds the same number as DailyReport's serialVersionUID; serialization checks the value
     * together with the class name, so the two classes never collide.
     */
    private static final long serialVersionUID = -2463205429778113882L;

    /**
     * id and projectId are primitive longs that read 0 when unset, while posterId is a String.
     */
    private long id; //日志id
    private long projectId; //projectId
    private String projectCommunity; //项目小区名称
    private String content; //文字内容
    private String posterId; //发布者id
    private String posterName; //发布者姓名
    private String posterAvatar; //发布者头像
    private long postTime; //发布时间
    private boolean fromManager;  //消息是否来自项目经理
    private String fromType; //用户类型 customer  大业主 ，designer 设计， assistant 设计助理 assistant
    private String checkPointName; //显示节点名
    /**
     * Only a count is kept here; it is set directly and is not tied to any list.
     */
    private int communicationCount; //沟通数目

    public String getPassportIcon() {
        return passportIcon;
    }

    public void setPassportIcon(String passportIcon) {
        this.passportIcon = passportIcon;
    }

    private String passportIcon;//抽查后点开的那个头像

    public String getPosterId() {
        return posterId;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
    }

    public int getCommunicationCount() {
        return communicationCount;
    }

    public void setCommunicationCount(int communicationCount) {
        this.communicationCount = communicationCount;
    }

    /**
     * The image list reference is stored and returned as is, so callers share the same list with
     * this object.
     */
    private List<DailyReportImage> imageList; //图片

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

    public String getCheckPointName() {
        return checkPointName;
    }

    public void setCheckPointName(String checkPointName) {
        this.checkPointName = checkPointName;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public List<DailyReportImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<DailyReportImage> imageList) {
        this.imageList = imageList;
    }

    public boolean isFromManager() {
        return fromManager;
    }

    public void setFromManager(boolean fromManager) {
        this.fromManager = fromManager;
    }

    public String getPosterAvatar() {
        return posterAvatar;
    }

    public void setPosterAvatar(String posterAvatar) {
        this.posterAvatar = posterAvatar;
    }

    public String getPosterName() {
        return posterName;
    }

    public void setPosterName(String posterName) {
        this.posterName = posterName;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    /**
     * The projectCommunity and projectId getters and setters are grouped out of field order, but
     * each one touches only its own field.
     */
    public String getProjectCommunity() {
        return projectCommunity;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectCommunity(String projectCommunity) {
        this.projectCommunity = projectCommunity;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getCheckPointTagImage() {
        return checkPointTagImage;
    }

    public void setCheckPointTagImage(String checkPointTagImage) {
        this.checkPointTagImage = checkPointTagImage;
    }

    /**
     * checkPointTagImage is declared last and stays null until setCheckPointTagImage is called.
     */
    private String checkPointTagImage;
}
