/*
 * Write-only order request pair naming a sub-item and the spec chosen for it.
 */
package info.pelnono.master.bean.goods;

/**
 * 下单时一个子项所选的规格（Gson）
 */
public class ItemsEntity {
    private long itemId;
    private long itemSkuId;

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemSkuId(long itemSkuId) {
        this.itemSkuId = itemSkuId;
    }
}
