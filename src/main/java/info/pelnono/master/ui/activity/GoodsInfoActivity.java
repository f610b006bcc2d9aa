/*
 * Shows one product. On start it requests the product JSON under request code 1069 and loads the
 * product's H5 detail page at the same time. When the JSON arrives it fills the name, price text
 * and cover banner and hands the parsed product to the SKU sheet. Three buttons open that sheet
 * with different mode numbers, and it reports back through addCart or buy. Adding merges into the
 * cart list kept in CacheHelper, and the badge on the cart button shows how many lines that list
 * holds, read again on every resume.
 */
package info.pelnono.master.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.bean.goods.GoodsDetailsBean;
import info.pelnono.master.ui.activity.base.BaseWebActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.SelectGoodsTypePopupWindow;
import info.pelnono.master.widget.convenientbanner.ConvenientBanner;
import info.pelnono.master.widget.convenientbanner.holder.CBViewHolderCreator;
import info.pelnono.master.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情: the product of the "goodsId" extra (1069 loads /product/{id}), its H5 detail page, and
 * the SKU sheet that adds it to the cart cache (AppConfig.CartCacheName) or buys it at once.
 */
public class GoodsInfoActivity extends BaseWebActivity {

    /**
     * Read from the "goodsId" extra; when the extra is absent it is 0, and the request and detail
     * URL are still built with 0.
     */
    private long goodsId;
    /**
     * Null until request 1069 parses; both bindGoods and the sheet's data come from it.
     */
    private GoodsDetailsBean goodsDetailsBean;

    ConvenientBanner convenientBanner;
    TextView tv_name, tv_price, tv_select, tv_cart_num, tv_addcart, tv_buy;
    View fl_cart;
    SelectGoodsTypePopupWindow selectGoodsTypePopupWindow;
    /**
     * addToCart and showCartNum both go through this helper under AppConfig.CartCacheName, so a
     * saved change is what the badge reads next.
     */
    private CacheHelper<List<GoodsCartBean>> cacheHelper = new CacheHelper<>();

    @Override
    public void initObject(Bundle savedInstanceState) {
        goodsId = getIntent().getLongExtra("goodsId", 0);
        // The detail page is a part of this screen: no load dialog for it, and back leaves the screen.
        isGoodsPager = true;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_goods_info;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("商品详情");
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        tv_addcart = (TextView) findViewById(R.id.tv_addcart);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        fl_cart = findViewById(R.id.fl_cart);
        mWebView = (WebView) findViewById(R.id.webView);
        initWebView();

        // 正方形的商品图
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        // The cast assumes the banner's parent is a LinearLayout; the height is set in px to the
        // screen width.
        layoutParams.height = DensityUtil.getScreenWidth(this);
        convenientBanner.setLayoutParams(layoutParams);

        // The sheet is built once and reused; each of its two callbacks closes it first, then
        // either adds to the cart or opens ConfirmOrderActivity with the chosen line as "data".
        selectGoodsTypePopupWindow = new SelectGoodsTypePopupWindow(this, new SelectGoodsTypePopupWindow
                .OnSelectTypeListener() {
            @Override
            public void addCart(GoodsCartBean goodsCartBean) {
                selectGoodsTypePopupWindow.destory();
                addToCart(goodsCartBean);
            }

            @Override
            public void buy(GoodsCartBean goodsCartBean) {
                selectGoodsTypePopupWindow.destory();
                // ConfirmOrderActivity counts the item only when it is selected.
                goodsCartBean.setSelect(true);
                Intent intent = new Intent(GoodsInfoActivity.this, ConfirmOrderActivity.class);
                intent.putExtra("data", goodsCartBean);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // State 3 is set before the request; doSuccess and doError later replace it with 0 or 1.
        multiStateView.setViewState(3);
        asynLoadData();
        // The H5 page loads independently of request 1069, so it may show before or without the
        // product data; the URL takes the id narrowed to int.
        loadUrl(UIHelper.getProductDetailUrl((int) goodsId));
    }

    @Override
    public void initListener() {
        super.initListener();
        // All three buttons open the same sheet and differ only in the number passed (1, 2 or 3);
        // the sheet's addCart or buy callback decides what follows.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGoodsTypePopupWindow.showAtBottom(multiStateView, 1);
            }
        });
        tv_addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGoodsTypePopupWindow.showAtBottom(multiStateView, 2);
            }
        });
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGoodsTypePopupWindow.showAtBottom(multiStateView, 3);
            }
        });
        fl_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen starts from the Runnable handed to UserUtil.isGoToLogin, so that
                // helper decides whether and when it runs.
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, GoodsCartActivity.class));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so cart changes made elsewhere show in the badge.
        showCartNum();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sheet first; only a second press reaches the base handling.
        if (selectGoodsTypePopupWindow.isShowing()) {
            selectGoodsTypePopupWindow.destory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // The reply arrives in doSuccess or doError tagged 1069.
        netHelper.getRequestPutHeader("/product/" + goodsId, 1069);
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // Replies with other request codes are left to the base class.
        if (what == 1069) {
            destoryLoadDialog();
            try {
                // Parsing, binding and handing data to the sheet share one try, so a null price or
                // any field that throws in bindGoods also ends in state 1.
                goodsDetailsBean = JSON.parseObject(response, GoodsDetailsBean.class);
                bindGoods();
                selectGoodsTypePopupWindow.setData(goodsDetailsBean);
                multiStateView.setViewState(0);
            } catch (Exception e) {
                e.printStackTrace();
                multiStateView.setViewState(1);
            }
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        if (what == 1069) {
            multiStateView.setViewState(1);
        }
    }

    private void bindGoods() {
        tv_name.setText(goodsDetailsBean.getName());
        tv_price.setText(getPriceString());
        // With no covers the banner is hidden rather than given an empty page list.
        if (CollectionUtils.isNonempty(goodsDetailsBean.getCovers())) {
            convenientBanner.setPages(new CBViewHolderCreator<CoverHolderView>() {
                @Override
                public CoverHolderView createHolder() {
                    return new CoverHolderView();
                }
            }, goodsDetailsBean.getCovers())
                    .setPageIndicator(new int[]{R.drawable.small_circle, R.drawable.small_circle1});
        } else {
            convenientBanner.setVisibility(View.GONE);
        }
    }

    /**
     * SINGLE products are priced by their chosen SKUs, so the page shows the min–max range; others
     * show their selling price. DEPOSIT products show the deposit first.
     */
    private String getPriceString() {
        String priceString;
        // Example: a SINGLE product with min 99 and max 129 gives "￥" plus the two formatted
        // numbers joined by "-"; when max equals min only one number is shown.
        if ("SINGLE".equals(goodsDetailsBean.getProductType())) {
            priceString = "￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getMinSellingPrice().toString());
            if (goodsDetailsBean.getMaxSellingPrice().compareTo(goodsDetailsBean.getMinSellingPrice()) > 0) {
                priceString += "-" + StringUtils.changeGeneralNum(goodsDetailsBean.getMaxSellingPrice().toString());
            }
        } else {
            priceString = "￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getSellingPrice().toString());
        }
        // For DEPOSIT the deposit comes first, giving "定金: ￥" plus the deposit, two spaces, then
        // "售价: " and the price built above.
        if ("DEPOSIT".equals(goodsDetailsBean.getPayMode())) {
            return "定金: ￥" + StringUtils.changeGeneralNum(goodsDetailsBean.getDeposit().toString()) + "  售价: " + priceString;
        }
        return "售价: " + priceString;
    }

    /**
     * A line with the same product and SKUs gets the new quantity added; otherwise the line is
     * appended, unselected, to the cached cart.
     */
    private void addToCart(final GoodsCartBean goodsCartBean) {
        cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>() {
            @Override
            public void onRead(List<GoodsCartBean> object) {
                // A missing cache entry starts a new list, so the first add creates the cart.
                List<GoodsCartBean> cart = object == null ? new ArrayList<GoodsCartBean>() : object;
                GoodsCartBean sameLine = null;
                for (GoodsCartBean line : cart) {
                    // Only the first matching line is taken; a match means the same product id and
                    // the same SKUs in the same order.
                    if (isSameGoods(line, goodsCartBean)) {
                        sameLine = line;
                        break;
                    }
                }
                if (sameLine != null) {
                    // Example: a line holding 2 plus a new choice of 3 becomes 5; the new bean is
                    // dropped, so its select flag is not kept.
                    sameLine.setGoodsNum(sameLine.getGoodsNum() + goodsCartBean.getGoodsNum());
                } else {
                    goodsCartBean.setSelect(false);
                    cart.add(goodsCartBean);
                }
                // The whole list is written back, then the badge is read again from the cache.
                cacheHelper.saveObject(AppConfig.CartCacheName, cart);
                UIHelper.showToastShort(app, "已加入购物车");
                showCartNum();
            }
        });
    }

    private boolean isSameGoods(GoodsCartBean a, GoodsCartBean b) {
        if (a.getGoodsDetailsBean().getId() != b.getGoodsDetailsBean().getId()
                || a.getSelectSkus().size() != b.getSelectSkus().size()) {
            return false;
        }
        // SKUs are compared position by position, so the same SKUs in a different order, such as
        // [A, B] and [B, A], make two separate lines.
        for (int i = 0; i < a.getSelectSkus().size(); i++) {
            if (a.getSelectSkus().get(i).getGoodsItemBean().getId() != b.getSelectSkus().get(i).getGoodsItemBean().getId()) {
                return false;
            }
        }
        return true;
    }

    private void showCartNum() {
        cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>() {
            @Override
            public void onRead(List<GoodsCartBean> object) {
                // The badge counts lines, not quantities: two lines of 5 and 1 show "2"; an empty
                // or missing list hides the badge.
                if (CollectionUtils.isNonempty(object)) {
                    tv_cart_num.setVisibility(View.VISIBLE);
                    tv_cart_num.setText("" + object.size());
                } else {
                    tv_cart_num.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each holder owns one ImageView made in createView, so UpdateUI must follow createView on the
     * same holder; covers load with GlideUtil.IMAGE_ORIGINAL.
     */
    public class CoverHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            GlideUtil.loadImage(mActivity, data, GlideUtil.IMAGE_ORIGINAL, imageView);
        }
    }
}
