/*
 * Describes one image of a post by its key and its pixel size.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 话题图片
 */
public class CommunionImage implements Serializable {
    private static final long serialVersionUID = 8046241693960447880L;
    /**
     * A key rather than a full address. The reader builds the address from it.
     */
    private String imageKey;
    private int width;
    /**
     * width and height default to 0 when absent, so a reader computing an aspect ratio such as
     * width / height must guard against 0.
     */
    private int height;

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
