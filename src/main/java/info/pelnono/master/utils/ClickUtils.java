/*
 * Debounces taps. isFastClick returns true within 400 ms of the last accepted call, and only
 * accepted calls move the shared timestamp.
 */
package info.pelnono.master.utils;

public class ClickUtils {

    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
