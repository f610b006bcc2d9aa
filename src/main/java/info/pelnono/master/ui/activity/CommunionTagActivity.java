/*
 * Shows a paged list of discussions for one tag and keeps it in step with network replies, app
 * events and video playback. initObject reads the tag and builds the scroll listener, and initData
 * creates the adapter over the shared data list before making the first request (code 1040).
 * Scrolling to the end asks for the next page (code 1036), using the last item's lastCommentTime
 * as the cursor. doSuccess parses both replies into DiscussListBean, then replaces or appends to
 * data and hands it to the adapter. Clicking a tag in a row swaps the tag and reloads; EventBus
 * handlers refresh, open the compose screen or patch comment counts.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.CommunionAdapter;
import info.pelnono.master.bean.DiscussListBean;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.bean.event.DiscussCommentCountCode;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter reports row clicks, tag clicks and video starts back through this listener.
 */
public class CommunionTagActivity extends NetWorkBaseActivity implements CommunionAdapter.OnClickListener {
    ListView lv_communion;
    ImageView img_send;
    String tag;
    CommunionAdapter adapter;
    LoadMoreListencer listencer;
    /**
     * The one list shared with the adapter. Both request codes write into it, and every change is
     * pushed with resetData.
     */
    List<ResultDiscussBean> data;
    DiscussListBean discussListBean;
    /**
     * The row view whose video was last started, or null when none is tracked.
     */
    View pView = null;
    /**
     * A reused buffer for getLocationOnScreen. Index 1 holds the on-screen y.
     */
    int[] locations = new int[2];

    @Override
    public void initObject(Bundle savedInstanceState) {
        tag = getIntent().getStringExtra("tag");
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                // netHelper may still be null when scrolling first fires, so it is built here with
                // app as the reply callback.
                if (netHelper == null) {
                    netHelper = new NetHelper(app, (NetInterface) app);
                }
                try {
                    // The cursor is the last loaded item's lastCommentTime. On an empty list,
                    // get(-1) throws, the catch below prints it, and no request is sent.
                    netHelper.getRequest("/discuss/tag/" + URLEncoder.encode(
                            tag, "UTF-8") + "?lastTime=" +
                            data.get(data.size() - 1).getLastCommentTime(), 1036);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void stopScroll() {
                // When scrolling stops, the playing video is checked against the visible band.
                super.stopScroll();
                videoIsCanClose();
            }
        };
    }

    @Override
    public int getLayout() {
        return R.layout.activity_exchange_details;
    }

    @Override
    public void initView() {
        img_send = (ImageView) findViewById(R.id.img_send);
        lv_communion = (ListView) findViewById(R.id.lv_exchange_details);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        View view = new View(this);
        // A 10dp spacer header. A width of -1 means match parent.
        view.setLayoutParams(new AbsListView.LayoutParams(-1, DeviceUtil.dip2px(this, 10)));
        view.setBackgroundColor(getResources().getColor(R.color.main_background));
        lv_communion.addHeaderView(view);
        // The listener's own load view sits in the footer to show loading and error states.
        lv_communion.addFooterView(listencer.getLoadView());
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
    }

    @Override
    public void asynLoadData() {
        // The base class is told about the load before netHelper, which it provides, sends the
        // first-page request.
        super.asynLoadData();
        try {
            netHelper.getRequest("/discuss/tag/" + URLEncoder.encode(
                    tag, "UTF-8"), 1040);
            // Videos are released because the list is about to be replaced.
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to the top and shows the spinner before reloading. It is used after a post succeeds.
     */
    public void animRefresh() {
        lv_communion.setSelection(0);
        swipeRefreshLayout.setRefreshing(true);
        asynLoadData();
    }

    public void fresh(String tagin) {
        // This calls the base load, not this class's asynLoadData. The request uses tagin, and
        // playing videos are released here.
        super.asynLoadData();
        JCVideoPlayer.releaseAllVideos();
        lv_communion.setSelection(0);
        swipeRefreshLayout.setRefreshing(true);
        try {
            netHelper.getRequest("/discuss/tag/" + URLEncoder.encode(tagin, "UTF-8"), 1040);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        MobclickAgent.onEvent(app, "into_discuss_tagPage");
        data = new ArrayList<>();
        adapter = new CommunionAdapter(this, data, this, this, true, tag);
        ListAnimation(lv_communion, adapter);
        multiStateView.setEmptyText("当前标签下还没有话题哦!");
        setBack();
        setTitle(tag);
        asynLoadData();
    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        try {
            // The same parse serves both codes. If parsing throws, the field keeps the bean from
            // the previous reply.
            discussListBean = JSON.parseObject(result, DiscussListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (what) {
            // A next page is appended, and the listener learns from hasMore whether further pages
            // exist.
            case 1036://加载更多数据
                if (discussListBean != null) {
                    data.addAll(discussListBean.getResults());
                    listencer.onCompleteLoad(discussListBean.isHasMore());
                }
                break;
            // A first page replaces the list. State 0 is shown when there is at least one result,
            // and state 2 when there are none or nothing parsed.
            case 1040:
                if (discussListBean != null) {
                    data.clear();
                    data.addAll(discussListBean.getResults());
                    if (discussListBean.getResults().size() > 0) {
                        multiStateView.setViewState(0);
                    } else {
                        multiStateView.setViewState(2);
                    }
                    listencer.onCompleteLoad(discussListBean.isHasMore());
                } else
                    multiStateView.setViewState(2);
                break;
        }
        // This runs for every code, so the adapter is re-fed and the spinner stopped even for an
        // unmatched code.
        adapter.resetData(data);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void initListener() {
        super.initListener();
        lv_communion.setOnScrollListener(listencer);
        img_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class name is passed so that, if login is needed first, the later
                // EventPostLoginResult can be matched back to this screen.
                UserUtil.isGoToLogin(app, CommunionTagActivity.this,
                        CommunionTagActivity.this.getClass().getSimpleName(), new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CommunionTagActivity.this, SendCommunionActivity.class);
                                intent.putExtra("fromTag", tag);
                                startActivity(intent);
                            }
                        });
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page of the current tag.
                asynLoadData();
            }
        });
    }

    @Override
    public void doError(int what, int errorType, String errorMessage) {
        super.doError(what, errorType, errorMessage);
        swipeRefreshLayout.setRefreshing(false);
        // A failed next page is left to the listener's footer, while a failed first page switches
        // the whole view to state 1.
        switch (what) {
            case 1036:
                listencer.loadError();
                break;
            case 1040:
                multiStateView.setViewState(1);
                break;
        }
    }

    @Override
    public void clickItem(View v, int position, boolean isLocationComm) {
        // The bounds check ignores positions beyond the current list.
        if (CollectionUtils.isNonempty(data) && position < data.size()) {
            Intent i = new Intent(this, CommunionDetailsActivity.class);
            i.putExtra("id", data.get(position).getId());
            if (isLocationComm)
                i.putExtra("isLocationComm", true);
            startActivity(i);
        }
    }

    @Override
    public void tagType(View v, int position, String tagin) {
        // tagin must be non-null. The same tag only shows a toast and makes no request.
        if (tagin.equals(tag)) {
            UIHelper.showToastShort(app, "您已在当前标签页");
        } else {
            // The field is updated before fresh so that later loadMore and compose calls use the
            // new tag.
            tag = tagin;
            setTitle(tagin);
            adapter.setSelectTag(tag);
            fresh(tagin);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String event) {
        if (TextUtils.equals(EventPostCode.SEND_COMMUNION_SUCCESS, event)) {
            animRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventPostLoginResult event) {
        // Only a login result carrying this class's simple name opens the compose screen.
        if (getClass().getSimpleName().equals(event.getClassName())) {
            Intent intent = new Intent(this, SendCommunionActivity.class);
            intent.putExtra("fromTag", tag);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(DiscussCommentCountCode event) {
        // update the comment count of the first matching discussion whose count changed
        if (CollectionUtils.isNonempty(data)) {
            for (ResultDiscussBean resultDiscussBean : data) {
                if (resultDiscussBean.getId() == event.getDiscussId() &&
                        resultDiscussBean.getCommentCount() != event.getCommentCount()) {
                    resultDiscussBean.setCommentCount(event.getCommentCount());
                    adapter.resetData(data);
                    // Only the first matching discussion is updated.
                    break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void play(View view) {
        // The played row is remembered so that videoIsCanClose can track its position.
        pView = view;
    }

    public void videoIsCanClose() {
        if (pView != null) {
            pView.getLocationOnScreen(locations);
            // Release happens when the row's top minus 50dp is at or above -150dp, or when the top
            // reaches the screen bottom less the nav bar and 45dp. For example, at 2px per dp, y ≤
            // -200px; with a 1920px screen and a 96px nav bar, y ≥ 1734px.
            if (locations[1] - DensityUtil.dipToPx(app, 50) <= -DensityUtil.dipToPx(app, 150)
                    || locations[1] >= DensityUtil.getScreenHeight(this) - DensityUtil.getNavigationBarHeight(this) - DensityUtil.dipToPx(app, 45)) {
                JCVideoPlayer.releaseAllVideos();
                pView = null;
            }
        }
    }
}
