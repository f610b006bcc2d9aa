/*
 * Holds one tag position as two floats, xValue and yValue, each read and written through a plain
 * getter and setter and kept Serializable so the point can be passed as a serialized object.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 商品标签在图片上的位置（占图片宽度的比例）
 */
public class CoordinateList implements Serializable {
    private static final long serialVersionUID = -6375569118422460081L;
    private float xValue;
    private float yValue;

    public float getXValue() {
        return xValue;
    }

    public void setXValue(float xValue) {
        this.xValue = xValue;
    }

    public float getYValue() {
        return yValue;
    }

    public void setYValue(float yValue) {
        this.yValue = yValue;
    }
}
