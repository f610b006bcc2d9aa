/*
 * Write-only order request line: product id, quantity and the chosen spec for each sub-item.
 */
package info.pelnono.master.bean.goods;

import java.util.List;

/**
 * 下单请求里的一行（Gson）
 */
public class OrderLinesEntity {
    private long productId;
    private int quantity;
    /**
     * There is one entry for each sub-item whose spec was picked.
     */
    private List<ItemsEntity> items;

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }
}
