/*
 * Carries a discussion id with its comment count. It is not Serializable, and both values start at
 * 0 until set.
 */
package info.pelnono.master.bean.event;

public class DiscussCommentCountCode {
    private long discussId;
    private int commentCount;

    public long getDiscussId() {
        return discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
