/*
 * Serializable summary with a background image, a project count, a live-report count and a list of
 * live-report image strings. The counts are set on their own and are not derived from
 * liveReportImages, so the image list can be shorter or longer than liveReportCount.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class DecoLive implements Serializable {
    private static final long serialVersionUID = -3379544154294822877L;

    private String backgroundImage;
    private int projectCount;
    private int liveReportCount;
    /**
     * The getter returns this same list reference, so callers share the list with this object.
     */
    private List<String> liveReportImages;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getProjectCount() {
        return projectCount;
    }

    public void setProjectCount(int projectCount) {
        this.projectCount = projectCount;
    }

    public int getLiveReportCount() {
        return liveReportCount;
    }

    public void setLiveReportCount(int liveReportCount) {
        this.liveReportCount = liveReportCount;
    }

    public List<String> getLiveReportImages() {
        return liveReportImages;
    }

    public void setLiveReportImages(List<String> liveReportImages) {
        this.liveReportImages = liveReportImages;
    }
}
