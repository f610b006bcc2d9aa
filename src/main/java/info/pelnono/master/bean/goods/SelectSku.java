/*
 * Describes one chosen sub-item of a bundle: the underlying ItemSkusBean, a name, an id and an int
 * quantity for the bundle, all stored and returned as given.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;

public class SelectSku implements Serializable {
    private static final long serialVersionUID = 389212244690005143L;
    private ItemSkusBean goodsItemBean;
    private String name;
    /**
     * Starts at 0 and takes any int; no minimum of one is enforced here.
     */
    private int qtyForBundle;
    private long id;

    public ItemSkusBean getGoodsItemBean() {
        return goodsItemBean;
    }

    public void setGoodsItemBean(ItemSkusBean goodsItemBean) {
        this.goodsItemBean = goodsItemBean;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
