/*
 * Reuses ResultOwnerListBean unchanged apart from its own serialVersionUID.
 */
package info.pelnono.master.bean;

/**
 * 工长/设计师主页的一条动态，与业主主页的动态同形
 */
public class ResultManagerListBean extends ResultOwnerListBean {
    private static final long serialVersionUID = 4576993068208226335L;
}
