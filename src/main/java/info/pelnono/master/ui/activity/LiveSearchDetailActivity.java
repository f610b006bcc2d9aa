/*
 * Shows a keyword search split into four sections: managers/designers in a grid, projects in a
 * list, project live reports as stacked views, and recommended topics. initData starts
 * asynLoadData, which sends one full search tagged 1107. doSuccess parses that into
 * SearchAllResult, resets the paging offsets and hands each part to a bind method, which shows or
 * hides its own section. Each section's load-more button keeps its next offset in its view tag; a
 * click sends a request tagged 1108–1110, and the reply is merged behind the items already loaded
 * before rebinding. Tapping the search text opens the search screen for a result, and a returned
 * keyword reruns the full search.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.SearchLiveAdapter;
import info.pelnono.master.adapter.SearchManagerAdapter;
import info.pelnono.master.adapter.SearchProjectAdapter;
import info.pelnono.master.adapter.SearchRecommendAdapter;
import info.pelnono.master.bean.search_live.SearchAllResult;
import info.pelnono.master.bean.search_live.SearchDecorator;
import info.pelnono.master.bean.search_live.SearchDecoratorResult;
import info.pelnono.master.bean.search_live.SearchLive;
import info.pelnono.master.bean.search_live.SearchLiveResult;
import info.pelnono.master.bean.search_live.SearchProject;
import info.pelnono.master.bean.search_live.SearchProjectResult;
import info.pelnono.master.bean.search_live.SearchRecommend;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.MyListView;

import java.net.URLEncoder;
import java.util.List;

public class LiveSearchDetailActivity extends NetWorkBaseActivity {
    private String searchContent = null;
    /**
     * Used both when opening the search screen and to recognise its reply in onActivityResult.
     */
    private static final int requestCode = 999;
    ImageView image_back;
    TextView tv_search;
    ScrollView sv_all;
    LinearLayout ll_header_all, ll_project_all, ll_live_all, ll_recommend_all, ll_search_live, ll_recommend;
    TextView tv_search_count, tv_search_project_count, tv_search_live_count;
    MyGridView gv_manager;
    MyListView lv_search_project;

    View layout_manager_loadmore, layout_project_loadmore, layout_live_loadmore, space_project, space_live, space_recommend;
    RelativeLayout rl_manager_loadmore, rl_project_loadmore, rl_live_loadmore;

    private SearchAllResult searchAllResult;
    private SearchManagerAdapter searchManagerAdapter;
    private SearchProjectAdapter searchProjectAdapter;
    private SearchLiveAdapter searchLiveAdapter;
    private SearchRecommendAdapter searchRecommendAdapter;

    SpannableString spannableString;

    /**
     * Page sizes are sent as pageSize in load-more requests and also added to a button's offset
     * tag after each successful page.
     */
    private static final int ManagerPageSize = 8;
    private static final int ProjectPageSize = 6;
    private static final int ProjectLivePageSize = 10;
    /**
     * Starting offsets for the first load-more of each section, written into the button tags by
     * resetDefaultOffset; managers then go 10, 18, 26 as pages of 8 arrive.
     */
    private static final int DefaultManagerOffset = 10;
    private static final int DefaultProjectLiveOffset = 10;
    private static final int DefaultProjectOffset = 3;
    /**
     * Gap between the five manager grid columns, computed once in initObject.
     */
    private int horizontalSpacing = 0;
    @Override
    public void initObject(Bundle savedInstanceState) {
        searchContent = getIntent().getStringExtra("searchContent");
        // Screen width less 30dp of margin and five 50dp cells, shared over the four gaps; e.g. a
        // 1080px screen where 30dp is 90px and 50dp is 150px gives (1080-90-750)/4 = 60px.
        horizontalSpacing = (DensityUtil.getScreenWidth(this)-DensityUtil.dipToPx(app,30)-5*DensityUtil.dipToPx(app,50))/4;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_livesearch_detail;
    }

    @Override
    public void initView() {
        tv_search = (TextView) findViewById(R.id.tv_search);
        image_back = (ImageView) findViewById(R.id.image_back);
        ll_search_live = (LinearLayout) findViewById(R.id.ll_search_live);
        sv_all = (ScrollView) findViewById(R.id.sv_all);
        // multiStateView is not declared here; asynLoadData, doSuccess and doError switch its
        // state between loading, content, empty and error.
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);

        gv_manager = (MyGridView) findViewById(R.id.gv_manager);
        tv_search_count = (TextView) findViewById(R.id.tv_search_count);
        tv_search_project_count = (TextView) findViewById(R.id.tv_search_project_count);

        ll_header_all = (LinearLayout) findViewById(R.id.ll_header_all);

        ll_project_all = (LinearLayout) findViewById(R.id.ll_project_all);
        ll_live_all = (LinearLayout) findViewById(R.id.ll_live_all);
        ll_recommend_all = (LinearLayout) findViewById(R.id.ll_recommend_all);
        ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
        tv_search_live_count = (TextView) findViewById(R.id.tv_search_live_count);
        lv_search_project = (MyListView) findViewById(R.id.lv_search_project);

        // All three load-more layouts contain a view with the same rl_loadmore id, so each button
        // is looked up inside its own container to tell them apart.
        layout_manager_loadmore = findViewById(R.id.layout_manager_loadmore);
        rl_manager_loadmore = (RelativeLayout) layout_manager_loadmore.findViewById(R.id.rl_loadmore);

        layout_project_loadmore = findViewById(R.id.layout_project_loadmore);
        rl_project_loadmore = (RelativeLayout) layout_project_loadmore.findViewById(R.id.rl_loadmore);

        layout_live_loadmore = findViewById(R.id.layout_live_loadmore);
        rl_live_loadmore = (RelativeLayout) layout_live_loadmore.findViewById(R.id.rl_loadmore);

        space_project = findViewById(R.id.space_project);
        space_live = findViewById(R.id.space_live);
        space_recommend = findViewById(R.id.space_recommend);
    }

    @Override
    public void initData() {
        // Text shown when the view is put in the empty state after a search finds nothing.
        multiStateView.setEmptyText("什么都没搜到呢\n换个关键词搜索看看吧~");
        tv_search.setText(searchContent);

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
                UIHelper.toLiveSearchForResult(LiveSearchDetailActivity.this, searchContent, requestCode);
            }
        });

        rl_manager_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until doSuccess or doError for this request code re-enables it, so
                // repeated taps cannot send the same offset twice.
                v.setEnabled(false);
                // The tag holds the next offset as an Integer, set by resetDefaultOffset and
                // advanced after each page.
                LiveSearchDetailActivity.this.loadmore("decorator", ManagerPageSize, (int) rl_manager_loadmore.getTag(), 1108);
            }
        });

        rl_project_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                LiveSearchDetailActivity.this.loadmore("project", ProjectPageSize, (int) rl_project_loadmore.getTag(), 1109);
            }
        });

        rl_live_loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                LiveSearchDetailActivity.this.loadmore("dailyReport", ProjectLivePageSize, (int) rl_live_loadmore.getTag(), 1110);
            }
        });

        gv_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked item comes from the adapter, so it matches the list most recently
                // passed to bindManagerData.
                SearchDecorator searchDecorator = (SearchDecorator) adapterView.getAdapter().getItem(i);
                if(searchDecorator!=null){
                    UIHelper.toAllUser(mActivity, searchDecorator.getUuid(), searchDecorator.getRealm());
                }
            }
        });

        lv_search_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchProject searchProject = (SearchProject) adapterView.getAdapter().getItem(i);
                if(searchProject!=null){
                    startActivity(new Intent(mActivity, ProjectHomePageActivity.class).putExtra("projectId",searchProject.getId()));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful reply to this screen's own request code replaces the keyword; the
        // adapters are kept and get the new keyword on the next bind.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case LiveSearchDetailActivity.requestCode:
                    searchContent = intent.getStringExtra("searchContent");

                    tv_search.setText(searchContent);

                    asynLoadData();
                    break;
            }
        }
    }

    /**
     * Shows the section only when the result list has items, otherwise hiding both the header
     * block and the spacer in front of the project section. The adapter is created on the first
     * bind and afterwards reset with the new list and keyword, so full searches and load-more
     * pages both rebuild the whole grid.
     */
    private void bindManagerData(SearchDecoratorResult searchDecoratorResult)  throws Exception{
        if(CollectionUtils.isNonempty(searchDecoratorResult.getResult())){
            space_project.setVisibility(View.VISIBLE);
            ll_header_all.setVisibility(View.VISIBLE);
            gv_manager.setHorizontalSpacing(horizontalSpacing);
            if(searchManagerAdapter == null){
                searchManagerAdapter = new SearchManagerAdapter(app, searchDecoratorResult.getResult(), searchContent);
                gv_manager.setAdapter(searchManagerAdapter);
            } else {
                searchManagerAdapter.setKeyword(searchContent);
                searchManagerAdapter.resetData(searchDecoratorResult.getResult());
            }

            // The count sits after the four-character prefix "搜索到 ", so it starts at index 4; a
            // total of 25 is coloured and enlarged over indices 4 to 6.
            spannableString = new SpannableString("搜索到 "+searchDecoratorResult.getTotal()+" 位工长/设计师");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAE06")),4,4+String.valueOf(searchDecoratorResult.getTotal()).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new RelativeSizeSpan(1.4f), 4,4+String.valueOf(searchDecoratorResult.getTotal()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_search_count.setText(spannableString);

            // The load-more button follows the server's hasMore flag, so it disappears once the
            // last page is bound.
            if (searchDecoratorResult.isHasMore()) {
                rl_manager_loadmore.setVisibility(View.VISIBLE);
            } else {
                rl_manager_loadmore.setVisibility(View.GONE);
            }

        } else {
            space_project.setVisibility(View.GONE);
            ll_header_all.setVisibility(View.GONE);
        }
    }

    /**
     * Works like bindManagerData for the project list: a non-empty list shows the section and its
     * spacer, and the adapter is created once and reset after that.
     */
    private void bindProjectData(SearchProjectResult searchProjectResult)  throws Exception{
        if(CollectionUtils.isNonempty(searchProjectResult.getResult())){
            space_live.setVisibility(View.VISIBLE);
            ll_project_all.setVisibility(View.VISIBLE);
            if(searchProjectAdapter == null){
                searchProjectAdapter = new SearchProjectAdapter(app, searchProjectResult.getResult(), searchContent);
                lv_search_project.setAdapter(searchProjectAdapter);
            } else {
                searchProjectAdapter.setKeyword(searchContent);
                searchProjectAdapter.resetData(searchProjectResult.getResult());
            }

            // The prefix "搜索到工地 " is six characters, so the count span starts at index 6.
            spannableString = new SpannableString("搜索到工地 "+searchProjectResult.getTotal()+" 个");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAE06")),6,6+String.valueOf(searchProjectResult.getTotal()).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new RelativeSizeSpan(1.4f), 6, 6+ String.valueOf(searchProjectResult.getTotal()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_search_project_count.setText(spannableString);

            // Shown only while the server reports more projects.
            if (searchProjectResult.isHasMore()) {
                rl_project_loadmore.setVisibility(View.VISIBLE);
            } else {
                rl_project_loadmore.setVisibility(View.GONE);
            }

        } else {
            space_live.setVisibility(View.GONE);
            ll_project_all.setVisibility(View.GONE);
        }
    }

    /**
     * Live reports are added as separate views rather than through a list adapter, so reset
     * decides whether old views are removed first. A full search passes true and rebuilds the
     * section; load-more passes false and only adds views for the list it is given.
     */
    private void bindProjectLiveData(SearchLiveResult searchLiveResult, boolean reset) throws Exception{
        if(CollectionUtils.isNonempty(searchLiveResult.getResult())){
            space_recommend.setVisibility(View.VISIBLE);
            ll_live_all.setVisibility(View.VISIBLE);
            if(reset){
                ll_search_live.removeAllViews();
            }
            if(searchLiveAdapter == null){
                searchLiveAdapter = new SearchLiveAdapter(app, mActivity, searchContent);
            } else {
                searchLiveAdapter.setKeyword(searchContent);
            }
            if (CollectionUtils.isNonempty(searchLiveResult.getResult()))
                for (SearchLive searchLive : searchLiveResult.getResult()){
                    ll_search_live.addView(searchLiveAdapter.getView(searchLive));
                }


            // The prefix "搜索到工地直播 " is eight characters, so the count span starts at index 8.
            spannableString = new SpannableString("搜索到工地直播 "+searchLiveResult.getTotal()+" 个");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFAE06")),8,8+String.valueOf(searchLiveResult.getTotal()).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new RelativeSizeSpan(1.4f), 8, 8+ String.valueOf(searchLiveResult.getTotal()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_search_live_count.setText(spannableString);

            if (searchLiveResult.isHasMore()) {
                rl_live_loadmore.setVisibility(View.VISIBLE);
            } else {
                rl_live_loadmore.setVisibility(View.GONE);
            }

        } else {
            space_recommend.setVisibility(View.GONE);
            ll_live_all.setVisibility(View.GONE);
        }
    }

    /**
     * Topics have no paging, so the container is cleared and refilled from the full list on every
     * bind.
     */
    private void bindRecommendData(List<SearchRecommend> searchRecommendList)  throws Exception {
        if(CollectionUtils.isNonempty(searchRecommendList)){
            ll_recommend_all.setVisibility(View.VISIBLE);
            ll_recommend.removeAllViews();
            if(searchRecommendAdapter == null){
                searchRecommendAdapter = new SearchRecommendAdapter(app, mActivity, searchContent);
            } else {
                searchRecommendAdapter.setKeyword(searchContent);
            }
            if (CollectionUtils.isNonempty(searchRecommendList))
                for (SearchRecommend searchRecommend : searchRecommendList){
                    ll_recommend.addView(searchRecommendAdapter.getView(searchRecommend));
                }

        } else {
            ll_recommend_all.setVisibility(View.GONE);
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // A new search starts at the top of the page and shows the loading state until
            // doSuccess or doError changes it.
            sv_all.scrollTo(0,0);
            // loading state
            multiStateView.setViewState(3);
            netHelper.closeRequest();
            // The keyword is UTF-8 URL-encoded, and cityId is added only when the stored regionId,
            // read as text, is not "0"; with regionId 12 the path ends in "&cityId=12".
            netHelper.getRequest("/search?kw=" + URLEncoder.encode(searchContent, "UTF-8") + (TextUtils.equals(SPUtils.get(app, "regionId",0).toString(),"0")?"":"&cityId="+SPUtils.get(app, "regionId",0)), 1107);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for one more page of a single section, using the same keyword and region rules as
     * asynLoadData; e.g. the first project page is /search/project?kw=…&pageSize=6&offset=3. The
     * result comes back through doSuccess under the given what code, and the view state stays as
     * it is.
     */
    public void loadmore(String type, int pageSize, int offset, int what) {
        super.asynLoadData();
        try {
            netHelper.getRequest("/search/" + type + "?kw="+URLEncoder.encode(searchContent, "UTF-8")+"&pageSize="+pageSize+"&offset="+offset + (TextUtils.equals(SPUtils.get(app, "regionId",0).toString(),"0")?"":"&cityId="+SPUtils.get(app, "regionId",0)), what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        switch (what) {
            case 1107: // full search
                try {
                    // Offsets are reset before parsing, so every new full search restarts paging
                    // from the default offsets.
                    resetDefaultOffset();
                    searchAllResult = JSON.parseObject(result, SearchAllResult.class);

                    // content state
                    multiStateView.setViewState(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (searchAllResult != null) {
                    try {
                        // The empty state is used only when all three totals are zero and there
                        // are no topics; the break leaves the switch and no section is bound.
                        if(searchAllResult.getDailyReport().getTotal() == 0
                                && searchAllResult.getDecorator().getTotal() == 0
                                && searchAllResult.getProject().getTotal() == 0
                                && !CollectionUtils.isNonempty(searchAllResult.getTopic())){
                            // empty state
                            multiStateView.setViewState(2);
                            break;
                        }

                        // Each section is bound in its own try, so an exception in one section
                        // still lets the rest be shown.
                        bindManagerData(searchAllResult.getDecorator());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        bindProjectData(searchAllResult.getProject());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        bindProjectLiveData(searchAllResult.getDailyReport(), true);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        bindRecommendData(searchAllResult.getTopic());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // If parsing failed, searchAllResult is null on the first search and the empty
                    // state is shown.
                    multiStateView.setViewState(2);
                }
                break;
            case 1108: // more managers/designers
                try {
                    rl_manager_loadmore.setEnabled(true);
                    SearchDecoratorResult searchDecoratorResult = JSON.parseObject(result, SearchDecoratorResult.class);
                    // Earlier items are put in front of the new page so the adapter gets the full
                    // list. The merged result is saved back so the next page merges with it.
                    searchDecoratorResult.getResult().addAll(0, searchAllResult.getDecorator().getResult());
                    searchAllResult.setDecorator(searchDecoratorResult);
                    bindManagerData(searchDecoratorResult);
                    // Advanced only after a successful bind, so a failed page is requested again
                    // from the same offset.
                    rl_manager_loadmore.setTag((int) rl_manager_loadmore.getTag()+ ManagerPageSize);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1109: // more projects
                try {
                    rl_project_loadmore.setEnabled(true);
                    SearchProjectResult searchProjectResult = JSON.parseObject(result, SearchProjectResult.class);
                    // Same merge as for managers: earlier projects go first, then the new page,
                    // and the result is stored for the next merge.
                    searchProjectResult.getResult().addAll(0, searchAllResult.getProject().getResult());
                    searchAllResult.setProject(searchProjectResult);
                    bindProjectData(searchProjectResult);
                    rl_project_loadmore.setTag((int) rl_project_loadmore.getTag()+ ProjectPageSize);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1110: // more project live reports
                try {
                    rl_live_loadmore.setEnabled(true);
                    SearchLiveResult searchLiveResult = JSON.parseObject(result, SearchLiveResult.class);
                    // Bound before merging, because bindProjectLiveData with reset false appends a
                    // view for every item it gets; merging first would add the earlier reports a
                    // second time.
                    bindProjectLiveData(searchLiveResult, false);
                    // The stored list is then merged so the next load-more prepends every report
                    // loaded so far.
                    searchLiveResult.getResult().addAll(0, searchAllResult.getDailyReport().getResult());
                    searchAllResult.setDailyReport(searchLiveResult);
                    rl_live_loadmore.setTag((int) rl_live_loadmore.getTag()+ ProjectLivePageSize);
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        switch (what) {
            case 1107:
                // error state
                multiStateView.setViewState(1);
                break;
            case 1108:
                rl_manager_loadmore.setEnabled(true);
                break;
            case 1109:
                rl_project_loadmore.setEnabled(true);
                break;
            case 1110:
                rl_live_loadmore.setEnabled(true);
                break;
        }
    }

    /**
     * Runs at the start of each successful full search response, before the sections are bound and
     * their load-more buttons are shown.
     */
    private void resetDefaultOffset() {
        rl_manager_loadmore.setTag(DefaultManagerOffset);
        rl_project_loadmore.setTag(DefaultProjectOffset);
        rl_live_loadmore.setTag(DefaultProjectLiveOffset);
    }
}
