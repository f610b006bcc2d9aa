/*
 * Downloads an apk in a started service. onStartCommand rejects a second start or a missing "info"
 * extra, sets up one progress notification and starts a worker thread. The thread streams the file
 * to update.apk in the app's download folder, updating the notification only when the whole
 * percent changes. It never touches the UI itself: it posts install or fail to the main-thread
 * handler, and both end by stopping the service.
 */
package info.pelnono.master.ui.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the UpdateInfo handed in under "info" (see AppUpdateActivity). Progress shows in a
 * notification; when done the package installer opens on the apk, and the service stops itself.
 */
public class UpdateService extends Service {
    /**
     * A single id, so every progress update replaces the same notification and install cancels it.
     */
    private static final int NOTIFY_ID = 1050;
    /**
     * Channels are required from Android O; below that NotificationCompat ignores the id.
     */
    private static final String CHANNEL_ID = "update";

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    /**
     * Bound to the main looper so install and fail run on the main thread, where startActivity and
     * the toast are issued.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    boolean isDownloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One download at a time: a second start while one runs is ignored.
        if (isDownloading) {
            return START_NOT_STICKY;
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent, but a
        // null intent is still handled like a missing extra.
        UpdateInfo updateInfo = intent == null ? null : (UpdateInfo) intent.getSerializableExtra("info");
        if (updateInfo == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        isDownloading = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载 " + updateInfo.getName())
                .setContentText("0%")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        notificationManager.notify(NOTIFY_ID, builder.build());
        download(updateInfo.getUrl());
        return START_NOT_STICKY;
    }

    private void download(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Any status other than 200 throws into the same failure path as a network
                    // error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // -1 when the server sends no length; the bar is then indeterminate and the
                    // text stays "0%".
                    long total = connection.getContentLength();
                    File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (dir == null) {
                        // getExternalFilesDir returns null when shared storage is unavailable, so
                        // the app's internal files folder is used instead.
                        dir = getFilesDir();
                    }
                    dir.mkdirs();
                    // The name is fixed, so each download overwrites the previous apk.
                    final File apk = new File(dir, "update.apk");
                    in = connection.getInputStream();
                    out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        // done * 100 is computed as a long, so large files do not overflow; for
                        // example, 5,000,000 of 20,000,000 bytes gives 25.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Notifying only on a new percent caps updates at about 101 for a known
                        // length, instead of one per 8 KB read.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            builder.setProgress(100, percent, total <= 0).setContentText(percent + "%");
                            notificationManager.notify(NOTIFY_ID, builder.build());
                        }
                    }
                    out.flush();
                    // install is queued only after the loop has written every byte read.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fail();
                        }
                    });
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void install(File apk) {
        // The progress notification is removed first, then the installer opens on the file's URI
        // from UIHelper.getSharedUri.
        notificationManager.cancel(NOTIFY_ID);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UIHelper.getSharedUri(this, apk), "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service, and the read grant lets the
        // installer open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        stopSelf();
    }

    private void fail() {
        // The notification stays as a failure notice with its bar removed, and the user can
        // dismiss it.
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentText("下载失败")
                .setOngoing(false)
                .setProgress(0, 0, false);
        notificationManager.notify(NOTIFY_ID, builder.build());
        UIHelper.showToastShort(this, "下载失败");
        stopSelf();
    }
}
