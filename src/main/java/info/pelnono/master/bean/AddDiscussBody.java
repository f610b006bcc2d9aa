/*
 * Has setters and no getters, so its fields are read only by code that reaches them directly, such
 * as a JSON mapper.
 */
package info.pelnono.master.bean;

import java.util.List;

/**
 * 发布话题的请求体
 */
public class AddDiscussBody {
    private String content;
    private List<CommunionImage> imageList;
    private List<String> tagList;

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageList(List<CommunionImage> imageList) {
        this.imageList = imageList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }
}
