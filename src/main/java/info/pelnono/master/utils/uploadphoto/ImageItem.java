/*
 * Carries one picture through selection and upload: readBuckets fills imageId and imagePath, and
 * the setters hold the cloud key, upload flag and pixel size. Being Serializable, it can travel in
 * intents and bundles.
 */
package info.pelnono.master.utils.uploadphoto;

import java.io.File;
import java.io.Serializable;

/**
 * A picture of the album, and its upload state (key in the image cloud, size).
 */
public class ImageItem implements Serializable {

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isUpload = false;
    private String key;
    private int imageWidth;
    private int imageHeight;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Builds a new File on each call; new File throws NullPointerException while imagePath is
     * null.
     */
    public File getFile() {
        return new File(imagePath);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
