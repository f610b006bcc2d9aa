/*
 * Identifies one item in a sorted home list by id and a type string; the type says what kind of
 * item the id refers to, so both must be read together.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 首页排序项
 */
public class ListEntity implements Serializable {
    private static final long serialVersionUID = -45746718662063544L;
    private long id;
    private String type; //ad, houseCase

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
}
