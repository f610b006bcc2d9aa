package info.pelnono.master;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import info.pelnono.master.utils.MyLocationListener;
import info.pelnono.master.utils.volley.RequestListener;
import info.pelnono.master.utils.volley.StringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: request queue, network state, objects kept in app storage, and the location
 * client. Push and analytics are started here.
 */
public class AppContext extends Application {

    /**
     * Placeholders: the push and analytics services are not reachable from this build.
     */
    public static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    private static AppContext instance;

    /**
     * The album hint is shown once per process.
     */
    public boolean isFirstOpenPhoto = true;

    /**
     * One thread: answers come back in the order the requests were made.
     */
    private final ExecutorService requestExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<StringRequest> requests = new ArrayList<>();

    private LocationClient locationClient;
    private MyLocationListener myLocationListener;

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * The instance is known from attach on, before any receiver of the manifest can be made.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.osVersion = Build.VERSION.RELEASE;
        AppConfig.deviceModel = Build.MODEL;
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, UMENG_APP_KEY, "default"));
        // The registration answer reaches xiaomipush.MessageReceiver, which uploads it.
        MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
    }

    /**
     * versionCode of the package, 0 when unknown.
     */
    public int getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the request off the main thread; its answer reaches listener under what. The request
     * starts once the caller's current main-thread step is over, so its answer is handled after
     * whatever that step posted (a dialog shown right after asking for its data, say).
     */
    public void addRequestQueue(int what, final StringRequest request, RequestListener<String> listener) {
        request.setWhat(what);
        synchronized (requests) {
            requests.add(request);
        }
        final Runnable exchange = new Runnable() {
            @Override
            public void run() {
                try {
                    request.run();
                } finally {
                    synchronized (requests) {
                        requests.remove(request);
                    }
                }
            }
        };
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                requestExecutor.execute(exchange);
            }
        });
    }

    /**
     * Cancels every pending request of this listener; none of their answers is delivered.
     */
    public void cancelRequest(RequestListener<String> listener) {
        synchronized (requests) {
            Iterator<StringRequest> it = requests.iterator();
            while (it.hasNext()) {
                StringRequest request = it.next();
                if (request.getListener() == listener) {
                    request.cancel();
                    it.remove();
                }
            }
        }
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Writes a Serializable object to app storage under key; false when it could not be written.
     */
    public boolean saveObject(String key, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(objectFile(key)));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The object saved under key, or null.
     */
    public Object readObject(String key) {
        File file = objectFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File objectFile(String key) {
        return new File(getFilesDir(), key);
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

    /**
     * Sends the next location fixes to listener; it replaces the one registered before.
     */
    public void registLocation(MyLocationListener.LocationListener listener) {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
            myLocationListener = new MyLocationListener();
            locationClient.registerLocationListener(myLocationListener);
        }
        myLocationListener.setLocationListener(listener);
    }

    public void startLocation() {
        if (locationClient != null) {
            locationClient.start();
        }
    }

    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }
}
