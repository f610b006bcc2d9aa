/*
 * Holds the name and avatar of one inspector or adviser; both are plain strings with no checks, so
 * either may be null.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 质检、顾问
 */
public class InspecterBean implements Serializable {
    private static final long serialVersionUID = 2099180225815995443L;
    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
