/*
 * Lists the product items of one cart entry, one row each, for picking a SKU per item. Each row
 * shows a flow layout of that item's SKUs as tags and highlights the one already chosen. Tapping a
 * tag toggles the choice in selectSkus at the row's index, writes the list back into the cart bean
 * and notifies the listener. selectSkus is indexed in parallel with the product items, so it needs
 * at least as many entries as there are rows.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.bean.goods.ItemSkusBean;
import info.pelnono.master.bean.goods.ProductItemBean;
import info.pelnono.master.bean.goods.SelectSku;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeAdapter extends BasicAdapter<ProductItemBean> {

    /**
     * Reassigned on each getView, so they hold only the most recently bound row's adapter and
     * tags.
     */
    TagAdapter tagAdapter;
    List<ItemSkusBean> tagList;
    private OnSelectSkuListencer onSelectSkuListencer;
    private List<SelectSku> selectSkus = null;
    private boolean isSingle = false;
    private GoodsCartBean goodsCartBean;

    /**
     * The rows are the product items of the bean's goods details. selectSkus is the list the bean
     * returned, and it is written back on each tap.
     */
    public GoodsTypeAdapter(Context context, GoodsCartBean goodsCartBean, boolean isSingle) {
        super(context, goodsCartBean.getGoodsDetailsBean().getProductItems());
        this.isSingle = isSingle;
        this.selectSkus = goodsCartBean.getSelectSkus();
        this.goodsCartBean = goodsCartBean;
    }

    public interface OnSelectSkuListencer {
        /**
         * Receives the updated bean and the row index whose selection changed.
         */
        public void selectSku(GoodsCartBean goodsCartBean, int index);
    }

    public void setSelectSkuListencer(OnSelectSkuListencer onSelectSkuListencer) {
        this.onSelectSkuListencer = onSelectSkuListencer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder = MyViewHolder.get(context, convertView, parent, R.layout.goodstype_lv_item, position);
        TextView tv_typename = (TextView) myViewHolder.getView(R.id.tv_typename);
        final TagFlowLayout id_flowlayout = (TagFlowLayout) myViewHolder.getView(R.id.id_flowlayout);
        // isSingle hides the item name. Otherwise the name is followed by "x" and the bundle
        // quantity with no spaces; for example, a name "Chair" with quantity 2 gives "Chairx2".
        if (isSingle) {
            tv_typename.setVisibility(View.GONE);
        } else {
            /**
             * 单品：不显示item的名字
             * 套餐：显示item的名字和数量（QtyForBundle）
             */
            tv_typename.setVisibility(View.VISIBLE);
            tv_typename.setText(list.get(position).getName() + "x" + list.get(position).getQtyForBundle());
        }

        // Copies the item's SKUs into a new list. A null or empty SKU list yields a row with no
        // tags.
        tagList = new ArrayList<>();
        if (CollectionUtils.isNonempty(list.get(position).getItemSkus())) {
            for (int i = 0; i < list.get(position).getItemSkus().size(); i++) {
                tagList.add(list.get(position).getItemSkus().get(i));
            }
        }
        tagAdapter = new TagAdapter<ItemSkusBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int i, ItemSkusBean itemBean) {
                View view = LayoutInflater.from(context).inflate(R.layout.goodstype_item, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(itemBean.getSku().getPropDesc());
                return view;
            }
        };
        id_flowlayout.setAdapter(tagAdapter);
        // Highlights the first tag whose id matches the row's chosen SKU. If nothing is chosen, no
        // tag is highlighted.
        for (int i = 0; i < tagList.size(); i++) {
            if (selectSkus.get(position).getGoodsItemBean() != null && selectSkus.get(position).getGoodsItemBean().getId() == tagList.get(i).getId()) {
                tagAdapter.setSelectedList(i);//把已选中的sku设为高亮显示
                break;
            }
        }
        id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int i, TagFlowLayout parent) {
                ItemSkusBean goodsItemBean = (ItemSkusBean) parent.getAdapter().getItem(i);
                // Tapping the tag that is already chosen clears the choice to null. Tapping any
                // other tag replaces the choice.
                if (selectSkus.get(position).getGoodsItemBean() != null && selectSkus.get(position).getGoodsItemBean().getId() == goodsItemBean.getId()) {
                    selectSkus.get(position).setGoodsItemBean(null);
                } else {
                    selectSkus.get(position).setGoodsItemBean(goodsItemBean);
                }
                goodsCartBean.setSelectSkus(selectSkus);
                if (onSelectSkuListencer != null) {
                    onSelectSkuListencer.selectSku(goodsCartBean, position);
                }
                return false;
            }
        });
        return myViewHolder.getConvertView();
    }

}
