/*
 * Serializable detail record for one project's live view. It holds the check point list,
 * community, address, coordinates, room type, area, total amount and template project, plus the
 * name, avatar and id of each role: customer, manager, inspector, assistant and designer. Every
 * accessor reads or writes its field directly, and several fields are declared well after their
 * accessors. The numeric values are boxed types, so any of them can be null when unset.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class DecoLiveInfoBean implements Serializable {
    private static final long serialVersionUID = -1482469297713266184L;
    /**
     * The check point list is stored and returned by reference, so callers that change it change
     * this object.
     */
    private List<CheckPointListBean> checkPointList;
    private String community;
    private String customerName;
    private String customerAvatar;
    /**
     * Each role has a name and avatar here and an id field declared further down, named with Uid,
     * except the customer, who has customerId plus customerType instead.
     */
    private String managerName;
    private String managerAvatar;
    /**
     * The inspector id is spelled inspectorUid further down, unlike the inspectorUuid field in
     * ContentBean, so code copying between the two classes has to map the names itself.
     */
    private String inspectorName;
    private String inspectorAvatar;
    private String assistantName;
    private String assistantAvatar;
    /**
     * Holds the template project as a single object, null until setTemplateProject is called.
     */
    private TemplateProject templateProject;
    /**
     * Coordinates are boxed Doubles: they stay null when unset, and unboxing a null into a double
     * throws NullPointerException.
     */
    private Double latitude;
    private Double longitude;

    public String getDesignerAvatar() {
        return designerAvatar;
    }

    public void setDesignerAvatar(String designerAvatar) {
        this.designerAvatar = designerAvatar;
    }

    public String getDesignerUid() {
        return designerUid;
    }

    public void setDesignerUid(String designerUid) {
        this.designerUid = designerUid;
    }

    public String getDesignerName() {
        return designerName;
    }

    public void setDesignerName(String designerName) {
        this.designerName = designerName;
    }

    /**
     * Designer fields sit apart from the other role fields and stay null until their setters run.
     */
    private String designerAvatar;
    private String designerName;
    private String designerUid;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    /**
     * The address is a single String that this class stores without checking.
     */
    private String projectAddress;

    public String getInspectorUid() {
        return inspectorUid;
    }

    public void setInspectorUid(String inspectorUid) {
        this.inspectorUid = inspectorUid;
    }

    public String getAssistantUid() {
        return assistantUid;
    }

    public void setAssistantUid(String assistantUid) {
        this.assistantUid = assistantUid;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getManagerUid() {
        return managerUid;
    }

    public void setManagerUid(String managerUid) {
        this.managerUid = managerUid;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public Integer getGrossArea() {
        return grossArea;
    }

    public void setGrossArea(Integer grossArea) {
        this.grossArea = grossArea;
    }

    public Long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Long totalAmount) {
        this.totalAmount = totalAmount;
    }

    private String inspectorUid;
    private String assistantUid;
    /**
     * customerType is a plain String, and this class does not restrict which values it holds.
     */
    private String customerType;
    private String customerId;
    private String managerUid;
    private String roomType;
    /**
     * grossArea and totalAmount are a boxed Integer and Long, so a missing value reads null, not
     * 0, and unboxing either one without a null check throws NullPointerException. This class
     * fixes no units for them.
     */
    private Integer grossArea;
    private Long totalAmount;

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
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

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getManagerAvatar() {
        return managerAvatar;
    }

    public void setManagerAvatar(String managerAvatar) {
        this.managerAvatar = managerAvatar;
    }

    public String getInspectorName() {
        return inspectorName;
    }

    public void setInspectorName(String inspectorName) {
        this.inspectorName = inspectorName;
    }

    public String getInspectorAvatar() {
        return inspectorAvatar;
    }

    public void setInspectorAvatar(String inspectorAvatar) {
        this.inspectorAvatar = inspectorAvatar;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public String getAssistantAvatar() {
        return assistantAvatar;
    }

    public void setAssistantAvatar(String assistantAvatar) {
        this.assistantAvatar = assistantAvatar;
    }

    public List<CheckPointListBean> getCheckPointList() {
        return checkPointList;
    }

    public void setCheckPointList(List<CheckPointListBean> checkPointList) {
        this.checkPointList = checkPointList;
    }

    public TemplateProject getTemplateProject() {
        return templateProject;
    }

    public void setTemplateProject(TemplateProject templateProject) {
        this.templateProject = templateProject;
    }
}
