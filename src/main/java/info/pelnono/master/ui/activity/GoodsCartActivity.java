/*
 * Runs the shopping cart screen. It restores the cart from a local cache in onResume, shows it in
 * a list, and posts the cart's goods ids to "/product/refresh" so that doSuccess and refreshData
 * can rebuild each entry from fresh server details. The rebuilt list puts active entries first and
 * inactive ones after. Selecting, deleting or changing a quantity recomputes the select-all icon
 * and the total of selected active entries. The cart is written back to the cache on pause, or at
 * checkout just before ConfirmOrderActivity is opened.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.GoodsCartAdapter;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.bean.goods.GoodsDetailsBean;
import info.pelnono.master.bean.goods.ItemSkusBean;
import info.pelnono.master.bean.goods.ProductItemBean;
import info.pelnono.master.bean.goods.SelectSku;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.ChangeGoodsNumFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.widget.MultiStateView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsCartActivity extends NetWorkBaseActivity {

    ListView lv_cart;

    ImageView img_selectall;
    TextView tv_selectall;
    TextView tv_price;
    TextView tv_sure;

    /**
     * Working cart list; several handlers reassign it to the adapter's list before use, so it is
     * not always the list created here.
     */
    List<GoodsCartBean> data = new ArrayList<>();
    /**
     * Built only by refreshData: the entries still active after a refresh.
     */
    List<GoodsCartBean> activeList;
    /**
     * Built only by refreshData: the inactive entries, appended after the active ones.
     */
    List<GoodsCartBean> inActiveList;

    /**
     * Drives the select-all icon; againCompute recomputes it and the select-all button toggles it.
     */
    boolean isSelectAll = false;
    GoodsCartAdapter goodsCartAdapter;
    private BigDecimal totalMoney;
    SpannableString spannableString;
    ChangeGoodsNumFragment newDialog;
    /**
     * Kept in a field because the positive-button listener reads it after the dialog is shown.
     */
    int deletePosition;
    MaterialDialog mMaterialDialog;
    private CacheHelper<List<GoodsCartBean>> cacheHelper = new CacheHelper<>();
    /**
     * Written by the checkout loop: true once any entry is both selected and active.
     */
    boolean isHaveSelectGoods = false;
    /**
     * Cleared at checkout so onPause skips a second save, and set back to true in onResume.
     */
    boolean isActivityPauseCache = true;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_cart;
    }


    @Override
    public void initView() {
        setBack();

        lv_cart = (ListView) findViewById(R.id.lv_cart);
        img_selectall = (ImageView) findViewById(R.id.img_selectall);
        tv_selectall = (TextView) findViewById(R.id.tv_selectall);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_sure = (TextView) findViewById(R.id.tv_sure);


        lv_cart.addHeaderView(new View(GoodsCartActivity.this));

        multiStateView.setEmptyText("快去选购些商品吧~");

    }

    @Override
    public void initData() {
        // The adapter takes the current list; later changes are pushed through resetData.
        goodsCartAdapter = new GoodsCartAdapter(this, data);
        lv_cart.setAdapter(goodsCartAdapter);

    }

    @Override
    public void initListener() {
        super.initListener();
        goodsCartAdapter.setOnDeleteListencer(new GoodsCartAdapter.OnDeleteListencer() {
            @Override
            public void delete(int position) {
                // The dialog is built once and reused, but its positive button is re-bound on
                // every delete so the removal uses the latest position.
                deletePosition = position;
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(GoodsCartActivity.this).setTitle("提示")
                            .setMessage("确定要删除该商品么?")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                }
                mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal order: drop the row, refresh the adapter, then recompute total
                        // and select-all icon, then update the title with the new count or switch
                        // to the empty state.
                        goodsCartAdapter.closeItem(deletePosition);
                        data.remove(deletePosition);
                        goodsCartAdapter.resetData(data);
                        mMaterialDialog.dismiss();
                        computeTotalMoney(data);
                        againCompute(data);
                        if (data.size() == 0) {
                            setTitle("购物车");
                            // State 2 is the one set whenever the cart is empty, and 0 when it has
                            // entries.
                            multiStateView.setViewState(2);
                        } else
                            setTitle("购物车(" + data.size() + ")");
                    }
                }).show();
            }
        });

        goodsCartAdapter.setOnChangeGoodsNumListencer(new GoodsCartAdapter.OnChangeGoodsNumListencer() {
            @Override
            public void changeNum(final int position) {

                // One dialog fragment is reused; the isAdded check keeps a second tap from showing
                // it twice.
                if (newDialog == null) {
                    newDialog = new ChangeGoodsNumFragment();
                }
                if (!newDialog.isAdded()) {
                    // The listener is set again on each show so it captures this call's position.
                    newDialog.setOnChangeGoodsNumListencer(new ChangeGoodsNumFragment.OnChangeGoodsNumListencer() {
                        @Override
                        public void changeGoodsNum(int num) {
                            // Shadows the data field with the adapter's list, so the quantity is
                            // written into the list the adapter shows.
                            List<GoodsCartBean> data = goodsCartAdapter.getData();
                            GoodsCartBean goodsCartBean = data.get(position);
                            goodsCartBean.setGoodsNum(num);
                            data.set(position, goodsCartBean);
                            goodsCartAdapter.resetData(data);
                            // 实时计算
                            computeTotalMoney(data);
                        }
                    });
                    // The entry's current quantity is passed in as the dialog's starting value.
                    newDialog.show(getSupportFragmentManager(), "dialogFragment", ((GoodsCartBean) goodsCartAdapter.getItem(position)).getGoodsNum());
                }
            }

            // The no-argument variant only recomputes the total from the adapter's list.
            @Override
            public void changeNum() {
                // 实时计算
                computeTotalMoney(goodsCartAdapter.getData());
            }
        });

        // 选择商品（全选，非全选状态）
        goodsCartAdapter.setOnSelectGoodsListencer(new GoodsCartAdapter.OnSelectGoodsListencer() {
            @Override
            public void select(List<GoodsCartBean> list) {
                // 实时计算
                againCompute(list);
                computeTotalMoney(list);
            }
        });


        img_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data = goodsCartAdapter.getData();

                // Flips the flag, then only active entries follow it; inactive entries are always
                // deselected. For example, with three entries of which one is inactive, select-all
                // marks two and the total sums those two.
                isSelectAll = !isSelectAll;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isActive())
                        data.get(i).setSelect(isSelectAll);
                    else
                        data.get(i).setSelect(false);
                }
                goodsCartAdapter.resetData(data);
                if (isSelectAll)
                    img_selectall.setImageResource(R.drawable.onselect);
                else
                    img_selectall.setImageResource(R.drawable.unselect);

                computeTotalMoney(data);
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checkout is allowed only after at least one refresh has succeeded.
                if (isRefreshSuccess) {
                    // 跳转时不在onPause()中保存数据
                    isActivityPauseCache = false;
                    // 保存购物车数据到本地
                    cacheHelper.saveObject(AppConfig.CartCacheName, goodsCartAdapter.getData());
                    loadDialog.show();
                    isHaveSelectGoods = false;
                    // 如果是没有选择的商品，跳转提示
                    for (GoodsCartBean goodsCartBean : goodsCartAdapter.getData()) {
                        // The loop stops at the first selected active entry; an empty cart leaves
                        // the flag false and shows the toast.
                        if (goodsCartBean.isSelect() && goodsCartBean.isActive()) {
                            isHaveSelectGoods = true;
                            break;
                        } else {
                            isHaveSelectGoods = false;
                        }
                    }
                    if (isHaveSelectGoods) {
                        // Waits 500 ms with the loading dialog up before opening the order screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadDialog();
                                startActivity(new Intent(GoodsCartActivity.this, ConfirmOrderActivity.class));
                            }
                        }, 500);
                    } else {
                        dismissLoadDialog();
                        UIHelper.showToastShort(app, "最少选择一个商品!");
                    }

                } else {
                    UIHelper.showToastShort(app, "请刷新购物车商品!");
                }

            }
        });


        lv_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through parent's adapter, so the index accounts for the header row.
                GoodsCartBean goodsCartBean = (GoodsCartBean) parent.getAdapter().getItem(position);
                if (goodsCartBean != null) {
                    Intent intent = new Intent(GoodsCartActivity.this, GoodsInfoActivity.class);
                    // Opens the goods page using the id of this entry's goods details.
                    intent.putExtra("goodsId", goodsCartBean.getGoodsDetailsBean().getId());
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reposts the ids of the entries now in the adapter.
                asynLoadData();
            }
        });
    }

    // 判断是否全选
    private void againCompute(List<GoodsCartBean> data) {
        // Select-all is true only if every entry is both selected and active: one unselected or
        // inactive entry stops the loop with false. On an empty list the loop does not run and the
        // previous value stays.
        for (GoodsCartBean goodsCartBean : data) {
            if (goodsCartBean.isSelect() && goodsCartBean.isActive()) {
                isSelectAll = true;
            } else {
                isSelectAll = false;
                break;
            }
        }
        if (isSelectAll)
            img_selectall.setImageResource(R.drawable.onselect);
        else
            img_selectall.setImageResource(R.drawable.unselect);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped right after checkout, because that handler already saved the cart.
        if (isActivityPauseCache)
            cacheHelper.saveObject(AppConfig.CartCacheName, goodsCartAdapter.getData());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables saving on pause for whatever happens after returning to this screen.
        isActivityPauseCache = true;
        // 读取缓存的购物车数据
        cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>() {
            @Override
            public void onRead(List<GoodsCartBean> object) {
                // Cleared first so the cached entries replace the list rather than being added to
                // it.
                data.clear();
                if (CollectionUtils.isNonempty(object)) {
                    setTitle("购物车(" + object.size() + ")");
                    multiStateView.setViewState(0);
                    data.addAll(object);
                    // 这里一定要进行重新计算一次
                    againCompute(object);
                    computeTotalMoney(object);
                    goodsCartAdapter.resetData(data);
                    // Shows the spinner; doSuccess or doError hides it when the refresh ends.
                    swipeRefreshLayout.setRefreshing(true);
                    // 进行刷新购物车数据
                    asynLoadData();
                } else {
                    setTitle("购物车");
                    multiStateView.setViewState(2);
                }
            }
        });
    }

    // 计算金额
    private void computeTotalMoney(List<GoodsCartBean> data) {
        // Sums only selected active entries. DEPOSIT adds the deposit once, whatever the quantity;
        // NORMAL adds price times quantity; any other pay mode adds nothing. Example: a NORMAL
        // entry at 19.99 with quantity 3, plus a DEPOSIT entry of 100, gives 159.97.
        totalMoney = new BigDecimal(0);
        if (CollectionUtils.isNonempty(data)) {
            for (GoodsCartBean goodsCartBean : data) {
                if (goodsCartBean.isSelect() && goodsCartBean.isActive()) {
                    if ("DEPOSIT".equals(goodsCartBean.getGoodsDetailsBean().getPayMode())) {
                        totalMoney = totalMoney.add(goodsCartBean.getGoodsDetailsBean().getDeposit());
                    } else if ("NORMAL".equals(goodsCartBean.getGoodsDetailsBean().getPayMode())) {
                        totalMoney = totalMoney.add(goodsCartBean.getSellingPrice().multiply(new BigDecimal(goodsCartBean.getGoodsNum())));
                    }
                }
            }
        }
        // Truncates to two decimals rather than rounding, so 10.005 becomes 10.00.
        totalMoney = totalMoney.setScale(2, BigDecimal.ROUND_DOWN);
        spannableString = new SpannableString("合计: ￥" + StringUtils.changeGeneralNum(totalMoney.toString()));
        // Colours the first three characters, the "合计:" label, and leaves the amount in the
        // default colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_title)), 0, 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_price.setText(spannableString);
    }

    /**
     * Delivered on the main thread, so the delayed runnable below runs on the UI thread too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String msg) {
        // 下单成功后重新读取缓存的购物车数据
        if ("order_success".equals(msg)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlike onResume, this reload sends no refresh request; it only redraws what
                    // the cache now holds, and it resets the adapter on both branches.
                    data.clear();
                    cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>() {
                        @Override
                        public void onRead(List<GoodsCartBean> object) {
                            if (CollectionUtils.isNonempty(object)) {
                                setTitle("购物车(" + object.size() + ")");
                                multiStateView.setViewState(0);
                                data.addAll(object);
                                // 这里一定要进行重新计算一次
                                againCompute(object);
                                computeTotalMoney(object);
                            } else {
                                setTitle("购物车");
                                multiStateView.setViewState(2);
                            }
                            goodsCartAdapter.resetData(data);
                        }
                    });
                }
            }, 300);
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        goodsIdList.clear();
        // Ids are collected in adapter order, and refreshData matches the response back to the
        // cart by index, so that order matters.
        for (GoodsCartBean goodsCartBean : goodsCartAdapter.getData()) {
            goodsIdList.add(goodsCartBean.getGoodsDetailsBean().getId());
        }
        // Gson writes the ids as a JSON array of numbers, for example [12,34].
        String body = new Gson().toJson(goodsIdList);
        // 1064 comes back as the what argument; doSuccess does not check it.
        netHelper.postRequestPutHeader("/product/refresh", body, 1064);
    }

    /**
     * Rebuilt on each refresh from the adapter's current entries.
     */
    List<Long> goodsIdList = new ArrayList<>();
    /**
     * If parsing fails, the list from the previous response stays here.
     */
    List<GoodsDetailsBean> goodsDetailsList = new ArrayList<>();

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        try {
            goodsDetailsList = JSON.parseArray(response, GoodsDetailsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rebuild, flag, total, spinner and adapter are all updated on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                        isRefreshSuccess = true;
                        computeTotalMoney(data);
                        swipeRefreshLayout.setRefreshing(false);
                        goodsCartAdapter.resetData(data);
                    }
                });
            }
        }).start();
    }

    /**
     * Set only in doSuccess; nothing in this class sets it back to false.
     */
    boolean isRefreshSuccess = false;

    @Override
    public void doError(int what, int code, String errorMsg) {
        super.doError(what, code, errorMsg);
        // Only the spinner is stopped; the list and the checkout flag stay as they were.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 刷新数据，拼凑成新的数据
     */
    private void refreshData() {
        // 重新刷新数据，得到新的数据
        data = goodsCartAdapter.getData();
        // The rebuild runs only when the response is non-empty and has exactly one entry per cart
        // entry; otherwise the list is left as it is.
        if (CollectionUtils.isNonempty(goodsDetailsList) && goodsDetailsList.size() == data.size()) {

            activeList = new ArrayList<>();
            inActiveList = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {

                // 如果id相同，重新组装数据
                if (data.get(i).getGoodsDetailsBean().getId() == goodsDetailsList.get(i).getId()) {
                    // The new entry takes server details but keeps the user's selection, quantity,
                    // chosen type and SKUs, and current price.
                    GoodsCartBean goodsCartBean = new GoodsCartBean();
                    goodsCartBean.setGoodsDetailsBean(goodsDetailsList.get(i));
                    goodsCartBean.setSelect(data.get(i).isSelect());
                    goodsCartBean.setGoodsNum(data.get(i).getGoodsNum());
                    goodsCartBean.setSelectTypeDetail(data.get(i).getSelectTypeDetail());
                    goodsCartBean.setSelectSkus(data.get(i).getSelectSkus());
                    goodsCartBean.setSellingPrice(data.get(i).getSellingPrice());
                    // 是否是暂停状态
                    if ("INACTIVE".equals(goodsDetailsList.get(i).getStatus())) {
                        goodsCartBean.setActive(false);
                        inActiveList.add(goodsCartBean);
                    } else {
                        goodsCartBean.setActive(true);
                        int activeNum = 0;
                        int skuNum = 0;
                        BigDecimal sellingPrice = new BigDecimal(0);
                        // For each chosen SKU: skuNum counts the ones whose product item still
                        // exists, and activeNum counts those whose chosen option is still present
                        // with an ACTIVE sku.
                        for (SelectSku selectSku : data.get(i).getSelectSkus()) {
                            for (ProductItemBean productItemBean : goodsDetailsList.get(i).getProductItems()) {
                                // Stops at the first product item with the same id (the break
                                // after the inner loop).
                                if (selectSku.getId() == productItemBean.getId()) {
                                    skuNum++;
                                    for (ItemSkusBean itemSkusBean : productItemBean.getItemSkus()) {
                                        if (selectSku.getGoodsItemBean().getId() == itemSkusBean.getId()) {
                                            // 是否是有效状态
                                            if ("ACTIVE".equals(itemSkusBean.getSku().getStatus())) {
                                                activeNum++;
                                                // 如果是单规格的话，要把商品价格转换
                                                if ("SINGLE".equals(goodsDetailsList.get(i).getProductType()))
                                                    sellingPrice = sellingPrice.add(itemSkusBean.getSellingPrice());
                                                // Breaks only on an active match; a matching but
                                                // non-active option lets the loop keep scanning.
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        // 如果是单规格的话，要把商品价格转换
                        if ("SINGLE".equals(goodsDetailsList.get(i).getProductType())) {
                            goodsCartBean.setSellingPrice(sellingPrice);
                        } else if ("BUNDLE".equals(goodsDetailsList.get(i).getProductType())) {
                            goodsCartBean.setSellingPrice(goodsDetailsList.get(i).getSellingPrice());
                        }

                        // skuNum小于skuSize大小有商品下架（已删除），如果相当则有商品无效的（原因，商品状态为无效）
                        if (skuNum < data.get(i).getSelectSkus().size() || activeNum < data.get(i).getSelectSkus().size()) {
                            goodsCartBean.setActive(false);
                        }

                        if (goodsCartBean.isActive()) {
                            activeList.add(goodsCartBean);
                        } else {
                            inActiveList.add(goodsCartBean);
                        }
                    }
                }
            }

            // The list here is the adapter's own list, so clearing and refilling it reorders the
            // cart: active entries first, then inactive ones.
            data.clear();
            data.addAll(activeList);
            data.addAll(inActiveList);
        }
    }
}
