/*
 * Serializable page of the user's orders: the orders on this page and whether a further page
 * exists.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单（分页）/order
 */
public class MyOrderBean2 implements Serializable {
    private static final long serialVersionUID = 2564028017090750617L;

    private List<ResultOrderBean> result;
    /**
     * This is false by default, so a response without the flag reads as the last page.
     */
    private boolean hasMore;

    public List<ResultOrderBean> getResult() {
        return result;
    }

    public void setResult(List<ResultOrderBean> result) {
        this.result = result;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
