/*
 * Write-only request body for placing an order: delivery address, remark, payment method and the
 * ordered lines, filled through setters and written out by Gson.
 */
package info.pelnono.master.bean.goods;

import java.util.List;

/**
 * 下单请求体 POST /order（Gson）
 */
public class ConfirmOrderBody {
    private AddressEntity address;
    private String remark;
    private String payMethod;//ALIPAY 或 WXPAY
    /**
     * Each line names a product, a quantity and the specs chosen for it.
     */
    private List<OrderLinesEntity> orderLines;

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setOrderLines(List<OrderLinesEntity> orderLines) {
        this.orderLines = orderLines;
    }
}
