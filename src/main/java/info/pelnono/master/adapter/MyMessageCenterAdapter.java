/*
 * Binds each message entry to a square tile from item_msg_center, showing its title, its icon and
 * a marker when it has unread messages. MyViewHolder.get supplies the row, and the activity passed
 * to the constructor is used both to measure the screen and to load the icon.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.MsgBean;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class MyMessageCenterAdapter extends BasicAdapter<MsgBean> {

    /**
     * Activity used for screen measurement and image loading; the base class context is used only
     * to obtain the row.
     */
    Activity mActivity;

    String num;

    public MyMessageCenterAdapter(Context context, List<MsgBean> list, Activity activity) {
        super(context, list);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_msg_center, position);
        RelativeLayout rl_mes_center = (RelativeLayout) myViewHolder.getView(R.id.rl_mes_center);
        ImageView img_data = (ImageView) myViewHolder.getView(R.id.iv_mess_1);

        ImageView iv_is_new = (ImageView) myViewHolder.getView(R.id.iv_is_new);

        TextView img_name = (TextView) myViewHolder.getView(R.id.tv_mess_1);


        // square cell: half the screen width minus margin
        int h = (int) (DensityUtil.getScreenWidth(mActivity) * 0.5) - DensityUtil.dipToPx(
                mActivity, 12.5f);
        // Width and height both get h. For example, a 1080 px screen gives 540, and if dipToPx
        // returns 37 the tile is 503 px square.
        ViewGroup.LayoutParams pp = rl_mes_center.getLayoutParams();
        pp.height = h;
        pp.width = h;
        rl_mes_center.setLayoutParams(pp);

        img_name.setText(list.get(position).getTitle());
        GlideUtil.loadImage(mActivity, list.get(position).getIcon(), "-original", img_data);


        // The marker's visibility is set in both branches, so a reused tile does not keep an
        // earlier entry's state; an unread count of zero or less hides it.
        if (list.get(position).getUnread() > 0) {
            iv_is_new.setVisibility(View.VISIBLE);
        } else {
            iv_is_new.setVisibility(View.GONE);
        }

        return myViewHolder.getConvertView();
    }
}
