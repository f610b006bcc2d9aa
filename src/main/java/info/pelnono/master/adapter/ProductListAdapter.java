/*
 * Shows a single-choice list of template projects. The row at defaultSelectPosition gets the
 * selected icon and the title colour, and -1 means no row is selected.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class ProductListAdapter extends  BasicAdapter<TemplateProject>{

    private int defaultSelectPosition = -1;

    /**
     * A list with exactly one item starts with index 0 selected, both here and in resetData.
     */
    public ProductListAdapter(Context context, List<TemplateProject> list) {
        super(context, list);
        if(list.size()==1){
            defaultSelectPosition = 0;
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MyViewHolder myViewHolder = MyViewHolder.get(context, view, parent, R.layout.lv_item_product, position);
        TextView tv_name = (TextView) myViewHolder.getView(R.id.tv_name);
        ImageView img_select = (ImageView) myViewHolder.getView(R.id.img_select);
        // Both branches set the icon and the colour, so a recycled row never keeps another row's
        // selected look.
        if (defaultSelectPosition == position) {
            img_select.setImageResource(R.drawable.onselect);
            tv_name.setTextColor(context.getResources().getColor(R.color.text_title));
        } else {
            img_select.setImageResource(R.drawable.unselect);
            tv_name.setTextColor(context.getResources().getColor(R.color.text_dark));
        }
        tv_name.setText(list.get(position).getName());
        return  myViewHolder.getConvertView();
    }

    /**
     * notifyDataSetChanged redraws every row, which clears the old selection and draws the new one
     * in one pass.
     */
    public void setDefaultSelectPosition(int position) {
        defaultSelectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Only a one-item list changes the selection here; for any other size the previous index is
     * kept as it is.
     */
    @Override
    public void resetData(List<TemplateProject> list) {
        super.resetData(list);
        if(list.size()==1){
            defaultSelectPosition = 0;
        }
    }

    public int getDefaultSelectPosition() {
        return defaultSelectPosition;
    }
}
