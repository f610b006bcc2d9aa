package info.pelnono.master.utils;

import android.os.Handler;
import android.os.Looper;

import info.pelnono.master.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept on disk under a key, in the "cache" folder of app storage. openObject
 * hands the stored object, or null when there is none or it cannot be read, to the listener on the
 * main thread, after the caller has gone on (screens set up their listeners after opening).
 */
public class CacheHelper<T> {

    public interface CacheListener<T> {
        void onRead(T object);
    }

    @SuppressWarnings("unchecked")
    public void openObject(String key, final CacheListener<T> listener) {
        T object = null;
        File file = file(key);
        if (file.exists()) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                object = (T) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(in);
            }
        }
        final T read = object;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRead(read);
            }
        });
    }

    public void saveObject(String key, T object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void removeObject(String key) {
        file(key).delete();
    }

    private static File file(String key) {
        File dir = new File(AppContext.getInstance().getFilesDir(), "cache");
        dir.mkdirs();
        return new File(dir, key);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
