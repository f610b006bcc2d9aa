/*
 * Describes one city by int id, name and an initial string; OpendBean extends it, so any field
 * added here also appears in every OpendBean.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class RegionsBean implements Serializable {
    private static final long serialVersionUID = -3497215551356526763L;

    private int id;
    private String name;
    private String initial;//首字母，城市列表分组用

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }
}
