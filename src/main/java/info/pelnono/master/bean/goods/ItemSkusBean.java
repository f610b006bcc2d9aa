/*
 * Serializable spec option of a product sub-item: its id, its own selling price, and a nested
 * descriptor with status, image and spec text.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品子项的一个规格
 */
public class ItemSkusBean implements Serializable {
    private static final long serialVersionUID = 4149282946922269447L;

    private long id;
    /**
     * The price is held per spec rather than per sub-item, so each option carries its own amount.
     */
    private BigDecimal sellingPrice;
    private SkuBean sku;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public SkuBean getSku() {
        return sku;
    }

    public void setSku(SkuBean sku) {
        this.sku = sku;
    }

    /**
     * This class is static nested, so it can be created and serialized without an enclosing
     * ItemSkusBean. It declares its own serialVersionUID because it is serialized as a separate
     * class.
     */
    public static class SkuBean implements Serializable {
        private static final long serialVersionUID = -3999926813446734415L;

        /**
         * Only ACTIVE is noted as valid; any other string is stored as is.
         */
        private String status;//ACTIVE 有效
        private String image;
        private String propDesc;//规格/颜色

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getPropDesc() {
            return propDesc;
        }

        public void setPropDesc(String propDesc) {
            this.propDesc = propDesc;
        }
    }
}
