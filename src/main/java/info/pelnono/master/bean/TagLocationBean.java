/*
 * Serializable value that places one product tag on a scene image by four pixel margins and
 * carries the tag's text, exposed through plain accessors.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 实景图上一个商品标签的位置（像素边距）
 */
public class TagLocationBean implements Serializable {
    /**
     * The serialVersionUID is fixed so streams written by Java serialization stay readable after
     * recompiling.
     */
    private static final long serialVersionUID = -602601588436472822L;

    /**
     * The margins are stored as given, with no range or ordering check, so zero or negative values
     * pass through unchanged.
     */
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    private String content;

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public String getContent() {
        return content;
    }
}
