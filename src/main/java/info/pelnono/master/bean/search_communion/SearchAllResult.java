/*
 * Holds the combined result of the experience search: one page of discussion results plus a list
 * of related recommendations. Each field is stored and returned as given, with no checks, and
 * stays null until its setter is called.
 */
package info.pelnono.master.bean.search_communion;

import java.io.Serializable;
import java.util.List;

/**
 * 该类用于 搜索经验功能中 全部结果数据返回类
 */
public class SearchAllResult implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 8456413249306805462L;

    private SearchDiscussListBean discuss;

    private List<info.pelnono.master.bean.search_communion.SearchRecommend> relevant;

    public SearchDiscussListBean getDiscuss() {
        return discuss;
    }

    public List<info.pelnono.master.bean.search_communion.SearchRecommend> getRelevant() {
        return relevant;
    }

    public void setDiscuss(SearchDiscussListBean discuss) {
        this.discuss = discuss;
    }

    public void setRelevant(List<info.pelnono.master.bean.search_communion.SearchRecommend> relevant) {
        this.relevant = relevant;
    }
}
