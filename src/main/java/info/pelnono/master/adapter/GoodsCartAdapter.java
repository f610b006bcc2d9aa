/*
 * Builds the rows of a swipeable shopping-cart list. Each row shows one cart entry with its image,
 * name, spec text, price, a quantity stepper kept between 1 and MAX_NUM, a select toggle, and a
 * greyed-out state for inactive entries. getView binds the data and stores the row position and
 * sibling views in view tags. The click handlers read those tags to edit the matching bean in the
 * backing list, then notify the optional listeners. The tags are rewritten on every bind, so a
 * recycled row always acts on the entry it currently shows.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;

import java.util.List;

public class GoodsCartAdapter extends BaseSwipeAdapter<GoodsCartBean> {

    /**
     * The three listeners are optional. While one is null, its clicks only change the local list
     * and views.
     */
    private OnDeleteListencer onDeleteListencer;
    private OnChangeGoodsNumListencer onChangeGoodsNumListencer;
    private OnSelectGoodsListencer onSelectGoodsListencer;
    LayoutInflater mInflater;
    /**
     * Upper bound for a quantity. The plus button is disabled once the count reaches it.
     */
    private final int MAX_NUM = 9999;

    public GoodsCartAdapter(Context context, List<GoodsCartBean> list) {
        super(context, list);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the inherited swipe machinery which view inside each row is the swipe container.
        // mItemManger uses it in initialize and updateConvertView.
        return R.id.swipe;
    }

    public interface OnDeleteListencer {
        public void delete(int position);
    }

    /**
     * changeNum() fires after a stepper has already written the new count into the list.
     * changeNum(position) fires when the count text itself is tapped, and leaves the change to the
     * listener.
     */
    public interface OnChangeGoodsNumListencer {
        public void changeNum();

        public void changeNum(int position);
    }

    public interface OnSelectGoodsListencer {
        /**
         * Receives the whole backing list, not a filtered one. Each bean's isSelect flag carries
         * the choice.
         */
        public void select(List<GoodsCartBean> selectBeans);
    }

    public void setOnChangeGoodsNumListencer(OnChangeGoodsNumListencer onChangeGoodsNumListencer) {
        this.onChangeGoodsNumListencer = onChangeGoodsNumListencer;
    }

    public void setOnDeleteListencer(OnDeleteListencer onDeleteListencer) {
        this.onDeleteListencer = onDeleteListencer;
    }

    public void setOnSelectGoodsListencer(OnSelectGoodsListencer onSelectGoodsListencer) {
        this.onSelectGoodsListencer = onSelectGoodsListencer;
    }

    /**
     * Shared across calls and reassigned on each getView. The click handlers never read it; they
     * reach views and positions only through tags.
     */
    ViewHolder viewHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated, its views are looked up once and cached in the row's tag, and
        // the swipe state is initialised. A recycled row takes the else branch: its swipe state is
        // updated for the new position and the cached holder is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.goodscart_lv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.img_reduce = (ImageView) convertView.findViewById(R.id.img_reduce);
            viewHolder.img_plus = (ImageView) convertView.findViewById(R.id.img_plus);
            viewHolder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
            viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.img_taocan = (ImageView) convertView.findViewById(R.id.img_taocan);
            viewHolder.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
            viewHolder.tv_goods_detail = (TextView) convertView.findViewById(R.id.tv_goods_detail);
            viewHolder.ll_num = (LinearLayout) convertView.findViewById(R.id.ll_num);
            viewHolder.fl_loss = (FrameLayout) convertView.findViewById(R.id.fl_loss);
            viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            convertView.setTag(viewHolder);
            mItemManger.initialize(convertView, position);
        } else {
            mItemManger.updateConvertView(convertView, position);
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These tags are rebound on every call because rows are recycled. Example: a row first
        // shown at position 5 and reused for position 2 gets tag 2 here, so its buttons edit list
        // index 2. Each stepper button also keeps the count view under its default tag and the
        // opposite button under R.string.tag_img.
        viewHolder.tv_num.setTag(position);
        viewHolder.ll_delete.setTag(position);
        viewHolder.img_reduce.setTag(viewHolder.tv_num);
        viewHolder.img_reduce.setTag(R.string.tag_img, viewHolder.img_plus);
        viewHolder.img_plus.setTag(viewHolder.tv_num);
        viewHolder.img_plus.setTag(R.string.tag_img, viewHolder.img_reduce);
        viewHolder.img_select.setTag(position);


        GoodsCartBean goodsCartBean = (GoodsCartBean) getItem(position);
        viewHolder.tv_num.setText(goodsCartBean.getGoodsNum() + "");//商品数量
        viewHolder.tv_goods_name.setText(goodsCartBean.getGoodsDetailsBean().getName());
        viewHolder.tv_goods_detail.setText("规格/颜色: " + goodsCartBean.getSelectTypeDetail());
        viewHolder.tv_unit.setText(goodsCartBean.getGoodsDetailsBean().getUnit());//商品单位
        // Loads the first cover with the "-thumb" suffix. Recycled rows get their image replaced
        // here.
        GlideUtil.loadImage(context, goodsCartBean.getGoodsDetailsBean().getCovers().get(0), "-thumb", viewHolder.img_goods);// 加载商品图片
        /**
         * 产品类型为SINGLE: 不显示 “套”字样，否则显示
         */
        if ("SINGLE".equals(goodsCartBean.getGoodsDetailsBean().getProductType())) {
            viewHolder.img_taocan.setVisibility(View.GONE);
        } else {
            viewHolder.img_taocan.setVisibility(View.VISIBLE);
        }
        /**
         * PayMode:
         *         NORMAL: 显示售价
         *         DEPOSIT （定金）: 显示定金和售价
         */
        if ("NORMAL".equals(goodsCartBean.getGoodsDetailsBean().getPayMode())) {
            viewHolder.tv_price.setText("￥" + StringUtils.changeGeneralNum(goodsCartBean.getSellingPrice() + ""));//总价格
        } else if ("DEPOSIT".equals(goodsCartBean.getGoodsDetailsBean().getPayMode())) {
            viewHolder.tv_price.setText("定金: ￥" + StringUtils.changeGeneralNum(goodsCartBean.getGoodsDetailsBean().getDeposit() + "") + " 售价: ￥" + StringUtils.changeGeneralNum(goodsCartBean.getSellingPrice() + ""));//总价格
        }

        // Stepper state comes from the bean's count. Example: 1 greys out minus; 9999 greys out
        // plus; 5 enables both.
        if (goodsCartBean.getGoodsNum() > 1) {//商品个数大于1可以减
            setReduceIsCanClick(viewHolder.img_reduce, true);
        } else {
            setReduceIsCanClick(viewHolder.img_reduce, false);
        }
        if (goodsCartBean.getGoodsNum() >= MAX_NUM) {//商品个数大于等于最大限制不可以再加
            setPlusIsCanClick(viewHolder.img_plus, false);
        } else {
            setPlusIsCanClick(viewHolder.img_plus, true);
        }
        if (goodsCartBean.isSelect()) {//商品是否选中
            viewHolder.img_select.setImageResource(R.drawable.onselect);
        } else {
            viewHolder.img_select.setImageResource(R.drawable.unselect);
        }
        // Active entries show the select icon and stepper in title colour. Inactive ones hide
        // both, show the loss overlay and use the dark text colour, so they cannot be selected or
        // changed.
        if (goodsCartBean.isActive()) { // 有效商品：可选择、可改数量
            viewHolder.img_select.setVisibility(View.VISIBLE);
            viewHolder.fl_loss.setVisibility(View.GONE);
            viewHolder.ll_num.setVisibility(View.VISIBLE);
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(R.color.text_title));
            viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.text_title));
        } else { // 失效商品：变灰，不能选择和改数量
            viewHolder.img_select.setVisibility(View.GONE);
            viewHolder.fl_loss.setVisibility(View.VISIBLE);
            viewHolder.ll_num.setVisibility(View.GONE);
            viewHolder.tv_goods_name.setTextColor(context.getResources().getColor(R.color.text_dark));
            viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.text_dark));
        }
        viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onDeleteListencer) {
                    // The position comes from ll_delete's tag set during this bind.
                    onDeleteListencer.delete((Integer) v.getTag());
                }
            }
        });
        viewHolder.tv_num.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != onChangeGoodsNumListencer) {
                    onChangeGoodsNumListencer.changeNum(position);
                }
            }
        });

        //商品数量减按钮
        viewHolder.img_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView countView = (TextView) v.getTag();
                if (!TextUtils.isEmpty(countView.getText().toString())) {
                    // The text is always written from an int by this adapter, so it parses. Empty
                    // text is skipped.
                    int countInt = Integer.parseInt(countView.getText().toString());//获取数量的值
                    if (countInt > 1) {
                        countInt--;
                        countView.setText(countInt + "");
                        //更改列表中商品个数
                        GoodsCartBean goodsCartBean = list.get((Integer) countView.getTag());
                        goodsCartBean.setGoodsNum(countInt);
                        // The bean was already changed in place; this stores the same reference
                        // back at the same index.
                        list.set((Integer) countView.getTag(), goodsCartBean);
                        if (countInt <= 1) {
                            setReduceIsCanClick((ImageView) v, false);
                        }
                        if (countInt < MAX_NUM) {
                            setPlusIsCanClick((ImageView) v.getTag(R.string.tag_img), true);
                        }
                        if (null != onChangeGoodsNumListencer) {
                            onChangeGoodsNumListencer.changeNum();
                        }
                    }
                }
            }
        });

        //商品数量加按钮
        viewHolder.img_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView countView = (TextView) v.getTag();
                if (!TextUtils.isEmpty(countView.getText().toString())) {
                    int countInt = Integer.parseInt(countView.getText().toString());//获取数量的值
                    countInt++;
                    countView.setText(countInt + "");
                    //更改列表中商品个数
                    GoodsCartBean goodsCartBean = list.get((Integer) countView.getTag());
                    goodsCartBean.setGoodsNum(countInt);
                    list.set((Integer) countView.getTag(), goodsCartBean);
                    if (countInt >= MAX_NUM) {
                        setPlusIsCanClick((ImageView) v, false);
                    }
                    if (countInt > 1) {
                        setReduceIsCanClick((ImageView) v.getTag(R.string.tag_img), true);
                    }
                    if (null != onChangeGoodsNumListencer) {
                        onChangeGoodsNumListencer.changeNum();
                    }
                }
            }
        });

        //商品选择按钮
        viewHolder.img_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsCartBean goodsCartBean = list.get((Integer) v.getTag());
                if (goodsCartBean.isSelect()) {
                    goodsCartBean.setSelect(false);
                    ((ImageView) v).setImageResource(R.drawable.unselect);
                } else {
                    goodsCartBean.setSelect(true);
                    ((ImageView) v).setImageResource(R.drawable.onselect);
                }
                list.set((Integer) v.getTag(), goodsCartBean);
                if (null != onSelectGoodsListencer) {
                    onSelectGoodsListencer.select(list);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        LinearLayout ll_delete;
        LinearLayout ll_num;
        FrameLayout fl_loss;
        TextView tv_num;
        TextView tv_price;
        TextView tv_goods_name;
        TextView tv_goods_detail;
        TextView tv_unit;
        ImageView img_reduce;
        ImageView img_plus;
        ImageView img_taocan;
        ImageView img_select;
        ImageView img_goods;
    }

    /**
     * Enabled state and icon change together. While disabled, the button ignores clicks and shows
     * the grey icon.
     */
    private void setReduceIsCanClick(ImageView imageView, boolean isCanClick) {
        if (isCanClick) {
            imageView.setEnabled(true);
            imageView.setImageResource(R.drawable.reduce_black);
        } else {
            imageView.setEnabled(false);
            imageView.setImageResource(R.drawable.reduce_grey);
        }
    }

    private void setPlusIsCanClick(ImageView imageView, boolean isCanClick) {
        if (isCanClick) {
            imageView.setEnabled(true);
            imageView.setImageResource(R.drawable.plus);
        } else {
            imageView.setEnabled(false);
            imageView.setImageResource(R.drawable.plus_grey);
        }
    }
}
