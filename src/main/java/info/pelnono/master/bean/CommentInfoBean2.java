/*
 * Adds an image list to the comment fields, for comments that carry pictures.
 */
package info.pelnono.master.bean;

import java.util.List;

/**
 * 带图片的评论（话题评论）
 */
public class CommentInfoBean2 extends CommentInfoBean {
    /**
     * This class has its own value, separate from the parent's.
     */
    private static final long serialVersionUID = 8297199865509351433L;
    private List<CommunionImage> imageList;

    public List<CommunionImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<CommunionImage> imageList) {
        this.imageList = imageList;
    }
}
