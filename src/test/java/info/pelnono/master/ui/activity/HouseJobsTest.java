/*
 * Drives the app's screens under Robolectric: the home list of a city, case details, case image
 * pages, comments, my collection, the full-screen image viewer and sharing to WeChat. The AppHost
 * rule runs the backend that the app talks to. Static helpers start a screen or tap a row or
 * button as a user would, hand the next screen to the test through AppHost.follow, and poll with
 * AppHost.waitUntil until an asynchronous load has filled an adapter. The instance helpers
 * collection and comments read host.backend.state, so a test can check both what a screen shows
 * and what the backend stored. Most tests begin with home, which returns the main screen once its
 * list has loaded.
 */
package info.pelnono.master.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import info.pelnono.master.R;
import info.pelnono.master.bean.HomeListBean;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.ResultsMyCollectionBean;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.widget.WeiXinSharePopupWindow;
import info.pelnono.master.widget.convenientbanner.ConvenientBanner;
import info.pelnono.master.wxapi.WXEntryActivity;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab, a case, its images, comments, my collection, the image viewers and
 * share to WeChat, through the app's screens against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseJobsTest {

    /**
     * The rule gives each test its own AppHost, and collection and comments read that host's
     * backend records.
     */
    @Rule
    public AppHost host = new AppHost();

    /** The main screen of a city, once its home tab shows its list. */
    private static MainActivity home(int id, String name) throws Exception {
        // The region reaches MainActivity as the "region" extra of the start intent, so the screen
        // opens on that city without a city pick.
        RegionsBean region = new RegionsBean();
        region.setId(id);
        region.setName(name);
        Intent intent = new Intent();
        intent.putExtra("region", region);
        final MainActivity main = AppHost.start(MainActivity.class, intent);
        // Waiting for more than two rows lets the fetched list arrive before the caller reads it;
        // for region 1 the first test expects four rows: three cases and one ad.
        AppHost.waitUntil(() -> homeList(main).getAdapter().getCount() > 2);
        return main;
    }

    private static ListView homeList(Activity main) {
        return (ListView) main.findViewById(R.id.listview);
    }

    /** Titles of the home rows: a case's title, or "ad:" and the ad's title. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HomeListBean) {
                HomeListBean bean = (HomeListBean) row;
                // A row without a house case is read as an ad. Every title ends with a comma, so a
                // case, an ad and two cases read "A,ad:B,C,D,". Rows that are not HomeListBean are
                // skipped.
                rows.append(bean.getHouseCaseEntity() != null ? bean.getHouseCaseEntity().getTitle() : "ad:" + bean.getAdsEntity().getTitle()).append(',');
            }
        }
        return rows.toString();
    }

    private static void tapRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // performItemClick goes to the list's item click listener with a row view freshly built by
        // the adapter, so the tap works whether or not that row is laid out.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** Taps the home row of a case and brings up the details screen it starts. */
    private static HouseDetailsActivity openCase(MainActivity main, String title) throws Exception {
        ListView list = homeList(main);
        // The loop does not stop at a match, so every row with the title is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HomeListBean && ((HomeListBean) row).getHouseCaseEntity() != null
                    && title.equals(((HomeListBean) row).getHouseCaseEntity().getTitle())) {
                tapRow(list, i);
            }
        }
        final HouseDetailsActivity details = AppHost.follow(HouseDetailsActivity.class);
        // grideAdapter stays null until the case's details have loaded, so a non-null adapter
        // means the image grid can be read.
        AppHost.waitUntil(() -> details.grideAdapter != null);
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the backend's collection record that links the user to the case, or null when there
     * is none; the tests assert null after a case is uncollected.
     */
    private JSONObject collection(String userId, int caseId) {
        for (JSONObject c : host.backend.state.all("caseCollections", "userId", userId)) {
            if (c.getIntValue("houseCaseId") == caseId) {
                return c;
            }
        }
        return null;
    }

    /**
     * Comments are told apart by targetType: the tests use HOUSE_CASE for a case and
     * HOUSE_CASE_IMAGE for an image.
     */
    private List<JSONObject> comments(String targetType) {
        return host.backend.state.all("caseComments", "targetType", targetType);
    }

    /** Taps an image of the case and brings up the image pages it starts, with that page made. */
    private static HouseImageActivity openImage(HouseDetailsActivity details, final int index) throws Exception {
        // The grid cell is built from the adapter with my_gv as its parent and its image is
        // clicked, so the index chooses the image the pages open at.
        details.grideAdapter.getView(index, null, (ViewGroup) details.findViewById(R.id.my_gv))
                .findViewById(R.id.item_grid_image_l).performClick();
        final HouseImageActivity images = AppHost.follow(HouseImageActivity.class);
        // page gives null until the fragment at that index exists and has a view, so this wait
        // covers the pager creating the page.
        AppHost.waitUntil(() -> page(images, index) != null);
        return images;
    }

    private static View page(HouseImageActivity images, int index) {
        // A null fragment at the index gives null instead of failing on getView.
        return images.fragments.get(index) == null ? null : images.fragments.get(index).getView();
    }

    private static CommentActivity openComments() throws Exception {
        final CommentActivity comments = AppHost.follow(CommentActivity.class);
        // The comment list loads asynchronously, and a non-empty adapter means the first page is
        // in.
        AppHost.waitUntil(() -> comments.adapter.getCount() > 0);
        return comments;
    }

    private static void send(CommentActivity comments, String text) throws Exception {
        ((EditText) comments.findViewById(R.id.et_comment)).setText(text);
        // The text goes into the box exactly as typed, spaces included, so tests can see whether
        // the app trims it or refuses it. settle lets the send finish.
        comments.findViewById(R.id.tv_send).performClick();
        AppHost.settle();
    }

    @Test
    public void homeTabListsTheCityCasesOpensOneAndSwitchesCity() throws Exception {
        // Region 1 lists three cases, with the ad in second place.
        MainActivity main = home(1, "北京");
        final ListView list = homeList(main);
        assertEquals("阳光花园,ad:北欧风专题,翠湖名苑,金色家园,", rows(list));
        assertEquals("北京", text(main, R.id.tv_city_name));

        // Position 3 is the third case, because the ad sits at 1. The started intent carries the
        // HouseCaseEntity as "homeListBean" and is checked without running the screen.
        tapRow(list, 3);
        Intent details = AppHost.nextStarted();
        assertEquals(HouseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("翠湖名苑", ((HouseCaseEntity) details.getSerializableExtra("homeListBean")).getTitle());

        main.findViewById(R.id.ll_city_name).performClick();
        final CityActivity city = AppHost.follow(CityActivity.class);
        final RecyclerView cities = (RecyclerView) city.findViewById(R.id.recyclerView);
        // The city list is a RecyclerView, whose children exist only after layout, so each poll
        // lays out the screen before it looks for the city.
        AppHost.waitUntil(() -> {
            AppHost.layout(city);
            return AppHost.withText(cities, "广州") != null;
        });
        AppHost.withText(cities, "广州").performClick();
        // Picking a city reloads the same ListView, and waiting for its new first title keeps the
        // test from reading the old rows.
        AppHost.waitUntil(() -> rows(list).startsWith("云山雅苑"));
        assertEquals("云山雅苑,珠江新岸,荔湾花园,海珠名庭,番禺雅居,黄埔新城,花都绿苑,", rows(list));
        assertEquals("广州", text(main, R.id.tv_city_name));
    }

    @Test
    public void homeAdsOpenWhatTheyName() throws Exception {
        MainActivity main = home(1, "北京");
        // the banner's ads: one names case 2, which is fetched, then its page opens; the other a link
        ViewPager banner = ((ConvenientBanner<?>) main.findViewById(R.id.convenientBanner)).getViewPager();
        // The banner holds two ads. One names a case that is fetched before its page opens; the
        // other is a link.
        assertEquals(2, banner.getAdapter().getCount());
        AppHost.layout(main);
        // Only pages the ViewPager has laid out are its children, so layout runs before each one
        // is clicked.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).findViewById(R.id.img_ads).performClick();
        }
        final HouseDetailsActivity details = AppHost.follow(HouseDetailsActivity.class);
        // A details screen opened from an ad has type getAll, and its grid then shows that case's
        // two images.
        assertEquals("getAll", details.type);
        AppHost.waitUntil(() -> details.grideAdapter != null);
        assertEquals("翠湖名苑", text(details, R.id.tv_name));
        assertEquals(2, details.grideAdapter.getCount());

        // the ad row links subject 1: its page, with its comments
        tapRow(homeList(main), 2);
        // Position 2 is the ad row. Its link passes through AnalysisUrlActivity before the web
        // page opens.
        AppHost.follow(AnalysisUrlActivity.class);
        final DefaultWebActivity subject = AppHost.follow(DefaultWebActivity.class);
        // The wait ends when the title's second right text reads "1"; the button beside it then
        // opens the subject's comments.
        AppHost.waitUntil(() -> "1".equals(text(subject, R.id.base_title_right2_text)));
        subject.findViewById(R.id.base_title_right2).performClick();
        CommentActivity comments = openComments();
        assertEquals("北欧风真好看", comments.listData.get(0).getContent());
    }

    @Test
    public void caseDetailsShowTheCaseAndCollectingItLeadsThroughTheLogIn() throws Exception {
        final HouseDetailsActivity details = openCase(home(1, "北京"), "阳光花园");
        assertEquals("阳光花园", text(details, R.id.tv_name));
        assertEquals("(精装套餐A)", text(details, R.id.tv_project));
        assertEquals("赵设计", text(details, R.id.tv_designer_name));
        // In the test data this case has 12 comments and three images, and the comments test
        // expects the same count.
        assertEquals("12", text(details, R.id.tv_count));
        assertEquals(3, details.grideAdapter.getCount());

        // Collecting while logged out leads to log-in. Afterwards the case is still uncollected,
        // so a second tap does the collecting.
        details.getRightClickView().performClick();
        AppHost.login(AppHost.follow(LoginActivity.class), "13800000001", "123456");
        assertFalse(details.isCollected);
        details.getRightClickView().performClick();
        AppHost.waitUntil(() -> details.isCollected);
        // c1 is the user id of mobile 13800000001, and 1 is the id of this case.
        assertNotNull(collection("c1", 1));
        assertEquals("已收藏", AppHost.toast());

        // A third tap toggles back, and the backend record is gone.
        details.getRightClickView().performClick();
        AppHost.waitUntil(() -> !details.isCollected);
        assertNull(collection("c1", 1));
        assertEquals("已取消收藏", AppHost.toast());
    }

    @Test
    public void caseImagesPageThroughTheImagesWithTheirCommentCounts() throws Exception {
        // Opening at image 0 titles the pager 1/3. The image's comment count arrives later, which
        // is why the test waits for "2".
        final HouseImageActivity images = openImage(openCase(home(1, "北京"), "阳光花园"), 0);
        assertEquals("1/3", text(images, R.id.base_title_text));
        AppHost.waitUntil(() -> "2".equals(text(page(images, 0), R.id.tv_count)));
        assertEquals("客厅采光充足，浅色调", text(page(images, 0), R.id.tv_content));
        assertEquals("(精装套餐A)", text(page(images, 0), R.id.tv_project));

        // Moving to the last page creates it lazily, and its count of 0 shows its own data has
        // loaded.
        images.vp_data.setCurrentItem(2);
        AppHost.waitUntil(() -> page(images, 2) != null && "0".equals(text(page(images, 2), R.id.tv_count)));
        assertEquals("3/3", text(images, R.id.base_title_text));
        assertEquals("开放式厨房", text(page(images, 2), R.id.tv_content));
        // The comment button of the third image starts CommentActivity with type houseImage and
        // that image's id, 202.
        page(images, 2).findViewById(R.id.ll_comment).performClick();
        Intent comment = AppHost.nextStarted();
        assertEquals("houseImage", comment.getStringExtra("type"));
        assertEquals(202, comment.getLongExtra("id", 0));
    }

    @Test
    public void goodsShowWhereACaseOrAnImageHasThem() throws Exception {
        HouseDetailsActivity details = openCase(home(1, "北京"), "阳光花园");
        // The case has two goods. The popup title counts the one on show, 1 of 2.
        assertEquals("2", text(details, R.id.tv_goods_num));
        details.findViewById(R.id.ll_mall_house).performClick();
        // getLatestPopupWindow returns the last popup shown, so the goods window is found without
        // reaching into the activity.
        PopupWindow goods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("本案商品 1/2", text(goods.getContentView(), R.id.tv_goods_title));
        goods.getContentView().findViewById(R.id.tv_goods_close).performClick();
        assertFalse(goods.isShowing());

        final HouseImageActivity images = openImage(details, 0);
        final View page = page(images, 0);
        assertEquals("2", text(page, R.id.tv_goods_num));
        // On an image page the goods popup hides the bottom bar and marks the current product on
        // the image by adding views to rl_tag_image.
        page.findViewById(R.id.ll_mall_house).performClick();
        goods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, page.findViewById(R.id.rl_bottom).getVisibility());
        ViewGroup tags = (ViewGroup) page.findViewById(R.id.rl_tag_image);
        // The child count is taken before marking, so the asserts count only the added marks.
        final int bare = tags.getChildCount();
        AppHost.waitUntil(() -> tags.getChildCount() == bare + 1);
        // the second product is marked twice in the image
        ((ViewPager) goods.getContentView().findViewById(R.id.vp_goods)).setCurrentItem(1);
        assertEquals("图中商品 2/2", text(goods.getContentView(), R.id.tv_goods_title));
        // The second product is marked twice, so after the switch the count is two above the
        // starting count.
        AppHost.waitUntil(() -> tags.getChildCount() == bare + 2);
        // Closing the popup removes every mark and shows the bottom bar again.
        goods.getContentView().findViewById(R.id.tv_goods_close).performClick();
        assertEquals(bare, tags.getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_bottom).getVisibility());

        // A case without goods shows 0, and a tap on its goods gives a toast instead of a popup.
        details = openCase(home(1, "北京"), "翠湖名苑");
        assertEquals("0", text(details, R.id.tv_goods_num));
        details.findViewById(R.id.ll_mall_house).performClick();
        assertEquals("暂无商品", AppHost.toast());
    }

    @Test
    public void commentsOnACaseListPageOnAndTakeANewCommentAndAReply() throws Exception {
        // Logging in first means sending needs no log-in step.
        AppHost.login("13800000002", "123456");
        final HouseDetailsActivity details = openCase(home(1, "北京"), "阳光花园");
        details.findViewById(R.id.ll_comment).performClick();
        final CommentActivity comments = openComments();
        assertEquals("评论 ( 12 )", text(comments, R.id.tv_count));
        // Row 3 is a reply, shown with the name of the person being answered.
        assertEquals("回复 李女士 :  预算大概多少", text(comments.adapter.getView(3, null, comments.listView), R.id.tv_comment));

        // scrolled to the end, the second page follows the first ten
        comments.listView.setSelection(comments.listView.getCount() - 1);
        // Selecting the last row scrolls to the end, and the list then fetches the page after the
        // first ten. With 12 in all, hasMore turns false and lastId is the last comment's id, 209.
        AppHost.waitUntil(() -> comments.adapter.getCount() == 12);
        assertEquals(209, comments.lastId);
        assertFalse(comments.listencer.isHasMore());

        // The padded text is stored trimmed and added after the twelve loaded comments at index
        // 12. Both the count text and the backend's HOUSE_CASE comments reach 13.
        send(comments, "  很喜欢这个客厅 ");
        AppHost.waitUntil(() -> comments.adapter.getCount() == 13);
        assertEquals("评论 ( 13 )", text(comments, R.id.tv_count));
        assertEquals("很喜欢这个客厅", comments.listData.get(12).getContent());
        assertEquals(13, comments("HOUSE_CASE").size());

        // Tapping a comment starts a reply to its author. The stored reply points at that comment,
        // 200, and carries c2, the user logged in with 13800000002.
        tapRow(comments.listView, 0);
        assertEquals("回复:  张先生", ((EditText) comments.findViewById(R.id.et_comment)).getHint().toString());
        send(comments, "谢谢");
        AppHost.waitUntil(() -> comments.adapter.getCount() == 14);
        JSONObject reply = comments("HOUSE_CASE").get(13);
        assertEquals(200, reply.getIntValue("targetId"));
        assertEquals("c2", reply.getString("userId"));

        // closed, it hands the new count back to the case
        comments.findViewById(R.id.tv_close).performClick();
        // The close button finishes the screen with a result. That result goes to details through
        // its shadow, and details then shows 14.
        AppHost.waitUntil(comments::isFinishing);
        shadowOf(details).receiveResult(new Intent(details, CommentActivity.class), Activity.RESULT_OK,
                shadowOf(comments).getResultIntent());
        assertEquals("14", text(details, R.id.tv_count));
    }

    @Test
    public void aCommentTypedBeforeLogInIsSentAfterIt_andAnEmptyOneIsRefused() throws Exception {
        // Image 0 has two comments of its own.
        HouseImageActivity images = openImage(openCase(home(1, "北京"), "阳光花园"), 0);
        page(images, 0).findViewById(R.id.ll_comment).performClick();
        final CommentActivity comments = openComments();
        assertEquals(2, comments.adapter.getCount());

        // Text sent while logged out leads to log-in and goes out afterwards without being typed
        // again; the count and the backend both reach 3.
        send(comments, "请问沙发尺寸");
        AppHost.login(AppHost.follow(LoginActivity.class), "13800000001", "123456");
        AppHost.waitUntil(() -> comments.adapter.getCount() == 3);
        assertEquals("评论 ( 3 )", text(comments, R.id.tv_count));
        assertEquals(3, comments("HOUSE_CASE_IMAGE").size());

        // Text of spaces only is refused with a toast, and nothing is stored.
        send(comments, "   ");
        assertEquals("请输入评论内容!", AppHost.toast());
        assertEquals(3, comments("HOUSE_CASE_IMAGE").size());
    }

    @Test
    public void myCollectionListsPagesOpensAndDropsCollectedCases() throws Exception {
        // tab_center opens the me tab, where the collection entry is.
        AppHost.login("13800000001", "123456");
        MainActivity main = home(1, "北京");
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        main.findViewById(R.id.ll_collection).performClick();
        final MyCollectionActivity mine = AppHost.follow(MyCollectionActivity.class);
        // At least ten rows means the first page has loaded.
        AppHost.waitUntil(() -> mine.adapter.getCount() >= 10);
        assertEquals("南沙湾畔", mine.listData.get(0).getHouseCase().getTitle());

        // scrolled to the end, the rest follows the first ten
        mine.lv_my_collection.setSelection(mine.lv_my_collection.getCount() - 1);
        // Scrolling to the end fetches the rest, 11 in all.
        AppHost.waitUntil(() -> mine.adapter.getCount() == 11);
        assertEquals("翠湖名苑", mine.listData.get(10).getHouseCase().getTitle());
        // the row that was last is drawn again with its divider, now that a row follows it
        ListView list = mine.lv_my_collection;
        // getChildAt takes an on-screen index, so position 10 is offset by the first visible
        // position.
        assertEquals(View.VISIBLE, list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.rl_view_line).getVisibility());

        // the header row comes first; a case taken off (OFF) does not open
        while (AppHost.nextStarted() != null) {
            // screens started before
        }
        // The loop first empties the queue of started intents, so a null after a tap means the tap
        // started nothing. Position 0 is the header, and the case at 1 is taken off (OFF).
        tapRow(mine.lv_my_collection, 1);
        assertNull(AppHost.nextStarted());
        tapRow(mine.lv_my_collection, 2);
        Intent open = AppHost.nextStarted();
        assertEquals("花都绿苑", ((HouseCaseEntity) open.getSerializableExtra("homeListBean")).getTitle());

        // uncollected on its page, it is gone from the list once the page closes
        ActivityController<HouseDetailsActivity> page = Robolectric.buildActivity(HouseDetailsActivity.class, open).setup();
        // The details screen is built straight from the started intent. Destroying it after
        // uncollecting makes the collection drop that case, leaving 10 rows.
        final HouseDetailsActivity details = page.get();
        AppHost.waitUntil(() -> details.isCollected);
        details.getRightClickView().performClick();
        AppHost.waitUntil(() -> !details.isCollected);
        page.pause().stop().destroy();
        AppHost.waitUntil(() -> mine.adapter.getCount() == 10);
        assertNull(collection("c1", 206));

        // Adapter position 0 has no header offset, so this deletes the first collected case, id
        // 207.
        mine.adapter.getView(0, null, mine.lv_my_collection).findViewById(R.id.tv_delete).performClick();
        AppHost.waitUntil(() -> mine.adapter.getCount() == 9);
        assertNull(collection("c1", 207));
        // Every remaining case has an id below 206, the id of the case uncollected before.
        for (ResultsMyCollectionBean item : mine.listData) {
            assertTrue(item.getHouseCase().getId() < 206);
        }
    }

    @Test
    public void tappingACaseImageOpensTheImageViewerAtThatImage() throws Exception {
        // Opening image 1 sets the viewer at 2/3. The viewer gets all three image names as the
        // "imglist" extra.
        final HouseImageActivity images = openImage(openCase(home(1, "北京"), "阳光花园"), 1);
        page(images, 1).findViewById(R.id.img_data).performClick();
        ShowImgActivity2 viewer = AppHost.follow(ShowImgActivity2.class);
        assertEquals("[room1.png, room2.png, room3.png]", viewer.getIntent().getSerializableExtra("imglist").toString());
        assertEquals("2/3", text(viewer, R.id.tv_img_index));
        viewer.vp_show_img.setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.tv_img_index));
        // A click on the viewer pager's first child finishes the viewer.
        viewer.vp_show_img.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aCaseAndOneOfItsImagesAreSharedToWeChat() throws Exception {
        final HouseDetailsActivity details = openCase(home(1, "北京"), "阳光花园");
        // The share button is used only once the static WeiXinSharePopupWindow.isShare turns true.
        AppHost.waitUntil(() -> WeiXinSharePopupWindow.isShare);
        details.findViewById(R.id.base_title_right2).performClick();
        assertTrue(details.weiXinSharePopupWindow.isShowing());
        // Sharing to a friend dismisses the popup and starts WXEntryActivity, which finishes at
        // once.
        details.weiXinSharePopupWindow.getContentView().findViewById(R.id.tv_wx_friend).performClick();
        assertFalse(details.weiXinSharePopupWindow.isShowing());
        assertTrue(AppHost.follow(WXEntryActivity.class).isFinishing());

        final HouseImageActivity images = openImage(details, 1);
        // On image pages the popup shows only after a delay, so the test polls isShowing. The
        // tv_wx_circle share then takes the same path.
        images.getRightClickView().performClick();
        AppHost.waitUntil(() -> images.weiXinSharePopupWindow.isShowing());
        images.weiXinSharePopupWindow.getContentView().findViewById(R.id.tv_wx_circle).performClick();
        assertFalse(images.weiXinSharePopupWindow.isShowing());
        assertTrue(AppHost.follow(WXEntryActivity.class).isFinishing());
    }
}
