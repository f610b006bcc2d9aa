/*
 * Binds house case entries to list rows that show a cover image, title, room type, area, total
 * price, project name and decoration style. Both constructors fix the image and overlay heights
 * from the screen width; the first also sets the OnClick callback, the second a from value. A row
 * tap reports the case id to the callback only when from is empty. The first constructor leaves
 * from null, so its rows take taps, while the second, given a non-empty from, shows rows without
 * them.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class DesignerHouseAdapter extends BasicAdapter<HouseCaseEntity> {

    Activity mActivity;
    OnClick onclick;
    private String from;
    /**
     * Shared by the cover image and fl_down, so both get the same height.
     */
    private int houseCaseHeight;

    public DesignerHouseAdapter(Context context, List<HouseCaseEntity> list, Activity activity, OnClick onclick) {
        super(context, list);
        this.mActivity = activity;
        this.onclick = onclick;
        // A 1080 px screen at density 3 gives (int) ((1080 - 90) * 0.5625) = (int) 556.875 = 556.
        houseCaseHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(activity, 30)) * 0.5625);
    }

    public DesignerHouseAdapter(Context context, List<HouseCaseEntity> list, Activity activity, String from) {
        super(context, list);
        this.mActivity = activity;
        this.from = from;
        houseCaseHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(activity, 30)) * 0.5625);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.lv_item_houres, position);
        TextView tv_name = (TextView) myViewHolder.getView(R.id.tv_name);
        TextView tv_style = (TextView) myViewHolder.getView(R.id.tv_style);
        TextView tv_area = (TextView) myViewHolder.getView(R.id.tv_area);
        TextView tv_price = (TextView) myViewHolder.getView(R.id.tv_price);
        TextView tv_type = (TextView) myViewHolder.getView(R.id.tv_type);
        ImageView imageView = (ImageView) myViewHolder.getView(R.id.img_data);
        FrameLayout fl_down=(FrameLayout)myViewHolder.getView(R.id.fl_down);
        TextView tv_delete=(TextView)myViewHolder.getView(R.id.tv_delete);
        TextView tv_deco_style=(TextView)myViewHolder.getView(R.id.tv_deco_style);

        RelativeLayout view_line=(RelativeLayout)myViewHolder.getView(R.id.rl_view_line);
        View ll_de=myViewHolder.getView(R.id.ll_de);
        RelativeLayout rl_all=(RelativeLayout) myViewHolder.getView(R.id.rl_all);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = houseCaseHeight;
        imageView.setLayoutParams(layoutParams);

        ll_de.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp_fl_down = (RelativeLayout.LayoutParams) fl_down.getLayoutParams();
        lp_fl_down.height = houseCaseHeight;
        fl_down.setLayoutParams(lp_fl_down);
        HouseCaseEntity houseCaseEntity = getItem(position);

        // The case id is tagged on the delete view on every bind, so a recycled row carries the id
        // of its current case.
        tv_delete.setTag(houseCaseEntity.getId());

        tv_name.setText(houseCaseEntity.getTitle());
        tv_style.setText(houseCaseEntity.getRoomType());
        // Area gets a square-metre suffix, and price formatting is left to
        // StringUtils.getWANPriceString.
        tv_area.setText(houseCaseEntity.getGrossArea() + "m²");
        tv_price.setText(StringUtils.getWANPriceString(houseCaseEntity.getTotalAmount()));
        GlideUtil.loadImage(mActivity, houseCaseEntity.getCoverImage(), "-long169", imageView);

        // getInfo() must be non-null; a missing decoration style clears the text instead of
        // leaving a recycled row's old value.
        tv_type.setText(houseCaseEntity.getInfo().getTemplateProjectName());
        if(houseCaseEntity.getDecoStyle()!=null){
            tv_deco_style.setText(houseCaseEntity.getDecoStyle().getName());
        }else{
            tv_deco_style.setText("");
        }

        // The divider is hidden under the last row only.
        if(position==getCount()-1){
            view_line.setVisibility(View.GONE);
        }else{
            view_line.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats null as empty, so rows built through the first constructor
        // reach here, and the listener captures this bind's position.
        if(TextUtils.isEmpty(from)){
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.housecase(((HouseCaseEntity) list.get(position)).getId());
                }
            });
        }

        return myViewHolder.getConvertView();
    }

    public interface OnClick {
        void housecase(long id);
    }
}
