/*
 * Serializable holder of project, comment and story ids plus a story type string, following the
 * sample in the class comment.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

public class ExtrasBean implements Serializable{

    /**
     * projectId : 2
     * commentId : 7
     * storyType : confirm
     */

    private long projectId;
    private long commentId;
    private String storyType;
    /**
     * storyId is not in that sample; like the other long ids, it reads 0 when it is absent or
     * never set.
     */
    private long storyId;

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        this.storyId = storyId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getStoryType() {
        return storyType;
    }

    public void setStoryType(String storyType) {
        this.storyType = storyType;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
