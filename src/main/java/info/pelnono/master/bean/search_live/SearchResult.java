package info.pelnono.master.bean.search_live;

import java.io.Serializable;
import java.util.List;

/**
 * One kind of search results: a page of them, the total and whether more follow.
 */
public class SearchResult<T> implements Serializable {
    private static final long serialVersionUID = -37901972563945260L;

    private List<T> result;
    private int total;
    private boolean hasMore;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
