/*
 * Holds one item of a horizontal list that may stand for either a site or a house case; the type
 * string says which, and so how the shared id field must be read. The image key, address and name
 * are plain display strings.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 工长主页横向列表的一项，由工地或实景案例拼成
 */
public class ManagerHorizonBean implements Serializable {
    private static final long serialVersionUID = -602601588436472822L;

    /**
     * The same number can be a site id or a case id, so never use it without checking type.
     */
    private long id;//工地id或实景案例id
    private String key;//图片
    private String address;
    private String type;//PROJECT 或 HOUSE_CASE
    private String name;//工长名

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
