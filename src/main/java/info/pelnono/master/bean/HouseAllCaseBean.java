/*
 * Serializable bundle of one house case, its comment count and its image list, each changed only
 * through its setter.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新房页面，展示的整合数据，图片显示，质检默认显示图片，
 */
public class HouseAllCaseBean implements Serializable{
    private static final long serialVersionUID = -5811099032254910328L;

    public HouseCaseEntity getHouseCase() {
        return houseCase;
    }

    public void setHouseCase(HouseCaseEntity houseCase) {
        this.houseCase = houseCase;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<ImageListBean> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageListBean> imageList) {
        this.imageList = imageList;
    }

    //新房页面基本信息的返回结果
    private HouseCaseEntity houseCase;
    /**
     * commentCount is a primitive int set on its own, so it reads 0 when unset and is not derived
     * from any list here.
     */
    private int commentCount;
    private List<ImageListBean> imageList;
}
