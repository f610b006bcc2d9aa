/*
 * Serializable chat message that carries its addressing, its payload, its time and client-side
 * display state. The sender and receiver kinds, the payload type and the send status describe the
 * message. The showTime and formatTime fields hold display decisions next to the message data.
 */
package info.pelnono.master.bean.chat;

import java.io.Serializable;

/**
 * 一条聊天消息
 */
public class Talk implements Serializable {
    private static final long serialVersionUID = -1875676605206604339L;
    private long id;
    /**
     * Only the receiver is addressed by id; the sender is described only by its kind in fromType.
     */
    private String to;
    private String fromType; //CUSTOMER
    private String toType; //DECORATOR
    private String type; //TEXT, IMAGE
    /**
     * This holds text for TEXT messages and an image address for IMAGE ones, so readers must check
     * type before using it.
     */
    private String content; //文字，或图片地址
    private String key; //上传后的图片key
    /**
     * Width and height are kept as strings, so callers must parse them before doing arithmetic.
     */
    private String width;
    private String height;
    private long datetime;
    /**
     * A new instance starts as SENDING, and the status changes only through setSendStatus.
     */
    private SendStatus sendStatus = SendStatus.SENDING;
    private boolean showTime; //是否显示时间
    private String formatTime; //显示的时间

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setToType(String toType) {
        this.toType = toType;
    }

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    /**
     * These are the three send states; SENDING is the initial value set by the field initializer
     * above.
     */
    public enum SendStatus {
        SENDING, FAIL, COMPLETE
    }
}
