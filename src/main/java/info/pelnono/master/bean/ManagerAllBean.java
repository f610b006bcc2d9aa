/*
 * Bundles five nested results into one object: designer and manager, both of the same
 * ManagerInfoBean type, plus evaluation, houseCase and project beans. Each accessor only stores or
 * returns the reference, without copying.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * Java serialization of this bean needs each nested type to be serializable as well; otherwise
 * writing a non-null field throws NotSerializableException.
 */
public class ManagerAllBean implements Serializable {
    private ManagerInfoBean designer;
    private ManagerInfoBean manager;
    private ManagerEvaluationBean evaluation;
    private ManagerHouseCaseBean houseCase;
    private ManagerProjectBean project;

    public ManagerInfoBean getDesigner() {
        return designer;
    }

    public void setDesigner(ManagerInfoBean designer) {
        this.designer = designer;
    }

    public ManagerInfoBean getManager() {
        return manager;
    }

    public void setManager(ManagerInfoBean manager) {
        this.manager = manager;
    }

    public ManagerEvaluationBean getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(ManagerEvaluationBean evaluation) {
        this.evaluation = evaluation;
    }

    public ManagerHouseCaseBean getHouseCase() {
        return houseCase;
    }

    public void setHouseCase(ManagerHouseCaseBean houseCase) {
        this.houseCase = houseCase;
    }

    public ManagerProjectBean getProject() {
        return project;
    }

    public void setProject(ManagerProjectBean project) {
        this.project = project;
    }
}
