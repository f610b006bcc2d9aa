/*
 * Serializable holder for the text of the topic that a comment targets, kept inside a comment
 * message snapshot.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 评论消息快照里被评论的话题
 */
public class TopicBean implements Serializable {
    private static final long serialVersionUID = -1527108854366030357L;

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
