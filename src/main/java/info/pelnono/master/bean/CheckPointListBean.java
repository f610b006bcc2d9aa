/*
 * Holds what a checkpoint shows inside the site information: an image and a status text ready to
 * display.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 工地信息里的节点
 */
public class CheckPointListBean implements Serializable {
    private static final long serialVersionUID = -7526665287397714126L;
    private String image;
    /**
     * Already text, so the reader shows it as is, with no mapping from a status code.
     */
    private String statusStr;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
