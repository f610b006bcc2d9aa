/*
 * Serializable daily-report entry holding text, poster details, a check point name, images and a
 * list of Communication objects. It carries a subset of the fields in ContentBean and
 * DailyReportDetails. Unlike both, it types its communications as Communication rather than
 * CommunicationsBean, and it has no poster or project id. Accessors are plain stores and reads,
 * and some fields are declared between them.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class DailyReport implements Serializable {
    private static final long serialVersionUID = -2463205429778113882L;

    /**
     * The id is a primitive long, so a report whose setId was never called reads 0.
     */
    private long id; //日志id

    private String passportIcon;//抽查后点开的那个头像

    public String getPassportIcon() {
        return passportIcon;
    }

    public void setPassportIcon(String passportIcon) {
        this.passportIcon = passportIcon;
    }

    private String content; //文字内容
    private String posterName; //发布者姓名
    private String posterAvatar; //发布者头像
    private long postTime; //发布时间
    private boolean fromManager;  //消息是否来自项目经理
    private String fromType; //用户类型 customer  大业主 ，designer 设计， assistant 设计助理 assistant
    private String checkPointName; //显示节点名
    /**
     * Stored independently of the communications list; nothing recomputes it from the list's size.
     */
    private int communicationCount; //沟通数目

    public int getCommunicationCount() {
        return communicationCount;
    }

    public void setCommunicationCount(int communicationCount) {
        this.communicationCount = communicationCount;
    }

    private List<DailyReportImage> imageList; //图片

    /**
     * Hands back the stored list itself, not a copy, so edits made by callers change this report.
     */
    public List<Communication> getCommunications() {
        return communications;
    }

    public void setCommunications(List<Communication> communications) {
        this.communications = communications;
    }

    /**
     * Default Java serialization of this object also needs the Communication and DailyReportImage
     * elements to be serializable.
     */
    private List<Communication> communications; //沟通列表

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
}
