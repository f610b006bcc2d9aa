/*
 * Serializable record for one log-style post, with its project, poster, check point, images,
 * communications, evaluation, confirmation and inspector details. Fields and accessors are
 * interleaved rather than grouped, so a field's accessors may sit above or below its declaration.
 * Every accessor simply stores or returns its field, with no validation and no derived values, so
 * keeping related fields consistent is up to whoever fills the object. Default Java serialization
 * also needs the DailyReportImage, CommunicationsBean and Evaluation objects it holds to be
 * serializable.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class ContentBean implements Serializable {

    /**
     * Inspector name and avatar form a pair, next to inspectorUuid and passportIcon further down;
     * each of them is set independently.
     */
    private String inspectorAvatar;//质检头像
    private String inspectorName;//质检名

    public String getInspectorAvatar() {
        return inspectorAvatar;
    }

    public void setInspectorAvatar(String inspectorAvatar) {
        this.inspectorAvatar = inspectorAvatar;
    }

    /**
     * Ids are primitive longs, so an id that was never set reads 0 rather than null.
     */
    private long id; //日志id
    private long projectId; //projectId
    private String projectCommunity; //项目小区名称
    private String content; //文字内容
    /**
     * posterId is a String, while id and projectId are numeric.
     */
    private String posterId; //发布者id
    private String posterName; //发布者姓名
    private String posterAvatar; //发布者头像
    private long postTime; //发布时间
    /**
     * fromManager and fromType are separate fields; nothing here keeps the boolean consistent with
     * the type string.
     */
    private boolean fromManager;  //消息是否来自项目经理
    private String fromType; //用户类型 customer  大业主 ，designer 设计， assistant 设计助理 assistant
    private String checkPointName; //显示节点名
    /**
     * communicationCount is stored apart from the communications list and is never recomputed from
     * its size, so the two can differ.
     */
    private int communicationCount; //沟通数目
    /**
     * Held as a String, not a number; this class does no parsing or checking of its text.
     */
    private String checkItemCount;//章节，问题项个数
    private List<DailyReportImage> imageList; //图片
    private List<CommunicationsBean> communications; //沟通列表
    private String checkPointTagImage;

    /**
     * confirmTime, like postTime, is a raw long with no unit or time-zone handling here, and it
     * reads 0 if never set.
     */
    private long confirmTime;
    private String customerName;
    private String customerAvatar;
    private String title;

    public String getPassportIcon() {
        return passportIcon;
    }

    public void setPassportIcon(String passportIcon) {
        this.passportIcon = passportIcon;
    }

    public String getInspectorUuid() {
        return inspectorUuid;
    }

    public void setInspectorUuid(String inspectorUuid) {
        this.inspectorUuid = inspectorUuid;
    }

    private String passportIcon;//抽查后点开的那个头像

    private String inspectorUuid;


    /**
     * confirmUserId and confirmUserType are plain strings stored next to confirmTime, with no
     * check that the three are set together.
     */
    public String getConfirmUserId() {
        return confirmUserId;
    }

    public void setConfirmUserId(String confirmUserId) {
        this.confirmUserId = confirmUserId;
    }

    public String getConfirmUserType() {
        return confirmUserType;
    }

    public void setConfirmUserType(String confirmUserType) {
        this.confirmUserType = confirmUserType;
    }

    private String confirmUserId;
    private String confirmUserType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getProjectCommunity() {
        return projectCommunity;
    }

    public void setProjectCommunity(String projectCommunity) {
        this.projectCommunity = projectCommunity;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPosterId() {
        return posterId;
    }

    public void setPosterId(String posterId) {
        this.posterId = posterId;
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

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public boolean isFromManager() {
        return fromManager;
    }

    public void setFromManager(boolean fromManager) {
        this.fromManager = fromManager;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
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

    public List<DailyReportImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<DailyReportImage> imageList) {
        this.imageList = imageList;
    }

    /**
     * Returns the stored list reference itself, so any change a caller makes to the list shows up
     * in this object.
     */
    public List<CommunicationsBean> getCommunications() {
        return communications;
    }

    public void setCommunications(List<CommunicationsBean> communications) {
        this.communications = communications;
    }

    public String getCheckPointTagImage() {
        return checkPointTagImage;
    }

    public void setCheckPointTagImage(String checkPointTagImage) {
        this.checkPointTagImage = checkPointTagImage;
    }

    public long getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(long confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAvatar() {
        return customerAvatar;
    }

    public void setCustomerAvatar(String customerAvatar) {
        this.customerAvatar = customerAvatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCheckItemCount() {
        return checkItemCount;
    }

    public void setCheckItemCount(String checkItemCount) {
        this.checkItemCount = checkItemCount;
    }

    /**
     * evaluation is declared below its accessors and stays null until setEvaluation is called.
     */
    public Evaluation getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    private Evaluation evaluation;//评价

    public String getInspectorName() {
        return inspectorName;
    }

    public void setInspectorName(String inspectorName) {
        this.inspectorName = inspectorName;
    }
}
