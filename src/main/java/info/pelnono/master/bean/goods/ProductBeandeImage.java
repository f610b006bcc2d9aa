/*
 * Serializable product marked on a scene image. It holds only the list of coordinates where its
 * tag appears, so one product can be tagged at several spots.
 */
package info.pelnono.master.bean.goods;

import info.pelnono.master.bean.CoordinateList;

import java.io.Serializable;
import java.util.List;

/**
 * 实景图上标出的一个商品
 */
public class ProductBeandeImage implements Serializable {
    private static final long serialVersionUID = -3422191708509882080L;

    private List<CoordinateList> coordinateList;//标签在图上的位置

    public List<CoordinateList> getCoordinateList() {
        return coordinateList;
    }

    public void setCoordinateList(List<CoordinateList> coordinateList) {
        this.coordinateList = coordinateList;
    }
}
