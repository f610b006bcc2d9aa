package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工长/设计师主页的动态（分页），/decorator/{uuid}/action
 */
public class ManagerHomePageBean implements Serializable {
    private static final long serialVersionUID = -1092318015927547918L;

    private List<ResultManagerListBean> results;//动态
    private int count;
    private boolean hasMore;

    public List<ResultManagerListBean> getResults() {
        return results;
    }

    public void setResults(List<ResultManagerListBean> results) {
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
