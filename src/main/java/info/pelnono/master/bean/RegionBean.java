/*
 * Carries a chosen city as an int id and a name; the field names regid and regname differ from
 * RegionsBean's id and name, so the two types are not interchangeable.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 选中的城市，用 EventBus 发给首页
 */
public class RegionBean implements Serializable {
    private static final long serialVersionUID = -2068754796716535427L;

    private int regid;
    private String regname;

    public int getRegid() {
        return regid;
    }

    public void setRegid(int regid) {
        this.regid = regid;
    }

    public String getRegname() {
        return regname;
    }

    public void setRegname(String regname) {
        this.regname = regname;
    }
}
