/*
 * Shows a list of suggestion strings, one per row, either as plain text or with the current search
 * text highlighted through StringUtils. setSearchText and clearSearchText only store the text;
 * rows use it the next time getView binds them. The last row gets a larger bottom margin and a
 * visible divider line.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

/**
 * 实景的 搜索联想
 */
public class LiveSearchAdapter extends BasicAdapter<String> {

    private String searchText = null;

    public LiveSearchAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder = MyViewHolder.get(context, convertView, parent, R.layout.lv_item_live_search, position);
        TextView tv_content = holder.getView(R.id.tv_content);
        View view_line = holder.getView(R.id.view_line);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
        // Both branches set the margin and the divider visibility because a recycled row may still
        // carry the last-row settings, for example after the list grows by one item.
        if(position==(getCount()-1)){
            // 当是最后一项
            params.bottomMargin = DensityUtil.dipToPx(context,(float)15);
            view_line.setVisibility(View.VISIBLE);
        }else{
            params.bottomMargin = DensityUtil.dipToPx(context,(float)5);
            view_line.setVisibility(View.GONE);
        }
        tv_content.setLayoutParams(params);

        // A null or empty search text shows the raw suggestion, so clearSearchText returns rows to
        // plain text.
        if(TextUtils.isEmpty(searchText)){
            tv_content.setText(list.get(position));
        }else {
            StringUtils.setKeywordHighlight(tv_content, list.get(position), searchText);
        }

        return holder.getConvertView();
    }


    public void setSearchText(String text){
        this.searchText = text;
    }
    public void clearSearchText(){
        this.searchText = null;
    }
}
