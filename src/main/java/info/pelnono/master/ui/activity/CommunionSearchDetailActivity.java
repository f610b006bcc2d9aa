/*
 * Shows discussion search results for a keyword passed in the launching intent, with a header that
 * shows the hit count and a footer that holds a load-more row and related recommendations.
 * initObject reads the keyword and the cached search history, initView attaches the header and
 * footer, and initData sets an empty adapter and starts asynLoadData. Network replies come back
 * through doSuccess and doError, split by tag: 1107 replaces the whole result and 1108 appends a
 * page fetched by loadmore. The keyword can change through the search screen result, a tapped tag
 * or a posting event, and each change reruns asynLoadData. Video playback is released on pause, on
 * every reload, and when the playing row scrolls far enough off screen.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.SearchCommunionAdapter;
import info.pelnono.master.adapter.SearchCommunionRecommendAdapter;
import info.pelnono.master.bean.ResultDiscussBean;
import info.pelnono.master.bean.event.DiscussCommentCountCode;
import info.pelnono.master.bean.search_communion.SearchAllResult;
import info.pelnono.master.bean.search_communion.SearchRecommend;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索交流圈详情
 */
public class CommunionSearchDetailActivity extends NetWorkBaseActivity implements
		SearchCommunionAdapter.OnClickListener{
	
	/**
	 * Request code for the search screen opened from tv_search; onActivityResult acts only on
	 * results carrying this code.
	 */
	private static final int requestCode = 999;
	
	private String searchContent = null;
	/**
	 * Holds the recent-keyword history under the key SEARCH_COMMUNION_CACHENAME; it is read once
	 * in initObject and written in tagType.
	 */
	CacheHelper<List<String>> cacheHelper = new CacheHelper<>();
	
	TextView tv_search;
	ImageView image_back;
	ImageView img_send;
	ListView lv_search_content;

	private SearchAllResult searchAllResult;
	
	/**头部**/
	View headerView;
	TextView tv_search_count;
	
	/**尾部**/
	View footerView;
	/**加载更多*/
	private RelativeLayout rl_loadmore;
	
	LinearLayout ll_recommend;
	LinearLayout ll_recommend_all;
	View space_recommend;
	
	
	SearchCommunionAdapter adapter;
	SearchCommunionRecommendAdapter searchCommunionRecommendAdapter;
	
	List<ResultDiscussBean> discussBeanList = new ArrayList<>();
	List<String> searchCache = new ArrayList<>();
	
	SpannableString spannableString;
	
	@Override
	public void initObject(Bundle savedInstanceState) {
		// The keyword may be null if the caller put no extra; it is passed straight to the search
		// URL encoder.
		searchContent = getIntent().getStringExtra("searchContent");
		cacheHelper.openObject("SEARCH_COMMUNION_CACHENAME", new CacheHelper.CacheListener<List<String>>() {
			@Override
			public void onRead(List<String> object) {
				// The cached history is merged into searchCache only when non-empty, so a missing
				// cache leaves the list empty rather than null.
				if (CollectionUtils.isNonempty(object)) {
					searchCache.addAll(object);
				}
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_communionsearch_detail;
	}

	@Override
	public void initView() {
		tv_search = (TextView) findViewById(R.id.tv_search);
		image_back = (ImageView) findViewById(R.id.image_back);
		img_send = (ImageView) findViewById(R.id.img_send);
		lv_search_content = (ListView) findViewById(R.id.lv_search_content);
		multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		
		headerView = getLayoutInflater().inflate(R.layout.layout_search_communiondetail_header, null);
		tv_search_count = (TextView) headerView.findViewById(R.id.tv_search_count);
		
		footerView = getLayoutInflater().inflate(R.layout.layout_search_communiondetail_footer, null);
		rl_loadmore = (RelativeLayout) footerView.findViewById(R.id.rl_loadmore);
		ll_recommend = (LinearLayout) footerView.findViewById(R.id.ll_recommend);
		ll_recommend_all = (LinearLayout) footerView.findViewById(R.id.ll_recommend_all);
		space_recommend = footerView.findViewById(R.id.space_recommend);
		
		// Header and footer are added before any adapter is set, so both stay in place when
		// doSuccess later swaps in a new adapter.
		lv_search_content.addHeaderView(headerView);
		lv_search_content.addFooterView(footerView);
	}
	
	@Override
	public void initData() {
		multiStateView.setEmptyText("什么都没搜到呢\n换个关键词搜索看看吧~");
		tv_search.setText(searchContent);
		adapter = new SearchCommunionAdapter(app, discussBeanList, this, this);
		lv_search_content.setAdapter(adapter);
		asynLoadData();
	}

	@Override
	public void initListener() {
		super.initListener();
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.toCommunionSearchForResult(CommunionSearchDetailActivity.this, searchContent, requestCode);
			}
		});
		
		rl_loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until the 1108 reply arrives; doSuccess and doError both re-enable it,
				// which blocks repeated taps from sending overlapping page requests.
				rl_loadmore.setEnabled(false);
				// Pages by cursor rather than by index: the last loaded item's lastCommentTime is
				// sent as lastTime with a page size of 10.
				loadmore(10, adapter.getItem(adapter.getCount()-1).getLastCommentTime(), 
						1108);
			}
		});
		
		//用于视频播放器判断当前item是否滑出屏幕
		lv_search_content.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Checks the playing row only once scrolling stops, not on every scroll frame.
					videoIsCanClose();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		img_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send screen opens only through the login check, and it receives the current
				// keyword as fromTag.
				UserUtil.isGoToLogin(app, CommunionSearchDetailActivity.this, new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(CommunionSearchDetailActivity.this, SendCommunionActivity.class);
						intent.putExtra("fromTag", searchContent);
						startActivity(intent);
					}
				});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CommunionSearchDetailActivity.requestCode:
					// Replaces the keyword with the one chosen on the search screen and reloads
					// from the first page.
					searchContent = data.getStringExtra("searchContent");
					tv_search.setText(searchContent);
					asynLoadData();
					break;
			}
		}
	}
	
	/**
	 * Rebuilds the recommendation rows from scratch each time. A single
	 * SearchCommunionRecommendAdapter is created lazily and then reused with its keyword updated,
	 * and each SearchRecommend becomes one view added to ll_recommend. A null or empty list hides
	 * both the spacer and the whole recommendation block.
	 */
	private void bindRecommendData(List<SearchRecommend> searchRecommendList) throws Exception {
		//搜索推荐
		if (CollectionUtils.isNonempty(searchRecommendList)) {
			space_recommend.setVisibility(View.VISIBLE);
			ll_recommend_all.setVisibility(View.VISIBLE);
			ll_recommend.removeAllViews();
			if (searchCommunionRecommendAdapter == null) {
				searchCommunionRecommendAdapter = new SearchCommunionRecommendAdapter(app, mActivity, searchContent);
			}else {
				searchCommunionRecommendAdapter.setKeyword(searchContent);
			}
			if (CollectionUtils.isNonempty(searchRecommendList)) {
				for (SearchRecommend searchRecommend : searchRecommendList) {
					ll_recommend.addView(searchCommunionRecommendAdapter.getView(searchRecommend));
				}
			}
		} else {
			//没有搜索推荐
			space_recommend.setVisibility(View.GONE);
			ll_recommend_all.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void asynLoadData() {
		super.asynLoadData();
		// Any playing video is stopped before the list it belongs to is replaced.
		JCVideoPlayer.releaseAllVideos();
		try {
			multiStateView.setViewState(3);
			netHelper.closeRequest();
			// The keyword is URL-encoded as UTF-8. A cityId parameter is added only when the
			// stored regionId, which defaults to 0, is not "0"; for example, regionId 12 gives
			// "&cityId=12" and regionId 0 gives no city filter.
			netHelper.getRequest("/discuss/search?kw="+URLEncoder.encode(searchContent, "UTF-8")+
					(TextUtils.equals("0", SPUtils.get(app, "regionId", 0).toString()) ? ""
							: "&cityId="+SPUtils.get(app, "regionId", 0)),
					1107);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same search URL as asynLoadData plus pageSize and lastTime. The what value
	 * chooses which doSuccess branch handles the reply.
	 */
	public void loadmore(int pageSize, long lastTime, int what) {
		super.asynLoadData();
		try {
			netHelper.getRequest("/discuss/search?kw="+URLEncoder.encode(searchContent, "UTF-8")+
					"&pageSize="+pageSize+"&lastTime="+lastTime+
					(TextUtils.equals("0", SPUtils.get(app, "regionId", 0).toString()) ? ""
							: "&cityId="+SPUtils.get(app, "regionId", 0)),
					what);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doSuccess(int what, String response) {
		super.doSuccess(what, response);
		
		switch (what) {
			case 1107:
				try {
					// A parse exception is only logged, so the null checks below decide which
					// state is shown.
					searchAllResult = JSON.parseObject(response, SearchAllResult.class);
					multiStateView.setViewState(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (searchAllResult==null) {
					multiStateView.setViewState(2);
					return;
				}
				
				if (searchAllResult.getDiscuss() == null) {
					multiStateView.setViewState(2);
					return;
				}
				
				// The empty state is shown only when there are no hits and no recommendations.
				// Zero hits with recommendations still fall through, so the recommendations appear
				// under an empty list.
				if (searchAllResult.getDiscuss().getCount() == 0 && !CollectionUtils.isNonempty(searchAllResult.getRelevant())) {
					multiStateView.setViewState(2);
					return;
				}
				
				if (CollectionUtils.isNonempty(searchAllResult.getDiscuss().getResult())) {
					// Each new search gets a fresh adapter that is given the keyword, instead of
					// mutating the old list. With no result rows the current adapter is cleared
					// instead.
					adapter = new SearchCommunionAdapter(app, searchAllResult.getDiscuss().getResult(), this, this);
					adapter.setKeywordString(searchContent);
					lv_search_content.setAdapter(adapter);
				} else {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				
				try {
					bindRecommendData(searchAllResult.getRelevant());
					// Colours and enlarges only the number. "搜索到 " is 4 characters, so the span
					// runs from 4 to 4 plus the digit count; for a count of 12 it covers indexes 4
					// to 6, which is "12".
					spannableString = new SpannableString("搜索到 " + searchAllResult.getDiscuss().getCount() + " 条相关内容");
					spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAE06")), 4, 
							String.valueOf(searchAllResult.getDiscuss().getCount()).length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new RelativeSizeSpan(1.4f), 4, 
							String.valueOf(searchAllResult.getDiscuss().getCount()).length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_search_count.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The load-more row's visibility follows the server's hasMore flag, so it is
				// hidden on the last page.
				if (searchAllResult.getDiscuss().isHasMore()) {
					rl_loadmore.setVisibility(View.VISIBLE);
				}else {
					rl_loadmore.setVisibility(View.GONE);
				}
				break;
			case 1108:
				rl_loadmore.setEnabled(true);
				SearchAllResult loadMoreResult=null;
				try {
					loadMoreResult = JSON.parseObject(response, SearchAllResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A reply that cannot be parsed hides load-more, which ends paging for this
				// keyword until a new search.
				if (loadMoreResult!=null) {
					if (CollectionUtils.isNonempty(loadMoreResult.getDiscuss().getResult())) {
						adapter.addData(loadMoreResult.getDiscuss().getResult());
					}
					if (loadMoreResult.getDiscuss().isHasMore()) {
						rl_loadmore.setVisibility(View.VISIBLE);
					}else {
						rl_loadmore.setVisibility(View.GONE);
					}
				} else {
					rl_loadmore.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void doError(int what, int code, String message) {
		super.doError(what, code, message);
		switch (what) {
			case 1107:
				multiStateView.setViewState(1);
				break;
			case 1108:
				// Only re-enables the row after a failed page request, so the user can tap to
				// retry; the list itself is left as it was.
				rl_loadmore.setEnabled(true);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void tagType(View v, int position, String tag) {
		if (!TextUtils.isEmpty(tag)) {
			searchContent = tag;
			tv_search.setText(tag);
			if (searchCache.contains(searchContent)) {
				searchCache.remove(searchContent);
			}
			searchCache.add(0, searchContent);
			if (searchCache.size() > 5) {
				searchCache.remove(5);
			}
			//缓存搜索数据
			cacheHelper.saveObject("SEARCH_COMMUNION_CACHENAME", searchCache);
			asynLoadData();
		}
	}
	
	@Override
	public void clickItem(View v, int position, boolean isLocationComm) {
		// The position is checked against the adapter count, so taps outside the data rows open
		// nothing.
		if (CollectionUtils.isNonempty(adapter.getData()) && position < adapter.getCount()) {
			Intent i = new Intent(CommunionSearchDetailActivity.this, CommunionDetailsActivity.class);
			i.putExtra("id", adapter.getItem(position).getId());
			startActivity(i);
		}
	}
	
	
	/**--------------------------------------视频播放判断-----------------------------------------------*/
	
	View pView = null;
	/**
	 * A reused buffer for getLocationOnScreen; index 1 holds the row's top y on screen in pixels.
	 */
	int []  locations = new int[2];
	
	@Override
	protected void onPause() {
		super.onPause();
		JCVideoPlayer.releaseAllVideos();
	}
	
	@Override
	public void play(View view) {
		// Remembers the row that started playback, so videoIsCanClose can track where it is.
		pView = view;
	}
	
	public void videoIsCanClose(){
		if(pView != null){
			pView.getLocationOnScreen(locations);
			// Releases the video once the row's top is at least 100dp above the screen top (y
			// minus 50dp reaching -150dp), or once its top reaches within 45dp of the area above
			// the navigation bar. For example, y = -120dp gives -170dp, which passes the first
			// test.
			if(((locations[1] - DensityUtil.dipToPx(app, 50)) <= -DensityUtil.dipToPx(app, 150))
					|| (locations[1] >= DensityUtil.getScreenHeight(this) - DensityUtil.getNavigationBarHeight(this) - DensityUtil.dipToPx(app, 45))){
				
				JCVideoPlayer.releaseAllVideos();
				pView = null;
			}
		}
	}
	
	/**--------------------------------------EventBus-----------------------------------------------*/
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(DiscussCommentCountCode result) {
        // Updates the comment count on the first row whose id matches and whose count differs,
        // refreshes the adapter, and stops. An unchanged count causes no refresh.
        if (CollectionUtils.isNonempty(adapter.getData())) {
			for (ResultDiscussBean bean : adapter.getData()) {
				if (bean.getId() == result.getDiscussId() && bean.getCommentCount() != result.getCommentCount()) {
					bean.setCommentCount(result.getCommentCount());
					adapter.resetData(adapter.getData());
					return;
				}
			}
		}
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(String code) {
		// 重新加载数据
		if (TextUtils.equals(EventPostCode.SEND_COMMUNION_SUCCESS, code)) {
			asynLoadData();
		}
	}
}
