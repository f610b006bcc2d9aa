/*
 * Describes one ad. Its own id, image and title are for display. type, oid and link tell what the
 * ad points to.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 广告
 */
public class AdsEntity implements Serializable {
    private static final long serialVersionUID = 4487195584239614233L;
    /**
     * Identifies the ad itself, apart from oid, which identifies the object it points to.
     */
    private long id;
    private String type; //HOUSE_CASE, SUBJECT, DISCUSS, OUT_LINK
    /**
     * A long that defaults to 0 when absent, so 0 cannot tell "no object" apart from an object
     * with id 0.
     */
    private long oid; //所指对象的id
    private String title;
    private String image;
    /**
     * The ad's own link, kept next to oid. The type says which of the listed kinds the ad is.
     */
    private String link;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
