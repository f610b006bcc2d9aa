/*
 * Binds ResultsPageBean to ResultManagerListBean, so each page's results are typed action entries.
 */
package info.pelnono.master.bean;

/**
 * 工长/设计师主页的动态（分页），/decorator/{uuid}/action
 */
public class ManagerHomePageBean extends ResultsPageBean<ResultManagerListBean> {
    private static final long serialVersionUID = -1092318015927547918L;
}
