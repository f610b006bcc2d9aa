/*
 * Holds two ListEntity lists, list and rolling, passed in and handed out by reference; each stays
 * null until its setter runs.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class SortEntity implements Serializable {
    private List<ListEntity> list;
    private List<ListEntity> rolling;

    public void setRolling(List<ListEntity> rolling) {
        this.rolling = rolling;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public List<ListEntity> getRolling() {
        return rolling;
    }

    public List<ListEntity> getList() {
        return list;
    }


}
