/*
 * Holds the title, content text, image and link of one share, each a plain string with no checks,
 * so any of them may be null. The fields are not final, so any part can be replaced after the
 * object is built.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * /home/share 返回的微信分享内容
 */
public class ShareBean implements Serializable {
    private static final long serialVersionUID = 275864035728451711L;

    private String title;
    private String content;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
