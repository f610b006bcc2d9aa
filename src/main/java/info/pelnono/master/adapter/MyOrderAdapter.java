/*
 * Renders each order as an item_my_order row with up to three product preview images, the item
 * count, total price, creation time and a status label. getView first looks up the row's views
 * into fields, then initviews sizes the preview strip and images from the screen width. initviews
 * therefore depends on those fields having just been set for the same row. Content is filled only
 * when the order and its line list are non-null and the list is not empty; otherwise only the
 * sizing is applied.
 */
package info.pelnono.master.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.OrderLinesBean;
import info.pelnono.master.bean.goods.ResultOrderBean;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class MyOrderAdapter extends BasicAdapter<ResultOrderBean> {
    List<ResultOrderBean> listData;
    Activity activity;
    LayoutInflater mInflater;
    /**
     * These view fields are overwritten on every getView call and refer only to the row currently
     * being bound; they are the state that getView shares with initviews.
     */
    RelativeLayout rl_goods_demo;
    ImageView img_head_one;
    ImageView img_head_two;
    ImageView img_head_three;
    TextView tv_text_goods_num;
    TextView tv_text_goods_price;
    TextView tv_order_time;
    TextView tv_order_state;
    int type;

    public MyOrderAdapter(Activity context, List<ResultOrderBean> data, int type) {
        super(context, data);
        this.listData = data;
        activity = context;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.item_my_order, position);

        rl_goods_demo = (RelativeLayout) myViewHolder.getView(R.id.rl_goods_demo);
        img_head_one = (ImageView) myViewHolder.getView(R.id.img_head_one);
        img_head_two = (ImageView) myViewHolder.getView(R.id.img_head_two);
        img_head_three = (ImageView) myViewHolder.getView(R.id.img_head_three);

        tv_text_goods_num = (TextView) myViewHolder.getView(R.id.tv_text_goods_num);
        tv_text_goods_price = (TextView) myViewHolder.getView(R.id.tv_text_goods_price);

        tv_order_time = (TextView) myViewHolder.getView(R.id.tv_order_time);
        tv_order_state = (TextView) myViewHolder.getView(R.id.tv_order_state);

        // Must run after the view lookups above, because initviews reads these fields to set
        // sizes.
        initviews();

        if (list.get(position) != null && list.size() > 0 && list.get(position).getOrderLines() != null && list.get(position).getOrderLines().size() > 0) {
            ResultOrderBean order = list.get(position);
            // The number of previews follows the number of order lines: one line shows one image,
            // two lines show two, and three or more show only the first three. Unused slots are
            // set to GONE. An order with five lines shows three previews, while the count text
            // still says 5.
            if (order.getOrderLines().size() == 1) {
                img_head_one.setVisibility(View.VISIBLE);
                img_head_two.setVisibility(View.GONE);
                img_head_three.setVisibility(View.GONE);
                GlideUtil.loadImage(context, ((OrderLinesBean) order.getOrderLines().get(0)).getPreview(), "none", img_head_one);

            } else if (order.getOrderLines().size() == 2) {
                img_head_one.setVisibility(View.VISIBLE);
                img_head_two.setVisibility(View.VISIBLE);
                img_head_three.setVisibility(View.GONE);
                GlideUtil.loadImage(context, ((OrderLinesBean) order.getOrderLines().get(0)).getPreview(), "none", img_head_one);
                GlideUtil.loadImage(context, ((OrderLinesBean) order.getOrderLines().get(1)).getPreview(), "none", img_head_two);

            } else if (order.getOrderLines().size() >= 3) {
                img_head_one.setVisibility(View.VISIBLE);
                img_head_two.setVisibility(View.VISIBLE);
                img_head_three.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(context, ((OrderLinesBean) order.getOrderLines().get(0)).getPreview(), "none", img_head_one);
                GlideUtil.loadImage(context, ((OrderLinesBean) order.getOrderLines().get(1)).getPreview(), "none", img_head_two);
                GlideUtil.loadImage(context, ((OrderLinesBean) order.getOrderLines().get(2)).getPreview(), "none", img_head_three);
            }

            // The text reads '共N件商品', meaning N items in total, where N is the full number of
            // order lines rather than the number of previews.
            tv_text_goods_num.setText("共" + order.getOrderLines().size() + "件商品");
            // The total amount is turned into a string, formatted by StringUtils.changeGeneralNum
            // and shown after a yuan sign.
            tv_text_goods_price.setText("¥" + StringUtils.changeGeneralNum(String.valueOf(list.get(position).getTotalAmount())));
            // The creation time is shown after a label meaning order time, formatted as yyyy/MM/dd
            // HH:mm.
            tv_order_time.setText("下单时间：" + DateUtil.getDateToString2(list.get(position).getCreatedTime(), "yyyy/MM/dd HH:mm"));
            String state = list.get(position).getStatus();
            // Maps the status codes to labels: UNPAID to awaiting payment, PAID to awaiting
            // shipment, NOTIFIED to shipped, then completed, cancelled and expired. Any other
            // status leaves the label text as it was.
            if (TextUtils.equals(state, "UNPAID")) {
                tv_order_state.setText("待付款");
            } else if (TextUtils.equals(state, "NOTIFIED")) {
                tv_order_state.setText("已发货");
            } else if (TextUtils.equals(state, "PAID")) {
                tv_order_state.setText("待发货");
            } else if (TextUtils.equals(state, "COMPLETED")) {
                tv_order_state.setText("已完成");
            } else if (TextUtils.equals(state, "CANCELLED")) {
                tv_order_state.setText("已取消");
            } else if (TextUtils.equals(state, "EXPIRED")) {
                tv_order_state.setText("已过期");
            }

        }

        return myViewHolder.getConvertView();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Every preview slot and the strip height use one size: the screen width minus 80 dp, divided
     * by five. On a 1080 px screen where dip2px gives 240, each image is 168 px square and the
     * strip is 168 px high.
     */
    public void initviews() {
        int height = (DensityUtil.getScreenWidth(activity) - DeviceUtil.dip2px(activity, 80)) / 5;
        ViewGroup.LayoutParams pp = rl_goods_demo.getLayoutParams();
        rl_goods_demo.getLayoutParams();
        pp.height = height;
        rl_goods_demo.setLayoutParams(pp);

        ViewGroup.LayoutParams pone = img_head_one.getLayoutParams();
        img_head_one.getLayoutParams();
        pone.height = height;
        pone.width = height;
        img_head_one.setLayoutParams(pone);

        ViewGroup.LayoutParams ptwo = img_head_two.getLayoutParams();
        img_head_one.getLayoutParams();
        ptwo.height = height;
        ptwo.width = height;
        img_head_two.setLayoutParams(ptwo);

        ViewGroup.LayoutParams pthree = img_head_three.getLayoutParams();
        img_head_one.getLayoutParams();
        pthree.height = height;
        pthree.width = height;
        img_head_three.setLayoutParams(pthree);

    }

}
