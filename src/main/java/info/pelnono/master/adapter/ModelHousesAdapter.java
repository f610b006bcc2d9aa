/*
 * Shows a list that mixes banner ads and model-house cards, each kind with its own row layout.
 * getItemViewType maps each HomeListBean's dataType to one of two view types, and getView uses
 * that type to pick the layout and fill it through MyViewHolder. The constructor computes the
 * image heights once from the screen width, so every row of one kind gets the same height without
 * measuring.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.HomeListBean;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class ModelHousesAdapter extends BasicAdapter<HomeListBean> {

    /**
     * View type ids must lie in 0..getViewTypeCount()-1, because ListView uses them to index its
     * pools of recycled rows.
     */
    private static final int TYPE_AD = 0;
    private static final int TYPE_HOUSECASE = 1;


    Activity mActivity;
    private int adsHeight;
    private int houseCaseHeight;


    public ModelHousesAdapter(Context context, List<HomeListBean> list, Activity activity) {
        super(context, list);
        mActivity = activity;

        // One third of the screen width, truncated: a 1080 px wide screen gives (int) 359.96,
        // which is 359 px.
        adsHeight = (int) (DensityUtil.getScreenWidth(mActivity) * 0.3333);
        // A 16:9 height for a card inset by 30dp in total: on a 1080 px screen where 30dp is 90
        // px, (1080 - 90) * 0.5625 = 556.875, stored as 556.
        houseCaseHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(activity, 30)) * 0.5625);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, or recycled rows could
        // be handed to the wrong layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any dataType other than "ad", including null or unknown values, falls to the house-case
        // layout, so every non-ad item must carry a house case entity.
        return "ad".equals(list.get(position).getDataType()) ? TYPE_AD : "houseCase".equals(list.get(position).getDataType()) ? TYPE_HOUSECASE : TYPE_HOUSECASE;//根据dataType类型，判断是广告位还是模板房。
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        int type = getItemViewType(position);//获取当前item的type
        MyViewHolder myViewHolder = null;
        HomeListBean homeListBean = getItem(position);//先拿到当前的数据
        switch (type) {
            case TYPE_AD:
                myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.lv_item_ads, position);
                FrameLayout fl_all = (FrameLayout) myViewHolder.getView(R.id.fl_all);
                ImageView img_ads = (ImageView) myViewHolder.getView(R.id.img_ads);
                TextView tv_title = (TextView) myViewHolder.getView(R.id.tv_title);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) fl_all.getLayoutParams();
                // Set on the row root, which is why the params are AbsListView.LayoutParams; the
                // ad row becomes adsHeight tall.
                layoutParams.height = adsHeight;
                fl_all.setLayoutParams(layoutParams);
                GlideUtil.loadImage(mActivity, homeListBean.getAdsEntity().getImage(), "-long169", img_ads);
                break;

            case TYPE_HOUSECASE:
                myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.lv_item_houres, position);
                ImageView img_data = (ImageView) myViewHolder.getView(R.id.img_data);
                TextView tv_name = (TextView) myViewHolder.getView(R.id.tv_name);
                TextView tv_style = (TextView) myViewHolder.getView(R.id.tv_style);
                TextView tv_area = (TextView) myViewHolder.getView(R.id.tv_area);
                TextView tv_price = (TextView) myViewHolder.getView(R.id.tv_price);
                TextView tv_type = (TextView) myViewHolder.getView(R.id.tv_type);
                TextView tv_deco_style = (TextView) myViewHolder.getView(R.id.tv_deco_style);
                View v_point = myViewHolder.getView(R.id.v_point);
                RelativeLayout view_line = (RelativeLayout)myViewHolder.getView(R.id.rl_view_line);


                // The divider under the card is dropped only on the final row, and the else branch
                // restores it because rows are recycled.
                if(position==getCount()-1){
                    view_line.setVisibility(View.GONE);
                }else{
                    view_line.setVisibility(View.VISIBLE);
                }

                //按屏幕宽度算出的高度设置ImageView高度
                RelativeLayout.LayoutParams  lp_lv = (RelativeLayout.LayoutParams) img_data.getLayoutParams();
                lp_lv.height = houseCaseHeight;
                img_data.setLayoutParams(lp_lv);

                GlideUtil.loadImage(mActivity, homeListBean.getHouseCaseEntity().getCoverImage(),"-long169" , img_data);
                tv_style.setText(homeListBean.getHouseCaseEntity().getRoomType());
                tv_name.setText(homeListBean.getHouseCaseEntity().getTitle());
                // Appends the square-metre unit, written with the superscript-two character.
                tv_area.setText(homeListBean.getHouseCaseEntity().getGrossArea() + "m\u00B2");
                tv_price.setText(StringUtils.getWANPriceString(homeListBean.getHouseCaseEntity().getTotalAmount()));
                tv_type.setText(homeListBean.getHouseCaseEntity().getInfo().getTemplateProjectName());

                // A missing decoration style hides the separator dot and clears the text, so a
                // recycled row does not keep the previous card's style.
                if (homeListBean.getHouseCaseEntity().getDecoStyle() != null) {
                    v_point.setVisibility(View.VISIBLE);
                    tv_deco_style.setText(homeListBean.getHouseCaseEntity().getDecoStyle().getName());
                } else {
                    tv_deco_style.setText("");
                    v_point.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        return myViewHolder.getConvertView();
    }
}
