/*
 * Holds one page of collection entries and a hasMore flag; unlike ResultsPageBean it keeps no
 * count, so callers know only whether to load the next page.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏（分页）
 */
public class MyCollectionBean implements Serializable {
    private static final long serialVersionUID = -4414462506775322854L;

    private List<ResultsMyCollectionBean> results;
    private boolean hasMore;

    public List<ResultsMyCollectionBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsMyCollectionBean> results) {
        this.results = results;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
