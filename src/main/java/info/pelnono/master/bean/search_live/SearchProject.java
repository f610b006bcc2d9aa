/*
 * Serializable construction site found by search: id, residential community, room type, area,
 * total amount and construction stage.
 */
package info.pelnono.master.bean.search_live;

import java.io.Serializable;

/**
 * 搜到的工地
 */
public class SearchProject implements Serializable {
    private static final long serialVersionUID = -282271997953492593L;

    private long id;
    private String community;//小区
    private String roomType;
    /**
     * The area is an int, so fractional areas are not represented here.
     */
    private int grossArea;//面积
    /**
     * The total amount is a long, unlike the order totals, which use BigDecimal, so it holds whole
     * units only.
     */
    private long totalAmount;
    /**
     * The stage is a free string, and no set of values is enforced here.
     */
    private String stage;//施工阶段

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public int getGrossArea() {
        return grossArea;
    }

    public void setGrossArea(int grossArea) {
        this.grossArea = grossArea;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }
}
