/*
 * Describes one site by its id, address and a single report image string, which is all one list
 * entry needs.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 工长/设计师的一个工地
 */
public class MangerProjectResultsBean implements Serializable {
    private static final long serialVersionUID = -4032379614325824446L;

    private long id;//工地id
    private String address;
    /**
     * A single string, not a list, so only one image per site is kept.
     */
    private String reportImage;//工地图片

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReportImage() {
        return reportImage;
    }

    public void setReportImage(String reportImage) {
        this.reportImage = reportImage;
    }
}
