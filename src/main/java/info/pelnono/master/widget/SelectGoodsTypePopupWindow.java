/*
 * Shows a full-screen sheet where the user picks one option for each part of a product, sets a
 * quantity and then adds it to the cart or buys it through OnSelectTypeListener. setData must run
 * before showAtBottom or any button tap, because it builds mCartBean, and the quantity buttons and
 * submitGoods read that bean. Each choice in the adapter calls back here to redraw the price and
 * picture and to take over the adapter's cart bean. submitGoods checks the choices and the login,
 * fills in the price, quantity and detail text, and notifies the listener. isEnable lets that
 * happen at most once per showAtBottom, and destory plays the hide animations before dismissing.
 */
package info.pelnono.master.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.ObjectAnimator;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.GoodsTypeAdapter;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.bean.goods.GoodsDetailsBean;
import info.pelnono.master.bean.goods.SelectSku;
import info.pelnono.master.ui.activity.LoginActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelectGoodsTypePopupWindow extends PopupWindow {
    AppContext app = AppContext.getInstance();
    Activity mActivity;


    private OnSelectTypeListener selectTypeListener;
    /**
     * Becomes true when the hide animation starts and false when it ends, so extra close taps
     * during the animation do not restart it.
     */
    private boolean isRunCloseAnim = false;
    /**
     * Set to true by showAtBottom and cleared after each submit that passes the selection and
     * login checks, so the listener fires at most once per showing.
     */
    private boolean isEnable = true;


    View mainView;
    RelativeLayout rl_content;
    View view_bg;
    TextView tv_close;

    TextView tv_addcart;
    TextView tv_buy;
    TextView tv_sure;
    TextView tv_inactive;
    ListView lv_type;
    RoundedImageView img_goods;
    TextView tv_price;
    LinearLayout ll_bottom;
    View headerView;

    TextView tv_num;
    TextView tv_unit;
    private ImageView img_reduce, img_add;

    private GoodsDetailsBean goodsDetailsBean = null;
    private GoodsCartBean mCartBean = null;
    GoodsTypeAdapter mAdapter;
    /**
     * Quantity; the add and reduce handlers first read it back from tv_num, so the value on screen
     * always wins.
     */
    private int num = 1;
    /**
     * 1 shows the add-to-cart and buy buttons; 2 or 3 shows the single confirm button, which
     * submits with this value (2 adds to cart, 3 buys).
     */
    private int intoType = 0;
    StringBuffer detail;
    private BigDecimal price;
    BigDecimal submintPrice;

    public SelectGoodsTypePopupWindow(Activity activity, OnSelectTypeListener onClickListener) {
        super(activity);
        mActivity = activity;
        this.selectTypeListener = onClickListener;

        LayoutInflater inflater = (LayoutInflater) app.getSystemService(Activity
                .LAYOUT_INFLATER_SERVICE);

        mainView = inflater.inflate(R.layout.pop_select_goodstype, null);

        rl_content = (RelativeLayout) mainView.findViewById(R.id.rl_content);
        view_bg = mainView.findViewById(R.id.view_bg);
        tv_close = (TextView) mainView.findViewById(R.id.tv_close);
        tv_addcart = (TextView) mainView.findViewById(R.id.tv_addcart);
        tv_buy = (TextView) mainView.findViewById(R.id.tv_buy);
        tv_sure = (TextView) mainView.findViewById(R.id.tv_sure);
        tv_inactive = (TextView) mainView.findViewById(R.id.tv_inactive);
        lv_type = (ListView) mainView.findViewById(R.id.lv_type);
        img_goods = (RoundedImageView) mainView.findViewById(R.id.img_goods);
        tv_price = (TextView) mainView.findViewById(R.id.tv_price);
        ll_bottom = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
        headerView = activity.getLayoutInflater().inflate(R.layout.layout_goodsnum_header, null);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        tv_unit = (TextView) headerView.findViewById(R.id.tv_unit);
        img_reduce = (ImageView) headerView.findViewById(R.id.img_reduce);
        img_add = (ImageView) headerView.findViewById(R.id.img_add);

        this.setContentView(mainView);
        // A top margin of one third of the screen height keeps the content in the lower two
        // thirds; the strip above it is the tap-to-close area handled below.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_content.getLayoutParams();
        layoutParams.setMargins(0, DensityUtil.getScreenHeight(mActivity) / 3, 0, 0);
        rl_content.setLayoutParams(layoutParams);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setFocusable(false);
        this.setAnimationStyle(R.style.anim_null);


        // Closes when a touch is released above the top of rl_content. For example, with an 1800
        // px screen (margin 600), a release at y=400 closes the sheet and one at y=700 does not;
        // returning true consumes every touch that reaches here.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = rl_content.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        destory();
                    }
                }
                return true;
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destory();
            }
        });

        tv_addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitGoods(2);

            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitGoods(3);

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the intoType given to showAtBottom, so this one button acts as either
                // add-to-cart or buy.
                submitGoods(intoType);
            }
        });

        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value above 1 re-enables the reduce button and sets its black icon.
                // mCartBean must already exist, so setData has to have run.
                num = Integer.parseInt(tv_num.getText().toString());
                num++;
                if (num > 1) {
                    img_reduce.setImageResource(R.drawable.reduce_black);
                    img_reduce.setEnabled(true);
                }
                tv_num.setText("" + num);

                mCartBean.setGoodsNum(num);
            }
        });
        img_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps at 1: going from 2 to 1 greys out and disables the reduce button, and a
                // value below 1 is reset to 1.
                num = Integer.parseInt(tv_num.getText().toString());
                num--;
                if (num <= 1) {
                    img_reduce.setImageResource(R.drawable.reduce_grey);
                    img_reduce.setEnabled(false);
                    num = 1;
                }
                tv_num.setText("" + num);

                mCartBean.setGoodsNum(num);
            }
        });

        // The quantity controls sit in the list header so they scroll with the option rows; this
        // is done here, before setData sets the adapter.
        lv_type.addHeaderView(headerView);
    }

    /**
     * Fades the background out over 300 ms while rl_content plays the hide animation; the window
     * is dismissed only after that animation ends.
     */
    public void destory() {
        if (!isRunCloseAnim) {
            ObjectAnimator.ofFloat(view_bg, "alpha", 1.0f, 0.0f).setDuration(300).start();
            Animation hideAnimation = AnimationUtils.loadAnimation(app, R.anim.pophidden_anim);
            rl_content.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isRunCloseAnim = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isRunCloseAnim = false;
                    // Dismiss is posted rather than called directly, so it runs after
                    // onAnimationEnd returns instead of inside the animation callback.
                    new Handler().post(new Runnable() {
                        public void run() {
                            dismiss();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Every show path goes through here, so the content always slides in and the background always
     * fades in over 300 ms.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        rl_content.startAnimation(AnimationUtils.loadAnimation(app, R.anim.popshow_anim));
        ObjectAnimator.ofFloat(view_bg, "alpha", 0.0f, 1.0f).setDuration(300).start();
    }

    /**
     * Button layout changes only for goods marked ACTIVE. Otherwise the hidden bottom bar and the
     * inactive label set by setData stay as they are, and an intoType other than 1, 2 or 3 leaves
     * visibility unchanged.
     */
    public void showAtBottom(View parent, int intoType) {
        this.intoType = intoType;
        isEnable = true;
        if (goodsDetailsBean != null && "ACTIVE".equals(goodsDetailsBean.getStatus())) {
            if (intoType == 1) {
                ll_bottom.setVisibility(View.VISIBLE);
                tv_sure.setVisibility(View.GONE);
            } else if (intoType == 3 || intoType == 2) {
                ll_bottom.setVisibility(View.GONE);
                tv_sure.setVisibility(View.VISIBLE);
            }
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    public Drawable getImageViewDrawable() {
        return img_goods.getDrawable();
    }

    public ImageView getImageView() {
        return img_goods;
    }

    /**
     * Replaces the cart bean, draws the first price, sets the unit and the first cover image, and
     * builds a new adapter flagged for SINGLE products. The adapter's selection callback keeps the
     * price, picture and mCartBean in sync from then on.
     */
    public void setData(GoodsDetailsBean goodsDetails) {
        this.goodsDetailsBean = goodsDetails;
        initCartBean(goodsDetails);
        computerPrice(mCartBean.getSelectSkus());

        tv_unit.setText(goodsDetails.getUnit());
        //设置图像
        if (CollectionUtils.isNonempty(goodsDetailsBean.getCovers())) {
            GlideUtil.loadImage(app, goodsDetailsBean.getCovers().get(0), "-thumb", img_goods);
        }

        if ("SINGLE".equals(goodsDetailsBean.getProductType())) {
            mAdapter = new GoodsTypeAdapter(app, mCartBean, true);
        } else {
            mAdapter = new GoodsTypeAdapter(app, mCartBean, false);
        }

        // For SINGLE products the picture follows the entry at index 0, and for others the entry
        // at the changed position. If that entry has no choice yet, the first cover is shown; if
        // its option has an empty image, the current picture is kept.
        mAdapter.setSelectSkuListencer(new GoodsTypeAdapter.OnSelectSkuListencer() {
            @Override
            public void selectSku(GoodsCartBean goodsCartBean, int position) {
                if ("SINGLE".equals(goodsDetailsBean.getProductType())) {
                    computerPrice(goodsCartBean.getSelectSkus());
                    if (goodsCartBean.getSelectSkus().get(0).getGoodsItemBean() != null) {
                        if (!TextUtils.isEmpty(goodsCartBean.getSelectSkus().get(0).getGoodsItemBean().getSku()
                                .getImage()))
                            GlideUtil.loadImage(mActivity, goodsCartBean.getSelectSkus().get(0).getGoodsItemBean()
                                    .getSku()
                                    .getImage(), "-thumb", img_goods);
                    } else {
                        if (CollectionUtils.isNonempty(goodsDetailsBean.getCovers())) {
                            GlideUtil.loadImage(mActivity, goodsDetailsBean.getCovers().get(0), "-thumb", img_goods);
                        }
                    }

                } else {
                    computerPrice(goodsCartBean.getSelectSkus());
                    if (goodsCartBean.getSelectSkus().get(position).getGoodsItemBean() != null) {
                        if (!TextUtils.isEmpty(goodsCartBean.getSelectSkus().get(position).getGoodsItemBean()
                                .getSku()
                                .getImage()))
                            GlideUtil.loadImage(mActivity, goodsCartBean.getSelectSkus().get(position)
                                    .getGoodsItemBean().getSku()
                                    .getImage(), "-thumb", img_goods);
                    } else {
                        if (CollectionUtils.isNonempty(goodsDetailsBean.getCovers())) {
                            GlideUtil.loadImage(mActivity, goodsDetailsBean.getCovers().get(0), "-thumb", img_goods);
                        }
                    }

                }
                // The adapter's bean becomes the one that the quantity buttons and submitGoods
                // use.
                mCartBean = goodsCartBean;
                isSelectAll(goodsCartBean.getSelectSkus());
            }
        });
        lv_type.setAdapter(mAdapter);

        if ("ACTIVE".equals(goodsDetails.getStatus())) {
            ll_bottom.setVisibility(View.VISIBLE);
            tv_inactive.setVisibility(View.GONE);
        } else {
            ll_bottom.setVisibility(View.GONE);
            tv_inactive.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Shows "min-max" when the highest price is above the lowest, or else just the lowest; DEPOSIT
     * puts the deposit in front. For example, NORMAL with min 99 and max 199 gives the sale label,
     * then the formatted 99, "-", and the formatted 199. Any other pay mode, or an exception such
     * as a missing price, gives an empty string.
     */
    private String getPriceString() {
        String priceString = "";
        try {
            if ("NORMAL".equals(goodsDetailsBean.getPayMode())) {
                if (goodsDetailsBean.getMaxSellingPrice().compareTo(goodsDetailsBean.getMinSellingPrice()) > 0) {
                    priceString = "售价: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getMinSellingPrice().toString()) + "-" + StringUtils.changeGeneralNum(goodsDetailsBean.getMaxSellingPrice().toString());
                } else {
                    priceString = "售价: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getMinSellingPrice() + "");
                }
            } else if ("DEPOSIT".equals(goodsDetailsBean.getPayMode())) {
                if (goodsDetailsBean.getMaxSellingPrice().compareTo(goodsDetailsBean.getMinSellingPrice()) > 0) {
                    priceString = "定金: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getDeposit().toString()) + "  售价: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getMinSellingPrice().toString()) + "-" + StringUtils.changeGeneralNum(goodsDetailsBean.getMaxSellingPrice().toString());

                } else {
                    priceString = "定金: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getDeposit().toString()) + "  售价: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getMinSellingPrice().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return priceString;

    }

    /**
     * Builds one SelectSku per product item, in the same order. An item with exactly one option is
     * chosen in advance, and one with several options starts with no choice so that the user must
     * pick. An item with no options never gets an item set.
     */
    private void initCartBean(GoodsDetailsBean goodsDetails) {
        mCartBean = new GoodsCartBean();
        mCartBean.setGoodsDetailsBean(goodsDetails);


        List<SelectSku> selectSkus = new ArrayList<>();
        SelectSku selectSku;
        for (int i = 0; i < goodsDetails.getProductItems().size(); i++) {
            selectSku = new SelectSku();
            selectSku.setId(goodsDetails.getProductItems().get(i).getId());
            selectSku.setName(goodsDetails.getProductItems().get(i).getName());
            selectSku.setQtyForBundle(goodsDetails.getProductItems().get(i).getQtyForBundle());
            if (goodsDetails.getProductItems().get(i).getItemSkus().size() == 1) {//无选择项
                selectSku.setGoodsItemBean(goodsDetails.getProductItems().get(i).getItemSkus().get(0));
            } else if (goodsDetails.getProductItems().get(i).getItemSkus().size() > 1) {

                selectSku.setGoodsItemBean(null);

            }
            selectSkus.add(selectSku);
        }
        isSelectAll(selectSkus);

        mCartBean.setSelectSkus(selectSkus);

    }


    /**
     * For SINGLE products, sums the selling prices of the chosen options (10.50 + 5.00 shows
     * 15.50). A sum whose text is exactly "0", as when nothing is chosen, falls back to the price
     * range. A sum that prints with a scale, such as 0.00, is still shown as a price. Other
     * product types always show the goods' overall selling price, whatever is chosen.
     */
    private void computerPrice(List<SelectSku> selectSkus) {

        if ("SINGLE".equals(goodsDetailsBean.getProductType())) {
            price = new BigDecimal(0);
            for (SelectSku selectSku : selectSkus) {
                if (selectSku.getGoodsItemBean() != null) {
                    price = price.add(selectSku.getGoodsItemBean().getSellingPrice());
                }
            }

            if ("0".equals(price.toString())) {
                tv_price.setText(getPriceString());
            } else {
                if ("NORMAL".equals(goodsDetailsBean.getPayMode())) {
                    tv_price.setText("售价: ￥" + StringUtils.changeGeneralNum(price.toString()));
                } else if ("DEPOSIT".equals(goodsDetailsBean.getPayMode())) {
                    tv_price.setText("定金: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getDeposit().toString()) + "  售价: ￥" + StringUtils.changeGeneralNum(price.toString()));
                }
            }
        } else {
            if ("NORMAL".equals(goodsDetailsBean.getPayMode())) {
                tv_price.setText("售价: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getSellingPrice().toString()));
            } else if ("DEPOSIT".equals(goodsDetailsBean.getPayMode())) {
                tv_price.setText("定金: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getDeposit().toString()) + "  售价: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getSellingPrice().toString()));
            }
        }

    }

    /**
     * True only when the list is not empty and every entry has a chosen item; an empty list gives
     * false.
     */
    private boolean isSelectAll(List<SelectSku> selectSkus) {
        boolean isSelectAll = false;
        for (SelectSku selectSku : selectSkus) {
            if (selectSku.getGoodsItemBean() == null) {
                isSelectAll = false;
                break;
            }
            isSelectAll = true;
        }


        return isSelectAll;
    }


    /**
     * If any choice is missing, a toast is shown; if the user is not logged in, the login screen
     * opens. Neither case notifies the listener. SINGLE products use the sum of the chosen prices
     * and the first entry's property text. BUNDLE products use the goods' selling price and add
     * "namexqty-props " for each part, for example "Ax2-Red ". Other types get the goods' price
     * and an empty detail.
     */
    private void submitGoods(int intoType) {

        if (!isSelectAll(mCartBean.getSelectSkus())) {
            UIHelper.showToastShort(app, "请选择商品 规格/颜色 !");
        } else if (!UserUtil.isLogin(app)) {
            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            submintPrice = new BigDecimal(0);
            detail = new StringBuffer();
            for (SelectSku selectSku : mCartBean.getSelectSkus()) {
                if ("SINGLE".equals(mCartBean.getGoodsDetailsBean().getProductType())) {
                    submintPrice = submintPrice.add(selectSku.getGoodsItemBean().getSellingPrice());

                }

                if ("BUNDLE".equals(mCartBean.getGoodsDetailsBean().getProductType())) {

                    detail.append(selectSku.getName() + "x" + selectSku.getQtyForBundle() + "-" +
                            selectSku.getGoodsItemBean().getSku().getPropDesc() + " ");
                }
            }
            //设置购买价格
            if ("SINGLE".equals(mCartBean.getGoodsDetailsBean().getProductType())) {
                mCartBean.setSellingPrice(submintPrice);
                detail.append(this.mCartBean.getSelectSkus().get(0).getGoodsItemBean().getSku().getPropDesc());
            } else {
                mCartBean.setSellingPrice(mCartBean.getGoodsDetailsBean().getSellingPrice());
            }

            mCartBean.setGoodsNum(num);
            mCartBean.setSelectTypeDetail(detail.toString());

            // Only 2 and 3 notify the listener, but isEnable is cleared for any intoType that gets
            // this far.
            if (isEnable) {
                if (intoType == 2) {
                    selectTypeListener.addCart(mCartBean);
                } else if (intoType == 3) {
                    selectTypeListener.buy(mCartBean);
                }
            }
            isEnable = false;


        }
    }

    /**
     * Receives mCartBean with its selling price, quantity and detail text already filled in by
     * submitGoods.
     */
    public interface OnSelectTypeListener {

        void addCart(GoodsCartBean goodsCartBean);

        void buy(GoodsCartBean goodsCartBean);
    }

}
