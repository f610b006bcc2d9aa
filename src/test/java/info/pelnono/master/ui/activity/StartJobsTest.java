/*
 * Robolectric tests of the start flow: the welcome screen, choosing a city, the main screen with
 * its tabs, the update prompt and the image viewer. Location permissions are granted before each
 * test. Each test sets a position or leaves it unset, starts WelcomeActivity and follows the
 * activities it starts through AppHost. chooseCity polls until the city list shows a name, and
 * waitForHome polls until the home list holds a named case. Checks then read the city label,
 * MainActivity's static regionId and backend records.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.bean.HomeListBean;
import info.pelnono.master.bean.UpdateInfo;
import info.pelnono.master.ui.fragment.CommunionFragment;
import info.pelnono.master.ui.fragment.MyCenterFragment;
import info.pelnono.master.ui.fragment.ShoppingMallFragment;
import stubstart.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, choosing a city, the main screen with its tabs and the update prompt; and
 * the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Rule
    public AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Both location permissions are granted so the welcome screen can ask for a position;
        // whether one is found depends on AppHost.locateAt.
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Taps the city in the city screen's list once the list shows it. */
    private static void chooseCity(final CityActivity city, final String name) throws Exception {
        final RecyclerView list = (RecyclerView) city.findViewById(R.id.recyclerView);
        // A RecyclerView only creates child views for rows it has laid out, so the activity is
        // laid out again on every poll before the name is looked for.
        AppHost.waitUntil(() -> {
            AppHost.layout(city);
            return AppHost.withText(list, name) != null;
        });
        AppHost.withText(list, name).performClick();
    }

    /** The home list holds the city's cases once /home has answered. */
    private static void waitForHome(final MainActivity main, final String caseTitle) throws Exception {
        AppHost.waitUntil(() -> {
            ListView list = (ListView) main.findViewById(R.id.listview);
            // The adapter may hold rows of other types, so each row must be a HomeListBean with a
            // case entity before its title is compared.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof HomeListBean && ((HomeListBean) row).getHouseCaseEntity() != null
                        && caseTitle.equals(((HomeListBean) row).getHouseCaseEntity().getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void startLocatesTheCityAndShowsTheMainScreenWithItsTabs() throws Exception {
        AppHost.locateAt(39.91, 116.39);
        AppHost.start(WelcomeActivity.class);
        final MainActivity main = AppHost.follow(MainActivity.class);
        waitForHome(main, "阳光花园");
        assertEquals("北京", ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString());
        // The located city is region 1, kept in a static field of MainActivity.
        assertEquals(1, MainActivity.regionId);

        main.findViewById(R.id.tab_communion).performClick();
        main.findViewById(R.id.tab_shopping).performClick();
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        // Only the last tab clicked, the personal center, may be visible, and the other two must
        // be hidden; comparing each tab with MyCenterFragment checks this.
        for (Class<?> tab : new Class<?>[]{CommunionFragment.class, ShoppingMallFragment.class, MyCenterFragment.class}) {
            boolean shown = false;
            for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                shown |= tab.isInstance(fragment) && fragment.isVisible();
            }
            assertTrue(tab.getSimpleName() + " shown", shown == MyCenterFragment.class.equals(tab));
        }
        assertTrue(AppHost.texts(main).contains("点击登录"));
    }

    @Test
    public void withoutAPositionTheCityIsChosenFromTheList() throws Exception {
        // With no position set, the welcome screen moves on to the city list.
        AppHost.start(WelcomeActivity.class);
        final CityActivity city = AppHost.follow(CityActivity.class);
        chooseCity(city, "上海");
        MainActivity main = AppHost.follow(MainActivity.class);
        waitForHome(main, "浦江华庭");
        assertEquals(2, MainActivity.regionId);
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString());
    }

    @Test
    public void aCityLookupThatFailsLeadsToTheMainScreenAlone() throws Exception {
        // The backend cannot be reached, so the lookup of the position fails.
        AppConfig.URL_Base = "http://127.0.0.1:1";
        AppHost.locateAt(39.91, 116.39);
        AppHost.start(WelcomeActivity.class);
        AppHost.follow(MainActivity.class);
        // Past the five seconds the welcome screen gives the lookup, no city screen follows.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // No activity is started after the main screen, the city screen included.
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aLoggedInUsersNewCityIsSavedAndTheHomeTabReloads() throws Exception {
        AppHost.locateAt(39.91, 116.39);
        AppHost.start(WelcomeActivity.class);
        MainActivity main = AppHost.follow(MainActivity.class);
        waitForHome(main, "阳光花园");
        // Logging in once the home list has loaded makes the city change below a change for user
        // c1.
        AppHost.login("13800000001", "123456");

        main.findViewById(R.id.ll_city_name).performClick();
        final CityActivity city = AppHost.follow(CityActivity.class);
        chooseCity(city, "上海");
        AppHost.waitUntil(city::isFinishing);
        waitForHome(main, "浦江华庭");
        // The new region is saved on the user record, and the home list reloads with the new
        // city's cases.
        assertEquals(2, host.backend.state.first("users", "id", "c1").getIntValue("regionId"));
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString());
    }

    @Test
    public void aNewerVersionLeadsFromTheMainScreenToTheUpdateScreenOnce() throws Exception {
        AppHost.locateAt(39.91, 116.39);
        // The welcome activity is built through a controller so it can be ended by hand below.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = AppHost.follow(MainActivity.class);
        // the system ends the finished welcome screen, which posts the version it read
        welcome.pause().stop().destroy();
        Intent update = AppHost.nextStarted();
        // The version read at the start leads to the update screen, with 1.1.0 in the info extra.
        assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.1.0", ((UpdateInfo) update.getSerializableExtra("info")).getName());
        AppUpdateActivity screen = AppHost.start(AppUpdateActivity.class, update);
        assertTrue(AppHost.texts(screen).contains("最新版本:1.1.0"));

        // An update event whose code is 2 starts no further screen.
        UpdateInfo same = new UpdateInfo();
        same.setCode(2);
        main.onUserEvent(same);
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void theAvatarOpensInTheImageViewer() throws Exception {
        AppHost.locateAt(39.91, 116.39);
        AppHost.start(WelcomeActivity.class);
        MainActivity main = AppHost.follow(MainActivity.class);
        AppHost.login("13800000001", "123456");
        main.findViewById(R.id.tab_center).performClick();
        AppHost.settle();
        main.findViewById(R.id.img_head_mes).performClick();
        ShowImgActivity2 viewer = AppHost.follow(ShowImgActivity2.class);
        // The image list extra holds the avatar as its single entry, shown as 1 of 1.
        assertEquals("avatar1.png", ((java.util.List<?>) viewer.getIntent().getSerializableExtra("imglist")).get(0));
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_img_index)).getText().toString());
    }
}
