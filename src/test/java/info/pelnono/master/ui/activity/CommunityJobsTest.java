/*
 * Robolectric tests that drive the app's community screens and check both what the screens show
 * and what lands in the backend held by the `host` rule. Most tests start from communityTab, which
 * opens the main screen's community tab and waits for its first page. Helpers then move through
 * lists with row and scrollToEnd, and catch screens started for a result with forResult. Photo
 * tests call photos first, which writes PNG files and serves them through the Album provider. pick
 * then ticks grid cells in GetPhotoActivity and hands its result back to the calling screen.
 * Album.rows is static, so only photos resets it.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import info.pelnono.master.R;
import info.pelnono.master.bean.ResultDiscussBean;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The community tab, a discussion and its replies, posting with photos from the
 * album, a tag's page, search, and the user's own discussions, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppHost.
     * Its backend field is where tests read what the screens posted.
     */
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void theCommunityTabShowsHotThenNewestPagesOnAndLeadsOn() throws Exception {
        // communityTab waits until the tab holds twelve discussions, so the first page is loaded
        // before any assertion runs.
        MainActivity main = communityTab();
        ListView list = (ListView) tab(main).findViewById(R.id.lv_communion);
        // contents keeps only ResultDiscussBean items, so these are the first three discussions,
        // whatever header or section rows sit between them.
        assertEquals(Arrays.asList("北欧风客厅软装搭配分享", "装修交流区发帖须知：文明交流，晒图请带标签", "厨房收纳有什么好办法"),
                contents(list).subList(0, 3));
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("厨房", "置顶", "赵设计", "北欧风客厅软装搭配分享")));
        // row counts every adapter position, non-discussion rows included, so position 3 is a
        // section row carrying the newest-first label rather than a discussion.
        assertTrue(AppHost.withText(row(main, list, 3), "最新") != null);
        // the banner of the community ads: the first leads to a discussion
        View banner = tab(main).findViewById(R.id.convenientBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.findViewById(R.id.img_ads).performClick();
        // The intent the banner tap started carries the discussion id as a long extra, and 0 is
        // the fallback when it is absent.
        assertEquals(301, AppHost.nextStarted().getLongExtra("id", 0));

        // Selecting the last position shows the footer, which asks for the next page: the list
        // grows from 12 to 14 discussions.
        scrollToEnd(main, list);
        AppHost.waitUntil(() -> contents(list).size() == 14);
        assertEquals("卧室墙面刷什么颜色好", contents(list).get(13));

        // Position 4 is a list row, not an index into contents, because row counts the section
        // rows too.
        row(main, list, 4).findViewById(R.id.ll_all).performClick();
        assertEquals(302, AppHost.nextStarted().getLongExtra("id", 0));
        // Tapping a tag label on a discussion row starts a screen with that tag as searchContent.
        AppHost.withText(row(main, list, 0), "北欧").performClick();
        assertEquals("北欧", AppHost.nextStarted().getStringExtra("searchContent"));
    }

    @Test
    public void aDiscussionPagesItsCommentsAndTakesACommentAndAReply() throws Exception {
        // Logging in first is needed because sending comments further down requires a signed-in
        // user.
        AppHost.login("13800000001", "123456");
        MainActivity main = communityTab();
        ListView list = (ListView) tab(main).findViewById(R.id.lv_communion);
        // The +1 turns an index in contents into a list position, assuming one non-discussion row
        // comes before this discussion.
        row(main, list, contents(list).indexOf("水电改造要注意哪些问题？") + 1).findViewById(R.id.ll_all).performClick();
        CommunionDetailsActivity details = AppHost.follow(CommunionDetailsActivity.class);
        // The comments come in pages of ten, and scrolling to the end brings the remaining two of
        // the twelve shown in the header count.
        AppHost.waitUntil(() -> details.listData.size() == 10);
        assertTrue(AppHost.texts(details).containsAll(Arrays.asList("张先生", "水电改造要注意哪些问题？", "水电", "评论 · 12")));
        scrollToEnd(details, details.lv_comm);
        AppHost.waitUntil(() -> details.listData.size() == 12);
        assertEquals("同问", details.listData.get(11).getContent());

        // a comment with a photo from the album, uploaded first
        photos("a.png");
        // photos has just put one picture in the album; the photo button starts the picker, and
        // pick ticks grid cell 1, the first picture after the camera cell.
        details.img_photo.performClick();
        pick(details, 1);
        assertEquals("1", details.tv_image_num.getText().toString());
        details.et_comment.setText("电线用几平方的？");
        details.tv_send.performClick();
        AppHost.waitUntil(() -> details.listData.size() == 13);
        assertEquals("评论发送成功!", AppHost.toast());
        // After a successful send the image count badge is hidden, so the picked photo does not
        // carry over to the next comment.
        assertEquals(View.GONE, details.tv_image_num.getVisibility());
        // a reply to the manager's comment
        row(details, details.lv_comm, 1).findViewById(R.id.tv_reply).performClick();
        // Tapping reply on row 1 sets the comment box hint to the target's name; settle lets that
        // update run before the hint is read.
        AppHost.settle();
        assertEquals("回复 王工长:", details.et_comment.getHint().toString());
        details.et_comment.setText("好的");
        details.tv_send.performClick();
        AppHost.waitUntil(() -> details.listData.size() == 14);
        assertEquals("评论 · 14", details.tv_comm_num.getText().toString());
        // The backend keeps the discussion's comments in order, so index 12 is the first one this
        // test sent and 13 the reply. Both come after the twelve seeded ones.
        List<JSONObject> comments = host.backend.state.all("discussComments", "discussId", 302);
        assertEquals("电线用几平方的？", comments.get(12).getString("content"));
        // The comment's image key has to name a stored upload, which shows the photo was uploaded
        // before the comment was saved.
        assertTrue(host.backend.images.containsKey(comments.get(12).getJSONArray("imageList").getJSONObject(0).getString("imageKey")));
        assertEquals("c1", comments.get(13).getString("userId"));
        // The reply points at the comment it answers through targetId. That comment's id is 300
        // and its author is the manager named in the hint.
        assertEquals(300, comments.get(13).getIntValue("targetId"));
        assertEquals("王工长", details.listData.get(13).getTargetCommentResp().getUserName());
    }

    @Test
    public void theBottomReplyBoxPostsToTheDiscussion() throws Exception {
        // Nothing in the app starts this screen; it is brought up as a caller would.
        AppHost.login("13800000002", "123456");
        // The id goes in as an int extra here; the other tests pass discussion ids as longs.
        EditButtomActivity box = AppHost.start(EditButtomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditButtomActivity.class).putExtra("id", 303));
        box.tv_add.performClick();
        // An empty box is refused with a toast before anything is sent.
        assertEquals("请输入评论内容!", AppHost.toast());
        box.et_comment.setText("台面下也能放拉篮");
        box.tv_add.performClick();
        // The screen closes itself once the comment is saved, so its finishing state marks the
        // moment to read the backend.
        AppHost.waitUntil(box::isFinishing);
        // Index 1, because discussion 303 starts with one seeded comment, as the later test also
        // sees.
        JSONObject comment = host.backend.state.all("discussComments", "discussId", 303).get(1);
        assertEquals("c2", comment.getString("userId"));
        assertEquals("台面下也能放拉篮", comment.getString("content"));
    }

    @Test
    public void postsADiscussionWithTwoPhotosFromTheAlbumAndATag() throws Exception {
        photos("a.png", "b.png", "c.png");
        // With wifi active the post goes out straight away; postingChecksItsContentTagsAndNetwork
        // shows that on a mobile network a confirm dialog comes first.
        wifi();
        AppHost.login("13800000001", "123456");
        MainActivity main = communityTab();
        tab(main).findViewById(R.id.img_send).performClick();
        SendCommunionActivity send = AppHost.follow(SendCommunionActivity.class);
        // The last tag entry appears only once the tag list has loaded, so its presence means the
        // tags are ready.
        AppHost.waitUntil(() -> send.tagList.contains("+新标签"));
        // Tag chips are laid out in tagList order, so a tag's index in the list is also its child
        // index in the flow layout.
        send.id_flowlayout.getChildAt(send.tagList.indexOf("厨房")).performClick();

        // Cell 0 of the photo grid opens the picker.
        send.my_gv.performItemClick(send.my_gv.getChildAt(0), 0, 0);
        // the camera first, then the newest: c, b, a
        GetPhotoActivity photo = pick(send, 1, 3);
        // Grid cell 0 is the camera and the rest run newest first (c, b, a), so cells 1 and 3 pick
        // c and a, and the done button counts two.
        assertTrue(AppHost.texts(photo).contains("完成(2)"));
        // The photo grid then shows the two picked pictures plus one more cell.
        assertEquals(3, send.my_gv.getAdapter().getCount());

        send.et_comm.setText("厨房改造晒图");
        send.getRightClickView().performClick();
        AppHost.waitUntil(send::isFinishing);
        assertEquals("发送成功!", AppHost.toast());
        JSONObject posted = host.backend.state.first("discussions", "content", "厨房改造晒图");
        assertEquals("c1", posted.getString("ownerId"));
        assertEquals(Arrays.asList("厨房"), posted.getJSONArray("tagList"));
        JSONArray images = posted.getJSONArray("imageList");
        assertEquals(2, images.size());
        // The width is 16 because photos writes every picture as a 16 by 12 bitmap, so the stored
        // size comes from the file.
        assertEquals(16, images.getJSONObject(0).getIntValue("width"));
        assertTrue(host.backend.images.containsKey(images.getJSONObject(1).getString("imageKey")));
        // the tab reloads with the new discussion first among the newest
        ListView list = (ListView) tab(main).findViewById(R.id.lv_communion);
        // Once posting finishes the tab reloads. The new discussion is at contents index 2, after
        // the two entries that lead the list.
        AppHost.waitUntil(() -> contents(list).indexOf("厨房改造晒图") == 2);
    }

    @Test
    public void aTagsPageListsPagesSwitchesTagsAndPostsUnderItsTag() throws Exception {
        // Nothing in the app starts this screen; it is brought up with the tag as a caller would.
        more(10, "厨房");
        // more has added ten discussions under the tag before the page opens, so its total is the
        // three seeded ones plus ten.
        CommunionTagActivity page = AppHost.start(CommunionTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunionTagActivity.class).putExtra("tag", "厨房"));
        // The first page holds ten, and scrolling to the end loads the other three for 13 in all.
        AppHost.waitUntil(() -> page.data.size() == 10);
        scrollToEnd(page, page.lv_communion);
        AppHost.waitUntil(() -> page.data.size() == 13);
        assertEquals("厨房瓷砖选哪种好打理", page.data.get(2).getContent());
        // more gives entry i a createTime that rises with i, and the list runs newest first, so
        // entry 0 ends up last at index 12.
        assertEquals("北欧餐桌0", page.data.get(12).getContent());

        // Tapping the tag the page already shows does not reload; it only shows a toast.
        AppHost.withText(row(page, page.lv_communion, 1), "厨房").performClick();
        assertEquals("您已在当前标签页", AppHost.toast());
        AppHost.withText(row(page, page.lv_communion, 3), "瓷砖").performClick();
        // Tapping a different tag on a row reloads the same page under that tag, and the list
        // drops to that tag's two discussions.
        AppHost.waitUntil(() -> page.data.size() == 2);
        assertEquals(Arrays.asList("木地板还是瓷砖", "厨房瓷砖选哪种好打理"), contents(page.lv_communion));

        AppHost.login("13800000001", "123456");
        page.img_send.performClick();
        SendCommunionActivity send = AppHost.follow(SendCommunionActivity.class);
        AppHost.waitUntil(() -> send.tagList.contains("+新标签"));
        // A post started from a tag page offers that page's tag among its tags.
        assertTrue(send.tagList.contains("瓷砖"));
    }

    @Test
    public void searchesWithSuggestionsHotTagsAndHistoryAndPagesTheResults() throws Exception {
        MainActivity main = communityTab();
        tab(main).findViewById(R.id.rl_search).performClick();
        CommunionSearchActivity search = AppHost.follow(CommunionSearchActivity.class);
        // the hot tags come on opening
        AppHost.waitUntil(() -> search.tagList.size() > 0);
        // The hot tags list begins with the same tag that leads in the community tab.
        assertEquals("厨房", search.tagList.get(0));
        search.et_search.setText("北欧");
        // Typing fetches suggestions without tapping search; the list fills once the backend
        // answers.
        AppHost.waitUntil(() -> search.searchList.size() == 2);
        assertEquals(Arrays.asList("北欧风格", "北欧灯具"), search.searchList);
        search.tv_search.performClick();

        CommunionSearchDetailActivity detail = AppHost.follow(CommunionSearchDetailActivity.class);
        // The result count text is filled when results arrive, so waiting on its length waits for
        // the search to finish.
        AppHost.waitUntil(() -> detail.tv_search_count.getText().length() > 0);
        AppHost.layout(detail);
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("搜索到 2 条相关内容", "北欧风的灯具推荐", "相关推荐", "北欧风专题")));
        // These ten untagged discussions all contain the searched word, so the tag tap below finds
        // ten more results to page through.
        more(10, null);
        AppHost.withText(row(detail, detail.lv_search_content, 1), "北欧").performClick();
        AppHost.waitUntil(() -> detail.adapter.getCount() == 10);
        // The list footer's load-more button fetches the next page, here the remaining two.
        detail.footerView.findViewById(R.id.rl_loadmore).performClick();
        AppHost.waitUntil(() -> detail.adapter.getCount() == 12);
        row(detail, detail.lv_search_content, 1).findViewById(R.id.ll_all).performClick();
        assertEquals(308, AppHost.nextStarted().getLongExtra("id", 0));

        // the searches are kept: the next search screen lists them, the backend suggests them
        CommunionSearchActivity again = AppHost.start(CommunionSearchActivity.class);
        // The new search screen reads the earlier query from its search cache on opening.
        assertEquals(Arrays.asList("北欧"), again.searchCache);
        AppHost.waitUntil(() -> again.tagList.size() > 0);
        again.et_search.setText("北");
        // The suggestions for a prefix now include the earlier query, and it comes first.
        AppHost.waitUntil(() -> again.searchList.size() == 3);
        assertEquals("北欧", again.searchList.get(0));
        // Clearing the box brings the hot tags back.
        again.img_delete.performClick();
        // Clearing the box shows the hot tag area again.
        assertEquals(View.VISIBLE, again.ll_tag.getVisibility());
    }

    @Test
    public void myDiscussionsPageOnAndOpenAndTheSiteMessagesListThem() throws Exception {
        AppHost.login("13800000001", "123456");
        MainActivity main = AppHost.start(MainActivity.class);
        // tab_center switches to the user's own tab, where the my-topics entry lives; settle lets
        // the fragment show before that entry is tapped.
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        main.findViewById(R.id.ll_my_topic).performClick();
        MyDiscussActivity mine = AppHost.follow(MyDiscussActivity.class);
        // The user's discussions come ten per page, and scrolling adds the eleventh.
        AppHost.waitUntil(() -> mine.datelist.size() == 10);
        assertEquals("新房甲醛怎么处理", mine.datelist.get(0).getContent());
        scrollToEnd(mine, mine.lv_topic);
        AppHost.waitUntil(() -> mine.datelist.size() == 11);
        assertEquals("水电改造要注意哪些问题？", mine.datelist.get(10).getContent());
        assertTrue(AppHost.texts(mine).contains("评论 · 12"));
        // datelist index 10 is list position 11, so one row comes before the discussions.
        row(mine, mine.lv_topic, 11).findViewById(R.id.ll_all).performClick();
        assertEquals(302, AppHost.nextStarted().getLongExtra("id", 0));

        // Nothing in the app starts this screen either.
        MyProjectMsgActivity messages = AppHost.start(MyProjectMsgActivity.class);
        AppHost.waitUntil(() -> messages.datelist.size() == 10);
        // A tag in a message row starts a search with that tag as searchContent.
        AppHost.withText(row(messages, messages.lv_my_message, 0), "入住").performClick();
        assertEquals("入住", AppHost.nextStarted().getStringExtra("searchContent"));
    }

    @Test
    public void sendingNeedsALogInAndGoesOnAfterIt() throws Exception {
        // No one is logged in here, so the send button first starts LoginActivity.
        MainActivity main = communityTab();
        tab(main).findViewById(R.id.img_send).performClick();
        AppHost.login(AppHost.follow(LoginActivity.class), "13800000001", "123456");
        // After logging in, the send screen follows on its own, which shows the send action was
        // kept through the login.
        AppHost.follow(SendCommunionActivity.class);

        CommunionDetailsActivity details = AppHost.start(CommunionDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunionDetailsActivity.class).putExtra("id", 303L));
        AppHost.waitUntil(() -> details.listData.size() == 1);
        // An empty box is refused before any login or network step.
        details.tv_send.performClick();
        assertEquals("请输入评论内容!", AppHost.toast());
        // a reply to one's own comment goes to the discussion
        row(details, details.lv_comm, 1).findViewById(R.id.tv_reply).performClick();
        // Replying to one's own comment leaves targetId at -1. The comment then goes to the
        // discussion, and no targetId is stored.
        AppHost.settle();
        assertEquals(-1, details.targetId);
        details.et_comment.setText("用转角拉篮");
        details.tv_send.performClick();
        AppHost.waitUntil(() -> details.listData.size() == 2);
        assertNull(host.backend.state.all("discussComments", "discussId", 303).get(1).get("targetId"));

        // Logging out mid-screen makes the next send go through login. The comment is posted after
        // logging in, and it is stored under the user who just logged in.
        info.pelnono.master.utils.UserUtil.removeUser(details);
        details.et_comment.setText("再补充一句");
        details.tv_send.performClick();
        AppHost.login(AppHost.follow(LoginActivity.class), "13800000001", "123456");
        AppHost.waitUntil(() -> details.listData.size() == 3);
        assertEquals("c1", host.backend.state.all("discussComments", "discussId", 303).get(2).getString("userId"));
    }

    @Test
    public void postingChecksItsContentTagsAndNetwork() throws Exception {
        AppHost.login("13800000002", "123456");
        SendCommunionActivity send = AppHost.start(SendCommunionActivity.class);
        AppHost.waitUntil(() -> send.tagList.contains("+新标签"));
        // Posting with no text is refused with a toast.
        send.getRightClickView().performClick();
        assertEquals("输入点内容吧!", AppHost.toast());
        // The same tag is added twice, so the second add is refused with a toast; each accepted
        // tag is inserted before the final add-tag entry.
        for (String tag : new String[]{"吊顶", "吊顶", "灯光"}) {
            send.et_tag.setText(tag);
            send.tv_add.performClick();
        }
        assertEquals("该标签已存在，可直接选择", AppHost.toast());
        assertEquals(Arrays.asList("客厅", "卧室", "厨房", "卫生间", "预算", "北欧", "吊顶", "灯光", "+新标签"), send.tagList);
        // The six taps push the selection past seven, so one tap is refused with a toast, and the
        // post below carries exactly seven tags.
        for (int i = 0; i < 6; i++) {
            send.id_flowlayout.getChildAt(i).performClick();
        }
        assertEquals("最多选择7个标签", AppHost.toast());

        // on a mobile network the post waits for the user's yes
        send.et_comm.setText("吊顶用石膏板还是铝扣板");
        // Without wifi() the network is mobile, so tapping send only opens a dialog and nothing is
        // stored until the dialog's send button is tapped.
        send.getRightClickView().performClick();
        assertNull(host.backend.state.first("discussions", "content", "吊顶用石膏板还是铝扣板"));
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送").performClick();
        AppHost.waitUntil(send::isFinishing);
        JSONObject posted = host.backend.state.first("discussions", "content", "吊顶用石膏板还是铝扣板");
        assertEquals(7, posted.getJSONArray("tagList").size());
        assertEquals(0, posted.getJSONArray("imageList").size());
    }

    @Test
    public void searchChecksItsWordsAndRefinesFromTheResults() throws Exception {
        CommunionSearchActivity search = AppHost.start(CommunionSearchActivity.class);
        // Text that is only spaces counts as empty, so the search is refused.
        search.et_search.setText("  ");
        search.tv_search.performClick();
        assertEquals("请输入搜索内容!", AppHost.toast());

        CommunionSearchDetailActivity detail = AppHost.start(CommunionSearchDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunionSearchDetailActivity.class).putExtra("searchContent", "壁纸"));
        // A query with no matches shows the empty-result message instead of a list.
        AppHost.waitUntil(() -> AppHost.texts(detail).contains("什么都没搜到呢\n换个关键词搜索看看吧~"));
        detail.tv_search.performClick();
        // The search button on the results screen starts the search screen for a result, and the
        // current query comes along in that intent.
        ShadowActivity.IntentForResult refine = forResult(detail, CommunionSearchActivity.class);
        CommunionSearchActivity again = AppHost.start(CommunionSearchActivity.class, refine.intent);
        assertEquals("壁纸", again.et_search.getText().toString());
        again.et_search.setText("水电");
        again.tv_search.performClick();
        // Passing the new search screen's result back to the results screen makes it search again
        // with the new words.
        Shadows.shadowOf(detail).receiveResult(refine.intent, Shadows.shadowOf(again).getResultCode(), Shadows.shadowOf(again).getResultIntent());
        AppHost.waitUntil(() -> detail.adapter.getCount() == 1);
        AppHost.layout(detail);
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("搜索到 1 条相关内容", "水电改造要注意哪些问题？", "水电改造完成")));
    }

    @Test
    public void aMissingDiscussionShowsTheBackendsMessage() throws Exception {
        // 399 names no discussion. The backend's message is shown as a toast, and the screen
        // offers a retry.
        CommunionDetailsActivity details = AppHost.start(CommunionDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunionDetailsActivity.class).putExtra("id", 399L));
        AppHost.waitUntil(() -> "内容不存在".equals(AppHost.toast()));
        assertTrue(AppHost.texts(details).contains("加载失败，点击重试"));
    }

    /** The main screen on its community tab, with the first page loaded. */
    static MainActivity communityTab() throws Exception {
        // The main screen does not open on the community tab, so the tab is selected before its
        // list is looked up.
        MainActivity main = AppHost.start(MainActivity.class);
        main.findViewById(R.id.tab_communion).performClick();
        ListView list = (ListView) tab(main).findViewById(R.id.lv_communion);
        // The first page of the tab is twelve discussions, so waiting for that count waits for the
        // load to finish.
        AppHost.waitUntil(() -> contents(list).size() == 12);
        AppHost.layout(main);
        return main;
    }

    /**
     * In the album picker the screen has started: ticks the pictures of the grid's cells and taps
     * done; the screen gets the picker's answer.
     */
    static GetPhotoActivity pick(Activity from, int... cells) throws Exception {
        // The screen has to have started the picker for a result already; that intent is needed to
        // deliver the answer back.
        ShadowActivity.IntentForResult pick = forResult(from, GetPhotoActivity.class);
        GetPhotoActivity photo = AppHost.start(GetPhotoActivity.class, pick.intent);
        GridView grid = (GridView) photo.findViewById(R.id.gv_photos);
        // The grid has one cell per album row plus the camera cell, so this count means every
        // picture is listed.
        AppHost.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == Album.rows.size() + 1);
        AppHost.layout(photo);
        for (int cell : cells) {
            // Cell indices count the camera cell at 0; each tap ticks that picture.
            grid.getChildAt(cell).findViewById(R.id.img_select).performClick();
        }
        photo.getRightClickView().performClick();
        // The picker's result code and intent go back to the starting screen, which then handles
        // them like a returned picker result.
        Shadows.shadowOf(from).receiveResult(pick.intent, Shadows.shadowOf(photo).getResultCode(), Shadows.shadowOf(photo).getResultIntent());
        return photo;
    }

    /** What the screen started for a result, once it has started the given screen. */
    static ShadowActivity.IntentForResult forResult(Activity activity, Class<?> started) throws Exception {
        // A one-element array carries the match out of the lambda, because the lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        AppHost.waitUntil(() -> {
            ShadowActivity.IntentForResult next;
            // Each call takes the next started intent, so intents for other screens are used up
            // and dropped while searching.
            while ((next = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (started.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The community tab's view. */
    static View tab(MainActivity main) {
        // The tab's view comes from whichever attached fragment is a CommunionFragment.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof info.pelnono.master.ui.fragment.CommunionFragment) {
                return fragment.getView();
            }
        }
        // Returns null when no such fragment is attached, for example before the tab has been
        // selected.
        return null;
    }

    /** Discussions of another user about a table, older than the seed's, with the tag. */
    void more(int count, String tag) {
        // Entry i gets the content "北欧餐桌" followed by i, and a createTime that rises by one per
        // entry.
        for (int i = 0; i < count; i++) {
            JSONObject d = new JSONObject();
            d.put("ownerId", "c2");
            d.put("content", "北欧餐桌" + i);
            d.put("createTime", 1763000000000L + i);
            // With a null tag the discussion has no tags at all, rather than an empty tag list.
            d.put("tagList", tag == null ? null : Arrays.asList(tag));
            host.backend.state.add("discussions", d);
        }
    }

    /** The discussions a list holds, by their text. */
    static List<String> contents(ListView list) {
        List<String> found = new ArrayList<>();
        // Header, section and footer items are skipped, so indices here can differ from list
        // positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof ResultDiscussBean) {
                found.add(((ResultDiscussBean) row).getContent());
            }
        }
        return found;
    }

    /** Scrolls the list to its end, as a finger would, so its footer asks for more. */
    static void scrollToEnd(Activity activity, ListView list) {
        // Selecting the last adapter position brings the footer on screen, as scrolling to the end
        // would.
        row(activity, list, list.getAdapter().getCount() - 1);
    }

    /** The row view of the list at the position (headers counted), brought on screen. */
    static View row(Activity activity, ListView list, int position) {
        // Laying out before selecting makes the list know its size. Laying out again afterwards
        // creates the child views for the new position.
        AppHost.layout(activity);
        list.setSelection(position);
        AppHost.layout(activity);
        // Children are indexed from the first visible position, so the position is turned into a
        // child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Sets the active network to connected wifi, which the send screen checks before posting.
     */
    static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Pictures in the device's camera folder, listed in its media store, oldest first. */
    static void photos(String... names) throws Exception {
        // Pictures go into the public camera folder under DCIM; mkdirs creates it on first use.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The rows are static, so they are cleared to drop pictures left by an earlier call.
        Album.rows.clear();
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Timestamps rise one second per file, so later names in the argument list are newer.
            file.setLastModified(1764000000000L + i * 1000);
            // Each row holds a string id starting at 1, the file path and the folder name. Queries
            // must ask for exactly three columns, since MatrixCursor.addRow rejects rows of
            // another length.
            Album.rows.add(new Object[]{String.valueOf(i + 1), file.getPath(), "Camera"});
        }
        // Creating the provider under the media store authority sends media store queries to
        // Album.
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
        // Without this permission the album cannot be read.
        AppHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The device's media store, as far as AlbumHelper reads it. */
    public static class Album extends ContentProvider {
        /**
         * Static, so it is shared across tests and survives the provider instance that serves it.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded; nothing needs setting up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri, selection, arguments and sort order are ignored: every query gets all rows
            // in insertion order, under the requested column names.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Returns no type for any uri.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept; insert returns null and leaves rows unchanged.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates nothing and reports zero rows.
            return 0;
        }
    }
}
