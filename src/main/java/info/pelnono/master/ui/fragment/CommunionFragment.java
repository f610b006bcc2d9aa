/*
 * Runs a discussion feed screen: a list of posts whose header holds an ad carousel and a
 * collapsible cloud of hot tags. On start it shows cached posts, then fires network requests whose
 * replies come back through doSuccess and doError, keyed by request code: 1030 first page, 1036
 * next page, 1041 tags, 1104 ads, 1004 house case detail. Paging, the tag cloud's collapse heights
 * and the playing video are kept in fields shared by the listeners and callbacks. EventBus events
 * reload the feed after a new post, open the post editor after login, and patch comment counts.
 */
package info.pelnono.master.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import info.pelnono.master.adapter.CommunionAdapter;
import info.pelnono.master.bean.AdDiscuss;
import info.pelnono.master.bean.AdsEntity;
import info.pelnono.master.bean.DiscussListBean;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.bean.event.DiscussCommentCountCode;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.activity.CommunionDetailsActivity;
import info.pelnono.master.ui.activity.CommunionSearchActivity;
import info.pelnono.master.ui.activity.HouseDetailsActivity;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.activity.SendCommunionActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.ViewAnim;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.convenientbanner.ConvenientBanner;
import info.pelnono.master.widget.convenientbanner.holder.CBViewHolderCreator;
import info.pelnono.master.widget.convenientbanner.holder.Holder;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//交流
public class CommunionFragment extends BaseFragment implements CommunionAdapter.OnClickListener{
    ListView lv_communion;
    ImageView img_send;
    LoadMoreListencer listencer;
    /**
     * The same list object is handed to the adapter, written to the cache and read by loadMore for
     * its paging cursor, so it is changed in place and never reassigned after initData.
     */
    List<ResultDiscussBean> data;
    CommunionAdapter adapter;
    //广告
    ConvenientBanner convenientBanner;
    LinearLayout ll_bottom;
    RelativeLayout rl_exchange_lc;
    TextView tv_spread;
    TagFlowLayout flowlayout;
    ImageView img_tag;

    List<String> tagList = new ArrayList();
    TagAdapter tagAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout ll_tag;
    RelativeLayout rl_exchange_tl;
    RelativeLayout layout_top;
    TextView tv_city_name;
    Button tv_add;
    RelativeLayout rl_search;
    /**
     * Holds the most recently parsed page; the first-page handler (1030) and the next-page handler
     * (1036) both write it.
     */
    DiscussListBean discussListBean;
    /**
     * Stores the first page under the key "TopicData"; only the 1030 handler writes it and only
     * readCacheData reads it.
     */
    CacheHelper<List<ResultDiscussBean>> cacheHelper = new CacheHelper();
    /**
     * Full height of the tag cloud once expanded, set by the global layout listener; until that
     * listener runs, the expand animation would use this placeholder.
     */
    int flowlayoutHeight = -100; // 标签展开后的高度
    /**
     * Height of the tag cloud when collapsed to defaultTagLines rows, also set by the layout
     * listener.
     */
    int reduceHeight = 0;//减少的高度
    boolean isSpread = false;//是否展开
    boolean isHide = false;//是否隐藏
    List<AdDiscuss> adDiscussList = new ArrayList();
    /**
     * -1 means not yet measured; it is computed on the first layout pass and then reused for every
     * later tag set.
     */
    private int singleTagHeight = -1;//每一个标签的高度
    private int defaultTagLines = 3;//默认折叠显示的行数
    View headview;
    /**
     * Set only by the new-post event and cleared by the next 1030 reply, so the list scrolls past
     * the hot posts just once.
     */
    private boolean canLocationNews = false;
    /**
     * Assigned in initObject and onAttach and cleared in onDetach, so callbacks that use it assume
     * the fragment is attached.
     */
    MainActivity mainActivity;

    @Override
    public void initObject() {
        // getActivity must be a MainActivity, otherwise this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        // Needed for the @Subscribe methods below to receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // This listener is also the list's scroll listener and supplies the footer load view, so
        // it must exist before initView calls getLoadView.
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                if (netHelper == null) {
                    netHelper = new NetHelper(app, (NetInterface) app);
                }
                // The paging cursor is the lastCommentTime of the last loaded post, so this relies
                // on data holding at least one post; the reply comes back as code 1036 and is
                // appended.
                netHelper.getRequest("/discuss?lastCommentTime=" + data.get(data.size() - 1).getLastCommentTime(), 1036);
            }

            @Override
            public void firstItemIsShow(boolean b) {
                super.firstItemIsShow(b);
            }

            @Override
            public void stopScroll() {
                super.stopScroll();
                // When scrolling stops, a playing video that has left the visible band is
                // released.
                videoIsCanClose();
            }
        };
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_communion, null);
        tv_city_name = (TextView) view.findViewById(R.id.tv_city_name);
        lv_communion = (ListView) view.findViewById(R.id.lv_communion);
        img_send = (ImageView) view.findViewById(R.id.img_send);
        // The header takes list position 0, so list positions are one ahead of data indexes; the
        // scroll-to-new-post logic and setSelection(0) depend on this.
        headview = inflater.inflate(R.layout.rl_exchange_title, null);
        ll_tag = (LinearLayout) headview.findViewById(R.id.ll_tag);
        img_tag = (ImageView) headview.findViewById(R.id.img_tag);
        rl_exchange_tl = (RelativeLayout) headview.findViewById(R.id.rl_exchange_tl);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        convenientBanner = (ConvenientBanner) headview.findViewById(R.id.convenientBanner);
        tv_spread = (TextView) headview.findViewById(R.id.tv_spread);
        flowlayout = (TagFlowLayout) headview.findViewById(R.id.id_flowlayout_ex);
        // Headers and footers are added here, before initData sets the adapter, because older
        // ListView versions reject header views added after setAdapter.
        lv_communion.addHeaderView(headview);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        rl_exchange_lc = (RelativeLayout) view.findViewById(R.id.rl_exchange_lc);
        tv_add = (Button) view.findViewById(R.id.tv_add);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rl_fixe_swipe);
        lv_communion.addFooterView(listencer.getLoadView());
        layout_top = (RelativeLayout) view.findViewById(R.id.layout_top);
        DeviceUtil.loginheight(view);
        lv_communion.setOverScrollMode(lv_communion.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();
        // The banner is one third of the screen width tall; a 1080 px wide screen gives 1080 *
        // 0.3333 = 359.96, truncated to 359 px.
        layoutParams.height = (int) (DensityUtil.getScreenWidth(mainActivity) * 0.3333);
        convenientBanner.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public void initData() {
        data = new ArrayList<>();
        adapter = new CommunionAdapter(getActivity(), data, getActivity(), this);
        lv_communion.setAdapter(adapter);
        //标签
        tagAdapter = new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, final String tag) {
                View view = LayoutInflater.from(app).inflate(R.layout.imagetype_item_house, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(tag);
                tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(app, "into_discuss_hotTag");
                        UIHelper.toCommunionSearchDetail(mainActivity, tag);
                    }
                });
                return view;
            }
        };
        flowlayout.setAdapter(tagAdapter);
        // Shows cached posts first; the cache callback then starts the network load.
        readCacheData();
    }

    @Override
    public void initListener() {
        // While a finger is on the banner, pull-to-refresh is turned off so horizontal swipes are
        // not taken as a refresh; it is turned back on when the finger leaves.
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
        lv_communion.setOnScrollListener(listencer);
        img_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class's simple name is passed along so that, after a login, the
                // EventPostLoginResult subscriber below can see the login was started here and
                // open the editor.
                UserUtil.isGoToLogin(app, getActivity(), CommunionFragment.this.getClass().getSimpleName(), new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(getActivity(), SendCommunionActivity.class));
                    }
                });

            }
        });
        ll_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands from reduceHeight to flowlayoutHeight, or collapses back, and swaps the
                // label and arrow; isSpread records which state is showing.
                if (!isSpread) {
                    ViewAnim.enlargeAnim(flowlayout, reduceHeight, flowlayoutHeight);
                    tv_spread.setText("点击收起");
                    img_tag.setImageResource( R.drawable.tag_open);
                    isSpread = true;
                } else {
                    ViewAnim.reduceAnim(flowlayout, reduceHeight, flowlayoutHeight);
                    tv_spread.setText("查看全部");
                    img_tag.setImageResource( R.drawable.tag_close);
                    isSpread = false;
                }

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startActivity(new Intent(mainActivity, CommunionSearchActivity.class));
                mainActivity.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep);
            }
        });


    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // The list is about to be replaced, so any video playing in a row is released first.
        JCVideoPlayer.releaseAllVideos();
        // The three requests run independently; each reply is handled in doSuccess by its request
        // code, so their order of arrival does not matter.
        netHelper.getRequest("/ad/discuss", 1104);
        netHelper.getRequest("/discuss", 1030);
        netHelper.getRequest("/tag/hot", 1041);


    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        switch (what) {
            // First page: it replaces data, refreshes the adapter, is cached, and tells the
            // load-more listener whether a next page exists.
            case 1030:
                swipeRefreshLayout.setRefreshing(false);
                try {
                    discussListBean = JSON.parseObject(result, DiscussListBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (discussListBean != null) {
                    data.clear();
                    data.addAll(discussListBean.getResults());
                    adapter.resetData(data);
                    cacheHelper.saveObject("TopicData", data);
                    listencer.onCompleteLoad(discussListBean.isHasMore());
                    if(canLocationNews){
                        // Starts at 1 because the header is list position 0; each leading hot post
                        // adds one. For example, results [hot, hot, normal] give 3, the list
                        // position of the first non-hot post.
                        int position = 1;
                        for(ResultDiscussBean resultDiscussBean : discussListBean.getResults()){
                            if(!resultDiscussBean.isHot()){
                                break;
                            }
                            position++;
                        }
                        lv_communion.setSelection(position);
                        canLocationNews= false;
                    }
                }
                break;
            // Next page: results are appended and not cached, so the cache only ever holds the
            // first page.
            case 1036:
                swipeRefreshLayout.setRefreshing(false);
                try {
                    discussListBean = JSON.parseObject(result, DiscussListBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (discussListBean != null) {
                    data.addAll(discussListBean.getResults());
                    adapter.resetData(data);
                    listencer.onCompleteLoad(discussListBean.isHasMore());
                }
                break;
            case 1041:
                try {
                    // The list is cleared before parsing, so a failed parse leaves it empty and
                    // the tag area is hidden below.
                    tagList.clear();
                    try {
                        tagList.addAll(JSON.parseArray(result, String.class));
                        tagAdapter.notifyDataChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!CollectionUtils.isNonempty(tagList)) {
                        flowlayout.setVisibility(View.GONE);
                        rl_exchange_tl.setVisibility(View.GONE);
                    } else {
                        flowlayout.setVisibility(View.VISIBLE);
                        rl_exchange_tl.setVisibility(View.VISIBLE);
                        // The line count and heights are only known after layout, so measuring is
                        // left to the one-shot global layout listener.
                        flowlayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1104:
                try {
                    adDiscussList = JSON.parseArray(result, AdDiscuss.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (CollectionUtils.isNonempty(adDiscussList)) {
                    // Only the first ad entry is used, and only when its type is CAROUSEL; its
                    // content is itself a JSON string holding the carousel pages. Every other case
                    // hides the banner.
                    if ("CAROUSEL".equals(adDiscussList.get(0).getType())) {
                        try {
                            List<AdsEntity> adsEntity = JSON.parseArray(adDiscussList.get(0).getContent(), AdsEntity.class);
                            bingConvenientBanner(adsEntity);

                        } catch (Exception e) {
                            e.printStackTrace();
                            bingConvenientBanner(null);
                        }
                    } else {
                        bingConvenientBanner(null);
                    }
                } else {
                    bingConvenientBanner(null);
                }

                break;
            // Reply to the HOUSE_CASE request made in subjectOnClick; the parsed bean is passed to
            // the detail screen as an extra.
            case 1004: {//小区详情
                mainActivity.dismissLoadDialog();
                HouseAllCaseBean house = JSON.parseObject(result, HouseAllCaseBean.class);
                Intent intent = new Intent(mainActivity, HouseDetailsActivity.class);
                intent.putExtra("houseAllCaseBean", house);
                intent.putExtra("type", "getAll");
                // 启动intent对象
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void doError(int what, int errorCode, String msg) {
        super.doError(what, errorCode, msg);
        switch (what) {
            // A first-page failure stops the spinner and shows a toast; a next-page failure is
            // handed to the load-more listener so the footer can show the error.
            case 1030:
                swipeRefreshLayout.setRefreshing(false);
                UIHelper.showToastShort(app, "请求失败");
                break;
            case 1036:
                listencer.loadError();
                break;
            case 1004:
                UIHelper.showToastShort(app, "请求失败");
                break;
        }

    }

    /**
     * Null or an empty list hides the banner and stops it. More than one page turns automatically
     * every 3000 ms and can be paged by hand. Exactly one page stays still with manual paging off.
     */
    private void bingConvenientBanner(List<AdsEntity> adsEntity) {
        if (adsEntity != null) {
            try {
                convenientBanner.setVisibility(View.VISIBLE);

                convenientBanner.setPages(
                        new CBViewHolderCreator<LocalImageHolderView>() {
                            @Override
                            public LocalImageHolderView createHolder() {
                                return new LocalImageHolderView();
                            }
                        }, adsEntity)
                        .setPageIndicator(new int[]{R.drawable.small_circle, R.drawable.small_circle1})
                        //设置指示器的方向
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                if (adsEntity.size() > 1) {
                    convenientBanner.setManualPageable(true);//设置可以手动翻页
                    convenientBanner.startTurning(3000);
                } else if (adsEntity.size() == 1) {//只有一页的时候
                    convenientBanner.setManualPageable(false);//设置不能手动影响
                    convenientBanner.stopTurning();
                } else if (adsEntity.size() == 0) {//没有数据的时候
                    convenientBanner.setVisibility(View.GONE);
                    convenientBanner.stopTurning();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//没有数据的时候
            convenientBanner.setVisibility(View.GONE);
            convenientBanner.stopTurning();
        }
    }

    /**
     * The callback shows the cache only if it holds posts, but it always starts the spinner and
     * the network load, so fresh data is requested whether or not a cache exists.
     */
    private void readCacheData() {
        cacheHelper.openObject("TopicData", new CacheHelper.CacheListener<List<ResultDiscussBean>>() {
            @Override
            public void onRead(List<ResultDiscussBean> object) {
                // 先显示缓存，再刷新网络数据
                if (CollectionUtils.isNonempty(object)) {
                    data.clear();
                    data.addAll(object);
                    adapter.resetData(data);
                }
                swipeRefreshLayout.setRefreshing(true);
                asynLoadData();
            }
        });
    }

    /**
     * Reused buffer for getLocationOnScreen; index 1 holds the player's top y on screen.
     */
    int[] locations = new int[2];
    /**
     * The player last reported through play(); it is cleared whenever videos are released.
     */
    JCVideoPlayer pView = null;

    /**
     * Computes an average row height as measured height divided by line count, once. With more
     * than defaultTagLines rows it shows the toggle and collapses to three rows; for example 300
     * px over 5 lines gives 60 per row, flowlayoutHeight 300 and reduceHeight (300 / 5) * 3 = 180.
     * Otherwise the toggle is hidden and the height is rows times the row height.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                if (singleTagHeight == -1) {//为每一个标签算出一个平均高度
                    singleTagHeight = flowlayout.getMeasuredHeight() / flowlayout.getLines();
                }
                if (flowlayout.getLines() > defaultTagLines) {//显示的标签默认显示三行
                    ll_tag.setVisibility(View.VISIBLE);
                    if (singleTagHeight == -1) {
                        flowlayoutHeight = flowlayout.getMeasuredHeight();
                    } else {
                        flowlayoutHeight = singleTagHeight * flowlayout.getLines();
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flowlayout.getLayoutParams();
                    reduceHeight = (flowlayoutHeight / flowlayout.getLines()) * defaultTagLines;
                    layoutParams.height = reduceHeight;
                    flowlayout.setLayoutParams(layoutParams);
                } else {
                    ll_tag.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flowlayout.getLayoutParams();
                    layoutParams.height = singleTagHeight * flowlayout.getLines();
                    flowlayout.setLayoutParams(layoutParams);
                }
                // The height was just set to the collapsed value, so the label, arrow and flag are
                // reset to match the collapsed state.
                if (isSpread) {//重新布局后恢复为折叠状态
                    tv_spread.setText("查看全部");

                    img_tag.setImageResource(R.drawable.tag_close);
                    isSpread = false;
                }


                // Removes itself after one pass; each tag reply registers it again, so it runs
                // once per new tag set.
                flowlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ignored while a refresh is already running, so repeated calls do not stack requests; the
     * list also jumps back to the top.
     */
    public void animRefresh() {
        if (!swipeRefreshLayout.isRefreshing()) {
            asynLoadData();
            lv_communion.setSelection(0);
            swipeRefreshLayout.setRefreshing(true);
        }


    }

    /**
     * Page view for the carousel: createView inflates the layout once, and UpdateUI binds an ad's
     * image and sends taps to subjectOnClick.
     */
    public class LocalImageHolderView implements Holder<AdsEntity> {
        private ImageView imageView;
        private FrameLayout fl_all;
        private TextView tv_title;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.lv_item_ads, null);
            imageView = (ImageView) view.findViewById(R.id.img_ads);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, final AdsEntity data) {
            GlideUtil.loadImage(mainActivity, data.getImage(), "-long169", imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectOnClick(data);
                }
            });
        }
    }

    /**
     * Videos are released and the carousel stopped while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
        try {
            if (convenientBanner.isTurning()) {
                convenientBanner.stopTurning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Turning restarts only with more than one page, the same rule bingConvenientBanner
            // uses.
            if (convenientBanner.getViewPager().getAdapter() != null && convenientBanner.getViewPager().getAdapter().getCount() > 1) {
                convenientBanner.startTurning(3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment stops any video and forgets the player, so videoIsCanClose has
        // nothing left to check.
        if (hidden) {
            JCVideoPlayer.releaseAllVideos();
            pView = null;

        }
    }

    @Override
    public void tagType(View v, final int position, String tagStr) {
        UIHelper.toCommunionSearchDetail(mainActivity, tagStr);

    }


    /**
     * position is a data index from the adapter; the bounds check keeps a stale click from reading
     * past the list. The extra is only added when the flag is true.
     */
    @Override
    public void clickItem(View v, int position, boolean isLocationComm) {
        if (CollectionUtils.isNonempty(data) && position < data.size()) {
            Intent i = new Intent(mainActivity, CommunionDetailsActivity.class);
            i.putExtra("id", data.get(position).getId());
            if(isLocationComm){
                i.putExtra("isLocationComm", true);
            }
            startActivity(i);
        }


    }

    /**
     * After a new post is sent, the feed reloads and the next first page scrolls past the hot
     * posts. If a refresh is already running the event is ignored, and the flag is not set either.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String eventCode) {
        if (TextUtils.equals(EventPostCode.SEND_COMMUNION_SUCCESS, eventCode)) {
            if (!swipeRefreshLayout.isRefreshing()) {
                canLocationNews = true;
                asynLoadData();
                swipeRefreshLayout.setRefreshing(true);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventPostLoginResult event) {
        // Matches the class name given to isGoToLogin in the send button handler, so only logins
        // started from this fragment open the editor.
        if (getClass().getSimpleName().equals(event.getClassName())) {
            startActivity(new Intent(getActivity(), SendCommunionActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(DiscussCommentCountCode event) {
        if (CollectionUtils.isNonempty(data)) {
            for (ResultDiscussBean resultDiscussBean : data) {
                // Updates the first post with that id, and only when the count really changed,
                // which avoids needless adapter refreshes.
                if (resultDiscussBean.getId() == event.getDiscussId() && resultDiscussBean.getCommentCount() != event.getCommentCount()) {
                    resultDiscussBean.setCommentCount(event.getCommentCount());
                    adapter.resetData(data);
                    break;
                }
            }
        }
    }

    @Override
    public void play(View view) {
        pView = (JCVideoPlayer) view;
    }

    /**
     * Keeps the video while its top y is above -100dp (top - 50dp > -150dp) and below the screen
     * height minus the navigation bar and 45dp; otherwise every video is released. At density 3
     * that means a top above -300 px.
     */
    public void videoIsCanClose() {
        if (pView != null) {
            pView.getLocationOnScreen(locations);
            if (locations[1] - DensityUtil.dipToPx(app, 50) > -DensityUtil.dipToPx(app, 150) && locations[1] < DensityUtil.getScreenHeight(mainActivity) - DensityUtil.getNavigationBarHeight(mainActivity) - DensityUtil.dipToPx(app, 45)) {
                return;
            }
            JCVideoPlayer.releaseAllVideos();
            pView = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not a MainActivity throws here; the catch leaves mainActivity
            // unchanged.
            if(context instanceof Activity){
                mainActivity = (MainActivity) context;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }

    /**
     * Routes an ad tap by its type string. HOUSE_CASE shows the loading dialog and requests code
     * 1004, finished in doSuccess. SUBJECT logs and opens a web view, DISCUSS opens the post
     * details by oid, and OUT_LINK opens the link. Since the types are distinct strings, at most
     * one branch runs, and unknown types do nothing.
     */
    public void subjectOnClick(AdsEntity adsEntity) {
        if ("HOUSE_CASE".equals(adsEntity.getType())) {
            mainActivity.loadDialog.show();
            netHelper.getRequest("/houseCase/" + adsEntity.getOid(), 1004);
        }
        if ("SUBJECT".equals(adsEntity.getType())) {
            MobclickAgent.onEvent(app, "into_subject");
            UIHelper.toWebview(mainActivity, adsEntity.getLink(), adsEntity.getTitle(), adsEntity.getOid(), true, false, true);
        } else if ("DISCUSS".equals(adsEntity.getType())) {
            Intent i = new Intent(mainActivity, CommunionDetailsActivity.class);
            i.putExtra("id", adsEntity.getOid());
            startActivity(i);
        } else if ("OUT_LINK".equals(adsEntity.getType())) {
            UIHelper.toWebview(mainActivity, adsEntity.getLink(), adsEntity.getTitle(), true);
        }

    }

}
