/*
 * Describes one appointment of the user. It holds its time and status, the template project it is
 * about, where it was made from, and the designer and decorator linked to it.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 我的预约
 */
public class AppointmentBean implements Serializable {
    private static final long serialVersionUID = -2131726622323372062L;
    /**
     * A long timestamp that defaults to 0 when absent.
     */
    private long appointTime;
    /**
     * A raw string rather than an enum, so a value outside the listed ones still fits the field,
     * and the reader must handle it.
     */
    private String status; //CONTACTING, REJECTED, CLOSED, CONTACTED, ACCEPTED, TIMEOUT
    private TemplateProject templateProject;
    private String fromType; //PROJECT, DESIGNER, DECORATOR
    /**
     * fromRefer and fromTitle are kept as plain text next to fromType, so a row can show where the
     * appointment came from without loading that object.
     */
    private String fromRefer;
    private String fromTitle;
    /**
     * designer and decorator are separate fields of the same type. Either may be null when the
     * appointment has no such person.
     */
    private ManagerInfoBean designer;
    private ManagerInfoBean decorator;

    public long getAppointTime() {
        return appointTime;
    }

    public void setAppointTime(long appointTime) {
        this.appointTime = appointTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public TemplateProject getTemplateProject() {
        return templateProject;
    }

    public void setTemplateProject(TemplateProject templateProject) {
        this.templateProject = templateProject;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getFromRefer() {
        return fromRefer;
    }

    public void setFromRefer(String fromRefer) {
        this.fromRefer = fromRefer;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public ManagerInfoBean getDesigner() {
        return designer;
    }

    public void setDesigner(ManagerInfoBean designer) {
        this.designer = designer;
    }

    public ManagerInfoBean getDecorator() {
        return decorator;
    }

    public void setDecorator(ManagerInfoBean decorator) {
        this.decorator = decorator;
    }
}
