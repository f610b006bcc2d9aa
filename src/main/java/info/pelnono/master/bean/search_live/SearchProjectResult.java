package info.pelnono.master.bean.search_live;

import java.io.Serializable;
import java.util.List;

public class SearchProjectResult implements Serializable {
    private static final long serialVersionUID = -2369421861645492948L;

    private List<SearchProject> result;
    private int total;
    private boolean hasMore;

    public List<SearchProject> getResult() {
        return result;
    }

    public void setResult(List<SearchProject> result) {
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
