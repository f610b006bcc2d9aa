/*
 * Serves tiles for a horizontal strip of a manager's items, either sites when type is 0 or show
 * homes otherwise, as the type field's comment states. The constructor computes tile sizes once
 * from the screen width and, for sites, keeps only the first seven entries. getCount and getView
 * then choose between three tiles: a full-width placeholder when the list is empty, a square
 * "more" tile at the position just past the data, and an image tile with an address caption. Image
 * taps either open the project page or pass house cases to the caller's Onclick callback, and the
 * "more" tile opens the manager's project list using the uuid, avatar and state supplied at
 * construction.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.ManagerHorizonBean;
import info.pelnono.master.ui.activity.ManagerProjectActivity;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ManagerHorizontalAdapter {


    private Activity mActivity;
    private List<ManagerHorizonBean> mDatas;
    /**
     * itemWidth is 40% of the screen width and itemHeight is 80% of that; on a 1080 px screen this
     * gives 432 and (int) 345.6 = 345.
     */
    int itemWidth, itemHeight, itemDistance, itemDism;
    int type; //0为工地，1为样板房
    Onclick onclick;
    String avatar;
    String state;
    String uuid;

    public ManagerHorizontalAdapter(Activity activity, List<ManagerHorizonBean> mDatas, int type, String uuid, Onclick onclick, String avatar, String state) {
        mActivity = activity;
        this.mDatas = mDatas;
        itemDistance = DensityUtil.dipToPx(activity, 10);
        itemDism = DensityUtil.dipToPx(activity, 8);
        itemWidth = (int) (DensityUtil.getScreenWidth(activity) * 0.4);
        itemHeight = (int) (itemWidth * 0.8);
        this.uuid = uuid;
        this.onclick = onclick;
        this.type = type;
        this.avatar = avatar;
        this.state = state;
        //======如果是工地的情况，超过七个工地的话，则只列表展示七个
        if (type == 0 && mDatas.size() > 0) {
            List<ManagerHorizonBean> mData = new ArrayList<>();
            for (int i = 0; i < mDatas.size() && i < 7; i++) {
                mData.add(mDatas.get(i));
            }
            this.mDatas = new ArrayList<>();
            this.mDatas.addAll(mData);
        }
    }


    public int getCount() {
        // Type 0 with exactly seven items reports 8, and the extra position 7 equals
        // mDatas.size(), which selects the "more" tile. An empty list reports 1, for the
        // placeholder. Every other case reports the size, so fewer than seven sites or any number
        // of show homes shows no "more" tile.
        return type == 0 && mDatas.size() == 7 ? 8 : mDatas.size() == 0 ? 1 : mDatas.size();
    }

    public Object getItem(int i) {
        return mDatas.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final MyViewHolder myViewHolder;
        // The placeholder spans the screen width minus 20 dp and is 5 dp taller than a regular
        // tile.
        if (mDatas.size() == 0) {
            myViewHolder = MyViewHolder.get(mActivity, view, viewGroup, R.layout.item_more_ou, position);
            LinearLayout ll_data_more = myViewHolder.getView(R.id.ll_data_more);
            TextView tv_rong = myViewHolder.getView(R.id.tv_rong);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_data_more.getLayoutParams();
            layoutParams.width = DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(mActivity, 20);
            layoutParams.height = DensityUtil.dipToPx(mActivity, 5) + itemHeight;
            layoutParams.setMargins(itemDistance, 0, itemDistance, itemDistance + 10);
            ll_data_more.setLayoutParams(layoutParams);
            if (type == 0) {
                tv_rong.setText("还没有工地呢");
            } else {
                tv_rong.setText("还没有样板房呢");
            }
        } else if (mDatas.size() == position) {
            myViewHolder = MyViewHolder.get(mActivity, view, viewGroup, R.layout.item_more_projects, position);
            LinearLayout ll_data_more = myViewHolder.getView(R.id.ll_data_more);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_data_more.getLayoutParams();
            // Both sides use itemHeight, which makes the "more" tile a square as tall as the image
            // tiles.
            layoutParams.width = itemHeight;
            layoutParams.height = itemHeight;
            layoutParams.setMargins(0, 0, itemDistance, itemDistance + 10);
            ll_data_more.setLayoutParams(layoutParams);
            ll_data_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.v("工长", "PROJECT");
                    Intent intent = new Intent(mActivity, ManagerProjectActivity.class);
                    intent.putExtra("uuid", uuid);
                    // Here position equals the list size, so position - 1 is the last data item,
                    // and its name is sent.
                    intent.putExtra("name",mDatas.get(position-1).getName());
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("state", state);
                    intent.putExtra("usertype", "DECORATOR");
                    mActivity.startActivity(intent);
                }
            });

        } else {
            myViewHolder = MyViewHolder.get(mActivity, view, viewGroup, R.layout.item_manager_horizontal, position);
            ImageView imgData = myViewHolder.getView(R.id.img_data);
            TextView tv_manager_type_name = myViewHolder.getView(R.id.tv_manager_type_name);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgData.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            // The first tile gets a double left margin, the last tile also gets a right margin,
            // and the tiles between get only a left margin. A one-item list matches the first
            // case.
            if (position == 0) {
                layoutParams.setMargins(itemDistance * 2, 0, 0, itemDistance + 10);
            } else if (position == mDatas.size() - 1) {
                layoutParams.setMargins(itemDistance, 0, itemDistance, itemDistance + 10);
            } else {
                layoutParams.setMargins(itemDistance, 0, 0, itemDistance + 10);
            }
            imgData.setLayoutParams(layoutParams);

            // The caption uses the same width and horizontal margins as the image above it, so the
            // two line up.
            RelativeLayout.LayoutParams tvpm = (RelativeLayout.LayoutParams) tv_manager_type_name.getLayoutParams();
            tvpm.width = itemWidth;
            if (position == 0) {
                tvpm.setMargins(itemDistance * 2, 0, 0, 0);
            } else if (position == mDatas.size() - 1) {
                tvpm.setMargins(itemDistance, 0, itemDistance, 0);
            } else {
                tvpm.setMargins(itemDistance, 0, 0, 0);
            }
            tv_manager_type_name.setLayoutParams(tvpm);
            tv_manager_type_name.setPadding(itemDism, itemDism, itemDism, itemDism);

            tv_manager_type_name.setText(mDatas.get(position).getAddress());
            GlideUtil.loadImage(mActivity, mDatas.get(position).getKey(), "-long169", imgData);
            imgData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Entries whose type is neither "PROJECT" nor "HOUSE_CASE" ignore the tap.
                    if ("PROJECT".equals(mDatas.get(position).getType())) {
                        LogUtil.v("PROJECT", "PROJECT");
                        Intent intent = new Intent(mActivity, ProjectHomePageActivity.class);
                        intent.putExtra("projectId", mDatas.get(position).getId());
                        mActivity.startActivity(intent);
                    } else if ("HOUSE_CASE".equals(mDatas.get(position).getType())) {
                        LogUtil.v("HOUSE_CASE", "HOUSE_CASE");
                        // House cases are passed back to the caller with the position and id
                        // rather than opened here.
                        onclick.housecase(position, mDatas.get(position).getId());
                    }
                }
            });
        }

        return myViewHolder.getConvertView();
    }


    /**
     * Callback the constructor's caller supplies to handle taps on house-case tiles.
     */
    public interface Onclick {
        void housecase(int position, long id);
    }
}
