package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工长/设计师主页的业主评价（分页）
 */
public class ManagerEvaluationBean implements Serializable {
    private static final long serialVersionUID = 710938686743133089L;

    private List<ResetEvaluationBean> results;//业主评价
    private int count;
    private boolean hasMore;

    public List<ResetEvaluationBean> getResults() {
        return results;
    }

    public void setResults(List<ResetEvaluationBean> results) {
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
