package info.pelnono.master.bean.search_live;

import java.io.Serializable;
import java.util.List;

public class SearchLiveResult implements Serializable {
    private static final long serialVersionUID = 3106577764724304736L;

    private List<SearchLive> result;
    private int total;
    private boolean hasMore;

    public List<SearchLive> getResult() {
        return result;
    }

    public void setResult(List<SearchLive> result) {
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
