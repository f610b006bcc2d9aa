/*
 * Builds the tiles of a horizontal strip of project banners. The constructor works out one tile
 * size from the screen width and the number of items. getView then applies that size and the
 * margins to each tile, loads a banner chosen by item count, and opens the project when the tile
 * is tapped. The class extends nothing, so its owner calls getCount, getItem, getItemId and
 * getView itself.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.DecoProject;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;

import java.util.List;

public class ProductHorizontalListAdapter {

    private List<DecoProject> mDatas = null;
    private Activity mActivity;
    int itemDistance;
    int itemWidth;
    int itemHeight;

    /**
     * The tile size is worked out only once, from the list size at construction. For example, on a
     * 1080 px screen where dipToPx(24) gives 72, the width is (1080-72)/2 = 504 and the height is
     * (int)(504*0.567) = 285.
     */
    public ProductHorizontalListAdapter(Activity activity, List<DecoProject> mDatas) {
        this.mActivity = activity;
        this.mDatas = mDatas;
        itemDistance = DensityUtil.dipToPx(activity, 8);
        int distance = DensityUtil.dipToPx(activity, 24);
        itemWidth = (DensityUtil.getScreenWidth(activity) - distance) / 2;
        itemHeight = (int) (itemWidth * 0.567);

        // With one item the tile spans the screen less 16 dp and keeps the 285 px height. With
        // more than two items the width becomes (int)(285*1.582) = 450, so a third tile partly
        // shows. With exactly two items each tile keeps the half-screen width.
        if (mDatas.size() == 1) {
            itemWidth = DensityUtil.getScreenWidth(activity) - DensityUtil.dipToPx(activity, 16);
        } else if (mDatas.size() > 2) {
            itemWidth = (int) (itemHeight * 1.582);
        }
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,ViewGroup parent) {

        final MyViewHolder myViewHolder = MyViewHolder.get(mActivity, convertView,parent, R.layout.layout_productlist_item,position);
        ImageView image_icon = (ImageView)myViewHolder.getView(R.id.img_data);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)image_icon.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        // Every tile gets a left gap, and only the last one also gets a right gap, so the strip
        // ends with the same spacing it starts with.
        if (position == mDatas.size() - 1) {
            lp.setMargins(itemDistance, 0,itemDistance, 0);
        } else {
            lp.setMargins(itemDistance, 0, 0, 0);
        }
        image_icon.setLayoutParams(lp);
        // The banner key matches the tile shape chosen in the constructor: key1 for one wide tile,
        // key2 for two, and key3 for three or more.
        if (mDatas.size() == 1) {
            GlideUtil.loadImage(mActivity, mDatas.get(position).getBannerKey1(), "-long169", image_icon);
        } else if (mDatas.size() == 2) {
            GlideUtil.loadImage(mActivity, mDatas.get(position).getBannerKey2(), "-long169", image_icon);
        } else {
            GlideUtil.loadImage(mActivity, mDatas.get(position).getBannerKey3(), "-long169", image_icon);
        }

        image_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics event is sent before navigating, and the id and name come from the
                // captured position.
                MobclickAgent.onEvent(mActivity, "into_productDetail_from_homePage");
                UIHelper.start2YuYue(mActivity, mDatas.get(position).getId(), (mDatas.get(position).getName()), "HOME", "" + mDatas.get(position).getId(), mDatas.get(position).getName());
            }
        });
        return myViewHolder.getConvertView();
    }
}
