/*
 * Serializable product detail: identity, cover images, unit, status, payment mode, prices and the
 * list of sub-items. A product is either a single item or a bundle. Each sub-item carries its own
 * priced specs, so the price fields here describe the product as a whole and the per-spec prices
 * sit in the sub-items. Money is held as BigDecimal to keep decimal amounts exact.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 商品详情，随购物车缓存
 */
public class GoodsDetailsBean implements Serializable {
    private static final long serialVersionUID = -3366833889158896612L;

    private long id;
    private String name;
    /**
     * The cover image addresses are kept in list order, and the list is null when the response
     * omits it.
     */
    private List<String> covers;
    private String unit;
    /**
     * Status is a plain string; only the two noted values are documented, and nothing here rejects
     * others.
     */
    private String status;//ACTIVE/INACTIVE
    private String payMode;//NORMAL/DEPOSIT
    private BigDecimal deposit;//定金
    private String productType;//SINGLE/BUNDLE
    /**
     * There is a single price plus a min and a max. Any of the three is null when absent, since
     * object fields have no numeric default.
     */
    private BigDecimal sellingPrice;
    private BigDecimal minSellingPrice;
    private BigDecimal maxSellingPrice;
    /**
     * These are the sub-items of the product; for a BUNDLE, each one states how many it
     * contributes through qtyForBundle.
     */
    private List<ProductItemBean> productItems;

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

    public List<String> getCovers() {
        return covers;
    }

    public void setCovers(List<String> covers) {
        this.covers = covers;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public BigDecimal getMinSellingPrice() {
        return minSellingPrice;
    }

    public void setMinSellingPrice(BigDecimal minSellingPrice) {
        this.minSellingPrice = minSellingPrice;
    }

    public BigDecimal getMaxSellingPrice() {
        return maxSellingPrice;
    }

    public void setMaxSellingPrice(BigDecimal maxSellingPrice) {
        this.maxSellingPrice = maxSellingPrice;
    }

    public List<ProductItemBean> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<ProductItemBean> productItems) {
        this.productItems = productItems;
    }
}
