/*
 * Describes one menu entry for the mine page: a title, a link, and an index giving where the entry
 * goes.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * "我的"页面里由 /configuration 下发的菜单项
 */
public class MineMenu implements Serializable {
    private static final long serialVersionUID = -1720499178160128835L;

    /**
     * Unset reads as 0 and no range is checked here, so code inserting by this index has to bound
     * it to the current list size.
     */
    private int index;//插入"我的"页面的位置
    private String link;
    private String title;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
