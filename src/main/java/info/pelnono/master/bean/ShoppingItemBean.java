/*
 * Describes one block of the shop home page: a type string choosing its kind, a title, a content
 * string holding JSON text still to be parsed, a category ref, and a hasMore flag.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 商城首页的一块 /recommend
 */
public class ShoppingItemBean implements Serializable {
    private static final long serialVersionUID = -2437946641001317948L;

    private String type;//CAROUSEL/FEATURED_PRODUCT/FEATURED_CATEGORY/ADVERTISEMENT
    private String title;
    /**
     * Kept as raw text, so its shape depends on type, and a reader must parse it for the kind of
     * block in hand.
     */
    private String content;//JSON 文本
    /**
     * Primitive int, so an unset ref reads as 0.
     */
    private int ref;//分类id
    private boolean hasMore;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
