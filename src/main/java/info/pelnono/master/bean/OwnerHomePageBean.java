/*
 * Binds ResultsPageBean to ResultOwnerListBean so page results are typed.
 */
package info.pelnono.master.bean;

/**
 * 业主/质检主页的动态（分页）
 */
public class OwnerHomePageBean extends ResultsPageBean<ResultOwnerListBean> {
    private static final long serialVersionUID = -2045444428750233343L;
}
