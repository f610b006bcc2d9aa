/*
 * Fixes the generic page type to ResetEvaluationBean so results hold typed evaluations.
 */
package info.pelnono.master.bean;

/**
 * 工长/设计师主页的业主评价（分页）
 */
public class ManagerEvaluationBean extends ResultsPageBean<ResetEvaluationBean> {
    private static final long serialVersionUID = 710938686743133089L;
}
