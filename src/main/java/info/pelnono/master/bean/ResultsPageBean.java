/*
 * A generic page of results of type T, with a total count and a hasMore flag; subclasses fix T,
 * for example ManagerEvaluationBean with ResetEvaluationBean.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一页结果：results、总数 count，以及是否还有更多
 */
public class ResultsPageBean<T> implements Serializable {
    private static final long serialVersionUID = 710938686743133089L;

    private List<T> results;
    private int count;
    /**
     * Set on its own, not worked out from count and the size of results, so the values can
     * disagree.
     */
    private boolean hasMore;

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
