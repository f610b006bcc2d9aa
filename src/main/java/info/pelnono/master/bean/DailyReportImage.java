/*
 * Wraps a single image url string in a Serializable object with one getter and one setter; nothing
 * checks the value, so url may be null.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 直播图片
 */
public class DailyReportImage implements Serializable {
    private static final long serialVersionUID = -5197539741724044936L;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
