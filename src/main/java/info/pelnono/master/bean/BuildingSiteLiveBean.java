/*
 * Holds one page of a site's feed entries, with a flag for whether another page follows.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工地主页动态一页
 */
public class BuildingSiteLiveBean implements Serializable {
    private static final long serialVersionUID = 883711866559457756L;
    private List<BuildSiteResultsBean> results;
    /**
     * false when absent, so a reply without it ends the paging.
     */
    private boolean hasMore;

    public List<BuildSiteResultsBean> getResults() {
        return results;
    }

    public void setResults(List<BuildSiteResultsBean> results) {
        this.results = results;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
