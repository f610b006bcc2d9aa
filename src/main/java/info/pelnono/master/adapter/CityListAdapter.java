package info.pelnono.master.adapter;

import android.support.v7.widget.RecyclerView;

import info.pelnono.master.bean.RegionsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Data part of the city list: holds the RegionsBeans that the rows and sticky headers show.
 */
public abstract class CityListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<RegionsBean> items = new ArrayList<>();

    public void resetData(List<RegionsBean> data) {
        items = data;
        notifyDataSetChanged();
    }

    public RegionsBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
