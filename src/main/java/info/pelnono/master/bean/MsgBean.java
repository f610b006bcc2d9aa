/*
 * Describes one message category with a title, an icon, an inbox key naming the category, and an
 * unread count.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 消息中心的一个分类
 */
public class MsgBean implements Serializable {
    private static final long serialVersionUID = -4122063823550239369L;

    private String title;
    private String inbox;//消息分类
    private String icon;
    /**
     * Primitive int, so an absent count reads as 0, the same as having no unread messages.
     */
    private int unread;//未读数

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInbox() {
        return inbox;
    }

    public void setInbox(String inbox) {
        this.inbox = inbox;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
