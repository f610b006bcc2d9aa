package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 业主/质检主页的动态（分页）
 */
public class OwnerHomePageBean implements Serializable {
    private static final long serialVersionUID = -2045444428750233343L;

    private List<ResultOwnerListBean> results;
    private int count;
    private boolean hasMore;

    public List<ResultOwnerListBean> getResults() {
        return results;
    }

    public void setResults(List<ResultOwnerListBean> results) {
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
