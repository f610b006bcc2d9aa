/*
 * The host's part of running the app under Robolectric: starts the stand-in backend on this
 * machine and points the app at it, follows the screens the app starts, waits for answers from
 * the backend, and reads or saves what a screen shows. Used by the start command (StartApp) and
 * by the tests.
 */
package stubstart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.ui.activity.LoginActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import stubserver.Backend;

public class AppHost {

    public final Backend backend;

    /**
     * Starts a fresh stand-in backend and points the app's hosts at it. Screens of an earlier run
     * in this process are let go: Robolectric does not destroy them, so they would still be on
     * the EventBus and in the activity stack, and their endless animations would hold new ones.
     */
    public AppHost() throws Exception {
        for (Class<?> c : new Class<?>[]{EventBus.class, ActivitysManagement.class}) {
            Field field = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "management");
            field.setAccessible(true);
            field.set(null, null);
        }
        ValueAnimator.clearAllAnimations();
        backend = new Backend().start();
        AppConfig.URL_Base = backend.url();
        AppConfig.URL_H5 = backend.url() + "/h5";
        AppConfig.Img_URL_BASE = backend.imageUrl() + "/";
        System.setProperty("qiniu.upload.url", backend.uploadUrl());
    }

    public void stop() {
        backend.stop();
    }

    /** Grants what the app asks for at start, as a user who taps "allow". */
    public static void grant(String... permissions) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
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
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Waits until the app starts the given screen, then brings it up with the intent the app gave
     * it. Screens started on the way are passed over.
     */
    public static <T extends Activity> T follow(final Class<T> activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return start(activity, found[0]);
    }

    /**
     * Logs in through the app's own log-in screen, as a person types mobile and password and
     * taps the button; returns once the screen has closed.
     */
    public static void login(String mobile, String password) throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(login::isFinishing);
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
