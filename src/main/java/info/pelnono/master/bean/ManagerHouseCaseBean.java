/*
 * Carries a list of house cases with a separate count; count is a field of its own and is not
 * derived from results, so it can differ from the size of the current list.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工长/设计师的实景案例
 */
public class ManagerHouseCaseBean implements Serializable {
    private static final long serialVersionUID = -2870440071449571003L;

    private List<HouseCaseEntity> results;
    private int count;

    public List<HouseCaseEntity> getResults() {
        return results;
    }

    public void setResults(List<HouseCaseEntity> results) {
        this.results = results;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
