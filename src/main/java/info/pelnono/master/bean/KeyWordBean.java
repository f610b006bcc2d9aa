/*
 * Wraps one search keyword string in a Serializable object so it can be stored or passed as is.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 热门搜索词
 */
public class KeyWordBean implements Serializable {
    private static final long serialVersionUID = -4689725744154250108L;
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
