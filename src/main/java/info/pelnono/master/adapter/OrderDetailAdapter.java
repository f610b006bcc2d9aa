/*
 * Binds each order line to a goods_lv_item row showing its thumbnail, name, price, quantity,
 * specification and unit. Rows come from MyViewHolder.get, and every value is read from the
 * OrderLineBean at that position.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.OrderLineBean;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class OrderDetailAdapter extends BasicAdapter<OrderLineBean>{
    public OrderDetailAdapter(Context context, List<OrderLineBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.goods_lv_item, position);
        ImageView img_goods = (ImageView) myViewHolder.getView(R.id.img_goods);
        ImageView img_taocan = (ImageView) myViewHolder.getView(R.id.img_taocan);
        TextView tv_goods_name = (TextView) myViewHolder.getView(R.id.tv_goods_name);
        TextView tv_price = (TextView) myViewHolder.getView(R.id.tv_price);
        TextView tv_number = (TextView) myViewHolder.getView(R.id.tv_number);
        TextView tv_goods_detail = (TextView) myViewHolder.getView(R.id.tv_goods_detail);
        TextView tv_unit = (TextView) myViewHolder.getView(R.id.tv_unit);
        OrderLineBean orderLineBean = list.get(position);
        GlideUtil.loadImage(context,orderLineBean.getPreview(),"-thumb",img_goods);
        // Only the exact type SINGLE hides img_taocan; any other value, including null, shows it.
        if ("SINGLE".equals(orderLineBean.getType())){
            img_taocan.setVisibility(View.GONE);
        }else {
            img_taocan.setVisibility(View.VISIBLE);
        }
        tv_goods_name.setText(orderLineBean.getProductName());
        // NORMAL shows just the selling price, and DEPOSIT shows the deposit and the selling price
        // side by side; for any other mode the price text is not set here.
        if ("NORMAL".equals(orderLineBean.getMode())){   //正常的商品
            tv_price.setText("￥"+ StringUtils.changeGeneralNum(""+orderLineBean.getSellingPrice()));
        }else if("DEPOSIT".equals(orderLineBean.getMode())){
            tv_price.setText("定金: ￥"+ StringUtils.changeGeneralNum(""+orderLineBean.getDeposit())+" 售价: ￥"+ StringUtils.changeGeneralNum(""+orderLineBean.getSellingPrice()));
        }
        // The quantity is shown as x followed by the number, for example x2.
        tv_number.setText("x"+orderLineBean.getQuantity());
        // The detail is prefixed with a label meaning specification/colour.
        tv_goods_detail.setText("规格/颜色："+orderLineBean.getDetail());
        // The unit comes from the linked product, so the unit view is hidden when the line carries
        // no product.
        if (orderLineBean.getProduct() != null){
            tv_unit.setVisibility(View.VISIBLE);
            tv_unit.setText(orderLineBean.getProduct().getUnit());
        }else {
            tv_unit.setVisibility(View.GONE);
        }
        return myViewHolder.getConvertView();
    }
}
