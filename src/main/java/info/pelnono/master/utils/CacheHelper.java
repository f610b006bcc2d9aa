package info.pelnono.master.utils;

import android.os.Handler;
import android.os.Looper;

import info.pelnono.master.AppContext;

import java.io.File;

/**
 * Serializable objects kept on disk under a key, in the "cache" folder of app storage (stored by
 * AppContext's saveObject and readObject). openObject hands the stored object, or null when there
 * is none or it cannot be read, to the listener on the main thread, after the caller has gone on
 * (screens set up their listeners after opening).
 */
public class CacheHelper<T> {

    public interface CacheListener<T> {
        void onRead(T object);
    }

    @SuppressWarnings("unchecked")
    public void openObject(String key, final CacheListener<T> listener) {
        final T read = (T) AppContext.getInstance().readObject(path(key));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRead(read);
            }
        });
    }

    public void saveObject(String key, T object) {
        AppContext.getInstance().saveObject(path(key), object);
    }

    public void removeObject(String key) {
        new File(AppContext.getInstance().getFilesDir(), path(key)).delete();
    }

    /** The key in app storage: the "cache" folder, made if missing, then the key. */
    private static String path(String key) {
        new File(AppContext.getInstance().getFilesDir(), "cache").mkdirs();
        return "cache" + File.separator + key;
    }
}
