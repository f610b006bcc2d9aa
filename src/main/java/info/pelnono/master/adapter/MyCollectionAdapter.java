/*
 * Shows the user's collected house cases in lv_item_houres rows, each with a 16:9 cover image and
 * an overlay of the same height. For each row, getView takes the HouseCaseEntity from the item and
 * fills in title, room type, area, price, project name and style. It shows the overlay according
 * to the case status and hides the divider on the last row. Delete taps pass the case id, stored
 * as the button's tag, to the listener registered with setCancelListencer.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.bean.ResultsMyCollectionBean;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

/***
 * 收藏的Adapter
 */
public class MyCollectionAdapter extends BasicAdapter<ResultsMyCollectionBean> {
    Activity mActivity;
    /**
     * Must be set through setCancelListencer before any delete tap, since the click handler calls
     * it without a null check.
     */
    OnCancelCollectionListencer cancelCollectionListencer;
    private int houseCaseHeight;//房源列表高度

    public MyCollectionAdapter(Context context, List<ResultsMyCollectionBean> list,Activity activity) {
        super(context, list);
        mActivity=activity;
        // Gives a 16:9 height for the side-margined width. For example, with a screen width of
        // 1080 px and 90 px for the 30 dp margin, (1080 - 90) × 0.5625 = 556.875, truncated to
        // 556.
        houseCaseHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(activity,30)) * 0.5625);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent,R.layout.lv_item_houres, position);
        final TextView tv_name = (TextView) myViewHolder.getView(R.id.tv_name);
        final TextView tv_style = (TextView) myViewHolder.getView(R.id.tv_style);
        final TextView tv_area = (TextView) myViewHolder.getView(R.id.tv_area);
        final TextView tv_price = (TextView) myViewHolder.getView(R.id.tv_price);
        final TextView tv_type = (TextView) myViewHolder.getView(R.id.tv_type);

        final ImageView imageView = (ImageView) myViewHolder.getView(R.id.img_data);
        FrameLayout fl_down = (FrameLayout)myViewHolder.getView(R.id.fl_down);
        TextView tv_delete = (TextView)myViewHolder.getView(R.id.tv_delete);
        TextView tv_deco_style = (TextView)myViewHolder.getView(R.id.tv_deco_style);
        RelativeLayout view_line = (RelativeLayout) myViewHolder.getView(R.id.rl_view_line);

        // Both the image and the fl_down overlay get the same precomputed height, so the overlay
        // covers the cover image exactly.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = houseCaseHeight;
        imageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lp_fl_down = (RelativeLayout.LayoutParams) fl_down.getLayoutParams();
        lp_fl_down.height = houseCaseHeight;
        fl_down.setLayoutParams(lp_fl_down);

        HouseCaseEntity houseCaseEntity=getItem(position).getHouseCase();

        // The id travels on the view's tag so the shared click listener can read it back. The tap
        // handler casts it to long, so the tag must hold a Long.
        tv_delete.setTag(houseCaseEntity.getId());
        tv_name.setText(houseCaseEntity.getTitle());
        tv_style.setText(houseCaseEntity.getRoomType());
        tv_area.setText(houseCaseEntity.getGrossArea() + "m²");
        String s = StringUtils.getWANPriceString(houseCaseEntity.getTotalAmount());
        tv_price.setText(s);
        GlideUtil.loadImage(mActivity,houseCaseEntity.getCoverImage(),"-long169",imageView);
        // getInfo() is dereferenced without a check, so every collected case needs a non-null info
        // object.
        tv_type.setText(houseCaseEntity.getInfo().getTemplateProjectName());

        if(houseCaseEntity.getDecoStyle()!=null){
            tv_deco_style.setText(houseCaseEntity.getDecoStyle().getName());
        }else{
            tv_deco_style.setText("");
        }
        // Status ON hides the overlay and OFF shows it. Any other value leaves the recycled
        // visibility unchanged.
        if ("ON".equals(houseCaseEntity.getStatus())) {
            fl_down.setVisibility(View.GONE);
        } else if ("OFF".equals(houseCaseEntity.getStatus())) {
            fl_down.setVisibility(View.VISIBLE);
        }

        // Only the last row hides its divider. All other rows show it again, which resets a
        // recycled former last row.
        if (position == getCount() - 1) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollectionListencer.cancle((long)v.getTag());
            }
        });

        return myViewHolder.getConvertView();
    }

    public interface OnCancelCollectionListencer{
        void cancle(long id);
    }
    public void setCancelListencer(OnCancelCollectionListencer cancelListencer){
        this.cancelCollectionListencer=cancelListencer;

    }

}
