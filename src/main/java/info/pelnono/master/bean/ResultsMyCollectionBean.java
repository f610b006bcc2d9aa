/*
 * Pairs a collected house case with the time it was collected; both values are stored and returned
 * as given.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 我的收藏
 */

public class ResultsMyCollectionBean implements Serializable {

    /**
     * A long starting at 0, so an unset time reads as 0.
     */
    private long collectTime;
    private HouseCaseEntity houseCase;

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public HouseCaseEntity getHouseCase() {
        return houseCase;
    }

    public void setHouseCase(HouseCaseEntity houseCase) {
        this.houseCase = houseCase;
    }
}
