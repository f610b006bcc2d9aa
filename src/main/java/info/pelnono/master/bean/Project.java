/*
 * Describes a site by its numeric id and a nested ProjectInfo holding community and address
 * strings. ProjectInfo is a static nested class with its own serialVersionUID, so it serializes
 * along with the outer object.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 我的工地，按用户缓存
 */
public class Project implements Serializable {
    private static final long serialVersionUID = 3477068956642161032L;

    private long id;//工地id
    /**
     * May be null, so check info before reading community or address.
     */
    private ProjectInfo info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ProjectInfo getInfo() {
        return info;
    }

    public void setInfo(ProjectInfo info) {
        this.info = info;
    }

    public static class ProjectInfo implements Serializable {
        private static final long serialVersionUID = -4373804923795782154L;

        private String community;//小区
        private String address;

        public String getCommunity() {
            return community;
        }

        public void setCommunity(String community) {
            this.community = community;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
