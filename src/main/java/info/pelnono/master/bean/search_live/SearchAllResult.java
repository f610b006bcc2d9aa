/*
 * Gathers the sections of one combined search response into a single serializable object:
 * decorator results, project results, live results and related topic recommendations. Each section
 * is an independent field with a plain getter and setter. Any section the caller never sets stays
 * null, so readers must null-check each one before use.
 */
package info.pelnono.master.bean.search_live;

import java.io.Serializable;
import java.util.List;

/**
 * 该类用于complex 接口所有返回数据收集类
 */
public class SearchAllResult implements Serializable {

    /**
     * Fixed serialization version id; keep it unchanged so stored or passed instances still
     * deserialize.
     */
    private static final long serialVersionUID = -7411452570697515543L;

    /**
     * 搜索装饰公司返回数据
     */
    private SearchDecoratorResult decorator;

    /**
     * 搜索项目返回数据
     */
    private SearchProjectResult project;

    /**
     * 搜索直播返回数据
     */
    private SearchLiveResult dailyReport;

    /**
     * 搜索的相关推荐返回数据.
     */
    private List<SearchRecommend> topic;

    public SearchDecoratorResult getDecorator() {
        return decorator;
    }

    public void setDecorator(SearchDecoratorResult decorator) {
        this.decorator = decorator;
    }

    public SearchProjectResult getProject() {
        return project;
    }

    public void setProject(SearchProjectResult project) {
        this.project = project;
    }

    /**
     * The live search section is held under the name dailyReport.
     */
    public SearchLiveResult getDailyReport() {
        return dailyReport;
    }

    public void setDailyReport(SearchLiveResult dailyReport) {
        this.dailyReport = dailyReport;
    }

    /**
     * Returns the same list object that was set, not a copy.
     */
    public List<SearchRecommend> getTopic() {
        return topic;
    }

    public void setTopic(List<SearchRecommend> topic) {
        this.topic = topic;
    }
}
