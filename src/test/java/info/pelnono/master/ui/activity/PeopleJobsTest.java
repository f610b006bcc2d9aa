package info.pelnono.master.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.ui.activity.web.ProductDetailActivity;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The pages of a manager, a designer, an owner and staff; booking an appointment; my
 * appointments.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    @Rule
    public AppHost host = new AppHost();

    /** The texts of a view and its children. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** What each row of a list shows. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join("|", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** Opens the page of a user as the app does (UIHelper.toAllUser) and brings it up. */
    <T extends Activity> T open(Class<T> page, String uuid, String type) throws Exception {
        UIHelper.toAllUser(Robolectric.setupActivity(Activity.class), uuid, type);
        return AppHost.follow(page);
    }

    /** Waits until the app starts the screen, and gives the intent it started it with. */
    static Intent started(Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.waitUntil(() -> {
            for (Intent next; (next = AppHost.nextStarted()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Scrolls a list to its end, as a finger would. */
    static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
        int count = list.getAdapter().getCount();
        listener.onScroll(list, 1, count - 1, count);
    }

    @Test
    public void managerPage() throws Exception {
        ManagerHomePageActivity page = open(ManagerHomePageActivity.class, "m1", "MANAGER");
        AppHost.waitUntil(() -> page.managerAssessAdapter != null);
        assertTrue(texts(page.head).containsAll(Arrays.asList("王工长", "十年施工经验，擅长全包装修", "/ 7", "/ 4", "业主评价", "/ 5")));
        // The owners' evaluations, newest first, two more at each tap.
        assertTrue(texts(page.homePageAdapter.getView(0, null, page.lv_manager_home))
                .containsAll(Arrays.asList("李女士", "水电布线很规范", "来自：水电验收", "浦江华庭")));
        page.rl_ismore.performClick();
        AppHost.waitUntil(() -> page.Evaluationlist.size() == 4);
        page.rl_ismore.performClick();
        AppHost.waitUntil(() -> page.Evaluationlist.size() == 5);
        assertEquals("交底清楚", page.Evaluationlist.get(4).getEvaluation().getContent());
        assertEquals(View.VISIBLE, page.ll_null_c.getVisibility());
        // His actions under them, the next page when the page is scrolled to its end.
        assertEquals(5, page.lv_manager_foot.getAdapter().getCount());
        assertTrue(rows(page.lv_manager_foot).get(0).startsWith("回复评论"));
        scrollToEnd(page.lv_manager_home, page.listencer);
        AppHost.waitUntil(() -> page.managerAssessAdapter.getCount() == 10);
        // Seven sites and the tile that opens all of them, doing and done.
        page.horzFragmentP.getView().findViewById(R.id.ll_data_more).performClick();
        ManagerProjectActivity projects = AppHost.follow(ManagerProjectActivity.class);
        AppHost.waitUntil(() -> projects.projectGridAdapterD.getCount() == 6 && projects.projectGridAdapterE.getCount() == 1);
        assertEquals("浦江华庭 8号楼", texts(projects.projectGridAdapterE.getView(0, null, projects.grid_project_ending)).get(0));
        // The cases tab: a case opens its details.
        page.ll_house_case_all.performClick();
        AppHost.settle();
        ((ViewGroup) ((ViewGroup) page.horzFragmentH.getView().findViewById(R.id.hsv_s)).getChildAt(0)).getChildAt(1)
                .findViewById(R.id.img_data).performClick();
        assertEquals("翠湖名苑", ((HouseAllCaseBean) started(HouseDetailsActivity.class).getSerializableExtra("houseAllCaseBean")).getHouseCase().getTitle());
    }

    @Test
    public void designerPage() throws Exception {
        AppHost.login("13800000001", "123456");
        DesignerHomeActivity page = open(DesignerHomeActivity.class, "d1", "DESIGNER");
        AppHost.waitUntil(() -> page.managerHomePageBean.getResults() != null);
        assertTrue(texts(page.head).containsAll(Arrays.asList("赵设计", "从业6年,擅长现代简约与北欧风格", "/ 4", "/ 7")));
        assertEquals(View.VISIBLE, page.rl_appointment.getVisibility());
        // His actions, the next page at the end of the list.
        assertEquals(5, page.adapter.getCount());
        scrollToEnd(page.lv_designer_home, page.listencer);
        AppHost.waitUntil(() -> page.adapter.getCount() > 5);
        // Two of his four cases, then all of them.
        assertEquals(2, ((ListView) page.horzFragmentH.getView().findViewById(R.id.lv_designer_house_case)).getAdapter().getCount());
        page.horzFragmentH.getView().findViewById(R.id.ll_more_design).performClick();
        DesignerHouseActivity cases = AppHost.follow(DesignerHouseActivity.class);
        AppHost.waitUntil(() -> cases.adapter.getCount() == 4);
        assertEquals("样板房（4）", ((TextView) cases.findViewById(R.id.base_title_text)).getText().toString());
        // Six of his seven sites, then all of them, doing and done.
        page.ll_project_all.performClick();
        AppHost.settle();
        assertEquals(6, ((GridView) page.horzFragmentP.getView().findViewById(R.id.grid_project_designer)).getAdapter().getCount());
        page.horzFragmentP.getView().findViewById(R.id.rl_ismore).performClick();
        ManagerProjectActivity projects = AppHost.follow(ManagerProjectActivity.class);
        AppHost.waitUntil(() -> projects.projectGridAdapterD.getCount() == 4 && projects.projectGridAdapterE.getCount() == 3);
        assertEquals("赵设计的工地", ((TextView) projects.findViewById(R.id.base_title_text)).getText().toString());
        // A partner: no stopped notice; the booking offers his packages.
        assertEquals(View.GONE, projects.tv_consult.getVisibility());
        projects.rl_appointment_m.performClick();
        AppHost.waitUntil(() -> projects.selectManageProductFragment.getDialog() != null
                && ((ListView) projects.selectManageProductFragment.getDialog().findViewById(R.id.lv_list)).getAdapter().getCount() > 0);
        assertTrue(rows((ListView) projects.selectManageProductFragment.getDialog().findViewById(R.id.lv_list)).get(0).contains("精装套餐A"));
        // His reply on an image opens the images of its case, those without goods too.
        for (int i = 0; i < page.adapter.getCount(); i++) {
            View row = page.adapter.getView(i, null, page.lv_designer_home);
            if (texts(row).contains("[样板房图片]  客厅采光充足，浅色调")) {
                row.findViewById(R.id.ll_item_owner_home).performClick();
            }
        }
        assertEquals(3, ((List<?>) started(HouseImageActivity.class).getSerializableExtra("data")).size());
    }

    @Test
    public void ownerAndStaffPages() throws Exception {
        // An owner, reached from her evaluation on a manager's page.
        ManagerHomePageActivity manager = open(ManagerHomePageActivity.class, "m1", "MANAGER");
        AppHost.waitUntil(() -> manager.managerAssessAdapter != null);
        manager.homePageAdapter.getView(0, null, manager.lv_manager_home).findViewById(R.id.img_head).performClick();
        OwnerHomePageActivity owner = AppHost.follow(OwnerHomePageActivity.class);
        AppHost.waitUntil(() -> owner.ownerBean != null && owner.adapter.getCount() > 0);
        assertEquals("李女士", owner.tv_owner_name.getText().toString());
        assertTrue(rows(owner.lv_owner_home).toString(), rows(owner.lv_owner_home).get(1).startsWith("发表评论|"));
        // Another owner with more to show: a page, then the next at the end of the list.
        OwnerHomePageActivity c1 = open(OwnerHomePageActivity.class, "c1", "CUSTOMER");
        AppHost.waitUntil(() -> c1.adapter.getCount() == 5);
        // Its times are those of the owner's feed (oprateTime), not empty ones.
        assertTrue(rows(c1.lv_owner_home).get(1).startsWith("发表评论|2025-"));
        scrollToEnd(c1.lv_owner_home, c1.listencer);
        AppHost.waitUntil(() -> c1.adapter.getCount() == 10);
        // An inspector: his badge, his reports, replies and checks.
        InspectorActivity inspector = open(InspectorActivity.class, "s1", "INSPECTOR");
        AppHost.waitUntil(() -> inspector.ownerBean != null && inspector.adapter.getCount() > 0);
        assertEquals("孙巡检", inspector.tv_owner_name.getText().toString());
        assertEquals(View.VISIBLE, inspector.img_check_tag.getVisibility());
        assertEquals(Arrays.asList("发表评论", "发布工地动态", "驳回验收"), Arrays.asList(
                texts(inspector.adapter.getView(0, null, inspector.lv_owner_home)).get(0),
                texts(inspector.adapter.getView(1, null, inspector.lv_owner_home)).get(0),
                texts(inspector.adapter.getView(2, null, inspector.lv_owner_home)).get(0)));
    }

    /**
     * Taps a button whose handler asks the backend and then opens a dialog: the answer comes
     * after the handler is done, as over a network.
     */
    void tapBeforeTheAnswer(View button) {
        synchronized (host.backend.state) {
            button.performClick();
        }
    }

    /** Picks the package at the position in the open picker and goes on. */
    static void pick(DialogFragment picker, int position) throws Exception {
        AppHost.waitUntil(() -> picker.getDialog() != null && ((ListView) picker.getDialog().findViewById(R.id.lv_list)).getAdapter().getCount() > 0);
        ListView list = picker.getDialog().findViewById(R.id.lv_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        picker.getDialog().findViewById(R.id.tv_next).performClick();
        AppHost.settle();
    }

    /** Fills in the name of the open booking form (its mobile is the user's) and sends it. */
    static void book(DialogFragment form, String name) throws Exception {
        AppHost.waitUntil(() -> form.getDialog() != null);
        ((EditText) form.getDialog().findViewById(R.id.et_name)).setText(name);
        form.getDialog().findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void bookAppointment() throws Exception {
        AppHost.login("13800000001", "123456");
        // With a manager, one of the packages of his cases.
        ManagerHomePageActivity manager = open(ManagerHomePageActivity.class, "m1", "MANAGER");
        AppHost.waitUntil(() -> manager.managerAssessAdapter != null);
        tapBeforeTheAnswer(manager.rl_appointment);
        pick(manager.selectManageProductFragment, 1);
        book(manager.appointmentManageFragment, "张三");
        AppHost.waitUntil(() -> manager.appointmentSuccessFragment != null && manager.appointmentSuccessFragment.getDialog() != null);
        JSONObject booked = host.backend.state.first("appointments", "userId", "c1");
        assertEquals(Arrays.asList("张三", "13800000001", 2, "DECORATOR", "m1", "王工长"), Arrays.asList(booked.get("name"),
                booked.get("mobile"), booked.get("templateProjectId"), booked.get("fromType"), booked.get("decoratorUid"), booked.get("fromTitle")));
        // With a designer, another package.
        DesignerHomeActivity designer = open(DesignerHomeActivity.class, "d1", "DESIGNER");
        AppHost.waitUntil(() -> designer.managerHomePageBean.getResults() != null);
        tapBeforeTheAnswer(designer.rl_appointment);
        pick(designer.selectManageProductFragment, 0);
        book(designer.appointmentManageFragment, "张三");
        AppHost.waitUntil(() -> host.backend.state.all("appointments", "userId", "c1").size() == 2);
        assertEquals("d1", host.backend.state.first("appointments", "designerUid", "d1").get("designerUid"));
        // For a site, from its page.
        ProjectHomePageActivity site = AppHost.start(ProjectHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectHomePageActivity.class).putExtra("projectId", 3L));
        AppHost.waitUntil(() -> site.isAppointment != null && site.decoLiveInfoBean.getTemplateProject() != null);
        site.rl_bottom.performClick();
        AppHost.settle();
        book((DialogFragment) site.getSupportFragmentManager().findFragmentByTag("yuyue"), "张三");
        AppHost.waitUntil(() -> host.backend.state.all("appointments", "userId", "c1").size() == 3);
        assertEquals("3", host.backend.state.first("appointments", "fromType", "PROJECT").get("fromRefer"));
        // From the page of a package.
        UIHelper.start2YuYue(site, 500, "简装套餐C", "", "", "");
        Activity product = AppHost.follow(ProductDetailActivity.class);
        AppHost.waitUntil(() -> "所属城市: 成都".equals(((TextView) product.findViewById(R.id.tv_city)).getText().toString()));
        product.findViewById(R.id.ll_yuyue).performClick();
        AppHost.settle();
        book((DialogFragment) ((ProductDetailActivity) product).getSupportFragmentManager().findFragmentByTag("yuyue"), "张三");
        AppHost.waitUntil(() -> "预约成功!".equals(AppHost.toast()));
        // All four are read back in my appointments, the newest first.
        MyAppointmentActivity mine = AppHost.start(MyAppointmentActivity.class);
        AppHost.waitUntil(() -> mine.adapter.getCount() == 4);
        List<String> rows = rows(mine.lv_my_yuyue);
        assertTrue(rows.toString(), rows.get(1).endsWith("待受理|简装套餐C") && rows.get(2).endsWith("待受理|工地：浦江华庭")
                && rows.get(3).endsWith("待受理|精装套餐A|设计师|赵设计") && rows.get(4).endsWith("待受理|全包套餐B|工长|王工长"));
    }

    @Test
    public void myAppointments() throws Exception {
        AppHost.login("13800000002", "123456");
        MyAppointmentActivity mine = AppHost.start(MyAppointmentActivity.class);
        AppHost.waitUntil(() -> mine.adapter.getCount() == 2);
        List<String> rows = rows(mine.lv_my_yuyue);
        assertTrue(rows.toString(), rows.get(1).endsWith("已接单|工地：浦江华庭") && rows.get(2).endsWith("已受理|精装套餐A|工长|王工长"));
        // A site's booking opens the site, a package's its page, the manager's avatar his page.
        mine.lv_my_yuyue.performItemClick(null, 1, 1);
        assertEquals(3L, started(ProjectHomePageActivity.class).getLongExtra("projectId", 0));
        mine.lv_my_yuyue.performItemClick(null, 2, 2);
        Intent template = started(ProductDetailActivity.class);
        assertEquals(Arrays.asList(1L, "MY_APPOINTMENT"), Arrays.asList(template.getLongExtra("templateProjectId", 0), template.getStringExtra("fromType")));
        mine.adapter.getView(1, null, mine.lv_my_yuyue).findViewById(R.id.rl_manager).performClick();
        assertEquals("m1", started(ManagerHomePageActivity.class).getStringExtra("uuid"));
    }

    @Test
    public void bookingRefusals() throws Exception {
        AppHost.login("13800000002", "123456");
        ManagerHomePageActivity manager = open(ManagerHomePageActivity.class, "m1", "MANAGER");
        AppHost.waitUntil(() -> manager.managerAssessAdapter != null);
        tapBeforeTheAnswer(manager.rl_appointment);
        DialogFragment picker = manager.selectManageProductFragment;
        AppHost.waitUntil(() -> picker.getDialog() != null && ((ListView) picker.getDialog().findViewById(R.id.lv_list)).getAdapter().getCount() == 3);
        // No package chosen, then one she booked before.
        picker.getDialog().findViewById(R.id.tv_next).performClick();
        assertEquals("请选择装修套餐!", AppHost.toast());
        pick(picker, 0);
        assertEquals("同一个套餐不需要重复预约哦", AppHost.toast());
        // A free one: a blank name, then a mobile that is not one.
        pick(picker, 1);
        book(manager.appointmentManageFragment, "  ");
        assertEquals("请输入您的姓名!", AppHost.toast());
        ((EditText) manager.appointmentManageFragment.getDialog().findViewById(R.id.et_mobile)).setText("1380000000x");
        book(manager.appointmentManageFragment, "李女士");
        assertEquals("请输入正确的手机号!", AppHost.toast());
        // A site whose package she booked: the backend refuses it, and the form says why.
        ProjectHomePageActivity site = AppHost.start(ProjectHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProjectHomePageActivity.class).putExtra("projectId", 1L));
        AppHost.waitUntil(() -> site.isAppointment != null && site.decoLiveInfoBean.getTemplateProject() != null);
        site.rl_bottom.performClick();
        AppHost.settle();
        book((DialogFragment) site.getSupportFragmentManager().findFragmentByTag("yuyue"), "李女士");
        AppHost.waitUntil(() -> "同一个套餐不需要重复预约哦".equals(AppHost.toast()));
        assertEquals(2, host.backend.state.all("appointments", "userId", "c2").size());
    }

    @Test
    public void bookingIsForOwners() throws Exception {
        // Logged out, booking leads to the log-in.
        DesignerHomeActivity designer = open(DesignerHomeActivity.class, "d1", "DESIGNER");
        AppHost.waitUntil(() -> designer.managerHomePageBean.getResults() != null);
        tapBeforeTheAnswer(designer.rl_appointment);
        started(LoginActivity.class);
        // A manager may not book: the button is greyed, on the designer's page off.
        AppHost.login("13900000001", "123456");
        ManagerHomePageActivity manager = open(ManagerHomePageActivity.class, "m1", "MANAGER");
        AppHost.waitUntil(() -> manager.managerAssessAdapter != null);
        tapBeforeTheAnswer(manager.rl_appointment);
        AppHost.settle();
        assertEquals(null, manager.selectManageProductFragment);
        DesignerHomeActivity again = open(DesignerHomeActivity.class, "d1", "DESIGNER");
        assertFalse(again.rl_appointment.isEnabled());
    }

    @Test
    public void eachKindOfUserHasItsPage() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        String[][] kinds = {{"c1", "CUSTOMER", "OwnerHomePageActivity"}, {"p4", "HOME_USER", "OwnerHomePageActivity"},
                {"m1", "DECORATOR", "ManagerHomePageActivity"}, {"d1", "DESIGNER", "DesignerHomeActivity"},
                {"s1", "INSPECTOR", "InspectorActivity"}, {"p2", "ASSISTANT", "InspectorActivity"}, {"p3", "OPERATOR", "InspectorActivity"}};
        for (String[] kind : kinds) {
            UIHelper.toAllUser(from, kind[0], kind[1]);
            Intent next = AppHost.nextStarted();
            assertEquals(kind[2], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(kind[0], next.getStringExtra("uuid"));
        }
        UIHelper.toAllUser(from, "", "CUSTOMER");
        UIHelper.toAllUser(from, "c1", "GUEST");
        assertEquals(null, AppHost.nextStarted());
        // Staff: an operator has no badge; a page with nothing to show says so.
        InspectorActivity operator = open(InspectorActivity.class, "p3", "OPERATOR");
        AppHost.waitUntil(() -> operator.ownerBean != null && operator.ownerHomePageBean.getResults() != null);
        assertEquals(View.GONE, operator.img_check_tag.getVisibility());
        assertEquals("什么都没有呢！", operator.tv_comment.getText().toString());
        // No such manager: the page shows its error.
        ManagerHomePageActivity nobody = open(ManagerHomePageActivity.class, "x9", "MANAGER");
        AppHost.waitUntil(() -> texts(nobody.multiStateView).contains("加载失败，点击重试"));
    }

    @Test
    public void pagesOfPeopleWithLittle() throws Exception {
        // A manager not taking work, with sites but no cases and no evaluations.
        ManagerHomePageActivity manager = open(ManagerHomePageActivity.class, "p5", "MANAGER");
        AppHost.waitUntil(() -> manager.managerAssessAdapter != null);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), Arrays.asList(manager.tv_consult.getVisibility(),
                manager.ll_consult.getVisibility(), manager.ll_house_case_all.getVisibility()));
        assertEquals("动态", manager.tv_name_coment.getText().toString());
        // Six sites: no tile for more.
        assertEquals(6, ((ViewGroup) ((ViewGroup) manager.horzFragmentP.getView().findViewById(R.id.hsv_s)).getChildAt(0)).getChildCount());
        // A designer not taking work, with neither cases nor sites.
        DesignerHomeActivity designer = open(DesignerHomeActivity.class, "p6", "DESIGNER");
        AppHost.waitUntil(() -> designer.managerHomePageBean.getResults() != null);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), Arrays.asList(designer.tv_consult.getVisibility(),
                designer.rl_appointment.getVisibility(), designer.ll_head_project.getVisibility()));
    }
}
