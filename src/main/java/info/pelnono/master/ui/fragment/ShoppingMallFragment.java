/*
 * Shows a home feed made of a banner carousel over a list of typed sections, filled first from the
 * cache and then from a recommend request for the current city. initData builds the adapter and
 * reads the cached ads and sections, and the section cache callback then starts a pull-to-refresh
 * load. The 1086 reply is split by getDate into carousel entries and list sections, empty sections
 * are dropped, and both parts are saved back to the cache. Load-more taps from the adapter come
 * back through more(), whose 1087 reply appends a page to the matching category section. Banner
 * and ad taps are routed by their type to a house case, web page or discussion screen.
 */
package info.pelnono.master.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ShoppingMallAdapter;
import info.pelnono.master.bean.AdsEntity;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.ShoppingItemBean;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.ui.activity.CityActivity;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.ui.activity.GoodsCartActivity;
import info.pelnono.master.ui.activity.HouseDetailsActivity;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.FixedSwipeRefreshLayout;
import info.pelnono.master.widget.convenientbanner.ConvenientBanner;
import info.pelnono.master.widget.convenientbanner.holder.CBViewHolderCreator;
import info.pelnono.master.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's OnClic callbacks, more and adsEntities, so list rows can ask for more
 * items and pass ad taps back here.
 */
public class ShoppingMallFragment extends BaseFragment implements ShoppingMallAdapter.OnClic {
    MainActivity mActivity;
    LinearLayout ll_city_name;
    TextView tv_city_name;
    ListView listsmll;
    FixedSwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout ll_top_right1;
    ImageView img_right;
    RelativeLayout layout_top;
    /**
     * Carousel entries. getDate may replace this with a newly parsed list, so code reads the field
     * each time it needs the entries.
     */
    List<AdsEntity> adsEntities = new ArrayList<>();
    /**
     * Sections shown in the list. A 1086 reply replaces the whole list, while the cache read and
     * the load-more merge edit it in place and then reset the adapter.
     */
    List<ShoppingItemBean> shoppingAll = new ArrayList<>();
    ShoppingMallAdapter adapter;
    ConvenientBanner convenientBanner;
    List<JSONObject> shoppingAlls = new ArrayList<>();
    View headerView;
    int position = 0;
    String title = "";
    int flag = 0;
    JSONArray jsonArray;
    /**
     * Category ref of the load-more request in flight. The 1087 reply is merged into the
     * FEATURED_CATEGORY section whose ref equals it.
     */
    int ref = 1;
    /**
     * Cached cart list, read in onResume only to choose the cart icon.
     */
    private CacheHelper<List<GoodsCartBean>> cacheHelper = new CacheHelper<>();
    /**
     * Holds the cleaned section list under the key "MallList".
     */
    private CacheHelper<List<ShoppingItemBean>> mallcacheHelper = new CacheHelper<>();
    /**
     * Holds the carousel entries under the key "AdslList".
     */
    private CacheHelper<List<AdsEntity>> adscheHelper = new CacheHelper<>();
    /**
     * True while no load-more request is pending. Both the 1087 success path and the 1087 error
     * path set it back to true.
     */
    boolean isclick = true;
    @Override
    public void initObject() {
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_shopping_mall, null);
        ll_city_name = (LinearLayout) view.findViewById(R.id.ll_city_name);
        tv_city_name = (TextView) view.findViewById(R.id.tv_city_name);
        this.listsmll = (ListView) view.findViewById(R.id.lv_shopping_smll);
        ll_top_right1 = (RelativeLayout) view.findViewById(R.id.ll_top_right_ld);
        img_right = (ImageView) view.findViewById(R.id.img_right);
        swipeRefreshLayout = (FixedSwipeRefreshLayout) view.findViewById(R.id.refersh);
        headerView = inflater.inflate(R.layout.item_convenientbanner, null);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
        listsmll.addHeaderView(headerView);
        listsmll.addFooterView(new View(mActivity));

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        // Sets the banner height to a third of the screen width. For example, a 1080 px wide
        // screen gives 1080 * 0.3333 = 359.96, which is truncated to 359 px.
        layoutParams.height = (int) (DensityUtil.getScreenWidth(mActivity) * 0.3333);
        convenientBanner.setLayoutParams(layoutParams);
        layout_top = (RelativeLayout) view.findViewById(R.id.layout_top);
        DeviceUtil.loginheight(view);
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) img_right.getLayoutParams();
        // Fixes the cart icon at 25 dp square, converted to pixels for the current screen density.
        layoutParam.width = DensityUtil.dipToPx(app, 25);
        layoutParam.height = DensityUtil.dipToPx(app, 25);
        img_right.setLayoutParams(layoutParam);
        listsmll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return view;
    }

    @Override
    public void initData() {
        // The adapter must exist before readCacheDatas runs, because the cache callback calls
        // adapter.resetData.
        adapter = new ShoppingMallAdapter(app, shoppingAll, mActivity, this);
        listsmll.setAdapter(adapter);
        img_right.setImageResource(R.drawable.cart_point);
        readCacheDatas();
    }

    public void initCity(String city) {
        tv_city_name.setText(city);
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        if (mActivity != null) {
            // Shows the stored region name. When it is empty, or the activity is missing, the
            // label falls back to a placeholder prompting the user to locate a city.
            if (!TextUtils.isEmpty(MainActivity.regionName)) {
                initCity(MainActivity.regionName);
            } else {
                initCity("定位城市");
            }
        } else {
            initCity("定位城市");
        }
        if (mActivity != null) {
            if (MainActivity.regionId == 0) {
                // Restores the region id from preferences when it is still 0. If no id was ever
                // saved, it stays 0 and the request is sent with cityId=0.
                MainActivity.regionId = (Integer) SPUtils.get(app, "regionId", 0);
            }
        }
        // The reply comes back to doSuccess or doError under code 1086.
        netHelper.getRequest("/recommend?cityId=" + MainActivity.regionId, 1086);
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // Stops the pull-to-refresh spinner for every request code, not only for list loads.
        swipeRefreshLayout.setRefreshing(false);
        if (1086 == what) {
            try {
                // Replaces the section list with the parsed reply. getDate then pulls out the
                // carousel, cleans the list and sets a new adapter.
                shoppingAll = JSON.parseArray(response, ShoppingItemBean.class);
                getDate();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (1087 == what) { //加载更多
            try {
                JSONObject jsonObjectd = JSON.parseObject(response);
                // Merges the page into each FEATURED_CATEGORY section whose ref matches. For
                // example, content [a,b] plus a reply with content [c] and hasMore false becomes
                // [a,b,c], and its hasMore flag is set to false.
                for (int i = 0; i < shoppingAll.size(); i++) {
                    ShoppingItemBean shop = shoppingAll.get(i);
                    if ("FEATURED_CATEGORY".equals(shop.getType())) {
                        if (ref == shop.getRef()) {
                            JSONArray jsons = jsonObjectd.getJSONArray("content");
                            shoppingAll.get(i).setHasMore(jsonObjectd.getBoolean("hasMore"));
                            JSONArray jsonar = new JSONArray();
                            jsonar.addAll(JSON.parseArray(shoppingAll.get(i).getContent()));
                            jsonar.addAll(jsons);
                            shoppingAll.get(i).setContent(JSON.toJSONString(jsonar));
                        }
                    }
                }
                adapter.resetData(shoppingAll);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reopens the load-more gate once the page has been handled, even if parsing failed.
            isclick = true;

        } else if (what == 1004) {
            try {
                // Handles the reply to a HOUSE_CASE tap from subjectOnClick and opens its detail
                // screen with the parsed case.
                HouseAllCaseBean houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
                Intent intent = new Intent(mActivity, HouseDetailsActivity.class);
                intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                intent.putExtra("type", "getAll");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getDate() {
        // Drops the cached carousel before rebuilding it, so the save below writes fresh entries.
        adscheHelper.removeObject("AdslList");
        // Takes only the first CAROUSEL section. The section is removed inside the for-each loop,
        // and the break right after the removal stops the loop from iterating over the changed
        // list. If no carousel is present, adsEntities keeps its earlier contents.
        for (ShoppingItemBean shop : shoppingAll) {
            if ("CAROUSEL".equals(shop.getType())) {
                JSONArray json = JSON.parseArray(shop.getContent());
                String jsonString = JSON.toJSONString(json);
                adsEntities.clear();
                adsEntities = JSON.parseArray(jsonString, AdsEntity.class);
                shoppingAll.remove(shop);
                break;
            } else {
                continue;
            }
        }
        bingConvenientBanner();
        adscheHelper.saveObject("AdslList", adsEntities);
        // Each pass removes entries while its index keeps advancing, so an entry that slides into
        // a removed slot is not checked in that pass. Running three passes gives those entries
        // further checks.
        cleanDate();
        cleanDate();
        cleanDate();
        adapter = new ShoppingMallAdapter(app, shoppingAll, mActivity, this);
        listsmll.setAdapter(adapter);
        // The list is saved after cleaning, so the cache holds it without the carousel and without
        // empty sections.
        mallcacheHelper.saveObject("MallList", shoppingAll);
    }

    /**
     * Removes FEATURED_PRODUCT and FEATURED_CATEGORY sections whose content is null or an empty
     * array, and ADVERTISEMENT sections whose content parses to null. Sections of any other type
     * are kept.
     */
    public void cleanDate() {
        for (int i = 0; i < shoppingAll.size(); i++) {
            ShoppingItemBean shop = shoppingAll.get(i);
            if ("FEATURED_PRODUCT".equals(shop.getType())) {
                JSONArray json = JSON.parseArray(shop.getContent());
                if (json == null || json.size() == 0) {
                    shoppingAll.remove(shop);
                }
            } else if ("ADVERTISEMENT".equals(shop.getType())) {
                JSONObject json = JSON.parseObject(shop.getContent());
                if (json == null) {
                    shoppingAll.remove(shop);
                }
            } else if ("FEATURED_CATEGORY".equals(shop.getType())) {
                JSONArray json = JSON.parseArray(shop.getContent());
                if (json == null || json.size() == 0) {
                    shoppingAll.remove(shop);
                }
            }
        }
    }

    public void animRefresh() {
        // The isRefreshing check keeps a second load from starting while one is showing. The list
        // then scrolls to the top so the spinner is visible.
        if (!swipeRefreshLayout.isRefreshing()) {
            asynLoadData();
            listsmll.setSelection(0);
            swipeRefreshLayout.setRefreshing(true);
        }

    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        swipeRefreshLayout.setRefreshing(false);
        UIHelper.showToastShort(app, "请求失败");
        // A failed 1086 load leaves the list as it is.
        if (1086 == what) {

        } else if (1087 == what) {
            // Reopens the load-more gate so the user can try again.
            isclick = true;
        }
    }

    @Override
    public void initListener() {
        convenientBanner.setGestureListencer(new ConvenientBanner.GestureListencer() {
            @Override
            public void down() {
                // Turns off pull-to-refresh while a finger is on the banner, so horizontal swipes
                // over it do not start a refresh. The leave callback turns it back on.
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void leave() {
                swipeRefreshLayout.setEnabled(true);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });


        ll_top_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only through isGoToLogin, which is given the Runnable that starts
                // the cart screen.
                UserUtil.isGoToLogin(app, mActivity, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(mActivity, GoodsCartActivity.class));
                    }
                });
            }
        });
        ll_city_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(app, CityActivity.class);
                // Opens the city picker with flags asking it to return here and update the city.
                // It slides in from the top.
                in.putExtra("isback", true);
                in.putExtra("type", "UPDATE");
                startActivity(in);
                mActivity.overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-turning only with more than one page, which matches the rule in
        // bingConvenientBanner.
        if (CollectionUtils.isNonempty(adsEntities)) {
            if (adsEntities.size() > 1) {
                convenientBanner.startTurning(3000);
            }
        }

        // Shows the cart icon with a dot when the cached cart list has items, and the plain icon
        // otherwise.
        cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>() {

            @Override
            public void onRead(List<GoodsCartBean> object) {

                if (CollectionUtils.isNonempty(object)) {
                    img_right.setImageResource(R.drawable.cart_point);
                } else {
                    img_right.setImageResource(R.drawable.cart);
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-turning while the screen is paused. onResume starts it again.
        if (convenientBanner.isTurning()) {
            convenientBanner.stopTurning();
        }
    }

    private void bingConvenientBanner() {
        // Null or empty entries hide the banner. One entry shows a single static page, and more
        // entries allow manual paging and turn pages every 3000 ms.
        if (adsEntities != null) {
            try {
                convenientBanner.setVisibility(View.VISIBLE);
                convenientBanner.setPages(
                        new CBViewHolderCreator<LocalImageHolderView>() {
                            @Override
                            public LocalImageHolderView createHolder() {
                                return new LocalImageHolderView();
                            }
                        }, adsEntities)
                        .setPageIndicator(new int[]{R.drawable.small_circle, R.drawable.small_circle1})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                if (adsEntities.size() > 1) {
                    convenientBanner.setManualPageable(true);
                    convenientBanner.startTurning(3000);
                } else if (adsEntities.size() == 1) {
                    convenientBanner.setManualPageable(false);
                    convenientBanner.stopTurning();

                } else if (adsEntities.size() == 0) {
                    convenientBanner.setVisibility(View.GONE);
                    convenientBanner.stopTurning();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            convenientBanner.setVisibility(View.GONE);
            convenientBanner.stopTurning();
        }
    }

    @Override
    public void more(int positions, int refs, String titles, JSONArray jsonArrays, int pages) {
        // The position, title and array are stored on every call, even when the gate below drops
        // the request.
        flag = positions;
        LogUtil.v("PPS", positions + "");
        title = titles;
        jsonArray = jsonArrays;
        // The isclick gate lets only one load-more request run at a time. Calls made while one is
        // pending send nothing and leave ref to the category whose page is on its way.
        if (isclick) {
            ref = refs;
            // For example, ref 5 and page 2 request "/recommend/category/5?page=2". The reply
            // arrives as 1087.
            netHelper.getRequest("/recommend/category/" + ref + "?page=" + pages, 1087);
            isclick = false;
        }

    }

    @Override
    public void adsEntities(int position, AdsEntity adsEntities) {
        subjectOnClick(adsEntities);
    }

    /**
     * Routes a tapped ad by its type. Types other than the four listed do nothing.
     */
    public void subjectOnClick(AdsEntity adsEntity) {
        if ("HOUSE_CASE".equals(adsEntity.getType())) {
            // Shows the activity's loading dialog while the house case for this oid is fetched as
            // request 1004.
            mActivity.loadDialog.show();
            netHelper.getRequest("/houseCase/" + adsEntity.getOid(), 1004);
        } else if ("SUBJECT".equals(adsEntity.getType())) {
            MobclickAgent.onEvent(app, "into_subject");
            UIHelper.toWebview(mActivity, adsEntity.getLink(), adsEntity.getTitle(), adsEntity.getOid(), true, false, true);
        } else if ("DISCUSS".equals(adsEntity.getType())) {
            Intent i = new Intent(mActivity, CommunionDetailsActivity.class);
            i.putExtra("id", adsEntity.getOid());
            startActivity(i);
        } else if ("OUT_LINK".equals(adsEntity.getType())) {
            UIHelper.toWebview(mActivity, adsEntity.getLink(), adsEntity.getTitle(), true);
        }
    }

    /**
     * Fills the banner and the list from the cache first, so the screen has content before the
     * network reply arrives.
     */
    private void readCacheDatas() {
        adscheHelper.openObject("AdslList", new CacheHelper.CacheListener<List<AdsEntity>>() {

            @Override
            public void onRead(List<AdsEntity> object) {
                if (CollectionUtils.isNonempty(object)) {
                    adsEntities.clear();
                    adsEntities.addAll(object);
                    bingConvenientBanner();
                } else {
                    convenientBanner.setVisibility(View.GONE);
                    convenientBanner.stopTurning();
                }
            }

        });
        mallcacheHelper.openObject("MallList", new CacheHelper.CacheListener<List<ShoppingItemBean>>() {

            @Override
            public void onRead(List<ShoppingItemBean> object) {
                if (CollectionUtils.isNonempty(object)) {
                    shoppingAll.clear();
                    shoppingAll.addAll(object);
                    adapter.resetData(shoppingAll);
                }
                // Starts a network refresh after the section cache is read, whether or not the
                // cache had anything.
                animRefresh();
            }

        });
    }

    /**
     * Builds one banner page per AdsEntity. A tap on a page goes through subjectOnClick, just like
     * ads in the list.
     */
    public class LocalImageHolderView implements Holder<AdsEntity> {
        private ImageView imageView;
        private TextView tv_title;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.lv_item_ads, null);
            imageView = (ImageView) view.findViewById(R.id.img_ads);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }

        @Override
        public void UpdateUI(Context context, final int position, final AdsEntity data) {
            // Loads the entry's image into the page. The holder's ImageView is reused, so the
            // click listener is set again each time it is bound.
            GlideUtil.loadImage(mActivity, data.getImage(), "-long169", imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectOnClick(data);
                }
            });
        }
    }
}
