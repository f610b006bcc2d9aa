/*
 * Serializable line of an order: product id and name, preview image, type, payment mode, unit
 * price, deposit, quantity, spec text, and optionally the full product detail. The key product
 * facts are repeated as flat fields, so the line can still be displayed when product is null.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单里的一行商品
 */
public class OrderLineBean implements Serializable {
    private static final long serialVersionUID = -1434730125539301700L;

    private long productId;
    private String productName;
    private String preview;//图片
    private String type;//SINGLE 单品
    private String mode;//NORMAL/DEPOSIT
    /**
     * This is the unit price, and the class keeps no line total. A total must be worked out from
     * this and quantity, for example 12.50 × 3 = 37.50.
     */
    private BigDecimal sellingPrice;
    private BigDecimal deposit;
    /**
     * Quantity defaults to 0 when absent, and no lower bound is enforced here.
     */
    private int quantity;
    private String detail;//规格/颜色
    /**
     * The full product detail may be null; the flat fields above hold the name and preview without
     * it.
     */
    private GoodsDetailsBean product;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public GoodsDetailsBean getProduct() {
        return product;
    }

    public void setProduct(GoodsDetailsBean product) {
        this.product = product;
    }
}
