/*
 * Holds one page of the site live list, with hasMore telling the caller whether to ask for another
 * page.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工地直播列表一页
 */
public class BuildingSiteList implements Serializable {
    private static final long serialVersionUID = -7373605112576428502L;
    private List<ContentBean> results;
    /**
     * false on the last page, and also when the field is absent.
     */
    private boolean hasMore;

    public List<ContentBean> getResults() {
        return results;
    }

    public void setResults(List<ContentBean> results) {
        this.results = results;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
