/*
 * Drives the app's link handling end to end under Robolectric: a link goes to AnalysisUrlActivity,
 * which either hands off to a native screen with the ids the link carries or falls back to a web
 * screen. The helpers read what a screen's WebView last loaded, so both page loads and the
 * "javascript:" callbacks the app sends back to a page are checked through that one URL. The
 * bridge tests build a JsInteration on an open web screen and call it directly, as the page's
 * script would. Where a call needs another screen first (log-in, binding a mobile), the test plays
 * that screen itself and then feeds its result code back to the web screen.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.bean.HomeListBean;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.BaseWebActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.ui.activity.web.JsInteration;
import info.pelnono.master.ui.activity.web.ProductDetailActivity;
import info.pelnono.master.ui.activity.web.ProjectProcessActivity;
import info.pelnono.master.widget.WeiXinSharePopupWindow;
import info.pelnono.master.wxapi.WXEntryActivity;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Links analysed with /home/url and opened as the screen they name, the web screens, and
 * the pages' bridge (image preview, redirect, intercepted links, the user's data via /home/encrypt).
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @Rule
    public AppHost host = new AppHost();

    /**
     * Robolectric's shadow records every URL passed to loadUrl, so this gives null before the
     * first load and afterwards only the newest URL, whether it was a page or a script call.
     */
    private static String loaded(BaseWebActivity web) {
        return Shadows.shadowOf(web.mWebView).getLastLoadedUrl();
    }

    /** Opens a link as UIHelper.toWebview hands it to the analysing screen. */
    private static AnalysisUrlActivity analyse(String url) {
        // The extra is named "url"; an empty string is still passed as an extra, which is how the
        // empty-link test reaches the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisUrlActivity.class);
        intent.putExtra("url", url);
        return AppHost.start(AnalysisUrlActivity.class, intent);
    }

    /** The page's JavaScript callback once the user's data has come back from /home/encrypt. */
    private static JSONObject callback(final BaseWebActivity web, String name) throws Exception {
        // Waits for a script call of exactly this name. For "onMobile" the prefix is
        // "javascript:onMobile(", 20 characters; the final ");" (2 characters) is cut off too,
        // which leaves the quoted argument.
        final String prefix = "javascript:" + name + "(";
        AppHost.waitUntil(() -> loaded(web) != null && loaded(web).startsWith(prefix));
        // the argument as the page's script reads the string literal
        String content = (String) JSON.parse(loaded(web).substring(prefix.length(), loaded(web).length() - ");".length()));
        // The argument is parsed as a JSON string literal, which removes its quotes and escapes.
        // The cast fails if it is not a string. The Base64 text is then decoded and its UTF-8
        // bytes parsed as a JSON object.
        return JSON.parseObject(new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8));
    }

    /**
     * Gives the position of the first ad row with this title, or -1 when the adapter is null or no
     * row matches. ListView.getAdapter wraps any header views, so the index fits performItemClick.
     */
    private static int adRow(ListView list, String title) {
        // The null check is repeated on each pass: with no adapter yet the result is -1, so the
        // caller's wait keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HomeListBean && ((HomeListBean) row).getAdsEntity() != null
                    && title.equals(((HomeListBean) row).getAdsEntity().getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void homeAdsAndMenuLinksOpenAsWebPages() throws Exception {
        AppHost.locateAt(39.91, 116.39);
        AppHost.start(WelcomeActivity.class);
        final MainActivity main = AppHost.follow(MainActivity.class);
        // the subject ad among the home rows
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // The home rows arrive asynchronously. The position is looked up again for the click
        // rather than kept from the wait.
        AppHost.waitUntil(() -> adRow(list, "北欧风专题") >= 0);
        list.performItemClick(null, adRow(list, "北欧风专题"), 0);
        AppHost.follow(AnalysisUrlActivity.class);
        DefaultWebActivity subject = AppHost.follow(DefaultWebActivity.class);
        assertEquals(AppConfig.URL_H5 + "/#/index/subject/1", loaded(subject));
        // The default of 0 makes a missing "id" extra fail against the expected 1.
        assertEquals(1, subject.getIntent().getLongExtra("id", 0));
        assertTrue(AppHost.texts(subject).contains("北欧风专题"));
        assertTrue(subject.getIntent().getBooleanExtra("canShare", false));

        // a menu link of the me tab, a plain page
        main.findViewById(R.id.tab_center).performClick();
        // The tab switch has to settle before its menu rows are laid out and touchable.
        AppHost.settle();
        View menu = null;
        // findViewById searches a view and its children, so any touchable that contains a matching
        // title is taken, and the last match in traversal order wins. If none matches, menu stays
        // null and the click below throws.
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            TextView title = (TextView) v.findViewById(R.id.tv_menu);
            menu = title != null && "常见问题".equals(title.getText().toString()) ? v : menu;
        }
        menu.performClick();
        AnalysisUrlActivity analysis = AppHost.follow(AnalysisUrlActivity.class);
        DefaultWebActivity page = AppHost.follow(DefaultWebActivity.class);
        // The transit screen finishes itself once it has handed the link on.
        assertTrue(analysis.isFinishing());
        assertEquals(AppConfig.URL_H5 + "/faq", loaded(page));
        assertTrue(AppHost.texts(page).contains("常见问题"));
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        analyse(AppConfig.URL_H5 + "/#/index/decoProduct/2");
        Intent product = AppHost.awaitStarted(ProductDetailActivity.class);
        assertEquals(2, product.getLongExtra("templateProjectId", 0));
        // The name is not part of the link, so the analysing screen has to supply it along with
        // the id.
        assertEquals("全包套餐B", product.getStringExtra("templateProjectName"));

        analyse(AppConfig.URL_H5 + "/#/index/discuss/7");
        // Each path shape maps to its own screen and extra key: discuss gives "id", jcProduct
        // gives "goodsId", and a checkPoint report keeps the whole URL.
        assertEquals(7, AppHost.awaitStarted(CommunionDetailsActivity.class).getLongExtra("id", 0));
        analyse(AppConfig.URL_H5 + "/#/index/jcProduct/9/detail");
        assertEquals(9, AppHost.awaitStarted(GoodsInfoActivity.class).getLongExtra("goodsId", 0));
        analyse(AppConfig.URL_H5 + "/#/index/checkPoint/5/report");
        assertEquals(AppConfig.URL_H5 + "/#/index/checkPoint/5/report", AppHost.awaitStarted(CheckReportActivity.class).getStringExtra("url"));
        // other pages of the site, and pages elsewhere, stay web pages
        analyse(AppConfig.URL_H5 + "/#/index/checkPoint/snapshot/5");
        // Same site but a different path shape (snapshot before the id), and on the next link the
        // same hash path on another host. Both only match the web screen, so matching depends on
        // host and shape, not on a path fragment alone.
        assertEquals(AppConfig.URL_H5 + "/#/index/checkPoint/snapshot/5", AppHost.awaitStarted(DefaultWebActivity.class).getStringExtra("url"));
        analyse("https://example.com/#/index/houseCase/2");
        assertEquals("https://example.com/#/index/houseCase/2", AppHost.awaitStarted(DefaultWebActivity.class).getStringExtra("url"));

        analyse(AppConfig.URL_H5 + "/#/index/houseCase/2");
        // A case link passes a whole serialized HouseAllCaseBean rather than a bare id.
        HouseAllCaseBean houseCase = (HouseAllCaseBean) AppHost.awaitStarted(HouseDetailsActivity.class).getSerializableExtra("houseAllCaseBean");
        assertEquals(2, houseCase.getHouseCase().getId());
    }

    @Test
    public void aLinkToACaseImageOpensTheCaseImagesAtThatImage() throws Exception {
        // Picks the case's second image (index 1) from the backend's state. The link carries that
        // image's id, but the screen is expected to get its index in the case's list.
        JSONObject second = host.backend.state.all("houseCaseImages", "houseCaseId", 1).get(1);
        analyse(AppConfig.URL_H5 + "/#/index/houseCaseImage/" + second.get("id"));
        Intent images = AppHost.awaitStarted(HouseImageActivity.class);
        assertEquals(1, images.getIntExtra("position", -1));
        assertEquals(1, images.getLongExtra("houseCaseId", 0));
        // Starting the screen with the captured intent checks that the pager really opens at that
        // index and that the case title is loaded.
        HouseImageActivity page = AppHost.start(HouseImageActivity.class, images);
        assertEquals(1, page.vp_data.getCurrentItem());
        assertEquals("阳光花园", page.houseCaseTitle);
    }

    @Test
    public void anEmptyOrFailingLinkIsToldAndTheTransitScreenCloses() throws Exception {
        AnalysisUrlActivity empty = analyse("");
        AppHost.waitUntil(empty::isFinishing);
        assertEquals("链接不能为空", AppHost.toast());

        // Only the request base is moved onto a path the backend does not serve. URL_H5 is
        // unchanged, so the link still looks like a site link and the analysis request itself
        // fails.
        AppConfig.URL_Base = host.backend.url() + "/none";
        AnalysisUrlActivity failing = analyse(AppConfig.URL_H5 + "/faq");
        AppHost.waitUntil(failing::isFinishing);
        assertEquals("网络异常,请稍后重试!", AppHost.toast());
    }

    @Test
    public void aPackagePageShowsItsPackageSwitchesAndBooksIt() throws Exception {
        // Logs in first, because the booking below is expected to carry this account's mobile.
        AppHost.login("13800000001", "123456");
        analyse(AppConfig.URL_H5 + "/#/index/decoProduct/1");
        final ProductDetailActivity product = AppHost.follow(ProductDetailActivity.class);
        assertEquals(AppConfig.URL_H5 + "/#/index/decoProduct/1", loaded(product));
        AppHost.waitUntil(() -> AppHost.texts(product).contains("所属城市: 北京"));
        assertTrue(AppHost.texts(product).contains("精装套餐A"));

        // another package of the list below
        final ListView others = (ListView) product.findViewById(R.id.lv_data);
        // The list of other packages fills after the page does. Its first row is expected to be
        // package B.
        AppHost.waitUntil(() -> others.getAdapter().getCount() > 0);
        AppHost.withText(others.getAdapter().getView(0, null, others), "全包套餐B").performClick();
        // Switching reloads the same activity's WebView in place with id 2; no new screen is
        // started.
        assertEquals(AppConfig.URL_H5 + "/#/index/decoProduct/2", loaded(product));
        assertTrue(AppHost.texts(product).contains("全包套餐B"));

        product.findViewById(R.id.ll_yuyue).performClick();
        AppHost.settle();
        // The booking form is a dialog fragment found by its tag "yuyue". Only the name is typed
        // in.
        View form = ((android.support.v4.app.DialogFragment) product.getSupportFragmentManager().findFragmentByTag("yuyue")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        form.findViewById(R.id.tv_submit).performClick();
        AppHost.waitUntil(() -> AppHost.texts(product).contains("预约成功"));
        // The booking is stored under package 2, the one switched to rather than the one first
        // opened, with the logged-in mobile and the package title.
        JSONObject booked = host.backend.state.first("appointments", "templateProjectId", 2);
        assertEquals("13800000001", booked.getString("mobile"));
        assertEquals("全包套餐B", booked.getString("fromTitle"));
    }

    @Test
    public void aProcessPageLoadsTheProjectsProcess() throws Exception {
        // isShare is static and outlives other tests. Clearing it makes the wait below pass only
        // once this screen has set it.
        WeiXinSharePopupWindow.isShare = false;
        analyse(AppConfig.URL_H5 + "/#/index/decoProcess/2");
        ProjectProcessActivity process = AppHost.follow(ProjectProcessActivity.class);
        assertEquals(AppConfig.URL_H5 + "/#/index/decoProcess/2", loaded(process));
        assertTrue(AppHost.texts(process).contains("施工过程"));
        // the project's share comes with it
        AppHost.waitUntil(() -> WeiXinSharePopupWindow.isShare);
        process.getRightClickView().performClick();
        // The right-hand title button shows the share popup only after the share data has arrived.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void thePagesBridgePreviewsRedirectsAndInterceptsLinks() throws Exception {
        analyse(AppConfig.URL_H5 + "/#/index/subject/1");
        final DefaultWebActivity web = AppHost.follow(DefaultWebActivity.class);
        // A bridge built on the open screen. Its methods run as if the page's script had called
        // them.
        JsInteration bridge = new JsInteration(web);

        // The index picks the image shown first. It arrives as the "img_id" extra next to the list
        // of 2 images.
        bridge.preview("{\"images\":[\"case1.png\",\"case2.png\"],\"index\":1}");
        Intent preview = AppHost.awaitStarted(ShowImgActivity2.class);
        assertEquals(2, ((List<?>) preview.getSerializableExtra("imglist")).size());
        assertEquals(1, preview.getIntExtra("img_id", -1));

        bridge.redirect("{\"title\":\"验收报告\",\"url\":\"" + AppConfig.URL_H5 + "/#/index/checkPoint/3/report\"}");
        Intent redirect = AppHost.awaitStarted(CheckReportActivity.class);
        assertEquals("验收报告", redirect.getStringExtra("title"));

        // a link to a plain page loads in place, one to a case image or a process opens its screen
        bridge.interceptUrl(AppConfig.URL_H5 + "/guide");
        // Polled, because the in-place load is not in place when interceptUrl returns.
        AppHost.waitUntil(() -> (AppConfig.URL_H5 + "/guide").equals(loaded(web)));
        JSONObject third = host.backend.state.all("houseCaseImages", "houseCaseId", 1).get(2);
        bridge.interceptUrl(AppConfig.URL_H5 + "/#/index/houseCaseImage/" + third.get("id"));
        // The third image (index 2) of case 1, so the pager opens at 2.
        assertEquals(2, AppHost.follow(HouseImageActivity.class).vp_data.getCurrentItem());
        bridge.interceptUrl(AppConfig.URL_H5 + "/#/index/decoProcess/1");
        assertEquals(1, AppHost.awaitStarted(ProjectProcessActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void aPageAsksForTheUserAfterLogIn() throws Exception {
        analyse(AppConfig.URL_H5 + "/faq");
        DefaultWebActivity web = AppHost.follow(DefaultWebActivity.class);
        ShadowActivity shadow = Shadows.shadowOf(web);
        JsInteration bridge = new JsInteration(web);

        // nobody logged in: the log-in screen first, then the data
        bridge.requestUser("app.onUser");
        AppHost.settle();
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        LoginActivity screen = AppHost.start(LoginActivity.class, login.intent);
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13800000002");
        ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
        screen.findViewById(R.id.tv_login).performClick();
        AppHost.waitUntil(screen::isFinishing);
        // Handing the log-in screen's result code back to the web screen is what makes it fetch
        // and send the user's data to the named callback.
        shadow.receiveResult(login.intent, Shadows.shadowOf(screen).getResultCode(), null);
        JSONObject user = callback(web, "app.onUser");
        // The second test account logs in here, so its id "c2" shows the data is from the new
        // log-in.
        assertEquals("c2", user.getString("id"));
        assertEquals("13800000002", user.getString("mobile"));

        // a callback that is no name gets no call
        bridge.requestMobile("alert(1)");
        AppHost.waitUntil(() -> "用户信息获取失败,请稍后重试!".equals(AppHost.toast()));

        // nor does a page of another host, loaded in place
        bridge.interceptUrl("https://other.example/page");
        AppHost.waitUntil(() -> "https://other.example/page".equals(loaded(web)));
        // Clears the earlier identical toast, so the wait below can only pass on a new one.
        ShadowToast.reset();
        bridge.requestUser("app.onUser");
        AppHost.waitUntil(() -> "用户信息获取失败,请稍后重试!".equals(AppHost.toast()));
        // No "javascript:" URL followed the foreign page, so its script never received the data.
        assertEquals("https://other.example/page", loaded(web));
    }

    @Test
    public void aWechatUserBindsAMobileBeforeThePageGetsIt() throws Exception {
        // WeChat must look installed for the WeChat log-in path; the log-in screen finishes once
        // WXEntryActivity has run.
        AppHost.installWeChat();
        LoginActivity login = AppHost.start(LoginActivity.class);
        login.findViewById(R.id.ll_wx).performClick();
        AppHost.follow(WXEntryActivity.class);
        AppHost.waitUntil(login::isFinishing);
        analyse(AppConfig.URL_H5 + "/faq");
        DefaultWebActivity web = AppHost.follow(DefaultWebActivity.class);

        new JsInteration(web).requestMobile("onMobile");
        AppHost.settle();
        ShadowActivity.IntentForResult bind = Shadows.shadowOf(web).getNextStartedActivityForResult();
        assertEquals(BundingMobileActivity.class.getName(), bind.intent.getComponent().getClassName());
        // A WeChat account without a mobile is sent to binding first, under this request code.
        assertEquals(RequestCode.JIABOHUI_BINDMOBILE, bind.requestCode);
        BundingMobileActivity binding = AppHost.start(BundingMobileActivity.class, bind.intent);
        ((EditText) binding.findViewById(R.id.ed_your_moiable)).setText("13700000009");
        binding.findViewById(R.id.tv_right_hi).performClick();
        // The code is sent by the backend after the get-code tap, so the test waits until one is
        // recorded for this number and then types it in.
        AppHost.waitUntil(() -> host.backend.smsCode("13700000009") != null);
        ((EditText) binding.findViewById(R.id.ed_get_validate)).setText(host.backend.smsCode("13700000009"));
        ((EditText) binding.findViewById(R.id.ed_set_new_password)).setText("654321");
        binding.findViewById(R.id.tv_re_bunding).performClick();
        AppHost.waitUntil(binding::isFinishing);
        Shadows.shadowOf(web).receiveResult(bind.intent, Shadows.shadowOf(binding).getResultCode(), null);
        // After the bind result, the callback carries the newly bound number.
        assertEquals("13700000009", callback(web, "onMobile").getString("mobile"));
    }
}
