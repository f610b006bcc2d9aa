/*
 * Binds each check point to a list row that shows its image, loaded through GlideUtil.loadTagImage
 * with the "-square" suffix, and its status text.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.CheckPointListBean;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class DecoInfoAdapter extends BasicAdapter<CheckPointListBean> {

    Activity mActivity;
    public DecoInfoAdapter(Context context, List<CheckPointListBean> list,Activity activity) {
        super(context, list);
        mActivity=activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_home_page,position);
        ImageView img_data = myViewHolder.getView(R.id.img_data);
        TextView tv_data=myViewHolder.getView(R.id.tv_data);
        // Image and text are both set on every bind, so a reused row never keeps an earlier item's
        // content.
        GlideUtil.loadTagImage(mActivity, list.get(position).getImage(), "-square", img_data);
        tv_data.setText(list.get(position).getStatusStr());
        return myViewHolder.getConvertView();
    }
}
