/*
 * Binds each cart line to a row showing the product's first cover, a badge for non-single
 * products, the name, the price by pay mode, the quantity, the unit and the chosen spec. Product
 * fields come from the line's goods details bean. The selling price, quantity and selected type
 * detail come from the cart line itself.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class GoodsAdapter extends BasicAdapter<GoodsCartBean> {

    public GoodsAdapter(Context context, List<GoodsCartBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = MyViewHolder.get(context, convertView, parent, R.layout.goods_lv_item, position);
        ImageView img_goods = viewHolder.getView(R.id.img_goods);
        ImageView img_taocan = viewHolder.getView(R.id.img_taocan);
        TextView tv_goods_name = viewHolder.getView(R.id.tv_goods_name);
        TextView tv_price = viewHolder.getView(R.id.tv_price);
        TextView tv_number = viewHolder.getView(R.id.tv_number);
        TextView tv_goods_detail = viewHolder.getView(R.id.tv_goods_detail);
        TextView tv_unit = viewHolder.getView(R.id.tv_unit);

        // Takes the first cover, so the cover list must hold at least one entry or get(0) throws.
        GlideUtil.loadImage(context, list.get(position).getGoodsDetailsBean().getCovers().get(0), "-thumb", img_goods);
        // Any product type other than SINGLE, including null, shows the badge.
        if ("SINGLE".equals(list.get(position).getGoodsDetailsBean().getProductType())) {//单品
            img_taocan.setVisibility(View.GONE);
        } else {
            img_taocan.setVisibility(View.VISIBLE);
        }
        tv_goods_name.setText(list.get(position).getGoodsDetailsBean().getName());
        //单价
        if("NORMAL".equals(list.get(position).getGoodsDetailsBean().getPayMode())){
            // The selling price is turned into a string by concatenation before being passed to
            // changeGeneralNum.
            tv_price.setText("￥"+StringUtils.changeGeneralNum(""+list.get(position).getSellingPrice()));
        }else if("DEPOSIT".equals(list.get(position).getGoodsDetailsBean().getPayMode())){
            // Deposit mode shows both amounts: the deposit from the details bean, then the selling
            // price from the cart line.
            tv_price.setText("定金:"+" ￥"+StringUtils.changeGeneralNum(""+list.get(position).getGoodsDetailsBean().getDeposit())
                    +" 售价:"+" ￥"+StringUtils.changeGeneralNum(""+list.get(position).getSellingPrice()));
        }
        // For example, a quantity of 3 is shown as "x3".
        tv_number.setText("x"+list.get(position).getGoodsNum());
        tv_unit.setText(list.get(position).getGoodsDetailsBean().getUnit());
        tv_goods_detail.setText("规格/颜色："+list.get(position).getSelectTypeDetail());
        return viewHolder.getConvertView();
    }
}
