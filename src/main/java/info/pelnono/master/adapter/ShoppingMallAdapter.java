/*
 * Drives the shopping mall list, where each ShoppingItemBean is a section whose content is a JSON
 * string. Product and category sections parse the content as an array of ShoppingBean and show it
 * in a nested ShoppingGridAdapter, reusing an existing grid adapter through resetData.
 * Advertisement sections parse it as a single AdsEntity banner. Taps on the "more" row and on
 * banners go out through the OnClic callback given at construction, and pages keeps each section's
 * count of "more" taps.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.R;
import info.pelnono.master.bean.AdsEntity;
import info.pelnono.master.bean.ShoppingBean;
import info.pelnono.master.bean.ShoppingItemBean;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.MyGridView;

import java.util.List;

public class ShoppingMallAdapter extends BasicAdapter<ShoppingItemBean> {
    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1.
     */
    private static int FEATURED_PRODUCT = 0;
    private static int ADVERTISEMENT = 1;
    private static int FEATURED_CATEGORY = 2;
    int page = 1;
    Activity mActivity;
    OnClic onClic;
    /**
     * Maps a section position to the number to pass on its next "more" tap. Entries last for the
     * adapter's lifetime and are keyed by position, not by section identity.
     */
    SparseIntArray pages = new SparseIntArray();

    public ShoppingMallAdapter(Context context, List<ShoppingItemBean> list, Activity mActivity, OnClic onClic) {
        super(context, list);
        this.mActivity = mActivity;
        this.onClic = onClic;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are recycled: the grid section layout and the advertisement layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: "FEATURED_CATEGORY" maps to 0 and "ADVERTISEMENT" maps to 1. Any other or null
        // type also maps to 0, so unknown sections render as grids.
        return ("FEATURED_PRODUCT".equals(list.get(position).getType()) || "FEATURED_CATEGORY".equals(list.get(position).getType())) ? FEATURED_PRODUCT : ("ADVERTISEMENT".equals(list.get(position).getType())) ? ADVERTISEMENT : FEATURED_PRODUCT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        MyViewHolder myViewHolder = null;
        if (type == FEATURED_PRODUCT) {

            // Parsed for both grid variants; the category branch also hands this array to the
            // "more" callback.
            final JSONArray json = JSON.parseArray(list.get(position).getContent());

            myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_samll_shoping, position);

            MyGridView grid_efa_product = myViewHolder.getView(R.id.grid_efa_product);
            TextView tv_efa_product = myViewHolder.getView(R.id.tv_efa_product);
            LinearLayout rl_ismore = myViewHolder.getView(R.id.rl_ismore);
            View view = myViewHolder.getView(R.id.view_line);
            // Product sections show the section title, which overwrites the fixed label set just
            // before it, and never show the "more" row.
            if ("FEATURED_PRODUCT".equals(list.get(position).getType())) {
                tv_efa_product.setText("推荐商品");
                String title = list.get(position).getTitle();
                tv_efa_product.setText(title);
                // Round-trips the JSONArray through a string to turn its elements into
                // ShoppingBean objects; this local list shadows the adapter's list field.
                List<ShoppingBean> list = JSON.parseArray(JSON.toJSONString(json), ShoppingBean.class);
                // A recycled row already has a grid adapter, so its data is swapped with resetData
                // instead of creating a new adapter.
                if (grid_efa_product.getAdapter() == null) {
                    ShoppingGridAdapter shoppingGridAdapter = new ShoppingGridAdapter(context, list, mActivity);
                    grid_efa_product.setAdapter(shoppingGridAdapter);
                } else {
                    ((ShoppingGridAdapter) grid_efa_product.getAdapter()).resetData(list);
                }
                rl_ismore.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else {
                // Captured as finals so the click listener uses this section's values.
                final String title = list.get(position).getTitle();
                final boolean ismore = list.get(position).isHasMore();
                final int ref = list.get(position).getRef();
                tv_efa_product.setText(title);
                // The divider and the "more" row are shown together only when the section reports
                // more items.
                if (ismore) {
                    view.setVisibility(View.VISIBLE);
                    rl_ismore.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    rl_ismore.setVisibility(View.GONE);
                }

                List<ShoppingBean> list = JSON.parseArray(JSON.toJSONString(json), ShoppingBean.class);

                if (grid_efa_product.getAdapter() == null) {
                    ShoppingGridAdapter shoppingGridAdapter = new ShoppingGridAdapter(context, list, mActivity);
                    grid_efa_product.setAdapter(shoppingGridAdapter);
                } else {
                    ((ShoppingGridAdapter) grid_efa_product.getAdapter()).resetData(list);
                }
                rl_ismore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ismore) {
                            // Each section counts its own "more" taps, starting at 1; the count is
                            // passed as num, then incremented for the next tap.
                            int num = pages.get(position, 1);
                            onClic.more(position, ref, title, json, num);
                            pages.put(position, num + 1);
                        }
                    }
                });
            }
        } else if (type == ADVERTISEMENT) {
            // Advertisement content is a single JSON object, converted to AdsEntity by serializing
            // it and parsing it again.
            JSONObject json = JSON.parseObject(list.get(position).getContent());
            myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.lv_item_ads, position);

            FrameLayout fl_all = myViewHolder.getView(R.id.fl_all);
            ImageView img_ads = myViewHolder.getView(R.id.img_ads);
            TextView view = myViewHolder.getView(R.id.tv_title);
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) fl_all.getLayoutParams();
            // The banner height is a third of the screen width; for example, 1080 px gives 359 px.
            layoutParams.height = (int) (DensityUtil.getScreenWidth(mActivity) * 0.3333);

            fl_all.setLayoutParams(layoutParams);
            String jsonString = JSON.toJSONString(json);
            final AdsEntity adsEntities = JSON.parseObject(jsonString, AdsEntity.class);

            // A null entity hides the banner frame, but the click listener below is still attached
            // and passes that null entity.
            if (adsEntities != null) {
                fl_all.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(mActivity, adsEntities.getImage(), "-long169", img_ads);
            } else {
                fl_all.setVisibility(View.GONE);
            }
            fl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClic.adsEntities(position, adsEntities);
                }
            });
        }
        // Every position maps to one of the two types, so myViewHolder is assigned before this
        // line.
        return myViewHolder.getConvertView();
    }

    /**
     * Callback implemented by the host. more receives the section position, ref, title, the raw
     * product array and the tap count; adsEntities receives the tapped banner.
     */
    public interface OnClic {
        public void more(int position, int ref, String title, JSONArray json, int num);
        public void adsEntities(int position,AdsEntity adsEntity);
    }

}
