/*
 * Serializable full order: number, status, total, creation time, remark, delivery address and
 * order lines. The nested OrderAddress keeps province and city as plain names, so it is a snapshot
 * of where the order ships, not a link to a saved address. The total uses BigDecimal to keep money
 * exact.
 */
package info.pelnono.master.bean.goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 订单详情 /order/{id}
 */
public class OrderDetailBean implements Serializable {
    private static final long serialVersionUID = 3583184747691377448L;

    /**
     * The numeric id sits beside the separate orderNo string; they are independent fields, and
     * either one may be set without the other.
     */
    private long id;
    private String orderNo;
    /**
     * Status is a plain string over the six noted values, and no check here rejects an unknown
     * one.
     */
    private String status;//UNPAID/PAID/NOTIFIED/COMPLETED/CANCELLED/EXPIRED
    private BigDecimal totalAmount;
    /**
     * The creation time is a long and is 0 when absent.
     */
    private long createdTime;
    private String remark;
    private OrderAddress address;
    private List<OrderLineBean> orderLines;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public OrderAddress getAddress() {
        return address;
    }

    public void setAddress(OrderAddress address) {
        this.address = address;
    }

    public List<OrderLineBean> getOrderLines() {
        return orderLines;
    }

    public void setOrderLines(List<OrderLineBean> orderLines) {
        this.orderLines = orderLines;
    }

    /**
     * 订单里的收货地址，省市是名字
     */
    public static class OrderAddress implements Serializable {
        /**
         * This class has its own serialVersionUID because a static nested class is serialized as a
         * separate class.
         */
        private static final long serialVersionUID = -1506503374959786180L;

        /**
         * Province and city are names as strings, unlike DelivertAddress, where they are region
         * objects, so this copy can be displayed without a region lookup.
         */
        private String name;
        private String mobile;
        private String province;
        private String city;
        private String address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
