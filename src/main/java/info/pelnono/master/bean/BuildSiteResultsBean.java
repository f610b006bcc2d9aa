/*
 * Holds one entry of a site's feed. A single ContentBean carries either kind of entry, and type
 * tells the two apart.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 工地主页动态：直播或验收报告
 */
public class BuildSiteResultsBean implements Serializable {
    private static final long serialVersionUID = 5526192674924335153L;
    /**
     * A raw string, so a type outside the two listed is still accepted and left to the reader.
     */
    private String type; //LiveReport, CheckPointReport
    /**
     * A long timestamp of the entry, separate from any time inside content.
     */
    private long time;
    private ContentBean content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }
}
