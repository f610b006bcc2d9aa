/*
 * Carries a list of sites along with a count field; count is set on its own and not computed from
 * the list, so the two can differ.
 */
package info.pelnono.master.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 工长/设计师的工地
 */
public class ManagerProjectBean implements Serializable {
    private static final long serialVersionUID = -889669083021428909L;

    private List<MangerProjectResultsBean> results;
    private int count;

    public List<MangerProjectResultsBean> getResults() {
        return results;
    }

    public void setResults(List<MangerProjectResultsBean> results) {
        this.results = results;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
