/*
 * Binds each SearchDecorator search result into a grid cell. The name is shown with the current
 * keyword highlighted, the avatar is loaded through GlideUtil, and the type label is set from the
 * realm value. The keyword lives in a field that setKeyword replaces, so rows bound after a change
 * use the new keyword.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.bean.search_live.SearchDecorator;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class SearchManagerAdapter extends BasicAdapter<SearchDecorator> {

    /**
     * Keyword handed to StringUtils.setKeywordHighlight on every binding; setKeyword can replace
     * it between bindings.
     */
    private String mKeyword;

    public SearchManagerAdapter(Context context, List<SearchDecorator> list, String keyword) {
        super(context, list);
        mKeyword = keyword;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder myViewHolder =
                MyViewHolder.get(context, convertView, parent, R.layout.gv_item_search_manager, position);

        TextView tv_name = myViewHolder.getView(R.id.tv_name);
        RoundedImageView img_head = myViewHolder.getView(R.id.img_head);
        TextView tv_type = myViewHolder.getView(R.id.tv_type);

        StringUtils.setKeywordHighlight(tv_name, list.get(position).getName(), mKeyword);
        GlideUtil.loadImage(context, list.get(position).getAvatar(), "none", img_head);
        // The realm is compared with the literal on the left, so a null realm falls through to the
        // last branch instead of throwing.
        if ("DESIGNER".equals(list.get(position).getRealm())) {
            tv_type.setText("设计师");
        } else if ("DECORATOR".equals(list.get(position).getRealm())) {
            tv_type.setText("工长");
        } else {
            tv_type.setVisibility(View.VISIBLE);
        }

        return myViewHolder.getConvertView();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }
}
