/*
 * Robolectric tests that drive the site screens the way a user would, then check what each screen
 * shows, the intents it starts and the backend records reached through host.backend. Each test
 * starts an activity through AppHost, often after AppHost.login or AppHost.locateAt. It then polls
 * with AppHost.waitUntil until the screen's lists or texts reach the expected state, and only then
 * asserts. Backend state is changed between steps to set up a case, as addReports and the
 * customerId edits do, and is read back to prove what a screen sent. The helper started takes
 * intents from AppHost's queue, so each check consumes them in order.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import info.pelnono.master.R;
import info.pelnono.master.bean.DailyReport;
import info.pelnono.master.bean.Project;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.ui.fragment.BindProjectFragment;
import info.pelnono.master.utils.SPUtils;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The site live list, site search, the site map, a project's page, a live report, my
 * project, progress and checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {

    /**
     * The rule gives each test its own host, whose backend field is used to seed data, read
     * records and fetch SMS codes.
     */
    @Rule
    public AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Stores region 1 in shared preferences before every test, so any screen that reads the
        // saved region id finds 1.
        SPUtils.put(RuntimeEnvironment.getApplication(), "regionId", 1);
    }

    /**
     * Builds a fresh row view straight from the adapter with no view to recycle, so a row can be
     * inspected or clicked even when the ListView has not laid it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Takes intents from AppHost's started queue until one targets the given activity class, and
     * returns that intent. Every intent taken before the match is discarded, so a later call
     * cannot find it. When nothing matches, the whole queue is drained and null is returned; the
     * check test relies on this to prove that a tap started nothing. Intents without a component
     * are skipped.
     */
    private static Intent started(Class<?> screen) {
        Intent next;
        while ((next = AppHost.nextStarted()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** More reports of the project, older than the seed's. */
    private void addReports(int projectId, int count) {
        // Each added report gets id 490 plus its index and a post time one minute earlier than the
        // one before. With count 2 that gives ids 490 and 491, posted at 1764800000000 and
        // 1764799940000 ms.
        for (int i = 0; i < count; i++) {
            JSONObject report = JSONObject.parseObject("{'content':'旧记录','images':['site1.png'],'posterId':'m1','fromType':'MANAGER'}");
            report.put("id", 490 + i);
            report.put("projectId", projectId);
            report.put("postTime", 1764800000000L - i * 60000L);
            // The report goes into the backend's liveReports collection, so screens that list the
            // project's reports see it on their next load.
            host.backend.state.add("liveReports", report);
        }
    }

    /**
     * Logs in with the given mobile and opens the project screen with the project id as the "id"
     * extra. It returns only after the project list has loaded and the progress tab shows at least
     * one row.
     */
    private MyProjectActivity myProject(String mobile, long projectId) throws Exception {
        AppHost.login(mobile, "123456");
        final MyProjectActivity project = AppHost.start(MyProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProjectActivity.class).putExtra("id", projectId));
        AppHost.waitUntil(() -> project.projectList != null && progress(project).getCount() > 0);
        return project;
    }

    private static ListView listOf(android.support.v4.app.Fragment fragment) {
        // The progress and check tabs both put their list under the lv_data id, so one lookup
        // serves either fragment.
        return (ListView) fragment.getView().findViewById(R.id.lv_data);
    }

    private static android.widget.ListAdapter progress(MyProjectActivity project) {
        return listOf(project.progressFragment).getAdapter();
    }

    private static TextView field(BindProjectFragment bind, int id) {
        // The binding form's fields live in the fragment's dialog rather than its view, so they
        // are found through getDialog().
        return (TextView) bind.getDialog().findViewById(id);
    }

    @Test
    public void siteLiveListPagesInItsCityAndShowsSitesNearby() throws Exception {
        // The position is set before the activity starts, so the screen's first location fix is
        // this point.
        AppHost.locateAt(39.90, 116.40);
        final ProjectLiveActivity live = AppHost.start(ProjectLiveActivity.class);
        // The wait covers both the list and the count text, because a list of five alone does not
        // show that the nearby text has been set.
        AppHost.waitUntil(() -> live.list.size() == 5 && live.tv_project_num.getText().toString().startsWith("附近有"));
        assertEquals("附近有5个工地", live.tv_project_num.getText().toString());
        assertEquals("最近距离700.7m", live.tv_project_min.getText().toString());
        assertEquals("水电改造完成", live.list.get(0).getContent());

        // The arguments make the first visible row plus the visible count equal the total count,
        // so the last row is in view. The wait below shows the listener then loads two more
        // reports.
        live.listencer.onScroll(live.listView, 1, live.listView.getCount() - 1, live.listView.getCount());
        AppHost.waitUntil(() -> live.list.size() == 7);
        for (int i = 0; i < live.list.size(); i++) {
            // Project 3 must not appear on any page; the assertion message names the community of
            // any row that breaks this.
            assertTrue(live.list.get(i).getProjectCommunity(), live.list.get(i).getProjectId() != 3);
        }

        // Tapping a tag in the tag flow layout opens the search results with the tag text as
        // searchContent.
        AppHost.withText(live.flowlayout_h, "花园").performClick();
        assertEquals("花园", started(LiveSearchDetailActivity.class).getStringExtra("searchContent"));
        live.rl_search.performClick();
        assertTrue(started(LiveSearchActivity.class) != null);
    }

    @Test
    public void siteSearchSuggestsKeepsHistoryAndPagesEachKind() throws Exception {
        final LiveSearchActivity search = AppHost.start(LiveSearchActivity.class);
        // Typing a single character is enough for the suggestion list to offer matching
        // communities, as the wait for "玫瑰花园" shows.
        search.et_search.setText("花");
        AppHost.waitUntil(() -> search.searchList.contains("玫瑰花园"));
        search.et_search.setText("花园");
        search.tv_search.performClick();
        final LiveSearchDetailActivity detail = AppHost.follow(LiveSearchDetailActivity.class);
        AppHost.waitUntil(() -> detail.lv_search_project.getAdapter() != null);
        // The first page holds 3 of the 5 sites found, so the load-more row must stay until the
        // second page arrives.
        assertEquals(3, detail.lv_search_project.getAdapter().getCount());
        assertEquals("搜索到工地 5 个", detail.tv_search_project_count.getText().toString());
        assertEquals(6, detail.ll_search_live.getChildCount());
        assertEquals(View.GONE, detail.ll_header_all.getVisibility());

        detail.rl_project_loadmore.performClick();
        AppHost.waitUntil(() -> detail.lv_search_project.getAdapter().getCount() == 5);
        // Once the second page brings the count to 5, the load-more row is hidden because nothing
        // is left.
        assertEquals(View.GONE, detail.rl_project_loadmore.getVisibility());
        // Position 4 is the last of the five rows, and it belongs to project 403.
        detail.lv_search_project.performItemClick(null, 4, 0);
        assertEquals(403L, started(ProjectHomePageActivity.class).getLongExtra("projectId", 0));

        // Starting the search screen again shows that the term just searched is saved at the head
        // of the history and that the history header is shown.
        LiveSearchActivity again = AppHost.start(LiveSearchActivity.class);
        assertEquals("花园", again.searchCache.get(0));
        assertEquals(View.VISIBLE, again.ll_header_all.getVisibility());
    }

    @Test
    public void siteMapMarksNearbySitesAndATappedOneLeadsToItsPage() throws Exception {
        AppHost.locateAt(39.90, 116.40);
        final ProjectMapActivity map = AppHost.start(ProjectMapActivity.class);
        AppHost.waitUntil(() -> map.baiduMap.getMarkers().size() == 5);
        assertEquals("5", map.tv_project_nums.getText().toString());
        Marker rose = null;
        for (Marker marker : map.baiduMap.getMarkers()) {
            // Markers are matched on the title stored in their extra info bundle rather than by
            // their position in the marker list.
            if ("玫瑰花园".equals(marker.getExtraInfo().getString("title"))) {
                rose = marker;
            }
        }
        // Clicking the marker fills list1 with the tapped site first.
        map.baiduMap.clickMarker(rose);
        assertEquals("玫瑰花园", map.list1.get(0).getCommunity());
        // Clicking position 1 of the list opens the page of project 400.
        map.lv_project_list.performItemClick(null, 1, 0);
        assertEquals(400L, started(ProjectHomePageActivity.class).getLongExtra("projectId", 0));
    }

    @Test
    public void projectPageShowsItsPeopleStagesAndFeed() throws Exception {
        AppHost.login("13800000402", "123456");
        // Two extra reports make the feed span more than one page: five rows show first and a
        // sixth arrives on scrolling.
        addReports(1, 2);
        final ProjectHomePageActivity page = AppHost.start(ProjectHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectHomePageActivity.class).putExtra("projectId", 1L));
        // isAppointment stays null until the project's booking state has loaded, so the wait
        // covers it too.
        AppHost.waitUntil(() -> page.adapter.getCount() == 5 && page.isAppointment != null);
        assertEquals("阳光花园", page.tv_name.getText().toString());
        assertEquals("89m²", page.tv_area.getText().toString());
        assertEquals(3, page.gv_stage.getAdapter().getCount());
        assertFalse(page.isAppointment);
        // Row 3 of the feed is a check-point report rather than a daily report, so feed rows of
        // several types share one adapter.
        assertEquals("CheckPointReport", page.data.get(3).getType());
        assertEquals("交底清楚", ((TextView) row(page.buildlist, 4).findViewById(R.id.tv_content)).getText().toString());
        page.listencer.onScroll(page.buildlist, 1, page.buildlist.getCount() - 1, page.buildlist.getCount());
        AppHost.waitUntil(() -> page.data.size() == 6);

        // The tap target in row 1 opens the live report with id 1.
        row(page.buildlist, 1).findViewById(R.id.ll_all).performClick();
        assertEquals(1L, started(LiveDetailActivity.class).getLongExtra("dailyReportId", 0));
        page.ll_aderss_project.performClick();
        Intent map = started(ProjectMapActivity.class);
        assertTrue(map.getBooleanExtra("isProjectHome", false));
        // The map intent carries the project's position and the isProjectHome flag; the last test
        // feeds such an intent to the map screen.
        assertEquals(39.905, map.getDoubleExtra("latitude", 0), 0);

        // The bottom bar opens the booking dialog fragment, which is found by its tag "yuyue"
        // after AppHost.settle.
        page.rl_bottom.performClick();
        AppHost.settle();
        android.app.Dialog booking = ((android.support.v4.app.DialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag("yuyue")).getDialog();
        ((TextView) booking.findViewById(R.id.et_name)).setText("周先生");
        ((TextView) booking.findViewById(R.id.et_mobile)).setText("13800000402");
        booking.findViewById(R.id.tv_submit).performClick();
        // Sending the booking sets isAppointment to true. Reopening the page below proves the
        // booking was stored, not only held on screen.
        AppHost.waitUntil(() -> Boolean.TRUE.equals(page.isAppointment));
        final ProjectHomePageActivity again = AppHost.start(ProjectHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectHomePageActivity.class).putExtra("projectId", 1L));
        AppHost.waitUntil(() -> again.isAppointment != null);
        assertTrue(again.isAppointment);
    }

    @Test
    public void liveReportPagesItsCommentsAndTakesANewOne() throws Exception {
        AppHost.login("13800000002", "123456");
        final LiveDetailActivity report = AppHost.start(LiveDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("dailyReportId", 1L));
        // The first page holds five comments while the count line reports six in all, so one more
        // is fetched on scroll.
        AppHost.waitUntil(() -> report.list.size() == 5);
        assertEquals("水电改造完成", report.tv_comment.getText().toString());
        assertEquals("评论 · 6", report.tv_num.getText().toString());
        report.loadMoreListencer.onScroll(report.lv_showcomm, 1, report.lv_showcomm.getCount() - 1, report.lv_showcomm.getCount());
        AppHost.waitUntil(() -> report.list.size() == 6);

        // Clicking comment 1 makes it the reply target, which the check of
        // getTargetCommunicationTO below confirms.
        report.lv_showcomm.performItemClick(null, 1, 0);
        report.et_reply.setText("什么时候贴砖？");
        report.tv_send.performClick();
        // After sending, the list is reloaded from its first page: it holds five again, the new
        // comment is on top and the total rises to seven.
        AppHost.waitUntil(() -> report.list.size() == 5 && "什么时候贴砖？".equals(report.list.get(0).getContent()));
        assertEquals("评论 · 7", report.tv_num.getText().toString());
        assertEquals("已复查", report.list.get(0).getTargetCommunicationTO().getContent());
        JSONObject posted = host.backend.state.byId("communications", report.list.get(0).getId());
        // The stored comment's userId is c2, the user logged in with 13800000002.
        assertEquals("c2", posted.get("userId"));

        // An empty reply is refused on the device with the communicationisnull_warn toast.
        report.et_reply.setText("");
        report.tv_send.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.communicationisnull_warn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myProjectBindsASiteAndSwitchesBetweenSites() throws Exception {
        final MyProjectActivity project = myProject("13800000001", 1);
        assertEquals(3, progress(project).getCount());
        // Tapping the title opens the switch popup, whose list leaves out the current project and
        // so holds one fewer than projectList.
        project.img_title.performClick();
        for (Project other : project.switchProjectList) {
            assertTrue(other.getId() != 1);
        }
        assertEquals(project.projectList.size() - 1, project.switchProjectList.size());

        ListView choices = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_file);
        // The position just past the last project opens the binding form rather than a project.
        choices.performItemClick(null, project.switchProjectList.size(), 0);
        AppHost.settle();
        final BindProjectFragment bind = project.bindProjectFragment;
        // Binding takes the site number, the owner's mobile and the SMS code sent to that mobile;
        // the code is read from the backend.
        field(bind, R.id.et_no).setText("BJ0400");
        field(bind, R.id.et_mobile).setText("13800000001");
        field(bind, R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        field(bind, R.id.et_code).setText(host.backend.smsCode("13800000001"));
        field(bind, R.id.tv_submit).performClick();
        // A successful bind switches the screen to project 400, which has one progress row, and
        // the backend records customer c1 on it.
        AppHost.waitUntil(() -> project.projectId == 400 && progress(project).getCount() == 1);
        assertEquals("c1", host.backend.state.byId("projects", 400).get("customerId"));

        project.img_title.performClick();
        int first = -1;
        // Scanning down from the last index leaves first at the lowest index whose project id is
        // 1, or -1 if none has it.
        for (int i = project.switchProjectList.size() - 1; i >= 0; i--) {
            first = project.switchProjectList.get(i).getId() == 1 ? i : first;
        }
        choices.performItemClick(null, first, 0);
        AppHost.waitUntil(() -> project.projectId == 1 && progress(project).getCount() == 3);
        // Switching back reloads project 1's address and its three progress rows.
        assertEquals("阳光花园3号楼1单元", project.address);
        project.getRightClickView().performClick();
        // The right-hand title view opens the web screen on project 1's payment page.
        assertTrue(started(DefaultWebActivity.class).getStringExtra("url").endsWith("/#/index/mine/1/payment"));
    }

    @Test
    public void aUserWithoutASiteBindsOneAndTheListOpensEachSite() throws Exception {
        AppHost.login("13800000402", "123456");
        NoneProjectActivity none = AppHost.start(NoneProjectActivity.class);
        // A user with no site starts from the empty screen, whose bind row opens the same binding
        // form.
        none.rl_bind.performClick();
        AppHost.settle();
        final BindProjectFragment bind = none.bindProjectFragment;
        field(bind, R.id.et_no).setText("BJ0401");
        field(bind, R.id.et_mobile).setText("13800000402");
        field(bind, R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> host.backend.smsCode("13800000402") != null);
        field(bind, R.id.et_code).setText(host.backend.smsCode("13800000402"));
        field(bind, R.id.tv_submit).performClick();
        // A successful bind here leads straight on to the project screen of site 401.
        assertEquals(401L, AppHost.follow(MyProjectActivity.class).projectId);

        final ProjectListActivity list = AppHost.start(ProjectListActivity.class);
        // With a single bound site, the list screen finishes itself and opens that site's project
        // screen directly.
        AppHost.waitUntil(list::isFinishing);
        assertEquals(401L, started(MyProjectActivity.class).getLongExtra("id", 0));
        // Assigning project 402 to customer s2 makes the list show two sites on the next start, so
        // it no longer skips itself.
        host.backend.state.byId("projects", 402).put("customerId", "s2");
        final ProjectListActivity two = AppHost.start(ProjectListActivity.class);
        AppHost.waitUntil(() -> two.projectList.size() == 2);
        // Position 2 opens the second site, whose address is passed as an extra.
        two.lv_data.performItemClick(null, 2, 0);
        assertEquals("望京花园9号楼", started(MyProjectActivity.class).getStringExtra("address"));
    }

    @Test
    public void progressPagesReportsOpensOnesCommentsAndCountsAReply() throws Exception {
        // Three extra reports let the progress list page: five rows show first and a sixth appears
        // after scrolling.
        addReports(1, 3);
        final MyProjectActivity project = myProject("13800000001", 1);
        final ListView reports = listOf(project.progressFragment);
        assertEquals(5, reports.getAdapter().getCount());
        // One first visible row plus four visible rows equals the five in total, so the last row
        // counts as in view.
        project.progressFragment.loadMoreListencer.onScroll(reports, 1, 4, 5);
        AppHost.waitUntil(() -> reports.getAdapter().getCount() == 6);
        // The row is rebuilt from the fragment's current adapter after the page load.
        View first = row(listOf(project.progressFragment), 0);
        assertEquals("查看剩余4条评论", ((TextView) first.findViewById(R.id.tv_also)).getText().toString());
        first.findViewById(R.id.tv_also).performClick();
        // The see-more link on the first report opens that report's comment page.
        final ProgressDetailActivity detail = AppHost.follow(ProgressDetailActivity.class);
        AppHost.waitUntil(() -> detail.list.size() == 5);
        assertEquals("水电改造完成", detail.tv_comment.getText().toString());

        detail.et_reply.setText("辛苦了");
        detail.tv_send.performClick();
        AppHost.waitUntil(() -> "辛苦了".equals(detail.list.get(0).getContent()));
        // After the wait, the progress tab's first report reflects the new comment: its count is 7
        // and its first comment is the reply.
        DailyReport shown = (DailyReport) progress(project).getItem(0);
        assertEquals(7, shown.getCommunicationCount());
        assertEquals("辛苦了", shown.getCommunications().get(0).getContent());

        // A reply to someone's comment, then a comment of one's own that replies to nobody.
        detail.lv_showcomm.performItemClick(null, 1, 0);
        // Clicking a comment sets the reply hint to the "回复:" prefix that names whom the reply
        // goes to.
        assertTrue(detail.et_reply.getHint().toString().startsWith("回复:"));
        detail.et_reply.setText("好的，谢谢");
        detail.tv_send.performClick();
        AppHost.waitUntil(() -> "好的，谢谢".equals(detail.list.get(0).getContent()));
        detail.et_reply.setText("明天去现场看看");
        detail.tv_send.performClick();
        AppHost.waitUntil(() -> "明天去现场看看".equals(detail.list.get(0).getContent()));
        // Once a reply has been sent the target is cleared, so the next comment is stored with no
        // targetId.
        assertNull(host.backend.state.first("communications", "content", "明天去现场看看").get("targetId"));
    }

    @Test
    public void checksOpenTheirReportAndTheOwnerConfirmsOneWithACode() throws Exception {
        final MyProjectActivity project = myProject("13800000001", 1);
        // The check tab lists three check points, and row 1 is awaiting confirmation.
        project.tv_check.performClick();
        final ListView checks = listOf(project.checkAcceptFragment);
        AppHost.waitUntil(() -> checks.getAdapter().getCount() == 3);
        assertEquals("待确认", ((TextView) row(checks, 1).findViewById(R.id.check_state)).getText().toString());
        // Row 2 opens nothing, as started finds no CheckReportActivity intent. Row 1, awaiting the
        // owner, opens the report with canCheck set.
        checks.performItemClick(null, 2, 0);
        assertNull(started(CheckReportActivity.class));
        checks.performItemClick(null, 1, 0);
        Intent intent = started(CheckReportActivity.class);
        assertTrue(intent.getBooleanExtra("canCheck", false));

        final CheckReportActivity report = AppHost.start(CheckReportActivity.class, intent);
        report.findViewById(R.id.rl_bottom).performClick();
        ((TextView) report.findViewById(R.id.et_comment)).setText("水电做得好");
        ((TextView) report.findViewById(R.id.et_mobile)).setText("13800000001");
        report.findViewById(R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> host.backend.smsCode("13800000001") != null);
        ((TextView) report.findViewById(R.id.et_code)).setText("000000");
        report.findViewById(R.id.tv_submit).performClick();
        assertEquals("给个5星好评吧!", AppHost.toast());
        ((android.widget.RatingBar) report.findViewById(R.id.ratingBar)).setRating(5);
        report.findViewById(R.id.tv_submit).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(AppHost.toast()));
        assertEquals("CHECKED", host.backend.state.byId("checkPoints", 401).get("status"));

        ((TextView) report.findViewById(R.id.et_code)).setText(host.backend.smsCode("13800000001"));
        report.findViewById(R.id.tv_submit).performClick();
        AppHost.waitUntil(() -> "验收成功!".equals(AppHost.toast()));
        JSONObject point = host.backend.state.byId("checkPoints", 401);
        assertEquals("CONFIRM", point.get("status"));
        assertEquals(5, point.getJSONObject("evaluation").getIntValue("score"));
        assertEquals(View.GONE, report.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void siteLiveListAndMapSayWhenNoSiteIsNearOrLocationIsRefused() throws Exception {
        // No position has been set, so the map screen reports that location failed.
        AppHost.start(ProjectMapActivity.class);
        AppHost.waitUntil(() -> "定位失败请重新定位".equals(AppHost.toast()));

        // This point has no sites near it, so the count text says none are nearby.
        AppHost.locateAt(31.0, 100.0);
        final ProjectLiveActivity far = AppHost.start(ProjectLiveActivity.class);
        AppHost.waitUntil(() -> "根据定位信息，你附近暂无工地".equals(far.tv_project_num.getText().toString()));

        // With both location permissions denied, the screen requests them under
        // OPEN_APPPERMISSION.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ProjectLiveActivity refused = AppHost.start(ProjectLiveActivity.class);
        assertEquals(RequestCode.OPEN_APPPERMISSION, Shadows.shadowOf(refused).getLastRequestedPermission().requestCode);
        // A result of -1 is PERMISSION_DENIED for both, and the count text then asks the user to
        // turn location on.
        refused.onRequestPermissionsResult(RequestCode.OPEN_APPPERMISSION, refused.checkPermissions, new int[]{-1, -1});
        assertEquals("请点击打开定位权限！", refused.tv_project_num.getText().toString());
    }

    @Test
    public void searchAnswersAnEmptyTermNothingFoundAndANewTermFromTheResults() throws Exception {
        LiveSearchActivity search = AppHost.start(LiveSearchActivity.class);
        // Searching with an empty box only shows a toast.
        search.tv_search.performClick();
        assertEquals("请输入搜索内容!", AppHost.toast());

        final LiveSearchDetailActivity detail = AppHost.start(LiveSearchDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveSearchDetailActivity.class).putExtra("searchContent", "没有这个"));
        // The empty-result text is looked for among all the texts on the screen.
        AppHost.waitUntil(() -> AppHost.texts(detail).contains("什么都没搜到呢\n换个关键词搜索看看吧~"));
        // The search box on the results screen reopens the search screen with the current term
        // filled in.
        detail.tv_search.performClick();
        Intent again = started(LiveSearchActivity.class);
        LiveSearchActivity back = AppHost.start(LiveSearchActivity.class, again);
        assertEquals("没有这个", back.et_search.getText().toString());
        back.et_search.setText("水电");
        back.tv_search.performClick();
        // The search screen's result is handed to the results screen as if it had come back for
        // the intent it started, which runs the search for "水电".
        Shadows.shadowOf(detail).receiveResult(again, android.app.Activity.RESULT_OK, Shadows.shadowOf(back).getResultIntent());
        AppHost.waitUntil(() -> detail.ll_recommend.getChildCount() == 1);
        assertEquals("水电改造要注意哪些问题？", ((TextView) detail.ll_recommend.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("水电", detail.tv_search.getText().toString());
        assertEquals(3, detail.lv_search_project.getAdapter().getCount());
    }

    @Test
    public void bindingASiteAnswersEachMistake() throws Exception {
        AppHost.login("13800000402", "123456");
        NoneProjectActivity none = AppHost.start(NoneProjectActivity.class);
        none.rl_bind.performClick();
        AppHost.settle();
        BindProjectFragment bind = none.bindProjectFragment;
        // Only the mobile is filled in, so asking for a code fails first on the missing site
        // number.
        field(bind, R.id.et_mobile).setText("13800000402");
        field(bind, R.id.tv_getcode).performClick();
        assertEquals("请输入工地编号!", AppHost.toast());
        // Each row is a site number, a mobile, and the toast expected for that pair.
        String[][] mistakes = {{"BJ9999", "13800000402", "工地编号不存在"}, {"BJ0401", "13800000001", "手机号与工地登记的不一致"}};
        for (final String[] mistake : mistakes) {
            field(bind, R.id.et_no).setText(mistake[0]);
            field(bind, R.id.et_mobile).setText(mistake[1]);
            field(bind, R.id.tv_getcode).performClick();
            AppHost.waitUntil(() -> mistake[2].equals(AppHost.toast()));
        }

        // The mobile still holds 13800000001 from the last row, so the code goes to that number.
        field(bind, R.id.et_no).setText("BJ0001");
        field(bind, R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        // A wrong code is refused before the site's existing binding is checked.
        field(bind, R.id.et_code).setText("1");
        field(bind, R.id.tv_submit).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(AppHost.toast()));
        field(bind, R.id.et_code).setText(host.backend.smsCode("13800000001"));
        field(bind, R.id.tv_submit).performClick();
        AppHost.waitUntil(() -> "该工地已被绑定".equals(AppHost.toast()));
        // Project 1 stays bound to c1.
        assertEquals("c1", host.backend.state.byId("projects", 1).get("customerId"));
    }

    @Test
    public void aCommentTypedBeforeLoggingInIsSentOnceLoggedIn() throws Exception {
        final LiveDetailActivity report = AppHost.start(LiveDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("dailyReportId", 2L));
        // Report 2 has no comments, and the wait also needs the comment list visible so that the
        // empty list is its loaded state.
        AppHost.waitUntil(() -> report.lv_showcomm.getVisibility() == View.VISIBLE && report.list.isEmpty());
        report.et_reply.setText("请问工期多久？");
        // Sending while logged out opens the login screen and keeps the typed comment.
        report.tv_send.performClick();
        LoginActivity login = AppHost.start(LoginActivity.class, started(LoginActivity.class));
        ((TextView) login.findViewById(R.id.et_mobile)).setText("13800000002");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // Once logged in, the kept comment is sent under the name of user 13800000002.
        AppHost.waitUntil(() -> report.list.size() == 1);
        assertEquals("李女士", report.list.get(0).getName());
        assertEquals("评论 · 1", report.tv_num.getText().toString());
    }

    @Test
    public void aProjectsMapMarksItAndListsTheSitesAroundIt() throws Exception {
        final ProjectHomePageActivity page = AppHost.start(ProjectHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectHomePageActivity.class).putExtra("projectId", 1L));
        // The project's position arrives with its details, so waiting on the latitude makes sure
        // the map intent carries it.
        AppHost.waitUntil(() -> page.decoLiveInfoBean.getLatitude() != null);
        page.ll_aderss_project.performClick();
        final ProjectMapActivity map = AppHost.start(ProjectMapActivity.class, started(ProjectMapActivity.class));
        // The project map marks five sites, this project among them, but its list holds only the
        // four others.
        AppHost.waitUntil(() -> map.list1.size() == 4);
        assertEquals(5, map.baiduMap.getMarkers().size());
        // The summary line describes project 1 itself.
        assertEquals("两室一厅 · 89M² · 12万 · 水电阶段", map.tv_project_size.getText().toString());
        for (int i = 0; i < map.list1.size(); i++) {
            assertTrue(map.list1.get(i).getId() != 1);
        }
        // The header row leads back to the project's own page.
        map.ll_plc.performClick();
        assertEquals(1L, started(ProjectHomePageActivity.class).getLongExtra("projectId", 0));
    }
}
