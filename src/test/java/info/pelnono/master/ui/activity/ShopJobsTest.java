/*
 * Robolectric tests that drive the shop screens by real clicks: the shop tab, goods pages and
 * their SKU sheet, the cart, order confirmation and payment, delivery addresses and my orders.
 * Each test starts screens through the AppHost rule, taps views found by their shown text, and
 * waits with AppHost.waitUntil for loaded data to appear. It then checks the result both on screen
 * and in host.backend.state, which tests also seed or change beforehand to set up a case. The
 * static helpers are shared: goods, sheet and addToCart build a cart, cart() reads it back from
 * the cache, and chooseAddress and orders walk the address and order lists. A screen a click opens
 * is picked up with AppHost.follow before it is used.
 */
package info.pelnono.master.ui.activity;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.ShoppingItemBean;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.wxapi.WXEntryActivity;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shop tab, goods, the cart, confirming and paying an order, addresses, my orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * One AppHost per test; its backend.state is the store the tests seed (products, orders,
     * addresses) and read back to check what the app sent.
     */
    @Rule
    public AppHost host = new AppHost();

    /** The last toast's text, once what is due on the main looper has run. */
    static String toast() {
        // Toasts and other posted work are queued on the main looper, so it is drained first;
        // without this the previous toast could still be the one read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return AppHost.toast();
    }

    /** Taps the shown text, as a finger on it reaches the nearest view that takes taps. */
    static void tap(View root, String text) {
        // Shown text usually sits in a TextView with no listener of its own, so the walk climbs
        // parents to the first view with an OnClickListener. If no ancestor takes taps, the cast
        // of the non-View root parent or a null parent fails the test.
        View view = AppHost.shownWithText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static boolean shows(Activity activity, String text) {
        // Lays the screen out first so the texts read reflect views just filled by a response.
        AppHost.layout(activity);
        return AppHost.texts(activity).contains(text);
    }

    /**
     * The region extra picks the city whose shop sections the main screen loads; tests pass 1 with
     * "北京".
     */
    static MainActivity main(int regionId, String name) {
        RegionsBean region = new RegionsBean();
        region.setId(regionId);
        region.setName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("region", region);
        return AppHost.start(MainActivity.class, intent);
    }

    @Test
    public void shopTabShowsTheCitysSectionsAndPagesACategory() throws Exception {
        final MainActivity main = main(1, "北京");
        main.findViewById(R.id.tab_shopping).performClick();
        // The tab loads asynchronously, so the test waits for a known product name rather than for
        // a fixed time.
        AppHost.waitUntil(() -> shows(main, "北欧吊灯"));
        final ListView list = (ListView) main.findViewById(R.id.lv_shopping_smll);
        // Only ShoppingItemBean rows count here; one section has a null title, and titles() prints
        // it as "null".
        assertEquals("[推荐商品, null, 灯具, 卫浴]", titles(list));
        assertTrue(shows(main, "¥ 89.50"));

        tap(list, "查看更多");
        // Scrolling to position 3 brings the grown category into view so its new page can be laid
        // out and seen.
        list.setSelection(3);
        AppHost.waitUntil(() -> shows(main, "壁灯"));
        // After one page the category has nothing more, so its "查看更多" row is gone.
        assertEquals(null, AppHost.shownWithText(list, "查看更多"));

        tap(list, "简约台灯");
        Intent goods = AppHost.nextStarted();
        assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
        // Tapping a product passes its id as the goodsId long extra; 0 is only the default when
        // the extra is absent.
        assertEquals(602L, goods.getLongExtra("goodsId", 0));

        // Another city: its own sections, and no goods that are no longer sold.
        tap(main.getWindow().getDecorView(), "北京");
        // Tapping the city name opens CityActivity; picking "上海" reloads the same ListView, so the
        // test waits on its titles, not on a new screen.
        final CityActivity city = AppHost.follow(CityActivity.class);
        AppHost.waitUntil(() -> shows(city, "上海"));
        tap(city.recyclerView, "上海");
        AppHost.waitUntil(() -> titles(list).contains("上海推荐"));
        assertEquals("[推荐商品, 灯具, 卫浴, 上海推荐]", titles(list));
        // The Shanghai recommendations list only 简约台灯, the product expected when goods no longer
        // sold are left out.
        assertEquals("[简约台灯]", section(list, "上海推荐").toString());
    }

    @Test
    public void aCategoryTappedWhileAnotherPageIsOnItsWayLeavesThatPageToItsOwn() throws Exception {
        // two more bath products give that category a page more too
        for (String name : new String[]{"浴室柜", "花洒"}) {
            // Serialising product 603 and parsing it back gives a copy that shares no nested
            // objects with the stored product. Dropping its id and renaming it then adds a
            // distinct bath product.
            JSONObject more = JSON.parseObject(JSON.toJSONString(host.backend.state.byId("products", 603)));
            more.remove("id");
            more.put("name", name);
            host.backend.state.add("products", more);
        }
        final MainActivity main = main(1, "北京");
        main.findViewById(R.id.tab_shopping).performClick();
        AppHost.waitUntil(() -> shows(main, "北欧吊灯"));
        final ListView list = (ListView) main.findViewById(R.id.lv_shopping_smll);
        // A tall layout of 3000 puts every section, with its "查看更多" row, on screen at once, so the
        // children scanned below cover all of them.
        AppHost.layout(main, 3000);
        List<View> withMore = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.shownWithText(list.getChildAt(i), "查看更多") != null) {
                withMore.add(list.getChildAt(i));
            }
        }

        // lamps, then bath before the lamps' page has come
        tap(withMore.get(0), "查看更多");
        // The second tap comes before any waiting, so the lamp page is still pending when the bath
        // page is asked for. The checks then show each page landed in its own section: lamps reach
        // 4 goods and bath gains only 浴室柜.
        tap(withMore.get(1), "查看更多");
        AppHost.waitUntil(() -> section(list, "灯具").size() == 4);
        assertEquals("[卫浴套装, 浴室柜]", section(list, "卫浴").toString());
    }

    /** The names of the goods of a section of the shop tab. */
    static List<String> section(ListView list, String title) {
        List<String> names = new ArrayList<>();
        // Walks every adapter item, not just the shown children, so sections scrolled off screen
        // are still read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ShoppingItemBean && title.equals(((ShoppingItemBean) item).getTitle())) {
                // A section's goods are held as a JSON array string in its content; each element's
                // name is taken in order.
                for (Object goods : JSON.parseArray(((ShoppingItemBean) item).getContent())) {
                    names.add(((JSONObject) goods).getString("name"));
                }
            }
        }
        return names;
    }

    /**
     * Returns the titles as a list's toString, e.g. "[推荐商品, 灯具]", so tests compare whole orderings
     * in one string.
     */
    static String titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ShoppingItemBean) {
                titles.add(((ShoppingItemBean) item).getTitle());
            }
        }
        return titles.toString();
    }

    static GoodsInfoActivity goods(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsInfoActivity.class);
        intent.putExtra("goodsId", id);
        final GoodsInfoActivity goods = AppHost.start(GoodsInfoActivity.class, intent);
        // The name view stays empty until the goods detail arrives, so a non-empty name marks the
        // page as loaded.
        AppHost.waitUntil(() -> goods.tv_name.getText().length() > 0);
        return goods;
    }

    /** The SKU sheet of the goods page, laid out as it shows. */
    static View sheet(GoodsInfoActivity goods) {
        // The popup is never attached to a window here, so its content is measured and laid out by
        // hand at a fixed 480 by 800. Without this its children have no size or position when they
        // are searched and tapped. Tests call sheet again after a tap to lay out any change that
        // tap made.
        View sheet = goods.selectGoodsTypePopupWindow.getContentView();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sheet.layout(0, 0, 480, 800);
        return sheet;
    }

    static List<GoodsCartBean> cart() {
        final List<List<GoodsCartBean>> read = new ArrayList<>();
        // openObject hands the cached list to the callback, and that callback runs once the main
        // looper is idled below. If it never runs, read stays empty and get(0) throws, failing the
        // test.
        new CacheHelper<List<GoodsCartBean>>().openObject(AppConfig.CartCacheName, read::add);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return read.get(0);
    }

    @Test
    public void goodsPageChoosesASkuAndAddsToTheCart() throws Exception {
        AppHost.login("13800000001", "123456");
        GoodsInfoActivity goods = goods(601);
        assertEquals("北欧吊灯", goods.tv_name.getText().toString());
        // With no SKU chosen the page shows the range across SKUs, here 199.00 to 229.00; choosing
        // 黑色 below narrows it to 229.00.
        assertEquals("售价: ￥199.00-229.00", goods.tv_price.getText().toString());

        goods.tv_addcart.performClick();
        View sheet = sheet(goods);
        tap(sheet, "确定");
        // Confirming before a SKU is chosen only toasts; nothing is added.
        assertEquals("请选择商品 规格/颜色 !", toast());
        tap(sheet, "黑色");
        assertEquals("售价: ￥229.00", ((TextView) sheet.findViewById(R.id.tv_price)).getText().toString());
        // the chosen colour stands out from the other
        TextView chosen = (TextView) AppHost.shownWithText(sheet(goods), "黑色");
        TextView other = (TextView) AppHost.shownWithText(sheet(goods), "白色");
        assertNotEquals(other.getCurrentTextColor(), chosen.getCurrentTextColor());
        assertNotEquals(((android.graphics.drawable.ColorDrawable) other.getBackground().getCurrent()).getColor(),
                ((android.graphics.drawable.ColorDrawable) chosen.getBackground().getCurrent()).getColor());
        // One tap on plus takes the quantity from 1 to 2, which the cart check below reads as
        // goodsNum 2.
        sheet.findViewById(R.id.img_add).performClick();
        tap(sheet(goods), "确定");
        assertEquals("已加入购物车", toast());
        assertEquals("1", goods.tv_cart_num.getText().toString());

        goods = goods(602);
        goods.tv_addcart.performClick();
        tap(sheet(goods), "确定");
        assertEquals("已加入购物车", toast());
        // The badge counts cart lines, not pieces: two products give "2" though the first has
        // quantity 2.
        assertEquals("2", goods.tv_cart_num.getText().toString());
        List<GoodsCartBean> cart = cart();
        // Entries keep the order they were added, so index 0 is the black 北欧吊灯 line and index 1 is
        // product 602.
        assertEquals(2, cart.get(0).getGoodsNum());
        assertEquals("黑色", cart.get(0).getSelectTypeDetail());
        assertEquals(new BigDecimal("229.00"), cart.get(0).getSellingPrice());
        assertEquals(602, cart.get(1).getGoodsDetailsBean().getId());
    }

    /** Adds a product to the cart on its goods page, choosing the SKUs with these names. */
    static GoodsInfoActivity addToCart(long id, String... skus) throws Exception {
        GoodsInfoActivity goods = goods(id);
        goods.tv_addcart.performClick();
        for (String sku : skus) {
            tap(sheet(goods), sku);
        }
        tap(sheet(goods), "确定");
        return goods;
    }

    static View dialogButton(String text) {
        return AppHost.shownWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void cartRefreshesCountsSelectsAndDeletes() throws Exception {
        AppHost.login("13800000001", "123456");
        addToCart(601, "黑色");
        addToCart(603, "灰色");
        addToCart(602).fl_cart.performClick();
        final GoodsCartActivity cart = AppHost.follow(GoodsCartActivity.class);
        AppHost.waitUntil(() -> cart.isRefreshSuccess && !cart.swipeRefreshLayout.isRefreshing());
        // The title counts lines: 601 black, 603 grey and 602 give 3.
        assertEquals("购物车(3)", ((TextView) cart.findViewById(R.id.base_title_text)).getText().toString());
        cart.img_selectall.performClick();
        // Select-all totals every line: 229.00 + 1,999.00 + 89.50 = 2,317.50, the 603 price being
        // what the expected total leaves.
        assertEquals("合计: ￥2,317.50", cart.tv_price.getText().toString());

        AppHost.layout(cart);
        // Child 0 is not a cart line here; child 1 is the 229.00 line, since setting it to 3 adds
        // 2 × 229.00 = 458.00, giving 2,775.50.
        cart.lv_cart.getChildAt(1).findViewById(R.id.tv_num).performClick();
        AppHost.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_num)).setText("3");
        tap(dialog, "确定");
        assertEquals("合计: ￥2,775.50", cart.tv_price.getText().toString());
        AppHost.layout(cart);
        cart.lv_cart.getChildAt(3).findViewById(R.id.img_plus).performClick();
        // Child 3 is the 89.50 line: one more piece gives 2,775.50 + 89.50 = 2,865.00.
        assertEquals("合计: ￥2,865.00", cart.tv_price.getText().toString());

        cart.lv_cart.getChildAt(2).findViewById(R.id.ll_delete).performClick();
        dialogButton("确定").performClick();
        assertEquals("购物车(2)", ((TextView) cart.findViewById(R.id.base_title_text)).getText().toString());
        // Deleting child 2, the 1,999.00 line, leaves 3 × 229.00 + 2 × 89.50 = 866.00.
        assertEquals("合计: ￥866.00", cart.tv_price.getText().toString());
        cart.tv_sure.performClick();
        assertEquals(ConfirmOrderActivity.class.getName(), AppHost.follow(ConfirmOrderActivity.class).getClass().getName());
        // Confirming the order alone does not empty the cache; both remaining lines are still
        // there.
        assertEquals(2, cart().size());

        // The quantity stops at 9999.
        AppHost.layout(cart);
        // The quantity dialog is opened again on the 229.00 line; setting 9999 and pressing plus
        // must still leave 9999.
        cart.lv_cart.getChildAt(1).findViewById(R.id.tv_num).performClick();
        AppHost.settle();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.et_num)).setText("9999");
        dialog.findViewById(R.id.img_add).performClick();
        tap(dialog, "确定");
        AppHost.layout(cart);
        assertEquals("9999", ((TextView) cart.lv_cart.getChildAt(1).findViewById(R.id.tv_num)).getText().toString());

        // With every item deleted, confirming again asks for one and opens nothing.
        for (int i = 0; i < 2; i++) {
            // After each delete the list is laid out again, so child 1 is always the first line
            // left.
            cart.lv_cart.getChildAt(1).findViewById(R.id.ll_delete).performClick();
            dialogButton("确定").performClick();
            AppHost.layout(cart);
        }
        cart.tv_sure.performClick();
        assertEquals("最少选择一个商品!", toast());
        AppHost.settle();
        // With nothing selected, confirming starts no screen at all.
        assertNull(AppHost.nextStarted());
    }

    /** Chooses the delivery address with this name from the address list the screen opens. */
    static void chooseAddress(View opener, String name) throws Exception {
        opener.performClick();
        // The address list is opened by a click on the caller's screen, and the chosen row sends
        // the choice back to it.
        final DeliveryAddressActivity addresses = AppHost.follow(DeliveryAddressActivity.class);
        AppHost.waitUntil(() -> shows(addresses, name));
        ListView list = addresses.lv_address;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.shownWithText(list.getChildAt(i), name) != null) {
                // Only the children shown are scanned, so the name must be on screen; the child
                // index is passed as both position and id.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // Settling lets the address screen finish and the opener take the result before the caller
        // checks it.
        AppHost.settle();
    }

    static JSONObject order(AppHost host, long id) {
        // Reads the stored order as JSON so tests can check status, remark and address directly.
        return host.backend.state.byId("orders", id);
    }

    @Test
    public void confirmOrderCreatesItAndTheCancelledAlipayLeavesItUnpaid() throws Exception {
        AppHost.login("13800000001", "123456");
        GoodsInfoActivity goods = goods(604);
        goods.tv_buy.performClick();
        tap(sheet(goods), "2.4米");
        tap(sheet(goods), "确定");
        final ConfirmOrderActivity confirm = AppHost.follow(ConfirmOrderActivity.class);
        // For this SKU only the deposit is charged: ￥500.00 out of the ￥4,999.00 selling price.
        assertEquals("￥500.00", confirm.tv_price.getText().toString());
        assertTrue(shows(confirm, "定金: ￥500.00 售价: ￥4,999.00"));
        confirm.tv_pay.performClick();
        // Paying without an address only toasts, and no order is created.
        assertEquals("请选择收货地址!", toast());

        chooseAddress(confirm.rl_selectaddress, "张先生");
        assertEquals("收货地址: 北京市北京朝阳区阳光花园3号楼", confirm.tv_address.getText().toString());
        confirm.et_message.setText("请提前电话联系");
        confirm.tv_pay.performClick();
        // Paying creates the order first and then opens its detail screen, so the order id is read
        // from that screen's intent.
        final OrderDetailActivity detail = AppHost.follow(OrderDetailActivity.class);
        assertEquals("支付失败,请重新支付！", toast());
        assertTrue(confirm.isFinishing());
        JSONObject order = order(host, detail.getIntent().getLongExtra("id", 0));
        assertEquals("UNPAID", order.getString("status"));
        assertEquals("请提前电话联系", order.getString("remark"));
        // A transaction tied to the order records the method; ALIPAY is the default when WeChat is
        // not chosen.
        assertEquals("ALIPAY", host.backend.state.first("transactions", "orderId", order.get("id")).getString("payMethod"));

        AppHost.waitUntil(() -> shows(detail, "待付款"));
        assertTrue(shows(detail, "￥500.00"));
        assertTrue(shows(detail, "定制衣柜"));
    }

    @Test
    public void addressesAreAddedChangedAndDeleted() throws Exception {
        AppHost.login("13800000001", "123456");
        final DeliveryAddressActivity addresses = AppHost.start(DeliveryAddressActivity.class);
        AppHost.waitUntil(() -> shows(addresses, "张先生"));
        tap(addresses.getWindow().getDecorView(), "新增");
        AddAddressActivity add = AppHost.follow(AddAddressActivity.class);
        add.tv_save.performClick();
        // The checks come in a fixed order, name then mobile then city, so each save shows only
        // the first missing field.
        assertEquals("请输入收货人姓名!", toast());
        AppHost.type(add, R.id.et_name, "王女士");
        AppHost.type(add, R.id.et_mobile, "1380000");
        add.tv_save.performClick();
        // A 7-digit number is refused as a mobile.
        assertEquals("请输入正确的手机号!", toast());
        AppHost.type(add, R.id.et_mobile, "13900001111");
        AppHost.type(add, R.id.et_address, "天河区花城大道1号");
        add.tv_save.performClick();
        assertEquals("请选择城市!", toast());
        add.rl_city.performClick();
        final CityActivity cities = AppHost.follow(CityActivity.class);
        AppHost.waitUntil(() -> {
            AppHost.layout(cities);
            // The city list is laid out on each poll because its rows arrive after the screen
            // opens.
            return AppHost.withText(cities.getWindow().getDecorView(), "广州") != null;
        });
        AppHost.withText(cities.getWindow().getDecorView(), "广州").performClick();
        assertTrue(cities.isFinishing());
        // Choosing a city for an address must not change user c1's own region, which stays 1.
        assertEquals(1, host.backend.state.first("users", "id", "c1").getIntValue("regionId"));
        add.tv_save.performClick();
        AppHost.waitUntil(() -> shows(addresses, "广东省广州天河区花城大道1号"));
        assertEquals("收货地址添加成功!", toast());

        AppHost.layout(addresses);
        // Child 2 is the new Guangzhou address, after the existing 张先生 row at child 1.
        addresses.lv_address.getChildAt(2).findViewById(R.id.ll_edit).performClick();
        add = AppHost.follow(AddAddressActivity.class);
        // Editing opens the form filled from the row, city included.
        assertEquals("广州", add.tv_city.getText().toString());
        AppHost.type(add, R.id.et_address, "天河区花城大道2号");
        add.tv_save.performClick();
        AppHost.waitUntil(() -> shows(addresses, "广东省广州天河区花城大道2号"));

        addresses.lv_address.getChildAt(1).findViewById(R.id.ll_delete).performClick();
        dialogButton("确定").performClick();
        AppHost.waitUntil(() -> !shows(addresses, "张先生"));
        // Deleting 张先生 leaves only the edited address for c1.
        assertEquals(1, host.backend.state.all("addresses", "userId", "c1").size());
        assertEquals("天河区花城大道2号", host.backend.state.first("addresses", "userId", "c1").getString("address"));
    }

    /** The order list of the shown tab of my orders. */
    static ListView orders(MyOrderActivity activity) {
        // Layout first, so the pager's children have positions to compare.
        AppHost.layout(activity);
        View page = activity.vp_my_order.getChildAt(0);
        for (int i = 0; i < activity.vp_my_order.getChildCount(); i++) {
            View child = activity.vp_my_order.getChildAt(i);
            // The shown page is the child whose left edge is currentItem × width, e.g. left 480
            // for item 1 when the pager is 480 wide. If none matches, child 0 is kept.
            if (child.getLeft() == activity.vp_my_order.getCurrentItem() * activity.vp_my_order.getWidth()) {
                page = child;
            }
        }
        return (ListView) page.findViewById(R.id.lv_data);
    }

    static int rows(ListView list) {
        // Counts data rows only; e.g. 12 orders plus one load-more footer give an adapter count of
        // 13 but 12 rows. With no adapter yet the count is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myOrdersPageByStatusAndAnUnpaidOrderIsCancelled() throws Exception {
        for (int i = 0; i < 7; i++) {
            // Each copy has its id removed before it is added, so the copies don't carry order
            // 601's id. The seven extras push the full list past one page of 10.
            JSONObject done = (JSONObject) order(host, 601).clone();
            done.remove("id");
            host.backend.state.add("orders", done);
        }
        AppHost.login("13800000001", "123456");
        MainActivity main = main(1, "北京");
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        main.findViewById(R.id.rl_order).performClick();
        final MyOrderActivity mine = AppHost.follow(MyOrderActivity.class);
        AppHost.waitUntil(() -> rows(orders(mine)) == 10);
        ListView list = orders(mine);
        assertTrue(shows(mine, "待付款"));
        // Scrolling to position 10 reaches the end of the first page and brings the next two
        // orders in.
        list.setSelection(10);
        AppHost.layout(mine);
        AppHost.waitUntil(() -> rows(orders(mine)) == 12);
        // A tap on the load-more row at the end opens nothing. Screens started before (the
        // permission request) are passed over first.
        while (AppHost.nextStarted() != null) {
        }
        list = orders(mine);
        int footer = list.getAdapter().getCount() - 1;
        // footer is an adapter position, while getChildAt takes an index among shown children, so
        // the first visible position is subtracted.
        list.performItemClick(list.getChildAt(footer - list.getFirstVisiblePosition()), footer, footer);
        assertNull(AppHost.nextStarted());

        mine.tv_goods_wait_pay.performClick();
        AppHost.waitUntil(() -> rows(orders(mine)) == 2);
        list = orders(mine);
        // In the unpaid tab the row at position 1 is order 605, whose total is ￥958.00.
        list.performItemClick(list.getChildAt(1), 1, 1);
        final OrderDetailActivity detail = AppHost.follow(OrderDetailActivity.class);
        AppHost.waitUntil(() -> shows(detail, "待付款"));
        assertEquals(605L, detail.getIntent().getLongExtra("id", 0));
        assertTrue(shows(detail, "￥958.00"));

        detail.findViewById(R.id.tv_pay).performClick();
        // Paying again here fails with the same toast, and the order stays unpaid so it can still
        // be cancelled.
        AppHost.waitUntil(() -> "支付失败,请重新支付！".equals(toast()));
        tap(detail.getWindow().getDecorView(), "取消订单");
        dialogButton("确定").performClick();
        AppHost.waitUntil(() -> shows(detail, "订单已取消"));
        assertEquals("取消订单成功!", toast());
        // Cancelling changes the stored status, not only the shown text.
        assertEquals("CANCELLED", order(host, 605).getString("status"));
    }

    /** Opens the cart from a goods page and waits for its refresh from the backend. */
    static GoodsCartActivity openCart(GoodsInfoActivity goods) throws Exception {
        goods.fl_cart.performClick();
        final GoodsCartActivity cart = AppHost.follow(GoodsCartActivity.class);
        // The cart is used only once its refresh has succeeded and the swipe spinner has stopped,
        // so lines show server prices.
        AppHost.waitUntil(() -> cart.isRefreshSuccess && !cart.swipeRefreshLayout.isRefreshing());
        AppHost.layout(cart);
        return cart;
    }

    @Test
    public void orderingPartOfTheCartWithWechatPayKeepsTheRestAndTheOrderUnpaid() throws Exception {
        AppHost.login("13800000001", "123456");
        addToCart(601, "黑色");
        GoodsCartActivity cart = openCart(addToCart(602));
        // Lines start unselected here; selecting child 2 picks only the 602 line, as the ￥89.50
        // total and the cart left holding 北欧吊灯 show.
        cart.lv_cart.getChildAt(2).findViewById(R.id.img_select).performClick();
        cart.tv_sure.performClick();
        final ConfirmOrderActivity confirm = AppHost.follow(ConfirmOrderActivity.class);
        assertEquals("￥89.50", confirm.tv_price.getText().toString());
        chooseAddress(confirm.rl_selectaddress, "张先生");
        confirm.ll_wx.performClick();
        confirm.tv_pay.performClick();
        // The WeChat transaction appears once the order is placed, and this wait ends only then.
        AppHost.waitUntil(() -> host.backend.state.first("transactions", "payMethod", "WXPAY") != null);
        // Only the ordered line leaves the cart; the unselected one stays.
        assertEquals(1, cart().size());
        assertEquals("北欧吊灯", cart().get(0).getGoodsDetailsBean().getName());
        JSONObject order = order(host, host.backend.state.first("transactions", "payMethod", "WXPAY").getLongValue("orderId"));
        assertEquals(new BigDecimal("89.50"), host.backend.state.first("transactions", "payMethod", "WXPAY").getBigDecimal("amount"));
        // The WeChat stand-in answers the payment request, cancelled, through the app's WXEntryActivity.
        Activity answer = AppHost.follow(WXEntryActivity.class);
        // The answer arriving at WXEntryActivity carries the PayReq type, which ties it to this
        // payment request.
        assertEquals(PayReq.TYPE, answer.getIntent().getIntExtra("wxapi.resp.type", 0));
        assertEquals("UNPAID", order.getString("status"));
        assertEquals("支付已取消,请重新支付！", toast());
        assertEquals(order.getLongValue("id"), AppHost.follow(OrderDetailActivity.class).getIntent().getLongExtra("id", 0));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void cartRefreshTakesNewPricesAndSetsAsideGoodsNoLongerSold() throws Exception {
        AppHost.login("13800000001", "123456");
        addToCart(602);
        GoodsInfoActivity goods = addToCart(601, "黑色");
        // Both changes are made after the goods were added, so only the cart refresh can bring
        // them in.
        host.backend.state.byId("products", 602).put("status", "INACTIVE");
        host.backend.state.byId("products", 601).getJSONArray("productItems").getJSONObject(0)
                .getJSONArray("itemSkus").getJSONObject(1).put("sellingPrice", new BigDecimal("239.00"));
        GoodsCartActivity cart = openCart(goods);
        List<String> texts = AppHost.texts(cart);
        // The line no longer sold is listed after the one still sold, though it was added first,
        // and is marked "已失效" once.
        assertTrue(texts.indexOf("北欧吊灯") < texts.indexOf("简约台灯"));
        assertEquals(1, Collections.frequency(texts, "已失效"));
        assertTrue(texts.contains("￥239.00"));

        cart.img_selectall.performClick();
        // Select-all totals only the line still sold, at its new price of 239.00.
        assertEquals("合计: ￥239.00", cart.tv_price.getText().toString());
        cart.lv_cart.getChildAt(1).findViewById(R.id.img_select).performClick();
        // Unselecting that line leaves ￥0.00, and confirming is refused with the same toast as an
        // empty cart.
        assertEquals("合计: ￥0.00", cart.tv_price.getText().toString());
        cart.tv_sure.performClick();
        assertEquals("最少选择一个商品!", toast());
    }

    @Test
    public void onlyAnUnpaidOrderTakesANewAddressAndGoodsNoLongerSoldAreNotOrdered() throws Exception {
        AppHost.login("13800000001", "123456");
        final OrderDetailActivity paid = AppHost.start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", 603L));
        AppHost.waitUntil(() -> shows(paid, "待发货"));
        assertTrue(shows(paid, "订单合计: ￥248.50"));
        assertTrue(shows(paid, "周末送货"));
        // A paid order waiting for dispatch shows no cancel action.
        assertTrue(!shows(paid, "取消订单"));

        JSONObject other = new JSONObject();
        other.put("userId", "c1");
        other.put("name", "李四");
        other.put("mobile", "13900002222");
        other.put("address", "浦东新区世纪大道1号");
        // cityId 2 puts this address in Shanghai, which the address text checked below reflects.
        other.put("cityId", 2);
        host.backend.state.add("addresses", other);
        final OrderDetailActivity unpaid = AppHost.start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", 604L));
        AppHost.waitUntil(() -> shows(unpaid, "待付款"));
        chooseAddress(unpaid.findViewById(R.id.rl_selectaddress), "李四");
        // On an unpaid order, choosing an address saves it at once and toasts.
        AppHost.waitUntil(() -> "地址修改成功!".equals(toast()));
        assertTrue(shows(unpaid, "收货地址: 上海市上海浦东新区世纪大道1号"));
        assertEquals("李四", order(host, 604).getJSONObject("address").getString("name"));

        GoodsInfoActivity goods = goods(602);
        goods.tv_buy.performClick();
        tap(sheet(goods), "确定");
        ConfirmOrderActivity confirm = AppHost.follow(ConfirmOrderActivity.class);
        chooseAddress(confirm.rl_selectaddress, "张先生");
        // The product stops being sold after the order screen was filled but before paying, so the
        // failure comes from the server at payment.
        host.backend.state.byId("products", 602).put("status", "INACTIVE");
        int orders = host.backend.state.list("orders").size();
        confirm.tv_pay.performClick();
        AppHost.waitUntil(() -> "商品已失效".equals(toast()));
        // The order count is unchanged: nothing is ordered when a product is no longer sold.
        assertEquals(orders, host.backend.state.list("orders").size());
    }
}
