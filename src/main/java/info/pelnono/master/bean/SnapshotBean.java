/*
 * Groups a comment, a topic and a report comment in one serializable object; only the report
 * comment stays a raw fastjson JSONObject.
 */
package info.pelnono.master.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class SnapshotBean implements Serializable{
    /**
     * Fixed so that a change in class shape does not on its own invalidate stored snapshots;
     * editing this value does.
     */
    private static final long serialVersionUID = 2544816818094882705L;
    private CommentInfoBean2 comment;
    private TopicBean topic;
    private JSONObject reportComment;

    public CommentInfoBean2 getComment() {
        return comment;
    }

    public void setComment(CommentInfoBean2 comment) {
        this.comment = comment;
    }

    public TopicBean getTopic() {
        return topic;
    }

    public void setTopic(TopicBean topic) {
        this.topic = topic;
    }

    public JSONObject getReportComment() {
        return reportComment;
    }

    public void setReportComment(JSONObject reportComment) {
        this.reportComment = reportComment;
    }
}
