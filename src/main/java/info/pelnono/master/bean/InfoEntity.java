/*
 * Carries one record linking a customer with the staff around a template project: the customer's
 * type, id, name and avatar, avatar and uuid values for an assistant and an inspector, and uuid,
 * name and avatar for a decoration manager, plus three counters and the template project's id and
 * name. It holds no logic. Each setter stores its argument and the matching getter returns it, so
 * fields can be filled in any order. Any field left unset stays null, 0 or 0L.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape. Adding,
 * removing or retyping a field changes that value, and copies serialized earlier can then no
 * longer be read back.
 */
public class InfoEntity implements Serializable {
    /**
     * Kept as free text with no set of allowed values enforced here, so null and empty strings are
     * stored exactly as given.
     */
    private String customerType;
    private String customerId;
    private String assistantAvatar;
    private String assistantUuid;
    private String inspectorAvatar;
    private String inspectorUuid;
    private String decoManagerUuid;
    /**
     * Stays 0 until setId runs, so a reader cannot tell an unset id from an explicit 0.
     */
    private long id;
    private String customerName;//客户名称
    private String customerAvatar;//客户头像
    private String decoManagerName;  //装饰管家名称
    private String decoManagerAvatar; //装饰管家头像
    /**
     * The three int counters start at 0 and take any value, negatives included, because the
     * setters do no checking.
     */
    private int hitCount;//点赞次数
    private int shareCount;//分享次数
    private int appointmentCount;//预约参观
    /**
     * Paired with templateProjectName only by convention: nothing here keeps the id and the name
     * in step.
     */
    private long templateProjectId;//项目id
    private String templateProjectName;//项目名称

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

    public String getAssistantAvatar() {
        return assistantAvatar;
    }

    public void setAssistantAvatar(String assistantAvatar) {
        this.assistantAvatar = assistantAvatar;
    }

    public String getAssistantUuid() {
        return assistantUuid;
    }

    public void setAssistantUuid(String assistantUuid) {
        this.assistantUuid = assistantUuid;
    }

    public String getInspectorAvatar() {
        return inspectorAvatar;
    }

    public void setInspectorAvatar(String inspectorAvatar) {
        this.inspectorAvatar = inspectorAvatar;
    }

    public String getInspectorUuid() {
        return inspectorUuid;
    }

    public void setInspectorUuid(String inspectorUuid) {
        this.inspectorUuid = inspectorUuid;
    }

    public String getDecoManagerUuid() {
        return decoManagerUuid;
    }

    public void setDecoManagerUuid(String decoManagerUuid) {
        this.decoManagerUuid = decoManagerUuid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerAvatar(String customerAvatar) {
        this.customerAvatar = customerAvatar;
    }

    public void setDecoManagerName(String decoManagerName) {
        this.decoManagerName = decoManagerName;
    }

    public void setDecoManagerAvatar(String decoManagerAvatar) {
        this.decoManagerAvatar = decoManagerAvatar;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setAppointmentCount(int appointmentCount) {
        this.appointmentCount = appointmentCount;
    }

    public void setTemplateProjectId(long templateProjectId) {
        this.templateProjectId = templateProjectId;
    }

    public void setTemplateProjectName(String templateProjectName) {
        this.templateProjectName = templateProjectName;
    }

    public long getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerAvatar() {
        return customerAvatar;
    }

    public String getDecoManagerName() {
        return decoManagerName;
    }

    public String getDecoManagerAvatar() {
        return decoManagerAvatar;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getAppointmentCount() {
        return appointmentCount;
    }

    public long getTemplateProjectId() {
        return templateProjectId;
    }

    public String getTemplateProjectName() {
        return templateProjectName;
    }
}
