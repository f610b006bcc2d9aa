/*
 * Carries one ad slot whose content stays raw JSON. A reader parses it after checking type.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 社区页的广告位
 */
public class AdDiscuss implements Serializable {
    private static final long serialVersionUID = -5892946154981339854L;
    private String type; //CAROUSEL 轮播
    /**
     * Stored as a string, so this class does no parsing and cannot check the content.
     */
    private String content; //广告列表的 JSON

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
