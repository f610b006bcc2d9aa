/*
 * The start command (README): starts the stand-in backend, then the app under Robolectric from
 * its Application and launcher activity as a person would, with location allowed and a position
 * in Beijing, follows it to the main screen (or the city screen), prints the texts that screen
 * shows and saves a picture of it as target/start-screen.png.
 */
package stubstart;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import info.pelnono.master.ui.activity.CityActivity;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        AppHost.locateAt(39.91, 116.39);

        AppHost.start(WelcomeActivity.class);
        final Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> {
            Intent started;
            while ((started = AppHost.nextStarted()) != null) {
                String name = started.getComponent().getClassName();
                if (name.equals(MainActivity.class.getName()) || name.equals(CityActivity.class.getName())) {
                    next[0] = started;
                    return true;
                }
            }
            return false;
        });
        Class<? extends Activity> screen = next[0].getComponent().getClassName().equals(MainActivity.class.getName())
                ? MainActivity.class : CityActivity.class;
        Activity activity = AppHost.start(screen, next[0]);
        AppHost.settle();
        AppHost.settle();
        System.out.println("Screen: " + screen.getSimpleName());
        for (String text : AppHost.texts(activity)) {
            System.out.println("  " + text);
        }
        File picture = new File("target/start-screen.png");
        AppHost.screenshot(activity, picture);
        System.out.println("Picture: " + picture.getAbsolutePath());
        host.stop();
    }
}
