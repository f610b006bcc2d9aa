/*
 * The host's part of running the app under Robolectric: starts the stand-in backend on this
 * machine and points the app at it, follows the screens the app starts, waits for answers from
 * the backend, and reads or saves what a screen shows. Used by the start command (StartApp) and
 * by the tests, where it is a JUnit rule (@Rule public AppHost host = new AppHost();) that ends
 * each test's screens and stops the backend, and where its static helpers do what a person does
 * on a screen.
 */
package stubstart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ValueAnimator;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import info.pelnono.master.AppConfig;
import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.ui.activity.LoginActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import stubserver.Backend;

public class AppHost extends ExternalResource {

    /** The screens that start and follow brought up in this test, oldest first. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public final Backend backend;

    /**
     * Starts a fresh stand-in backend and points the app's hosts at it. Screens of an earlier run
     * in this process are let go: Robolectric does not destroy them, so they would still be on
     * the EventBus and in the activity stack, and their endless animations would hold new ones.
     */
    public AppHost() {
        screens.clear();
        try {
            for (Class<?> c : new Class<?>[]{EventBus.class, ActivitysManagement.class}) {
                Field field = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "management");
                field.setAccessible(true);
                field.set(null, null);
            }
            ValueAnimator.clearAllAnimations();
            backend = new Backend().start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AppConfig.URL_Base = backend.url();
        AppConfig.URL_H5 = backend.url() + "/h5";
        AppConfig.Img_URL_BASE = backend.imageUrl() + "/";
        System.setProperty("qiniu.upload.url", backend.uploadUrl());
    }

    public void stop() {
        backend.stop();
    }

    /**
     * As a test's rule, once the test (and its @After) has run: lets the answers on their way in,
     * ends the screens that the test brought up (pause, stop, destroy, newest first), lets in what
     * their ending asked for, then stops the backend. Nothing of the test runs into the next one.
     */
    @Override
    protected void after() {
        try {
            letAnswersIn();
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<?> screen = screens.get(i);
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            letAnswersIn();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            screens.clear();
            stop();
        }
    }

    /** Grants what the app asks for at start, as a user who taps "allow". */
    public static void grant(String... permissions) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Allows location and puts the phone's GPS position at the latitude and longitude. */
    public static void locateAt(double latitude, double longitude) {
        grant(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).simulateLocation(here);
    }

    /** The phone has the WeChat app (whose sign-in is the SDK stand-in). */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Runs the main looper, backend answers and timers included, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // answers already on their way are let in too, so the app has seen what the backend did
        letAnswersIn();
    }

    /** Runs the main looper until the app has no request left on its way, and its answers are in. */
    private static void letAnswersIn() throws Exception {
        Field requests = AppContext.class.getDeclaredField("requests");
        requests.setAccessible(true);
        List<?> pending = (List<?>) requests.get(AppContext.getInstance());
        for (int i = 0; i < 250; i++) {
            synchronized (pending) {
                if (pending.isEmpty()) {
                    break;
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending answers and short timers run. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(activity, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Waits until the app starts the given screen, then brings it up with the intent the app gave
     * it. Screens started on the way are passed over.
     */
    public static <T extends Activity> T follow(final Class<T> activity) throws Exception {
        return start(activity, awaitStarted(activity));
    }

    /**
     * Waits until the app starts the given screen and gives the intent it started it with,
     * without bringing the screen up. Screens started on the way are passed over.
     */
    public static Intent awaitStarted(final Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Logs in through the app's own log-in screen, as a person types mobile and password and
     * taps the button; returns once the screen has closed.
     */
    public static void login(String mobile, String password) throws Exception {
        login(start(LoginActivity.class), mobile, password);
    }

    /** Logs in on a log-in screen that is up, as above. */
    public static void login(LoginActivity login, String mobile, String password) throws Exception {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
    }

    /** Puts the text into the screen's field with the id, as typing would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text of the app's last toast (UIHelper's own view, or a plain one), or null if none. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast == null || toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.chapterName);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Measures and lays the screen out as a 480x800 phone would. */
    public static void layout(Activity activity) {
        layout(activity, 800);
    }

    /** Measures and lays the screen out 480 wide and the given height high. */
    public static void layout(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, height);
    }

    /** The first view in the tree (the root included) that is a TextView showing exactly the text, or null. */
    public static View withText(View root, String text) {
        return withText(root, text, false);
    }

    /** As withText, but only among the views that are shown (hidden ones and their children are passed over). */
    public static View shownWithText(View root, String text) {
        return withText(root, text, true);
    }

    private static View withText(View view, String text, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text, shownOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts a person sees on the screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
