package info.pelnono.master.bean.search_live;

import java.io.Serializable;
import java.util.List;

public class SearchDecoratorResult implements Serializable {
    private static final long serialVersionUID = -37901972563945260L;

    private List<SearchDecorator> result;
    private int total;
    private boolean hasMore;

    public List<SearchDecorator> getResult() {
        return result;
    }

    public void setResult(List<SearchDecorator> result) {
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
