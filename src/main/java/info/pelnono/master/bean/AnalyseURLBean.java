/*
 * Holds the result of analyzing a web link. Two flags decide how the target opens, and type, oid,
 * title and url describe it.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 网页链接的解析结果
 */
public class AnalyseURLBean implements Serializable {
    private static final long serialVersionUID = 1165184980626689365L;
    private boolean newPage; //是否打开新页面
    /**
     * Both flags default to false when absent, which reads as "same page, not native".
     */
    private boolean nativePage; //是否原生页面
    private String type;
    /**
     * Defaults to 0 when absent.
     */
    private long oid;
    private String title;
    /**
     * Kept next to the native fields, so one result can carry both kinds of target.
     */
    private String url;

    public boolean isNewPage() {
        return newPage;
    }

    public void setNewPage(boolean newPage) {
        this.newPage = newPage;
    }

    public boolean isNativePage() {
        return nativePage;
    }

    public void setNativePage(boolean nativePage) {
        this.nativePage = nativePage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
