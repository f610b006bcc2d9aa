/*
 * Models one cart line: a product's details, the chosen bundle sub-items, a quantity, selection
 * and active flags, a selling-price total and a description string. Nothing here recomputes
 * sellingPrice when goodsNum or selectSkus change, so callers must set it again after editing
 * either one.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class GoodsCartBean implements Serializable {
    private static final long serialVersionUID = -7439855601542898225L;

    /**
     * A new line starts as one unit, unselected and active.
     */
    private int goodsNum = 1;//数量
    /**
     * Exposed as the bean properties select and active through the is/set accessor pairs.
     */
    private boolean isSelect = false;//是否被选中
    private boolean isActive = true;// true 正常 false 已失效

    private GoodsDetailsBean goodsDetailsBean;//商品具体信息
    private List<SelectSku> selectSkus;//选中的套装子商品
    /**
     * BigDecimal keeps money exact. It is null until set, so summing code must handle a missing
     * price.
     */
    private BigDecimal sellingPrice;//选中商品的销售价总计
    private String selectTypeDetail;

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public GoodsDetailsBean getGoodsDetailsBean() {
        return goodsDetailsBean;
    }

    public void setGoodsDetailsBean(GoodsDetailsBean goodsDetailsBean) {
        this.goodsDetailsBean = goodsDetailsBean;
    }

    public List<SelectSku> getSelectSkus() {
        return selectSkus;
    }

    public void setSelectSkus(List<SelectSku> selectSkus) {
        this.selectSkus = selectSkus;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public String getSelectTypeDetail() {
        return selectTypeDetail;
    }

    public void setSelectTypeDetail(String selectTypeDetail) {
        this.selectTypeDetail = selectTypeDetail;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
