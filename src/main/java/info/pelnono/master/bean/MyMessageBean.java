/*
 * Describes one message: its id, a read flag, the id of the object it points at, a type string,
 * text in description and content, a push time and a refer link. extras and snapshot are nested
 * beans of other types and are null until set. Each getter returns exactly what its setter stored.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 我的消息的一条，按用户缓存
 */
public class MyMessageBean implements Serializable {
    private static final long serialVersionUID = 878897280033546969L;

    private long id;
    /**
     * Primitive boolean, so a message whose flag was never set reads as false.
     */
    private boolean isNew;//未读
    /**
     * Read together with type, since the id only has meaning for the kind of object that type
     * names.
     */
    private long oid;//消息指向的对象id
    private ExtrasBean extras;
    private String type;
    private String refer;//链接
    private String description;
    private String content;
    /**
     * A long time value whose unit is not fixed by this class; an unset value reads as 0.
     */
    private long pushTime;
    private SnapshotBean snapshot;//评论消息的快照

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Named isIsNew to pair with the field isNew under the usual bean rule for boolean getters.
     */
    public boolean isIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public ExtrasBean getExtras() {
        return extras;
    }

    public void setExtras(ExtrasBean extras) {
        this.extras = extras;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public SnapshotBean getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(SnapshotBean snapshot) {
        this.snapshot = snapshot;
    }
}
