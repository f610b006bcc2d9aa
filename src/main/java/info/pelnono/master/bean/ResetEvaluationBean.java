/*
 * Extends ContentBean with the id of the check point the evaluation belongs to and the customer's
 * id and type as strings.
 */
package info.pelnono.master.bean;

/**
 * 业主对工长的一条评价：验收报告的内容再加上验收节点和业主
 */
public class ResetEvaluationBean extends ContentBean {
    private static final long serialVersionUID = -3176063671782748579L;

    private long checkPointId;//验收节点id
    private String customerId;
    /**
     * A free string rather than an enum, so it is kept exactly as received.
     */
    private String customerType;

    public long getCheckPointId() {
        return checkPointId;
    }

    public void setCheckPointId(long checkPointId) {
        this.checkPointId = checkPointId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }
}
