/*
 * Request body with setters only; Gson reads its private fields directly when writing the body.
 */
package info.pelnono.master.bean;

import java.util.List;

/**
 * 发表话题评论的请求体（Gson）
 */
public class SendCommuionBody {
    private String content;
    /**
     * A boxed Long so it can stay null when unset, where a primitive long would default to 0.
     */
    private Long targetId;//回复的评论id，不设为针对话题
    private List<CommunionImage> imageList;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setImageList(List<CommunionImage> imageList) {
        this.imageList = imageList;
    }
}
