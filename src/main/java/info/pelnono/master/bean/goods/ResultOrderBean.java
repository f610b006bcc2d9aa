/*
 * Serializable order summary for the paged order list: id, status, total, creation time and its
 * lines.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 订单列表的一个订单
 */
public class ResultOrderBean implements Serializable {
    private static final long serialVersionUID = -1485968185503850171L;

    private long id;
    private String status;
    /**
     * The total is an exact BigDecimal, stored as sent and not recomputed from the lines.
     */
    private BigDecimal totalAmount;
    private long createdTime;
    /**
     * The lines use OrderLinesBean, which has the same field layout as OrderLineBean, so list and
     * detail lines are shaped alike.
     */
    private List<OrderLinesBean> orderLines;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public List<OrderLinesBean> getOrderLines() {
        return orderLines;
    }

    public void setOrderLines(List<OrderLinesBean> orderLines) {
        this.orderLines = orderLines;
    }
}
