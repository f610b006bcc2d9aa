/*
 * Carries one page of discussion results from the experience search: the result list, a flag for
 * whether more results exist, and an item count. All state is plain fields set by the caller, with
 * count starting at 0.
 */
package info.pelnono.master.bean.search_communion;

import info.pelnono.master.bean.ResultDiscussBean;

import java.io.Serializable;
import java.util.List;

/**
 * 该类用于 搜索经验功能  搜索经验返回数据bean
 */
public class SearchDiscussListBean implements Serializable {

    private static final long serialVersionUID = -2271333707667097834L;

    private List<ResultDiscussBean> result;

    /**
     * False by default, so a bean whose flag is never set reports that there are no more results.
     */
    private boolean hasMore;

    /**
     * 数据条数.
     */
    private int count = 0;

    /**
     * Returns the stored list reference itself, so changes made through it show up in this bean.
     */
    public List<ResultDiscussBean> getResult() {
        return result;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setResult(List<ResultDiscussBean> result) {
        this.result = result;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
