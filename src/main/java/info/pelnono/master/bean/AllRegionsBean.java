/*
 * Wraps the grouped regions in one Serializable object, so a single response or stored copy
 * carries the whole list.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按首字母分组的开放城市
 */
public class AllRegionsBean implements Serializable {
    private static final long serialVersionUID = -4056210476888175741L;
    /**
     * May be null when absent. Callers check it before handing it on.
     */
    private List<RegionsBean> regions;

    public List<RegionsBean> getRegions() {
        return regions;
    }

    public void setRegions(List<RegionsBean> regions) {
        this.regions = regions;
    }
}
