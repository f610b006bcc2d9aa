/*
 * Extends GoodsDetailsBean with a minimum market price held as a BigDecimal, which keeps exact
 * decimal amounts that a float or double could round.
 */
package info.pelnono.master.bean;

import info.pelnono.master.bean.goods.GoodsDetailsBean;

import java.math.BigDecimal;

/**
 * 商城列表里的一个商品：商品详情的字段再加上市场价
 */
public class ShoppingBean extends GoodsDetailsBean {
    private static final long serialVersionUID = 1183054449835038106L;

    private BigDecimal minMarketPrice;//市场价

    public BigDecimal getMinMarketPrice() {
        return minMarketPrice;
    }

    public void setMinMarketPrice(BigDecimal minMarketPrice) {
        this.minMarketPrice = minMarketPrice;
    }
}
