/*
 * Pairs an evaluation's text content with an integer score; no range is enforced on score, and an
 * unset score reads as 0.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 评价
 */
public class Evaluation implements Serializable {
    private static final long serialVersionUID = 1980687683618704039L;
    private String content;
    private int score;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
