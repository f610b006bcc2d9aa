/*
 * Serializable sub-item of a product with id, name, count within a bundle, and its list of spec
 * options.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.util.List;

/**
 * 商品的一个子项
 */
public class ProductItemBean implements Serializable {
    private static final long serialVersionUID = 3526387988335337287L;

    private long id;
    private String name;
    /**
     * This is the count of the sub-item inside one bundle, and it is 0 when the response omits it.
     */
    private int qtyForBundle;//套餐里的数量
    /**
     * These are the spec options of this sub-item, each with its own price and descriptor.
     */
    private List<ItemSkusBean> itemSkus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQtyForBundle() {
        return qtyForBundle;
    }

    public void setQtyForBundle(int qtyForBundle) {
        this.qtyForBundle = qtyForBundle;
    }

    public List<ItemSkusBean> getItemSkus() {
        return itemSkus;
    }

    public void setItemSkus(List<ItemSkusBean> itemSkus) {
        this.itemSkus = itemSkus;
    }
}
