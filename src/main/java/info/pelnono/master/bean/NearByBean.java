/*
 * Adds latitude and longitude doubles to a searched site; unset coordinates read as 0.0, which is
 * a real point rather than a marker for missing values.
 */
package info.pelnono.master.bean;

import info.pelnono.master.bean.search_live.SearchProject;

/**
 * 附近的工地 /project/nearby：搜索到的工地再加上坐标
 */
public class NearByBean extends SearchProject {
    private static final long serialVersionUID = 211564669127889291L;

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
