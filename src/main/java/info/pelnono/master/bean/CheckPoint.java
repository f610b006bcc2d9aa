/*
 * Describes one inspection checkpoint by id, name, status and amount.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 验收节点
 */
public class CheckPoint implements Serializable {
    private static final long serialVersionUID = 8961225089918386654L;
    private long id;
    private String name;
    /**
     * A raw string, so the status values are not checked here.
     */
    private String status;
    /**
     * A long, so the amount holds whole units only, and no fraction survives.
     */
    private long totalAmount;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }
}
