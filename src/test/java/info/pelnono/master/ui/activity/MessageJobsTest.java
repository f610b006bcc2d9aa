/*
 * Exercises the message centre, the inboxes of each message type, chat with a manager or designer,
 * sending a photo, and MiPush notifications, under Robolectric against the backend that the
 * AppHost rule runs. Helpers lay a screen out tall, find or tap list rows by their text, and read
 * the short class name of the next started screen. The as helper plays a second user: it logs in
 * over HTTP to the same backend and sends a request with the session it gets back. Pushes arrive
 * as broadcasts built by MiPushClient.messageIntent, so the app's receiver handles them. Album is
 * registered as the media store, so the photo picker has one picture to show.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.bean.MyMessageBean;
import info.pelnono.master.bean.chat.Talk;
import info.pelnono.master.utils.SPUtils;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre, chat with a manager, push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * The rule gives each test its own AppHost and backend, and as and request reach that backend
     * by its url.
     */
    @Rule
    public AppHost host = new AppHost();

    /** The row of the list that shows the text. */
    private static View row(Activity activity, AbsListView list, String text) {
        // Laying the screen out 3000 tall first turns rows low in the list into children before
        // the search.
        AppHost.layout(activity, 3000);
        return row(list, text);
    }

    /**
     * Only laid-out children are searched, so a row scrolled out of view throws an AssertionError
     * naming the text.
     */
    private static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row that shows the text (or, for a number, the row at that place), as a person does. */
    private static void tapRow(Activity activity, AbsListView list, String text) {
        AppHost.layout(activity, 3000);
        // Text made only of digits is a list position and becomes a child index after the first
        // visible position is subtracted; the "4" in the message table taps position 4. The click
        // position is read back from the view, so both ways pass the adapter's position.
        View row = text.matches("\\d+") ? list.getChildAt(Integer.parseInt(text) - list.getFirstVisiblePosition()) : row(activity, list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Taps the button of the dialog on screen that shows the text. */
    private static void tapInDialog(String text) {
        // getLatestDialog is the last dialog shown, and its button is found by text in the decor
        // view.
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    private static String nextScreen() {
        Intent next = AppHost.nextStarted();
        // The greedy pattern cuts everything up to the last dot, so ".ui.activity.MainActivity"
        // gives "MainActivity". The result is null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Another user, on another phone: logs in and sends a request to the backend. */
    private JSONObject as(String mobile, String method, String path, String body) throws Exception {
        // The login uses the fixed password 123456. Its sessionHash goes as the H-SESSION-HASH
        // header of the second request, so that request acts as this mobile's user and not as the
        // one logged into the app.
        JSONObject account = JSON.parseObject(request("POST", "/account/login?loginType=MOBILE", null,
                "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\"}"));
        return JSON.parseObject(request(method, path, account.getString("sessionHash"), body));
    }

    private String request(String method, String path, String session, String body) throws Exception {
        // The request goes straight to host.backend.url() and does not pass through the app.
        HttpURLConnection c = (HttpURLConnection) new URL(host.backend.url() + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            c.setRequestProperty("H-SESSION-HASH", session);
        }
        // Output is switched on only when there is a body, so requests without a body send none.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the input stream completes the exchange. On an HTTP error status getInputStream
        // throws, which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static MainActivity meTab() throws Exception {
        // tab_center is the me tab, which holds the message and chat entries. settle lets it
        // finish loading.
        MainActivity main = AppHost.start(MainActivity.class);
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        return main;
    }

    private static MyMessageActivity inbox(String inbox, int count) throws Exception {
        // The inbox type goes as the "inbox" extra, and the wait needs exactly count messages, the
        // number each test expects for that type.
        final MyMessageActivity screen = AppHost.start(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class).putExtra("inbox", inbox));
        AppHost.waitUntil(() -> screen.messages.size() == count);
        return screen;
    }

    private void push(String type, MiPushMessage message) throws Exception {
        // messageIntent builds the broadcast for the given push type, and settle runs whatever the
        // app starts in response.
        RuntimeEnvironment.getApplication().sendBroadcast(MiPushClient.messageIntent(RuntimeEnvironment.getApplication(), type, message));
        AppHost.settle();
    }

    private static MiPushMessage pushed(String type, String from) {
        // Only extras are set: type chooses what the app opens, and from, when given, becomes the
        // chat's "id".
        MiPushMessage message = new MiPushMessage();
        message.getExtra().put("type", type);
        if (from != null) {
            message.getExtra().put("from", from);
        }
        return message;
    }

    @Test
    public void theMessageCentreListsInboxesAndOpensAMessage() throws Exception {
        AppHost.login("13800000001", "123456");
        meTab().findViewById(R.id.rl_message_top).performClick();
        final MyMessagCenterActivity centre = AppHost.follow(MyMessagCenterActivity.class);
        // The centre shows four inboxes, and the third, 系统通知, has two unread.
        AppHost.waitUntil(() -> centre.msg.size() == 4);
        AppHost.layout(centre, 3000);
        assertTrue(AppHost.texts(centre).containsAll(Arrays.asList("评论回复", "订单消息", "系统通知", "工地消息")));
        assertEquals(2, centre.msg.get(2).getUnread());

        tapRow(centre, centre.grid_my_message_center, "系统通知");
        final MyMessageActivity inbox = AppHost.follow(MyMessageActivity.class);
        AppHost.waitUntil(() -> inbox.messages.size() == 3);
        AppHost.layout(inbox, 3000);
        assertTrue(AppHost.texts(inbox).containsAll(Arrays.asList("系统通知", "系统将于今晚22点升级维护", "装修攻略上新了", "您的预约已确认")));
        tapRow(inbox, inbox.lv_my_message, "系统将于今晚22点升级维护");
        MessageInfoActivity info = AppHost.follow(MessageInfoActivity.class);
        assertEquals("系统将于今晚22点升级维护", ((TextView) info.findViewById(R.id.tv_content)).getText().toString());
        // Opening the message marks record 705 read in the backend.
        AppHost.waitUntil(() -> !host.backend.state.byId("messages", 705).getBooleanValue("isNew"));

        // back in the centre, the inbox counts one unread less
        inbox.finish();
        // Finishing the inbox returns to the centre, and its unread count drops from 2 to 1.
        AppHost.waitUntil(() -> centre.msg.get(2).getUnread() == 1);
    }

    @Test
    public void eachKindOfMessageOpensItsScreen() throws Exception {
        AppHost.login("13800000001", "123456");
        // Each row gives the inbox, its message count, the row to tap (text, or a position in
        // digits) and the screen the tap must start.
        String[][] rows = {
                {"comment", "5", "地板是实木复合的", "HouseDetailsActivity"},
                {"comment", "5", "主卧的柜子哪里做的？", "HouseImageActivity"},
                {"comment", "5", "建议客厅用浅色", "CommunionDetailsActivity"},
                {"comment", "5", "4", "AnalysisUrlActivity"},
                {"comment", "5", "走线很整齐", "LiveDetailActivity"},
                {"order", "2", "您的首期装修款已确认", "DefaultWebActivity"},
                {"order", "2", "您的订单已发货", "OrderDetailActivity"},
                {"system", "3", "装修攻略上新了", "AnalysisUrlActivity"},
                {"system", "3", "您的预约已确认", "MyAppointmentActivity"},
                {"project", "4", "您的工地已开工", "MyProjectActivity"},
                {"project", "4", "工地有新的直播", "LiveDetailActivity"},
                {"project", "4", "水电验收待您确认", "MyProjectActivity"},
                {"project", "4", "施工验收标准", "AnalysisUrlActivity"}};
        for (String[] r : rows) {
            MyMessageActivity screen = inbox(r[0], Integer.parseInt(r[1]));
            // One started intent is dropped before the tap, so the next one read belongs to the
            // tap.
            AppHost.nextStarted();
            tapRow(screen, screen.lv_my_message, r[2]);
            Intent next = AppHost.nextStarted();
            // Some taps start their screen only after a backend answer, so if nothing was started
            // the test polls Robolectric's queue of started activities.
            if (next == null) {
                AppHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                next = AppHost.nextStarted();
            }
            // The row text is the failure message, so a failure names the row that went wrong.
            assertEquals(r[2], r[3], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // Project screens are opened with id 1.
            if ("MyProjectActivity".equals(r[3])) {
                assertEquals(1L, next.getLongExtra("id", 0));
            }
        }
    }

    @Test
    public void fetchedMessagesStayReadDeletedAndClearedOnThePhone() throws Exception {
        AppHost.login("13800000001", "123456");
        MyMessageActivity screen = inbox("project", 4);
        tapRow(screen, screen.lv_my_message, "您的工地已开工");
        final MyMessageActivity opened = screen;
        // the app marks it read once the backend's answer is in
        AppHost.waitUntil(() -> {
            for (MyMessageBean shown : opened.messages) {
                if ("您的工地已开工".equals(shown.getContent())) {
                    return !shown.isIsNew();
                }
            }
            return false;
        });
        // The tapped message is shown as read only after the backend answers, and the backend's
        // record 708 is read too.
        assertFalse(host.backend.state.byId("messages", 708).getBooleanValue("isNew"));
        // on a short screen the rows scrolled into view are reused ones
        AppHost.layout(screen, 200);
        // A 200-tall layout shows few rows. Six scrolls of 60 bring 施工验收标准 into view on a reused
        // row view, and its delete is pressed there.
        for (int i = 0; i < 6; i++) {
            screen.lv_my_message.scrollListBy(60);
            AppHost.layout(screen, 200);
        }
        row(screen.lv_my_message, "施工验收标准").findViewById(R.id.ll_delete).performClick();
        screen.finish();

        // a new message after the first fetch comes on top; the deleted one stays away
        JSONObject message = new JSONObject();
        // Message 799 goes straight into the backend's list with a later pushTime.
        message.put("id", 799);
        message.put("userId", "c1");
        message.put("type", "LIVE_REPORT");
        message.put("content", "水电完工了");
        message.put("isNew", true);
        message.put("pushTime", 1764999000000L);
        host.backend.state.list("messages").add(message);
        // On the next fetch 799 comes first, the message read earlier stays read, and the deleted
        // one stays out, so four are shown.
        screen = inbox("project", 4);
        assertEquals("水电完工了", screen.messages.get(0).getContent());
        assertFalse(screen.messages.get(1).isIsNew());
        assertEquals("您的工地已开工", screen.messages.get(1).getContent());
        assertEquals("水电验收待您确认", screen.messages.get(3).getContent());

        // an unread message tapped and the list cleared before the backend marks it read
        tapRow(screen, screen.lv_my_message, "水电完工了");
        // The unread message is tapped and the list is cleared before the read request returns.
        // The backend still ends with 799 read.
        screen.findViewById(R.id.base_title_right).performClick();
        tapInDialog("确认");
        AppHost.settle();
        assertEquals(0, screen.messages.size());
        assertFalse(host.backend.state.byId("messages", 799).getBooleanValue("isNew"));
        screen.finish();
        screen = AppHost.start(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class).putExtra("inbox", "project"));
        AppHost.settle();
        // The reopened inbox stays empty and shows the empty-list text, so the clear holds on the
        // phone.
        assertEquals(0, screen.messages.size());
        assertTrue(AppHost.texts(screen).contains("您还没有收到新消息哦!"));
    }

    @Test
    public void chatWithTheManagerPagesSendsAndReceives() throws Exception {
        AppHost.login("13800000001", "123456");
        meTab().findViewById(R.id.rl_chat).performClick();
        final MyChatActivity sessions = AppHost.follow(MyChatActivity.class);
        // There are two sessions, and 王工长's shows the new-message dot.
        AppHost.waitUntil(() -> sessions.data.size() == 2);
        assertEquals(View.VISIBLE, row(sessions, sessions.lv_data, "王工长").findViewById(R.id.img_new).getVisibility());
        assertTrue(AppHost.texts(sessions).containsAll(Arrays.asList("上午十点可以吗？", "效果图已经出了")));

        tapRow(sessions, sessions.lv_data, "王工长");
        final ChatActivity chat = AppHost.follow(ChatActivity.class);
        AppHost.waitUntil(() -> chat.data.size() == 10);
        assertEquals("王工长", chat.tv_manage_name.getText().toString());
        // pulling down loads the older lines
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field(chat.swipeRefreshLayout, "mListener")).onRefresh();
        // The SwipeRefreshLayout listener is private, so it is read by reflection and called as a
        // pull-down would call it. data holds the newest line first, so the two older lines land
        // at the end.
        AppHost.waitUntil(() -> chat.data.size() == 12);
        assertEquals("王工长您好", chat.data.get(11).getContent());

        chat.et_content.setText("  周一见  ");
        chat.tv_send.performClick();
        // The padded text is stored trimmed, addressed to m1. The first item is the newest, and
        // COMPLETE shows the send was accepted.
        AppHost.waitUntil(() -> chat.data.get(0).getSendStatus() == Talk.SendStatus.COMPLETE);
        assertEquals("m1", host.backend.state.first("talks", "content", "周一见").getString("to"));

        // the manager answers from his phone; the open chat fetches it
        as("13900000001", "POST", "/talk", "{\"to\":\"c1\",\"type\":\"TEXT\",\"content\":\"好的，周一见\"}");
        // The manager, mobile 13900000001, posts as himself, and the open chat picks the reply up
        // without any action.
        AppHost.waitUntil(() -> "好的，周一见".equals(chat.data.get(0).getContent()));
        AppHost.layout(chat, 3000);
        assertTrue(AppHost.texts(chat).containsAll(Arrays.asList("王工长您好", "周一见", "好的，周一见")));

        // an empty line is not sent
        chat.et_content.setText("   ");
        // The empty line gives a toast, and 14 lines remain: 12 loaded, one sent and one received.
        chat.tv_send.performClick();
        assertEquals("请输入咨询内容!", AppHost.toast());
        assertEquals(14, chat.data.size());

        // a line that could not go out is marked, and a tap on the mark sends it again
        String base = AppConfig.URL_Base;
        // Pointing URL_Base at port 1 on the local host makes the send fail. The base is restored
        // before the retry tap, so the resend reaches the backend.
        AppConfig.URL_Base = "http://127.0.0.1:1";
        chat.et_content.setText("收到");
        chat.tv_send.performClick();
        AppHost.waitUntil(() -> chat.data.get(0).getSendStatus() == Talk.SendStatus.FAIL);
        AppConfig.URL_Base = base;
        row(chat, chat.lv_data, "收到").findViewById(R.id.tv_chat_fail).performClick();
        AppHost.waitUntil(() -> chat.data.get(0).getSendStatus() == Talk.SendStatus.COMPLETE);
        assertEquals("m1", host.backend.state.first("talks", "content", "收到").getString("to"));
    }

    @Test
    public void readAndDeletedSessionsLeaveTheList() throws Exception {
        AppHost.login("13800000001", "123456");
        final MyChatActivity sessions = AppHost.start(MyChatActivity.class);
        AppHost.waitUntil(() -> sessions.data.size() == 2);
        tapRow(sessions, sessions.lv_data, "王工长");
        final ChatActivity chat = AppHost.follow(ChatActivity.class);
        AppHost.waitUntil(() -> chat.data.size() == 10);
        // settle lets the chat's pending work finish before it closes.
        AppHost.settle();
        chat.finish();
        // asynLoadData fetches the sessions again. The opened one now has no unread, and hasTALK
        // in the Message preferences is true.
        sessions.asynLoadData();
        AppHost.waitUntil(() -> sessions.data.get(0).getUnread() == 0);
        assertEquals(View.GONE, row(sessions, sessions.lv_data, "王工长").findViewById(R.id.img_new).getVisibility());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Message", 0).getBoolean("hasTALK", false));

        // Deleting the designer's session after confirming removes it and turns hasTALK false.
        row(sessions, sessions.lv_data, "赵设计").findViewById(R.id.ll_delete).performClick();
        tapInDialog("确定");
        AppHost.waitUntil(() -> sessions.data.size() == 1);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Message", 0).getBoolean("hasTALK", true));
        // a later line of the designer brings the session back with that line alone
        as("13900000002", "POST", "/talk", "{\"to\":\"c1\",\"type\":\"TEXT\",\"content\":\"在吗？\"}");
        // A new line from the designer, 13900000002, brings the session back, and its reopened
        // chat holds only that line.
        sessions.asynLoadData();
        AppHost.waitUntil(() -> sessions.data.size() == 2);
        final ChatActivity again = AppHost.start(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", "d1"));
        AppHost.waitUntil(() -> again.data.size() == 1);
        assertEquals("在吗？", again.data.get(0).getContent());
    }

    @Test
    public void aPhotoIsPickedUploadedAndSent() throws Exception {
        AppHost.login("13800000001", "123456");
        // A 40 by 30 PNG is written to the app's files, and Album returns it as the only picture.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Album answers for MediaStore.AUTHORITY, so the picker's media queries reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album(photo.getPath()));
        AppHost.grant(Manifest.permission.READ_EXTERNAL_STORAGE);

        final ChatActivity chat = AppHost.start(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", "m1"));
        AppHost.waitUntil(() -> chat.data.size() == 10);
        chat.img_photo.performClick();
        // The photo button starts the picker for a result. The test starts that intent itself and
        // passes the picker's result back to the chat through its shadow.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        final GetPhotoActivity picker = AppHost.start(GetPhotoActivity.class, pick.intent);
        final GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        AppHost.waitUntil(() -> {
            AppHost.layout(picker, 3000);
            return grid.getChildCount() == 2;
        });
        // The grid shows two cells, and the second one is selected.
        grid.getChildAt(1).findViewById(R.id.img_select).performClick();
        picker.findViewById(R.id.base_title_right).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Two IMAGE talks exist once the photo is sent, and the new one is the second. Its content
        // is the key of the upload in backend.images, and its width is the bitmap's 40.
        AppHost.waitUntil(() -> host.backend.state.all("talks", "type", "IMAGE").size() == 2);
        JSONObject sent = host.backend.state.all("talks", "type", "IMAGE").get(1);
        assertEquals("m1", sent.getString("to"));
        assertNotNull(host.backend.images.get(sent.getString("content")));
        assertEquals("40", sent.getString("width"));
        AppHost.waitUntil(() -> chat.data.get(0).getSendStatus() == Talk.SendStatus.COMPLETE);
        assertEquals(sent.getString("content"), chat.data.get(0).getKey());
    }

    @Test
    public void pushRegistersTheDeviceAndANotificationOpensTheChat() throws Exception {
        AppHost.settle();
        String regId = RuntimeEnvironment.getApplication().getSharedPreferences("mipush", 0).getString("regId", null);
        // At start the app stores a MiPush regId in the "mipush" preferences and sends it to the
        // backend as a device's pushToken.
        assertNotNull(host.backend.state.first("devices", "pushToken", regId));

        // not logged in: the click leads to the log-in
        push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, pushed("TALK", "m1"));
        // Logged out, a click on a chat notification starts the log-in.
        assertEquals("LoginActivity", nextScreen());

        // the app is closed: the click starts it and it opens the chat
        AppHost.login("13800000001", "123456");
        // With location granted and a region saved, a click while no screen is open goes through
        // the welcome screen and the main screen to the chat.
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SPUtils.put(RuntimeEnvironment.getApplication(), "regionId", 1);
        SPUtils.put(RuntimeEnvironment.getApplication(), "regionName", "北京");
        push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, pushed("TALK", "m1"));
        AppHost.follow(WelcomeActivity.class);
        MainActivity main = AppHost.follow(MainActivity.class);
        // a message's arrival puts the dot on the me tab
        push(PushMessageReceiver.TYPE_NOTIFICATION_ARRIVED, pushed("ALERT", null));
        // The arrival of an ALERT sets hasNotify in the Message preferences and shows the dot on
        // the me tab.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Message", 0).getBoolean("hasNotify", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_center_dot).getVisibility());
        final ChatActivity chat = AppHost.follow(ChatActivity.class);
        AppHost.waitUntil(() -> chat.data.size() == 10);

        // the main screen is open: the click opens the chat at once
        push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, pushed("TALK", "d1"));
        // With the main screen up, the click starts ChatActivity at once, with the sender as its
        // "id" extra.
        Intent next = AppHost.nextStarted();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d1", next.getStringExtra("id"));
    }

    @Test
    public void aNotificationOfAMessageOpensItsInbox() throws Exception {
        AppHost.login("13800000001", "123456");
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SPUtils.put(RuntimeEnvironment.getApplication(), "regionId", 1);
        SPUtils.put(RuntimeEnvironment.getApplication(), "regionName", "北京");
        // the app is closed: it starts and its home tab opens the inbox of the message's type
        push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, pushed("CHECK_POINT", null));
        // CHECK_POINT opens the inbox titled 工地消息 after the welcome and main screens, and that
        // inbox has four messages.
        AppHost.follow(WelcomeActivity.class);
        AppHost.follow(MainActivity.class);
        final MyMessageActivity inbox = AppHost.follow(MyMessageActivity.class);
        AppHost.waitUntil(() -> inbox.messages.size() == 4);
        assertTrue(AppHost.texts(inbox).contains("工地消息"));

        // from the message list the click goes back to the main screen
        push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, pushed("PAYMENT", null));
        // From the open inbox a PAYMENT click starts MainActivity instead.
        assertEquals("MainActivity", nextScreen());
        // from another screen the inbox opens at once
        AppHost.start(MainActivity.class);
        // From the main screen the same click opens the order inbox directly, which has two
        // messages.
        push(PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, pushed("PAYMENT", null));
        final MyMessageActivity orders = AppHost.follow(MyMessageActivity.class);
        AppHost.waitUntil(() -> orders.messages.size() == 2);
        assertTrue(AppHost.texts(orders).contains("订单消息"));
    }

    /** The phone's pictures, as the media store answers for them. */
    static class Album extends ContentProvider {
        /**
         * The file path that every query returns as its only picture.
         */
        final String picture;

        Album(String picture) {
            this.picture = picture;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns one row, whatever its selection, and the row is matched by position
         * to the caller's projection, with the path as the second value. A projection of other
         * than three columns makes addRow throw.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor pictures = new MatrixCursor(projection);
            pictures.addRow(new Object[]{"1", picture, "Camera"});
            return pictures;
        }

        /**
         * Apart from query, the provider stores nothing: these calls return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not at its superclasses, so the
     * field must be declared there.
     */
    private static Object field(Object object, String name) throws Exception {
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
