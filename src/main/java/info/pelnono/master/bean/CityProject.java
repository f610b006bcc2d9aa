/*
 * Serializable holder that pairs a city id with that city's template-project list and an open
 * flag, which starts false and changes only through setOpen.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class CityProject  implements Serializable{
    /**
     * This fixed id keeps previously serialized CityProject data readable for as long as the value
     * stays unchanged.
     */
    private static final long serialVersionUID = -1390011468497922778L;
    private int cityId; //cityId
    private List<TemplateProject> templateProjects; //城市对应的样板房
    private boolean isOpen=false;//是否打开

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public List<TemplateProject> getTemplateProjects() {
        return templateProjects;
    }

    public void setTemplateProjects(List<TemplateProject> templateProjects) {
        this.templateProjects = templateProjects;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
