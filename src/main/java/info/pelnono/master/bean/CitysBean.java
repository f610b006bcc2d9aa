/*
 * Wraps the list of opened cities, each an OpendBean, in the shape of the sample in the class
 * comment; the list is null until setOpened is called.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

public class CitysBean implements Serializable{

    /**
     * opened : [{"id":1000,"name":"北京"},{"id":2000,"name":"上海"},{"id":3000,"name":"广州"}]
     */

    private List<OpendBean> opened;

    public List<OpendBean> getOpened() {
        return opened;
    }

    public void setOpened(List<OpendBean> opened) {
        this.opened = opened;
    }
}
