/*
 * Serializable description of the newest app version: numeric code, display name, change notes and
 * download address.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * /home/version 返回的最新版本
 */
public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = 3339770795263295123L;

    /**
     * This is an int, so it defaults to 0 when absent, which is lower than any positive version
     * code.
     */
    private int code;//版本号
    private String name;//版本名
    private String content;//更新内容
    /**
     * The download address is a plain string, and no format is checked here.
     */
    private String url;//下载地址

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
