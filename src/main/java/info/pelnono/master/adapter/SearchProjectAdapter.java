/*
 * Binds SearchProject search results into list rows. The community name goes into the address view
 * with the keyword highlighted. A second line joins room type, gross area, total price and stage
 * with " · " separators, and room type and stage are added only when non-empty. setKeyword swaps
 * the keyword used for later bindings.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.search_live.SearchProject;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class SearchProjectAdapter extends BasicAdapter<SearchProject> {

    private String mKeyword;
    /**
     * Rebuilt from scratch on every getView call, so no text carries over between rows.
     */
    StringBuilder stringBuilder;

    public SearchProjectAdapter(Context context, List<SearchProject> list, String keyword) {
        super(context, list);
        mKeyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder myViewHolder =
                MyViewHolder.get(context, convertView, parent, R.layout.lv_item_search_project, position);

        final SearchProject searchProject = list.get(position);

        TextView tv_address = myViewHolder.getView(R.id.tv_address);
        TextView tv_style = myViewHolder.getView(R.id.tv_style);

        StringUtils.setKeywordHighlight(tv_address, searchProject.getCommunity(), mKeyword);

        // Example: room type "A", gross area 120 and stage "B" give "A · 120m² · <price> · B",
        // where the price text comes from StringUtils.getWANPriceString.
        stringBuilder = new StringBuilder();
        
        if (!TextUtils.isEmpty(searchProject.getRoomType())) {
            stringBuilder.append(searchProject.getRoomType() + " · ");
        }

        // An exception while formatting area or price is printed and swallowed. Whatever was
        // appended before the failure stays, and the stage is still appended after it.
        try {
            stringBuilder.append(searchProject.getGrossArea() + "m² · ");
            stringBuilder.append(StringUtils.getWANPriceString(searchProject.getTotalAmount()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(searchProject.getStage())) {
            stringBuilder.append(" · " + searchProject.getStage());
        }

        tv_style.setText(stringBuilder);

        return myViewHolder.getConvertView();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }
}
