/*
 * Holds two lists of regions, hot ones and all open ones; each getter returns the same list
 * reference its setter stored, and both lists are null until set.
 */
package info.pelnono.master.bean;

import java.util.List;

public class AllCityBean {
    //热门城市
    private List<RegionsBean> hotRegions;
    //所有开放城市
    private List<AllRegionsBean> allRegions;

    public List<RegionsBean> getHotRegions() {
        return hotRegions;
    }

    public void setHotRegions(List<RegionsBean> hotRegions) {
        this.hotRegions = hotRegions;
    }

    public List<AllRegionsBean> getAllRegions() {
        return allRegions;
    }

    public void setAllRegions(List<AllRegionsBean> allRegions) {
        this.allRegions = allRegions;
    }
}
