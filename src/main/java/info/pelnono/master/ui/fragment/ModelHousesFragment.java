/*
 * Builds a home screen: an ad carousel, a live-project block with digit counters, a row of product
 * images, and a list of ad and house-case rows under them. On start, initData binds the adapter to
 * the cached rows and then calls animRefresh, which runs asynLoadData and requests "/home" for the
 * current region. doSuccess parses the reply, and a background thread runs getData to build
 * tempData and tempAdsEntities in server order and write the caches. runOnUiThread then copies
 * both lists into listData and adsEntities and rebinds every section. mActivity is set in onAttach
 * and cleared in onDetach, so work that finishes late checks it before it touches the UI.
 */
package info.pelnono.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ModelHousesAdapter;
import info.pelnono.master.bean.AdsEntity;
import info.pelnono.master.bean.DecoLive;
import info.pelnono.master.bean.DecoProject;
import info.pelnono.master.bean.HomeBean;
import info.pelnono.master.bean.HomeListBean;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.bean.ListEntity;
import info.pelnono.master.ui.activity.CityActivity;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.ui.activity.HouseDetailsActivity;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.activity.MyMessageActivity;
import info.pelnono.master.ui.activity.ProjectLiveActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.widget.FixedSwipeRefreshLayout;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.ScrollNumber;
import info.pelnono.master.widget.convenientbanner.ConvenientBanner;
import info.pelnono.master.widget.convenientbanner.holder.CBViewHolderCreator;
import info.pelnono.master.widget.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * The list header holds the carousel, the live block and the product row; rows in the list come
 * from HomeListBean items, and taps on them are routed by view type.
 */
public class ModelHousesFragment extends BaseFragment {

    View view;

    FixedSwipeRefreshLayout swipeRefreshLayout;
    ListView listview;
    ModelHousesAdapter adapter;
    /**
     * Rows shown by the adapter. The list is changed only on the UI thread, by copying in tempData
     * after each successful load.
     */
    List<HomeListBean> listData = new ArrayList<>();
    /**
     * Pages of the carousel. bingConvenientBanner hands this same list to setPages, so it must be
     * filled before that call.
     */
    List<AdsEntity> adsEntities = new ArrayList<>();

    /**
     * The three helpers cache under the keys "HomeList", "ADSList" and "DecoProject". The live
     * block is cached apart through app.saveObject under "DecoLive".
     */
    CacheHelper<List<HomeListBean>> cacheHelper = new CacheHelper<>();//缓存数据
    CacheHelper<List<AdsEntity>> cacheHelper2 = new CacheHelper<>();//缓存数据
    CacheHelper<List<DecoProject>> cacheHelper3 = new CacheHelper<>();//缓存数据


    ConvenientBanner convenientBanner;
    View headerView;

    MainActivity mActivity;

    HomeBean homeBean;

    LinearLayout ll_meal;

    LinearLayout ll_image;

    RelativeLayout layout_top;

    /**
     * initObject sets a base height that bindProductList recomputes and then adjusts for the
     * number of products; decoWidth is set only in bindProductList.
     */
    int decoHeight;
    int decoWidth;

    boolean isHide = false;

    FrameLayout fl_live;

    private ImageView img_live_bg;

    LinearLayout ll_project_count;
    LinearLayout ll_report_count;

    /**
     * Replaced with new lists on the background thread in getData, then read on the UI thread
     * inside the same Runnable, after getData has returned.
     */
    private List<HomeListBean> tempData = null;
    private List<AdsEntity> tempAdsEntities = null;

    /**
     * Padding and shared layout params for the digit views. bindDecoLive sets them before it calls
     * createCountTextView, which depends on them; scrollNumber only holds the last digit view
     * created.
     */
    int dp_4;
    LinearLayout.LayoutParams numLP = null;
    ScrollNumber scrollNumber = null;

    LinearLayout ll_city_name;

    private TextView tv_city_name;

    @Override
    public void initObject() {
        // The cast fails with a ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) getActivity();

        // Three columns share the screen width less 40 dp, and each is about 1.1452 times as tall
        // as it is wide. At 1080 px wide with 40 dp = 120 px: (1080-120)/3 = 320, and 320*1.1452 ≈
        // 366.
        decoHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(app, 40)) / 3 * 1.1452);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_houses, null);

        ll_city_name = view.findViewById(R.id.ll_city_name);
        tv_city_name = view.findViewById(R.id.tv_city_name);

        // Inflated on its own and attached to the list at addHeaderView below, so it scrolls
        // together with the rows.
        headerView = inflater.inflate(R.layout.layout_adcolumn, null);

        fl_live = (FrameLayout) headerView.findViewById(R.id.fl_live);

        ll_meal = (LinearLayout) headerView.findViewById(R.id.ll_meal);

        ll_project_count = (LinearLayout) headerView.findViewById(R.id.ll_project_count);
        ll_report_count = (LinearLayout) headerView.findViewById(R.id.ll_report_count);

        ll_image = (LinearLayout) headerView.findViewById(R.id.ll_image);

        img_live_bg = (ImageView) headerView.findViewById(R.id.img_live_bg);

        multiStateView = (MultiStateView) view.findViewById(R.id.multiStateView);

        listview = (ListView) view.findViewById(R.id.listview);
        swipeRefreshLayout = (FixedSwipeRefreshLayout) view.findViewById(R.id.refersh);
        swipeRefreshLayout.setViewGroup(listview);


        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        // Carousel height is one third of the screen width; the cast truncates, so a width of 1080
        // gives 1080*0.3333 = 359.96, which becomes 359.
        layoutParams.height = (int) (DensityUtil.getScreenWidth(mActivity) * 0.3333);

        convenientBanner.setLayoutParams(layoutParams);

        layout_top = (RelativeLayout) view.findViewById(R.id.layout_top);

        // The header is added here, before initData calls setAdapter, because older Android
        // versions reject addHeaderView after an adapter is set. Headers shift list positions, so
        // item clicks read items through parent.getAdapter() and not through the fragment's
        // adapter.
        listview.addHeaderView(headerView);

        // A 10 dp spacer in the background colour is added as a footer, so the last row does not
        // sit flush on the bottom edge.
        View footerView = new View(mActivity);
        AbsListView.LayoutParams paramsF = new AbsListView.LayoutParams
                (AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(app, 10));
        footerView.setLayoutParams(paramsF);
        footerView.setBackgroundColor(app.getResources().getColor(R.color.main_background_color));
        listview.addFooterView(footerView);

        DeviceUtil.loginheight(view);

        listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        return view;
    }

    @Override
    public void initData() {
        // The adapter is built on listData, the same list that doSuccess later clears and refills.
        adapter = new ModelHousesAdapter(app, listData, mActivity);
        listview.setAdapter(adapter);

        // Puts cached content on screen at once and starts the network refresh (see
        // readCacheData).
        readCacheData();


        //处理推送消息
        String mespush = MainActivity.push;
        String type = MainActivity.type;
        if (mespush != null && type != null) {
            LogUtil.v("push", mespush);
            if (mespush.equals("yes")) {
                Intent intent = new Intent(mActivity, MyMessageActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }

    public void initCity(String city) {
        tv_city_name.setText(city);
    }


    @Override
    public void initListener() {

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // Header and footer positions return null items, because addHeaderView(View)
                    // stores no data, so the null check skips them. A row whose item is not a
                    // HomeListBean throws ClassCastException, which the catch absorbs.
                    HomeListBean homeListBean = (HomeListBean) parent.getAdapter().getItem(position);

                    if (homeListBean != null) {
                        // Rows of view type 0 are handled as ads and rows of type 1 as house
                        // cases. The case's cover image is also sent under "key" for the details
                        // screen.
                        switch (parent.getAdapter().getItemViewType(position)) {

                            case 0:

                                subjectOnClick(homeListBean.getAdsEntity());

                                break;
                            case 1:

                                //跳转到案例详情页面
                                Intent intent = new Intent(mActivity, HouseDetailsActivity.class);
                                intent.putExtra("homeListBean", homeListBean.getHouseCaseEntity());
                                intent.putExtra("key", homeListBean.getHouseCaseEntity().getCoverImage());
                                mActivity.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull to refresh reloads the home data. doSuccess or doError turns the spinner
                // off.
                asynLoadData();

            }
        });

        // Refresh is disabled while a finger is down on the carousel and enabled again when it
        // leaves, so a horizontal swipe on the banner is not read as a pull to refresh.
        convenientBanner.setGestureListencer(new ConvenientBanner.GestureListencer() {
            @Override
            public void down() {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void leave() {
                swipeRefreshLayout.setEnabled(true);
            }
        });

        fl_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(app, "into_decoLive");
                startActivity(new Intent(mActivity, ProjectLiveActivity.class));
            }
        });


        // Opens the city picker in update mode, with a top-opening animation while the current
        // screen stays in place.
        ll_city_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(app, CityActivity.class);
                in.putExtra("isback", true);
                in.putExtra("type", "UPDATE");
                ModelHousesFragment.this.startActivity(in);
                mActivity.overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
            }
        });
    }


    @Override
    public void asynLoadData() {
        super.asynLoadData();


        // The label shows MainActivity.regionName. When that name is empty, or the fragment is
        // detached, it shows the placeholder "定位城市".
        if (mActivity != null) {
            if (!TextUtils.isEmpty(MainActivity.regionName)) {
                initCity(MainActivity.regionName);
            } else {
                initCity("定位城市");
            }
        } else {
            initCity("定位城市");
        }

        // A regionId of 0 counts as unset and is reloaded from preferences under "regionId", where
        // the default is also 0. When detached, the request below still goes out with whatever the
        // static field holds.
        if (mActivity != null) {
            if (MainActivity.regionId == 0) {
                MainActivity.regionId = (Integer) SPUtils.get(app, "regionId", 0);
            }
        }


        // Request code 1020 is matched in doSuccess and doError; the response is the whole home
        // payload for this city.
        netHelper.getRequest("/home?cityId=" + MainActivity.regionId, 1020);

    }


    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);

        switch (what) {

            case 1020:
                try {
                    // Parsing happens on the calling thread, so a malformed reply falls to the
                    // catch below. getData and the UI update run afterwards, outside this try.
                    homeBean = JSON.parseObject(response, HomeBean.class);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getData(homeBean);

                            // The field is copied into a local first, because onDetach can null it
                            // while this thread runs. A detached fragment skips the UI update, but
                            // the caches written by getData are kept.
                            final MainActivity activity = mActivity;
                            if (activity != null) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        swipeRefreshLayout.setRefreshing(false);
                                        bindDecoLive(homeBean.getDecoLive());
                                        bindProductList(homeBean.getDecoProject());

                                        // Both shown lists are cleared and refilled from the lists
                                        // getData built, so a second refresh replaces the rows and
                                        // does not append to them.
                                        listData.clear();
                                        listData.addAll(tempData);
                                        adapter.resetData(listData);

                                        adsEntities.clear();
                                        adsEntities.addAll(tempAdsEntities);
                                        bingConvenientBanner();

                                        // State 2 is set only when there are no rows and no ads;
                                        // otherwise state 0. The failure paths use state 1.
                                        if (listData.size() <= 0 && adsEntities.size() <= 0) {
                                            multiStateView.setViewState(2);
                                        } else {
                                            multiStateView.setViewState(0);
                                        }

                                    }
                                });

                            }
                        }
                    }).start();


                } catch (Exception e) {
                    e.printStackTrace();

                    // After a parse failure the spinner stops. State 1 is set only when the
                    // adapter has no rows, so rows already shown from the cache stay visible.
                    swipeRefreshLayout.setRefreshing(false);
                    if (adapter.getCount() <= 0) {
                        multiStateView.setViewState(1);
                    }
                }
                break;

            // This is the reply to subjectOnClick's "HOUSE_CASE" request. The loading dialog shown
            // there is dismissed, and the whole case bean opens in the details screen with type
            // "getAll".
            case 1004:
                mActivity.dismissLoadDialog();

                HouseAllCaseBean houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
                Intent intent = new Intent(mActivity, HouseDetailsActivity.class);
                intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                intent.putExtra("type", "getAll");
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);

        // Any failure shows a toast, closes the dialog opened for code 1004, and stops the
        // spinner; like the parse path, it sets state 1 only when the list is empty. If the
        // fragment has been detached, the NullPointerException from mActivity is caught here.
        try {
            UIHelper.showToastShort(app, "请求失败");
            mActivity.dismissLoadDialog();

            swipeRefreshLayout.setRefreshing(false);

            if (adapter.getCount() <= 0) {
                multiStateView.setViewState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //开始轮播
        if (CollectionUtils.isNonempty(adsEntities) && adsEntities.size() > 1) {
            convenientBanner.startTurning(3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止轮播
        if (convenientBanner.isTurning()) {
            convenientBanner.stopTurning();
        }
    }

    /**
     * Builds the rows in the order the server sorts them. Each "ad" entry in sort.rolling is
     * matched by id to the first ad with that id, so rolling [ad 7, ad 3] with ads [3, 7] gives
     * the banner [7, 3]. Ids with no match are dropped.
     */
    public void getData(HomeBean homeBean) {
        tempData = new ArrayList<>();
        tempAdsEntities = new ArrayList<>();

        List<ListEntity> rolling = homeBean.getSort().getRolling();
        List<AdsEntity> adsList = homeBean.getAds();

        //循环遍历轮播广告数据
        if (CollectionUtils.isNonempty(adsList) && CollectionUtils.isNonempty(rolling)) {
            for (int i = 0; i < rolling.size(); i++) {
                //判断是否为广告
                if ("ad".equals(rolling.get(i).getType())) {
                    for (int j = 0; j < adsList.size(); j++) {
                        if (rolling.get(i).getId() == adsList.get(j).getId()) {
                            tempAdsEntities.add(adsList.get(j));
                            break;
                        }
                    }
                }
            }
        }

        //循环遍历data数据
        List<ListEntity> listEntities = homeBean.getSort().getList();
        List<HouseCaseEntity> houseCaseEntities = homeBean.getHouseCases();


        for (int i = 0; i < listEntities.size(); i++) {

            if ("ad".equals(listEntities.get(i).getType())) {

                for (int j = 0; j < adsList.size(); j++) {
                    if (listEntities.get(i).getId() == adsList.get(j).getId()) {
                        HomeListBean homeListBean = new HomeListBean();
                        homeListBean.setDataType("ad");
                        homeListBean.setAdsEntity(adsList.get(j));
                        tempData.add(homeListBean);
                        break;
                    }
                }

            } else if ("houseCase".equals(listEntities.get(i).getType())) {

                for (int j = 0; j < houseCaseEntities.size(); j++) {
                    if (listEntities.get(i).getId() == houseCaseEntities.get(j).getId()) {
                        HomeListBean homeListBean = new HomeListBean();
                        homeListBean.setDataType("houseCase");
                        homeListBean.setHouseCaseEntity(houseCaseEntities.get(j));
                        tempData.add(homeListBean);
                        break;
                    }
                }
            }

        }

        // The cache is written on every successful load, from this background thread, so the next
        // launch shows this payload first.
        cacheHelper2.saveObject("ADSList", tempAdsEntities);
        cacheHelper.saveObject("HomeList", tempData);
        cacheHelper3.saveObject("DecoProject", homeBean.getDecoProject());
        app.saveObject("DecoLive", homeBean.getDecoLive());
    }

    /**
     * The other caches are read, and the carousel, live block and product row bound, only when a
     * non-empty "HomeList" is cached. In either branch, animRefresh then fetches fresh data.
     */
    private void readCacheData() {
        /*----------缓存的数据-------*/
        cacheHelper.openObject("HomeList", new CacheHelper.CacheListener<List<HomeListBean>>() {
            @Override
            public void onRead(List<HomeListBean> object) {
                if (CollectionUtils.isNonempty(object)) {
                    multiStateView.setViewState(0);

                    cacheHelper2.openObject("ADSList", new CacheHelper.CacheListener<List<AdsEntity>>() {
                        @Override
                        public void onRead(List<AdsEntity> object) {
                            adsEntities.clear();
                            adsEntities.addAll(object);
                            bingConvenientBanner();
                            // In the cached branch the refresh is started from inside the ads
                            // callback, so it follows the carousel's rebinding.
                            animRefresh();
                        }
                    });


                    bindDecoLive((DecoLive) app.readObject("DecoLive"));

                    cacheHelper3.openObject("DecoProject", new CacheHelper.CacheListener<List<DecoProject>>() {
                        @Override
                        public void onRead(List<DecoProject> object) {
                            bindProductList(object);
                        }
                    });

                    // The adapter gets the cached list object itself; listData stays empty until
                    // the first network load copies data into it.
                    adapter.resetData(object);
                } else {
                    animRefresh();
                }
            }
        });
    }

    /**
     * Chooses the carousel mode by ad count. More than one ad turns on manual paging and
     * auto-turning every 3000 ms; exactly one shows a still page; none, or a null list, hides the
     * carousel and stops turning.
     */
    private void bingConvenientBanner() {


        if (adsEntities != null) {

            try {

                convenientBanner.setVisibility(View.VISIBLE);

                convenientBanner.setPages(

                        new CBViewHolderCreator<LocalImageHolderView>() {
                            @Override
                            public LocalImageHolderView createHolder() {

                                return new LocalImageHolderView();

                            }

                        }

                        , adsEntities).setPageIndicator(new int[]{R.drawable.small_circle, R.drawable.small_circle1})
                        //设置指示器的方向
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


    /**
     * Builds each carousel page from lv_item_ads. UpdateUI loads the ad image through GlideUtil
     * with the "-long169" argument and sends taps to subjectOnClick, the same path an ad row in
     * the list uses.
     */
    public class LocalImageHolderView implements Holder<AdsEntity> {

        private ImageView imageView;

        private TextView tv_title;

        private FrameLayout fl_all;


        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.lv_item_ads, null);
            imageView = (ImageView) view.findViewById(R.id.img_ads);

            tv_title = (TextView) view.findViewById(R.id.tv_title);

            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, final AdsEntity data) {

            GlideUtil.loadImage(mActivity, data.getImage(), "-long169", imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    subjectOnClick(data);

                }
            });

        }

    }


    /**
     * The isRefreshing check keeps repeated calls from sending duplicate requests while a load is
     * in progress. Otherwise it scrolls to the top, shows the spinner and loads.
     */
    public void animRefresh() {
        if (!swipeRefreshLayout.isRefreshing()) {
            listview.setSelection(0);
            swipeRefreshLayout.setRefreshing(true);
            asynLoadData();
        }
    }


    /**
     * Routes an ad by its type. "HOUSE_CASE" fetches the case by oid under code 1004 behind the
     * loading dialog, which doSuccess or doError closes; "SUBJECT" and "OUT_LINK" open web views;
     * "DISCUSS" opens the discussion by oid. Any other type does nothing.
     */
    public void subjectOnClick(AdsEntity adsEntity) {
        if ("HOUSE_CASE".equals(adsEntity.getType())) {

            mActivity.loadDialog.show();
            netHelper.getRequest("/houseCase/" + adsEntity.getOid(), 1004);


        } else if ("SUBJECT".equals(adsEntity.getType())) {//专题

            MobclickAgent.onEvent(app, "into_subject");

            //跳到专题详情
            UIHelper.toWebview(mActivity, adsEntity.getLink(), adsEntity.getTitle(), adsEntity.getOid(), true, false, true);

        } else if ("DISCUSS".equals(adsEntity.getType())) {//讨论

            //跳到讨论详情
            Intent i = new Intent(mActivity, CommunionDetailsActivity.class);
            i.putExtra("id", adsEntity.getOid());
            startActivity(i);

        } else if ("OUT_LINK".equals(adsEntity.getType())) {//外链

            //跳到外链
            UIHelper.toWebview(mActivity, adsEntity.getLink(), adsEntity.getTitle(), true);

        }
    }


    /**
     * Rebuilds the product row from scratch on each call. A null or empty list hides the whole
     * section, and a detached fragment leaves the row empty.
     */
    private void bindProductList(List<DecoProject> projectList) {
        ll_image.removeAllViews();
        if (CollectionUtils.isNonempty(projectList)) {
            if (mActivity != null) {
                ll_meal.setVisibility(View.VISIBLE);

                // The base height is recomputed here because the branches below add to decoHeight.
                // Without the reset, each refresh would add 5 to 15 more pixels.
                decoHeight = (int) ((DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(app, 40)) / 3 * 1.1452);

                // Widths by count, at density 3 on a 1080 px screen: one item gets 1080-60 = 1020;
                // two get (1080-90)/2 = 495 each, with height 366+10 = 376; three get (1080-120)/3
                // = 320 each.
                if (projectList.size() == 1) {
                    decoWidth = DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(app, 20);
                    decoHeight = decoHeight + 15;
                } else if (projectList.size() == 2) {
                    decoWidth = (DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(app, 30)) / 2;
                    decoHeight = decoHeight + 10;
                } else if (projectList.size() == 3) {
                    decoWidth = (DensityUtil.getScreenWidth(mActivity) - DensityUtil.dipToPx(app, 40)) / 3;
                    decoHeight = decoHeight + 5;
                }


                for (int i = 0; i < projectList.size(); i++) {
                    ImageView imageView = new ImageView(mActivity);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(decoWidth, decoHeight);
                    layoutParams.rightMargin = DensityUtil.dipToPx(app, 5);
                    layoutParams.leftMargin = DensityUtil.dipToPx(app, 5);

                    imageView.setLayoutParams(layoutParams);

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    if (projectList.size() == 1) {
                        // The banner image key is chosen by item count, so each layout loads
                        // artwork of its own shape.
                        GlideUtil.loadImage(app, projectList.get(i).getBannerKey1(), "none", imageView);
                    } else if (projectList.size() == 2) {
                        GlideUtil.loadImage(app, projectList.get(i).getBannerKey2(), "none", imageView);
                    } else if (projectList.size() == 3) {
                        GlideUtil.loadImage(app, projectList.get(i).getBannerKey3(), "none", imageView);
                    }

                    // The project is stored as a tag, so the click listener reads the item back
                    // from the tapped view and not from the loop variable.
                    imageView.setTag(R.string.tag_img, projectList.get(i));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DecoProject decoProject = (DecoProject) v.getTag(R.string.tag_img);

                            MobclickAgent.onEvent(mActivity, "into_productDetail_from_homePage");

                            UIHelper.start2YuYue(mActivity, decoProject.getId(), decoProject.getName(), "HOME", decoProject.getId() + "", decoProject.getName());
                        }
                    });

                    ll_image.addView(imageView);
                }
            }

        } else {
            ll_meal.setVisibility(View.GONE);
        }

    }


    /**
     * Shows the live block when decoLive is present and hides it otherwise. Its height is 0.435
     * times the screen width, so 1080 gives 469.
     */
    private void bindDecoLive(DecoLive decoLive) {
        if (decoLive != null) {
            fl_live.setVisibility(View.VISIBLE);

            try {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fl_live.getLayoutParams();

                layoutParams.height = (int) (DensityUtil.getScreenWidth(mActivity) * 0.435);

                fl_live.setLayoutParams(layoutParams);

                GlideUtil.loadImage(app, R.drawable.live_bg, img_live_bg);

                // Both counters are emptied first, so repeated binds from the cache and then the
                // network do not pile up digits.
                ll_project_count.removeAllViews();
                ll_report_count.removeAllViews();

                // One layout-params object with a 5 dp left margin is created once and shared by
                // every digit view.
                if (numLP == null) {
                    numLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    numLP.leftMargin = DensityUtil.dipToPx(app, 5);
                }

                dp_4 = DensityUtil.dipToPx(app, 4);

                // The project count is padded to at least four digits with leading zero views, so
                // 27 shows as 0, 0, 2, 7. Longer numbers show every digit.
                if (String.valueOf(decoLive.getProjectCount()).length() < 4) {
                    for (int k = 0; k < (4 - String.valueOf(decoLive.getProjectCount()).length()); k++) {
                        ll_project_count.addView(createCountTextView(String.valueOf(0)));
                    }
                }
                for (char c : String.valueOf(decoLive.getProjectCount()).toCharArray()) {
                    ll_project_count.addView(createCountTextView(String.valueOf(c)));
                }

                // The report count is padded the same way to five digits, so 1234 shows as 0, 1,
                // 2, 3, 4.
                if (String.valueOf(decoLive.getLiveReportCount()).length() < 5) {
                    for (int k = 0; k < (5 - String.valueOf(decoLive.getLiveReportCount()).length()); k++) {
                        ll_report_count.addView(createCountTextView(String.valueOf(0)));
                    }
                }
                for (char c : String.valueOf(decoLive.getLiveReportCount()).toCharArray()) {
                    ll_report_count.addView(createCountTextView(String.valueOf(c)));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            fl_live.setVisibility(View.GONE);
        }
    }

    /**
     * 创建活动人数view
     *
     * @param number 数字
     */
    private View createCountTextView(String number) {
        // Each call builds a new view with the shared numLP and dp_4, so bindDecoLive must set
        // those first. The digit string must parse as an integer, or Integer.parseInt throws.
        scrollNumber = new ScrollNumber(mActivity);

        //文字边距
        scrollNumber.setPadding(dp_4, dp_4, dp_4, dp_4);

        scrollNumber.setLayoutParams(numLP);

        scrollNumber.setTextSize(14);

        scrollNumber.setBackgroundResource(R.drawable.live_number_bg);
        scrollNumber.setTextColor(ContextCompat.getColor(app, R.color.white));
        scrollNumber.setNumber(0, Integer.parseInt(number), 0);
        return scrollNumber;
    }

    /**
     * The host is stored only when the context is an Activity. A host that is not a MainActivity
     * throws a ClassCastException here, which is caught, and that leaves mActivity as it was.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof Activity) {
                mActivity = (MainActivity) context;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host makes the background thread in doSuccess skip its UI update. The null
        // checks in asynLoadData and the catch in doError rely on this.
        mActivity = null;
    }
}
