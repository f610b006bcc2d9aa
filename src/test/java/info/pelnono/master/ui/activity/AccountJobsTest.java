/*
 * Robolectric tests that drive the account screens as a user would. They start activities through
 * the AppHost rule, type into fields, click views, follow the intents that screens start and wait
 * for toasts. They then check the results both on the device (the user and session that UserUtil
 * stores) and in the backend the rule holds, whose records and issued SMS codes the tests read
 * directly. Helpers at the end find the next started screen, click a child by its text, run the
 * avatar screen's album-and-crop path and write picture files into the media store.
 */
package info.pelnono.master.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import info.pelnono.master.R;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubstart.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Log-in, SMS log-in, registration, password reset, WeChat log-in, profile, avatar,
 * settings and the me tab, through the app's screens against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A fresh rule for each test gives the AppHost helpers and host.backend used below.
     */
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void logsInWithMobileAndPassword() throws Exception {
        // Opened with the intotype extra, the log-in screen shows the close label checked on the
        // next line.
        LoginActivity login = AppHost.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intotype", "centerFragment"));
        assertTrue(AppHost.texts(login).contains("关闭"));
        AppHost.type(login, R.id.et_mobile, "13800000001");
        AppHost.type(login, R.id.et_password, "654321");
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password gives the error toast, and the screen must stay open for a second try.
        AppHost.waitUntil(() -> "手机号或密码错误".equals(AppHost.toast()));
        assertFalse(login.isFinishing());

        AppHost.type(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.waitUntil(login::isFinishing);
        assertEquals("登录成功", AppHost.toast());
        // The session hash stored on the device must equal the one the backend recorded for that
        // mobile.
        assertEquals(user("13800000001").getString("sessionHash"), UserUtil.getSessionHash(login));
        assertEquals("张先生", UserUtil.readUser(login).getNickname());
    }

    @Test
    public void logsInWithAnSmsCode() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intotype", "centerFragment"));
        // The SMS log-in screen opened from here carries over the intotype extra.
        login.findViewById(R.id.ll_code_login).performClick();
        IdentifyingCodeActivity code = AppHost.follow(IdentifyingCodeActivity.class);
        assertEquals("centerFragment", code.intoType);
        AppHost.type(code, R.id.et_mobile, "13800000002");
        code.findViewById(R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        // Once a code is sent, the send button stays disabled.
        assertFalse(code.tv_getcode.isEnabled());

        AppHost.type(code, R.id.et_code, "000000");
        code.findViewById(R.id.tv_login).performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(AppHost.toast()));
        // The code the backend actually issued for this mobile is read back and typed in.
        AppHost.type(code, R.id.et_code, host.backend.smsCode("13800000002"));
        code.findViewById(R.id.tv_login).performClick();
        AppHost.waitUntil(code::isFinishing);
        // Finishing the SMS screen also finishes the log-in screen below it.
        assertTrue(login.isFinishing());
        assertEquals("李女士", UserUtil.readUser(code).getNickname());
        assertEquals(user("13800000002").getString("sessionHash"), UserUtil.getSessionHash(code));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w480dp-h800dp")
    public void registersAndCompletesTheProfile() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = AppHost.follow(RegisterActivity.class);
        AppHost.type(register, R.id.et_mobile, "13700000001");
        register.findViewById(R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        AppHost.type(register, R.id.et_code, host.backend.smsCode("13700000001"));
        AppHost.type(register, R.id.et_password, "abcdef");
        register.findViewById(R.id.tv_submit).performClick();
        PerfectUserInfoActivity perfect = AppHost.follow(PerfectUserInfoActivity.class);
        // After registration both earlier screens are closed and the new user is already logged in
        // with the backend's session.
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        // The later checks on this same object rely on the backend updating that record in place.
        JSONObject user = user("13700000001");
        assertEquals("abcdef", user.getString("password"));
        assertEquals(user.getString("sessionHash"), UserUtil.getSessionHash(perfect));

        AppHost.type(perfect, R.id.tv_nick, "小王");
        perfect.findViewById(R.id.tv_complete).performClick();
        // Checked without waiting: a missing avatar is refused before any request.
        assertEquals("请选择您的头像", AppHost.toast());
        perfect.findViewById(R.id.img_head_mes).performClick();
        // The avatar click starts a screen for a result; cropFromAlbum replays that intent on
        // GetAvatarActivity and returns its result.
        Intent pick = Shadows.shadowOf(perfect).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(perfect).receiveResult(pick, Activity.RESULT_OK, cropFromAlbum(pick));
        // avatarKey is set once the picture's upload has finished.
        AppHost.waitUntil(() -> perfect.avatarKey != null);
        perfect.findViewById(R.id.tv_complete).performClick();
        AppHost.waitUntil(perfect::isFinishing);
        assertEquals("小王", user.getString("nickname"));
        assertEquals(perfect.avatarKey, user.getString("avatar"));
        // The uploaded picture is stored in the backend under that same key.
        assertNotNull(host.backend.images.get(perfect.avatarKey));
    }

    @Test
    public void resetsThePassword() throws Exception {
        LoginActivity login = AppHost.start(LoginActivity.class);
        login.findViewById(R.id.tv_getpassword).performClick();
        ResetPasswordActivity reset = AppHost.follow(ResetPasswordActivity.class);
        AppHost.type(reset, R.id.et_mobile, "13700000002");
        reset.findViewById(R.id.tv_getcode).performClick();
        // An unregistered mobile is refused before any code is sent.
        AppHost.waitUntil(() -> "该手机号未注册".equals(AppHost.toast()));
        AppHost.type(reset, R.id.et_mobile, "13800000001");
        reset.findViewById(R.id.tv_getcode).performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        AppHost.type(reset, R.id.et_code, host.backend.smsCode("13800000001"));
        AppHost.type(reset, R.id.et_password, "newpass1");
        reset.findViewById(R.id.tv_submit).performClick();
        AppHost.waitUntil(reset::isFinishing);
        assertEquals("密码修改成功,请重新登录!", AppHost.toast());
        assertEquals("newpass1", user("13800000001").getString("password"));
        // Logging in with the new password confirms the change.
        AppHost.login("13800000001", "newpass1");
    }

    @Test
    public void logsInWithWeChat() throws Exception {
        AppHost.installWeChat();
        // from the log-in screen, then again from the SMS log-in screen above it
        for (int i = 0; i < 2; i++) {
            LoginActivity login = AppHost.start(LoginActivity.class);
            Activity from = login;
            if (i == 1) {
                login.findViewById(R.id.ll_code_login).performClick();
                from = AppHost.follow(IdentifyingCodeActivity.class);
            }
            from.findViewById(R.id.ll_wx).performClick();
            WXEntryActivity entry = AppHost.follow(WXEntryActivity.class);
            // The WeChat entry screen finishes as soon as it has passed the log-in on.
            assertTrue(entry.isFinishing());
            AppHost.waitUntil(from::isFinishing);
            assertTrue(login.isFinishing());
            // No avatar yet: the profile is to be completed.
            AppHost.follow(PerfectUserInfoActivity.class);
            assertEquals("微信用户", UserUtil.readUser(login).getNickname());
            assertTrue(UserUtil.isLogin(login));
            EventBus.getDefault().unregister(login); // as its onDestroy would
        }
        // Both log-ins, from either screen, must map to one WeChat account in the backend, not
        // create a second.
        assertEquals(1, host.backend.state.all("users", "wechat", true).size());
    }

    @Test
    public void editsTheProfileAndChangesTheMobile() throws Exception {
        AppHost.login("13800000001", "123456");
        PerfectUserActivity profile = AppHost.start(PerfectUserActivity.class);
        // settle lets the profile's data load before the fields are read.
        AppHost.settle();
        assertEquals("张先生", profile.tv_nick.getText().toString());
        // The mobile is shown masked, keeping the first three and last four digits.
        assertEquals("138****0001", profile.tv_my_phone_number.getText().toString());

        profile.rl_name_my.performClick();
        UserInfoEditActivity edit = AppHost.follow(UserInfoEditActivity.class);
        // Save is disabled before anything is typed.
        assertFalse(edit.getRightClickView().isEnabled());
        AppHost.type(edit, R.id.et_nickname_v, "张三丰");
        edit.getRightClickView().performClick();
        AppHost.waitUntil(edit::isFinishing);
        assertEquals("张三丰", user("13800000001").getString("nickname"));
        // The profile screen shows the new nickname as soon as the editor closes.
        assertEquals("张三丰", profile.tv_nick.getText().toString());
        // A nickname of 15 characters typed with a space after it is saved without the space.
        profile.rl_name_my.performClick();
        UserInfoEditActivity again = AppHost.follow(UserInfoEditActivity.class);
        AppHost.type(again, R.id.et_nickname_v, "张三丰的装修小屋子在北京朝阳区 ");
        again.getRightClickView().performClick();
        AppHost.waitUntil(again::isFinishing);
        assertEquals("张三丰的装修小屋子在北京朝阳区", user("13800000001").getString("nickname"));

        profile.rl_myphone.performClick();
        BundingMobileActivity mobile = AppHost.follow(BundingMobileActivity.class);
        // This label is shown for a user who already has a mobile; the WeChat binding test checks
        // the other label.
        assertEquals("确认修改", mobile.tv_re_bunding.getText().toString());
        AppHost.type(mobile, R.id.ed_your_moiable, "13800000002");
        mobile.tv_right_hi.performClick();
        // A mobile already bound to another account is refused before any code is sent.
        AppHost.waitUntil(() -> "该手机号已被绑定".equals(AppHost.toast()));
        AppHost.type(mobile, R.id.ed_your_moiable, "13700000003");
        mobile.tv_right_hi.performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        AppHost.type(mobile, R.id.ed_get_validate, host.backend.smsCode("13700000003"));
        mobile.tv_re_bunding.performClick();
        AppHost.waitUntil(mobile::isFinishing);
        assertEquals("修改成功", AppHost.toast());
        // Changing the mobile keeps the same account id, c1.
        assertEquals("c1", user("13700000003").getString("id"));
        assertEquals("137****0003", profile.tv_my_phone_number.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w480dp-h800dp")
    public void changesTheAvatarFromTheAlbumAndTheCamera() throws Exception {
        AppHost.login("13800000002", "123456");
        // This user has no nickname yet, so the profile shows the masked mobile in its place.
        user("13800000002").remove("nickname");
        PerfectUserActivity profile = AppHost.start(PerfectUserActivity.class);
        profile.rl_exchange_item.performClick();
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        Intent result = cropFromAlbum(pick);
        android.graphics.Bitmap cropped = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("path"));
        // A 640x480 album picture comes back as a 400x400 avatar.
        assertEquals(400, cropped.getWidth());
        assertEquals(400, cropped.getHeight());

        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, result);
        AppHost.waitUntil(() -> "操作成功!".equals(AppHost.toast()));
        String key = user("13800000002").getString("avatar");
        assertEquals(profile.avatarKey, key);
        // The backend stores the cropped file byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(result.getStringExtra("path")).toPath()),
                host.backend.images.get(key));
        assertEquals(key, UserUtil.readUser(profile).getAvatar());
        // Changing the avatar does not set a nickname; the masked mobile stays in the nickname
        // field.
        assertEquals("138****0002", profile.tv_nick.getText().toString());
        assertTrue(android.text.TextUtils.isEmpty(user("13800000002").getString("nickname")));

        // the camera cell: its photo goes to the crop screen
        GetAvatarActivity avatar = AppHost.start(GetAvatarActivity.class, pick);
        android.widget.GridView grid = (android.widget.GridView) avatar.findViewById(R.id.gv_photos);
        AppHost.waitUntil(() -> grid.getAdapter() != null);
        // Grid position 0 is the camera cell; cropFromAlbum uses position 1 for the newest album
        // picture.
        grid.performItemClick(null, 0, 0);
        Intent camera = Shadows.shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a content URI to write its photo to.
        assertEquals("content", ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        Shadows.shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = Shadows.shadowOf(avatar).getNextStartedActivityForResult().intent;
        // After the capture the crop screen is started with the file at UIHelper.tempImagePath as
        // its input.
        assertEquals(android.net.Uri.fromFile(new java.io.File(info.pelnono.master.UIHelper.tempImagePath)),
                crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_INPUT_URI));
    }

    @Test
    public void settingsUpdateFeedbackAndLogOut() throws Exception {
        AppHost.login("13800000001", "123456");
        MySettingActivity settings = AppHost.start(MySettingActivity.class);
        // The settings screen checks for updates on opening, and the backend offers a newer
        // version.
        AppHost.waitUntil(() -> "有可用更新".equals(settings.tv_right_hi.getText().toString()));

        settings.rl_setting_update.performClick();
        AppUpdateActivity update = AppHost.follow(AppUpdateActivity.class);
        assertEquals("最新版本:1.1.0", update.tv_update_info.getText().toString());
        // Storage permission is granted before the download starts.
        AppHost.grant(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        update.tv_update.performClick();
        assertTrue(update.isFinishing());
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the update service is built and run here
        // by hand.
        org.robolectric.Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // A one-element array carries the value out of the lambda that waitUntil retries.
        AppHost.waitUntil(() -> (install[0] = AppHost.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // the installer reads the apk through the app's content URI, with leave to read it
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installed file's content must equal the package the backend served.
        assertEquals("update package app-1.1.0.apk", new String(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(install[0].getData()).readAllBytes(), "UTF-8"));

        settings.rl_about_us.performClick();
        assertTrue(AppHost.texts(AppHost.follow(AsUsActivity.class)).contains("Demoapp v1.0"));

        settings.rl_use_feedback.performClick();
        UseFeedBackActivity feedback = AppHost.follow(UseFeedBackActivity.class);
        AppHost.type(feedback, R.id.et_use_feed, "太短了");
        // Text this short keeps the send button disabled.
        assertFalse(feedback.getRightClickView().isEnabled());
        AppHost.type(feedback, R.id.et_use_feed, "首页加载有点慢，希望能改进一下");
        feedback.getRightClickView().performClick();
        AppHost.waitUntil(feedback::isFinishing);
        assertEquals("谢谢您的支持", AppHost.toast());
        JSONObject sent = (JSONObject) host.backend.state.list("feedbacks").get(0);
        assertEquals("首页加载有点慢，希望能改进一下", sent.getString("content"));
        // The feedback is stored under the logged-in user's id, c1.
        assertEquals("c1", sent.getString("userId"));

        settings.rl_rom_size.performClick();
        // After the cache is cleared the size reads 0M.
        AppHost.waitUntil(() -> "0M".equals(settings.tv_rom_size.getText().toString()));

        settings.tv_login_out.performClick();
        AppHost.follow(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(UserUtil.isLogin(settings));
        // Logging out also clears the session in the backend.
        assertNull(user("13800000001").get("sessionHash"));
    }

    @Test
    public void meTabShowsTheUserMenuAndLinks() throws Exception {
        AppHost.login("13800000001", "123456");
        // With a stored region and location permissions granted, the welcome screen is expected to
        // go on to MainActivity.
        info.pelnono.master.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "regionId", 1);
        info.pelnono.master.utils.SPUtils.put(RuntimeEnvironment.getApplication(), "regionName", "北京");
        AppHost.grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.start(WelcomeActivity.class);
        MainActivity main = AppHost.follow(MainActivity.class);
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        info.pelnono.master.ui.fragment.MyCenterFragment me = main.myCenterFragment;
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.contains("张先生"));
        assertTrue(texts.contains("装修流程"));
        assertTrue(texts.contains("常见问题"));

        // Each pair holds a view id and the screen its click must start.
        Object[][] links = {{R.id.tv_edit, PerfectUserActivity.class}, {R.id.rl_setting, MySettingActivity.class},
                {R.id.ll_collection, MyCollectionActivity.class}, {R.id.rl_order, MyOrderActivity.class},
                {R.id.rl_cart, GoodsCartActivity.class}, {R.id.rl_chat, MyChatActivity.class},
                {R.id.ll_my_topic, MyDiscussActivity.class}, {R.id.ll_appointment, MyAppointmentActivity.class},
                {R.id.rl_message_top, MyMessagCenterActivity.class}};
        for (Object[] link : links) {
            me.getView().findViewById((Integer) link[0]).performClick();
            // started() waits for the next intent that names a screen.
            assertEquals(((Class<?>) link[1]).getName(), started().getComponent().getClassName());
        }
        android.widget.LinearLayout all = (android.widget.LinearLayout) me.getView().findViewById(R.id.ll_all);
        // Looks through the menu rows for the one whose label matches and clicks it.
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView menu = (TextView) all.getChildAt(i).findViewById(R.id.tv_menu);
            if (menu != null && "装修流程".equals(menu.getText().toString())) {
                all.getChildAt(i).performClick();
            }
        }
        Intent web = started();
        assertEquals(AnalysisUrlActivity.class.getName(), web.getComponent().getClassName());
        // The web screen is given the relative path, not a full URL.
        assertEquals("/process", web.getStringExtra("url"));
        me.getView().findViewById(R.id.rl_project).performClick();
        Intent project = started();
        assertEquals(MyProjectActivity.class.getName(), project.getComponent().getClassName());
        // The user's project id 1 is passed as a long extra.
        assertEquals(1, project.getLongExtra("id", 0));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void logInEndsByRealmAndCaller() throws Exception {
        // Checked without waiting: an empty password is refused before any request.
        LoginActivity login = AppHost.start(LoginActivity.class);
        AppHost.type(login, R.id.et_mobile, "13900000001");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入密码!", AppHost.toast());
        // Records the class name of each EventPostLoginResult posted while it is registered.
        Results results = new Results();
        EventBus.getDefault().register(results);

        // a decorator just closes the screen; a customer tells the screen that asked for the log-in
        String[][] cases = {{"13900000001", "SendCommunionActivity"}, {"13800000002", "SendCommunionActivity"},
                {"13800000001", "DefaultWebActivity"}};
        for (String[] c : cases) {
            login = AppHost.start(LoginActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intoClassName", c[1]));
            AppHost.type(login, R.id.et_mobile, c[0]);
            AppHost.type(login, R.id.et_password, "123456");
            login.findViewById(R.id.tv_login).performClick();
            AppHost.waitUntil(login::isFinishing);
            // Nothing destroys these activities in the test, so each is unregistered here by hand.
            EventBus.getDefault().unregister(login);
        }
        // Only the customer who came from SendCommunionActivity posts an event. The last case, a
        // customer from DefaultWebActivity, ends with RESULT_OK and starts no other screen.
        assertEquals(java.util.Arrays.asList("SendCommunionActivity"), results.classNames);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertNull(AppHost.nextStarted());
    }

    public static class Results {
        final List<String> classNames = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(info.pelnono.master.ui.EventPostLoginResult result) {
            classNames.add(result.getClassName());
        }
    }

    @Test
    public void registrationRefusesKnownMobileShortPasswordAndWrongCode() throws Exception {
        RegisterActivity register = AppHost.start(RegisterActivity.class);
        AppHost.type(register, R.id.et_mobile, "23800000000");
        register.tv_getcode.performClick();
        // A number not starting with 1 is refused before any request is made.
        assertEquals("请输入正确的手机号!", AppHost.toast());
        AppHost.type(register, R.id.et_mobile, "13800000001");
        register.tv_getcode.performClick();
        AppHost.waitUntil(() -> "该手机号已注册".equals(AppHost.toast()));
        // No code is issued for a mobile that is already registered.
        assertNull(host.backend.smsCode("13800000001"));

        AppHost.type(register, R.id.et_mobile, "13700000005");
        register.tv_getcode.performClick();
        AppHost.waitUntil(() -> host.backend.smsCode("13700000005") != null);
        AppHost.type(register, R.id.et_code, "111111");
        AppHost.type(register, R.id.et_password, "abc12");
        // A five-character password keeps submit disabled; six characters enable it.
        assertFalse(register.tv_submit.isEnabled());
        AppHost.type(register, R.id.et_password, "abc123");
        register.tv_submit.performClick();
        AppHost.waitUntil(() -> "验证码错误".equals(AppHost.toast()));
        // A wrong code creates no user and leaves the screen open.
        assertNull(user("13700000005"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindsAMobileWithPasswordToAWeChatUser() throws Exception {
        AppHost.installWeChat();
        LoginActivity login = AppHost.start(LoginActivity.class);
        login.findViewById(R.id.ll_wx).performClick();
        AppHost.follow(WXEntryActivity.class);
        AppHost.waitUntil(login::isFinishing);

        BundingMobileActivity bind = AppHost.start(BundingMobileActivity.class);
        // For a user with no mobile the button shows the binding label, and it stays disabled
        // until a password is typed.
        assertEquals("完成绑定", bind.tv_re_bunding.getText().toString());
        AppHost.type(bind, R.id.ed_your_moiable, "13700000007");
        bind.tv_right_hi.performClick();
        AppHost.waitUntil(() -> "验证码发送成功!".equals(AppHost.toast()));
        AppHost.type(bind, R.id.ed_get_validate, host.backend.smsCode("13700000007"));
        assertFalse(bind.tv_re_bunding.isEnabled());
        AppHost.type(bind, R.id.ed_set_new_password, "wxpass1");
        bind.tv_re_bunding.performClick();
        AppHost.waitUntil(bind::isFinishing);
        assertEquals("绑定成功", AppHost.toast());
        assertTrue(UserUtil.readUser(bind).isHasMobile());
        String id = UserUtil.readUser(bind).getId();
        AppHost.login("13700000007", "wxpass1");
        // Logging in by the new mobile and password reaches the same account as the WeChat log-in.
        assertEquals(id, UserUtil.readUser(bind).getId());
    }

    @Test
    public void settingsOfAGuestWithTheLatestVersion() throws Exception {
        // this install is already the backend's latest version (code 2)
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        MySettingActivity settings = AppHost.start(MySettingActivity.class);
        // A guest sees no log-out button.
        assertEquals(android.view.View.GONE, settings.tv_login_out.getVisibility());
        settings.rl_setting_update.performClick();
        AppHost.waitUntil(() -> "已是最新版本".equals(AppHost.toast()));
        assertEquals("已是最新版本", settings.tv_right_hi.getText().toString());
        // An up-to-date install starts no download and no update screen.
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void meTabOfAGuestAndOfADecorator() throws Exception {
        MainActivity main = AppHost.start(MainActivity.class);
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        android.view.View me = main.myCenterFragment.getView();
        assertTrue(AppHost.texts(main).contains("点击登录"));
        me.findViewById(R.id.tv_userName).performClick();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Tapping the guest's name opens log-in with the intotype extra that the log-in screen
        // uses to show its close label.
        assertEquals("centerFragment", login.getStringExtra("intotype"));
        me.findViewById(R.id.rl_order).performClick();
        // Items that need an account also send a guest to log-in.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        AppHost.login("13900000001", "123456");
        main = AppHost.start(MainActivity.class);
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.contains("王工长"));
        // The decorator's tab shows the decorator's name but leaves out the customer-only entries.
        assertFalse(texts.contains("我的工地"));
        assertFalse(texts.contains("我的预约"));
        assertFalse(texts.contains("编辑资料"));
    }

    @Test
    public void cropScreenClipsTheSquare() throws Exception {
        // tempImagePath points at a real picture before the crop screen reads it.
        info.pelnono.master.UIHelper.tempImagePath = albumPicture();
        LoginActivity caller = AppHost.start(LoginActivity.class);
        // CreateAvatarToCarema starts the crop screen for a result; that intent is then run on
        // PhotoCropActivity.
        info.pelnono.master.utils.CreateAvatarUtil.CreateAvatarToCarema(caller);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        PhotoCropActivity crop = AppHost.start(PhotoCropActivity.class, intent);
        int width = crop.clipImageLayout.getWidth();
        assertTrue(width > 0);
        // Clicks the select label inside the clip layout.
        clickText(crop.clipImageLayout, "选择");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(crop).getResultCode());
        // The clipped bitmap is a square as wide as the clip layout.
        assertEquals(width, info.pelnono.master.utils.CreateAvatarUtil.bitmap.getWidth());
        assertEquals(width, info.pelnono.master.utils.CreateAvatarUtil.bitmap.getHeight());
    }

    // ---- helpers ----

    /** The next screen of the app that it starts (not the system's permission prompt). */
    static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        // Intents without a component, such as a permission prompt, fail the check, and waiting
        // goes on.
        AppHost.waitUntil(() -> (next[0] = AppHost.nextStarted()) != null && next[0].getComponent() != null);
        return next[0];
    }

    static void clickText(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            // Only direct children are checked, and every one whose text matches is clicked.
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
    }

    /**
     * On the avatar screen that the app started with the given intent, picks the album's newest
     * picture and crops it on ucrop's own screen, tick tapped once; gives the avatar screen's result.
     */
    static Intent cropFromAlbum(Intent pick) throws Exception {
        AppHost.grant(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        String picture = albumPicture();
        GetAvatarActivity avatar = AppHost.start(GetAvatarActivity.class, pick);
        android.widget.GridView grid = (android.widget.GridView) avatar.findViewById(R.id.gv_photos);
        AppHost.waitUntil(() -> grid.getAdapter() != null);
        // Position 1 is the newest album picture, just after the camera cell at 0.
        grid.performItemClick(null, 1, 1);
        Intent crop = Shadows.shadowOf(avatar).getNextStartedActivityForResult().intent;
        // The crop input must be the file albumPicture has just written.
        assertEquals(android.net.Uri.fromFile(new java.io.File(picture)), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        UCropActivity ucrop = AppHost.start(UCropActivity.class, crop);
        UCropView view = (UCropView) ucrop.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The crop tick is tapped only once ucrop has loaded the bitmap.
        AppHost.waitUntil(() -> view.getCropImageView().getViewBitmap() != null);
        Shadows.shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        AppHost.waitUntil(ucrop::isFinishing);
        // Returns ucrop's result to the avatar screen as if its activity had finished back into
        // it.
        Shadows.shadowOf(avatar).receiveResult(crop, Shadows.shadowOf(ucrop).getResultCode(), Shadows.shadowOf(ucrop).getResultIntent());
        assertTrue(avatar.isFinishing());
        return Shadows.shadowOf(avatar).getResultIntent();
    }

    /** A picture in the phone's album (the media store), as the camera leaves one. */
    static String albumPicture() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        row.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a media row gives a file path in its DATA column, and the picture is then
        // written to that path.
        android.database.Cursor cursor = resolver.query(resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        java.io.File file = new java.io.File(cursor.getString(0));
        cursor.close();
        return png(file);
    }

    JSONObject user(String mobile) {
        // The first backend record whose mobile matches, or null when there is none, as the
        // registration test relies on.
        return host.backend.state.first("users", "mobile", mobile);
    }

    /** A 640x480 picture file, as a camera leaves one. */
    static String png(java.io.File file) throws Exception {
        // The media path's folder may not exist yet, so it is created first.
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
