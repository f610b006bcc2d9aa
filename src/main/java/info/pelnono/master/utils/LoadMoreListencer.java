/*
 * Drives a "load more" footer for a ScrollView, through onTouch, or for a list, through onScroll.
 * When the user reaches the bottom it calls the loadMore hook and sets isLoading, which blocks
 * further loads until onCompleteLoad or loadError clears it. The footer view is inflated in the
 * constructor and handed out by getLoadView, and its text and visibility follow the load state.
 * The caller overrides the empty hooks and reports each finished load back through onCompleteLoad
 * or loadError.
 */
package info.pelnono.master.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import info.pelnono.master.R;

/**
 * 描述：listview加载更多监听类
 */

public class LoadMoreListencer implements View.OnTouchListener, AbsListView.OnScrollListener {
    // 初始值,默认不是在加载中
    private boolean isLoading = false;
    // 默认没有更多数据
    public boolean hasMore = false;

    /**
     * Checked only in onTouch; onScroll ignores it, so setCanLoadMore(false) does not stop loads
     * started by list scrolling.
     */
    private boolean canLoadMore = true;
    View view_loadmore;
    TextView tv_load;
    LinearLayout ll_load;
    // 滚动监听
    ScrollView mScrollView;
    int scrollState;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public LoadMoreListencer(Context context) {
        // Inflated with no parent; getLoadView hands it to the caller to attach.
        view_loadmore = (LayoutInflater.from(context)).inflate(R.layout.layout_loadmore, null);
        tv_load = (TextView) view_loadmore.findViewById(R.id.tv_load);
        ll_load = (LinearLayout) view_loadmore.findViewById(R.id.ll_load);
    }

    /**
     * 设置scrollview
     *
     * @param view scrollview
     */
    public void setScrollView(View view) {
        // Any other view type leaves mScrollView unset, and onTouch then has no child to measure,
        // so a ScrollView must be set before move events arrive.
        if (view instanceof ScrollView) {
            mScrollView = (ScrollView) view;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only moves are examined, and returning false below lets the view go on handling and
        // scrolling normally.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 当前滚动的距离
                int scrollY = v.getScrollY();

                // 当前View的高
                int height = v.getHeight();

                // 当前ScrollView中绘制的高度
                int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();

                if (scrollY == 0) {
                    System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
                }

                LogUtil.v("scrollY", (scrollY + height + DensityUtil.dipToPx(v.getContext(), 50.0F)) + "," + scrollViewMeasuredHeight);

                // Bottom test: the visible top plus the view height reaches the content height.
                // Example: scrollY 1200, height 800 and child height 2000 give 2000 >= 2000, so a
                // load may start.
                if (scrollY + height >= scrollViewMeasuredHeight) {
                    System.out.println("滑动到了底部 ");

                    // The flag is set only when a load starts. Further move events stay quiet
                    // until onCompleteLoad or loadError clears it.
                    if (!isLoading && hasMore && canLoadMore) {
                        loadMore();
                        isLoading = true;
                    }
                }

                break;
        }
        return false;
    }

    /**
     * Empty hook that the caller overrides; every path here calls it only while isLoading is
     * false.
     */
    public void loadMore() {
    }

    public void loadError() {
        isLoading = false;
        tv_load.setText("加载失败,点击重新加载");
        ll_load.setClickable(true);
        // A footer click shows the loading text, disables further clicks and retries if more data
        // is expected; isLoading is set either way, so only onCompleteLoad or another loadError
        // unlocks loading again.
        ll_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_load.setText("加载中...");
                ll_load.setClickable(false);
                if (!isLoading && hasMore) {
                    loadMore();
                }
                isLoading = true;
            }
        });
    }

    public void onCompleteLoad(boolean hasMore) {
        isLoading = false;
        this.hasMore = hasMore;
        // Restores the footer text that loadError or setNoMoreText may have changed.
        tv_load.setText("加载中...");

        // With no more data the footer is hidden, and hasMore false blocks every trigger path
        // until a later onCompleteLoad(true).
        if (hasMore) {
            ll_load.setVisibility(View.VISIBLE);
        } else {
            ll_load.setVisibility(View.GONE);
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public View getLoadView() {
        return view_loadmore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.i("load", scrollState + "scrollState");
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            stopScroll();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        scroll();

        if (firstVisibleItem == 0) {
            firstItemIsShow(true);
        } else if (firstVisibleItem > 0) {
            firstItemIsShow(false);
        }

        // End of list: the last visible row is the last item. Example: first 10, 5 visible, 15
        // total gives 10 + 5 == 15. The check firstVisibleItem != 0 skips lists whose first row is
        // still on screen, such as a list that fits entirely.
        if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {

            if (!isLoading && hasMore) {
                loadMore();
            }

            // Set even when no load was started, so nothing more fires until onCompleteLoad or
            // loadError clears it.
            isLoading = true;
        }
    }

    /**
     * Empty hooks called from the scroll callbacks, for the caller to override.
     */
    public void firstItemIsShow(boolean isShow) {

    }

    public void scroll() {

    }

    public void stopScroll() {

    }

    /**
     * Shows a final message in a disabled footer; the text stays until onCompleteLoad or loadError
     * overwrites it.
     */
    public void setNoMoreText(String str) {
        tv_load.setText(str);
        ll_load.setVisibility(View.VISIBLE);
        ll_load.setEnabled(false);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }
}
