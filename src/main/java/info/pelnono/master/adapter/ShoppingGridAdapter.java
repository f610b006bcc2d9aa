/*
 * Binds ShoppingBean goods into the grid cells used inside shopping mall sections. Each cell gets
 * a cover sized from the screen width, the name, and two prices formatted by
 * StringUtils.changeGeneralNum, one of them struck through. A tap logs an analytics event and
 * opens GoodsInfoActivity for the item's id. ShoppingMallAdapter creates these adapters and
 * refreshes them through resetData.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.bean.ShoppingBean;
import info.pelnono.master.ui.activity.GoodsInfoActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class ShoppingGridAdapter extends BasicAdapter<ShoppingBean> {
    /**
     * Activity used for sizing, image loading and starting the detail screen; the analytics event
     * uses the inherited context instead.
     */
    Activity mActivity;
    String num;

    public ShoppingGridAdapter(Context context, List<ShoppingBean> list, Activity mActivity) {
        super(context, list);
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        // The count is simply the list size, so the list must be non-null.
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder =
                MyViewHolder.get(context, convertView, parent, R.layout.item_shoping_grid, position);

        ImageView img_data = myViewHolder.getView(R.id.img_data);
        TextView tv_goods_name = myViewHolder.getView(R.id.tv_goods_name);
        TextView tv_minmarketprice = myViewHolder.getView(R.id.tv_minmarketprice);
        TextView tv_minsellingprice = myViewHolder.getView(R.id.tv_minsellingprice);
        RelativeLayout rl_shop_grid_item = myViewHolder.getView(R.id.rl_shop_grid_item);

        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) img_data.getLayoutParams();
        // The second setFlags call replaces the flags set by the first, leaving strike-through
        // plus anti-aliasing.
        tv_minsellingprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tv_minsellingprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线 include some font with antialias

        // Example: on a 1080 px screen with 30 dp = 90 px at density 3, the width is 540 - 90 =
        // 450 px and the height is (int) (450 * 0.5625) = 253 px.
        int img = DensityUtil.getScreenWidth(mActivity) / 2 - DeviceUtil.dip2px(mActivity, 30);
        pp.width = img;
        pp.height = (int) (img * 0.5625);
        img_data.setLayoutParams(pp);

        // Only the first cover is loaded, and only when the covers list is non-null and non-empty.
        if (list.get(position).getCovers() != null && list.get(position).getCovers().size() > 0) {
            GlideUtil.loadImage(mActivity, list.get(position).getCovers().get(0), "-long169", img_data);
        }
        tv_goods_name.setText(list.get(position).getName());
        // Prices are turned into strings with String.valueOf before formatting; the first view
        // gets a currency prefix and the struck-through one gets none.
        tv_minmarketprice.setText("¥ " + StringUtils.changeGeneralNum(String.valueOf(list.get(position).getMinSellingPrice())));
        tv_minsellingprice.setText("" + StringUtils.changeGeneralNum(String.valueOf(list.get(position).getMinMarketPrice())));

        rl_shop_grid_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "into_shoppingDetails");
                Intent intent = new Intent(mActivity, GoodsInfoActivity.class);
                // The listener captures the position, not the bean, so it reads the list entry at
                // click time; after resetData the id comes from the new data at that index.
                intent.putExtra("goodsId", list.get(position).getId());
                mActivity.startActivity(intent);
            }
        });

        return myViewHolder.getConvertView();
    }
}
