/*
 * Carries one page of topic list results and a hasMore flag that tells the caller whether another
 * page can be requested.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 话题列表一页
 */
public class DiscussListBean implements Serializable {
    private static final long serialVersionUID = 1463668038710202603L;
    /**
     * Null until set; this class does not tell a null list apart from an empty one.
     */
    private List<ResultDiscussBean> results;
    private boolean hasMore;

    public List<ResultDiscussBean> getResults() {
        return results;
    }

    public void setResults(List<ResultDiscussBean> results) {
        this.results = results;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
