/*
 * Runs the settings screen. On open it sums the image disk cache on a background task and quietly
 * checks the server version. Taps on its rows log out, run a full update check, clear the cache on
 * a worker thread, or open the feedback and about screens. Network replies come back to doSuccess
 * and doError keyed by the request codes 1016 (logout) and 1050 (version), so those numbers must
 * match the ones passed to netHelper. The isGoToUpdateActivity flag decides whether a version
 * reply only marks the update row or runs the full update check with toasts. Cache clearing
 * reports back through the main-thread handler with what == 1.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.UpdateInfo;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.DeviceIdUtil;
import info.pelnono.master.utils.FileSizeUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.UpdateManager;
import info.pelnono.master.utils.UserUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

public class MySettingActivity extends NetWorkBaseActivity {

    RelativeLayout rl_use_feedback;
    RelativeLayout rl_about_us;
    ImageView iv_right_hi;
    TextView tv_right_hi;
    RelativeLayout rl_rom_size;
    TextView tv_rom_size;
    RelativeLayout rl_setting_update;
    String size = "0M";
    /**
     * Set only when the user taps the update row; once true, every later version reply goes
     * through UpdateManager.checkUpdate instead of just marking the row.
     */
    boolean isGoToUpdateActivity = false;
    TextView tv_login_out;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_setting;
    }

    @Override
    public void initView() {
        tv_login_out = (TextView) findViewById(R.id.tv_login_out);
        rl_setting_update = (RelativeLayout) findViewById(R.id.rl_setting_update);
        rl_rom_size = (RelativeLayout) findViewById(R.id.rl_rom_size);
        tv_rom_size = (TextView) findViewById(R.id.tv_rom_size);
        rl_use_feedback = (RelativeLayout) findViewById(R.id.rl_use_feedback);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        iv_right_hi = (ImageView) findViewById(R.id.iv_right_hi);
        tv_right_hi = (TextView) findViewById(R.id.tv_right_hi);
    }

    @Override
    public void initData() {
        setBack();
        setTitle("设置");
        // The cache directory is walked off the main thread, and the label reads "..." until the
        // total arrives.
        new GetDiskCacheSizeTask(tv_rom_size).execute(new File(getCacheDir(), "image_manager_disk_cache"));
        if (UserUtil.isLogin(app)) {
            tv_login_out.setText("退出登录");
            tv_login_out.setVisibility(View.VISIBLE);
        } else {
            tv_login_out.setVisibility(View.GONE);
        }
        // This is a silent check: isGoToUpdateActivity is still false here, so a newer version
        // only highlights the update row.
        updateApp();
    }

    @Override
    public void initListener() {
        super.initListener();
        tv_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read again at tap time; when logged in a logout request is
                // posted, otherwise the login screen opens and settings closes.
                if (UserUtil.isLogin(app)) {
                    asynLoadData();
                } else {
                    startActivity(new Intent(MySettingActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
                    finish();

                }
            }
        });
        rl_setting_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the update download service is running, another check is refused with a
                // toast.
                if (isServiceWork(app, "info.pelnono.master.ui.activity.UpdateService")) {
                    UIHelper.showToastShort(app, "下载中");
                } else {
                    loadDialog.show();
                    isGoToUpdateActivity = true;
                    updateApp();
                }

            }
        });
        rl_rom_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.show();
                // Clearing runs on a plain thread; MyThread reports back through handler so that
                // the label changes on the main thread.
                new Thread(new MyThread()).start();
            }
        });
        rl_use_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySettingActivity.this, UseFeedBackActivity.class));
            }
        });
        rl_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySettingActivity.this, AsUsActivity.class));
            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        loadDialog.show();
        try {
            // The body is a JSON object with the single key deviceToken; the reply comes back with
            // what == 1016.
            String testString = new JSONStringer().object().key("deviceToken").value(DeviceIdUtil.readDeviceId(this)).endObject().toString();
            netHelper.postRequestPutHeader("/account/logout", testString, 1016);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateApp() {
        // This calls the base asynLoadData directly, which bypasses this class's override and its
        // logout request.
        super.asynLoadData();
        // The reply is delivered with what == 1050 to doSuccess or doError.
        netHelper.getRequest("/home/version?platform=0", 1050);
    }


    @Override
    public void doSuccess(int what, String result) {
        dismissLoadDialog();
        if (what == 1016) {
            MobclickAgent.onEvent(app, "logout");
            UserUtil.removeUser(app);
            EventBus.getDefault().post("loginout");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("loginout", "loginout");
            startActivity(intent);
            finish();
        } else if (what == 1050) {

            try {
                UpdateInfo updateInfo = JSON.parseObject(result, UpdateInfo.class);
                if (updateInfo != null) {
                    // For a check started by a tap, checkUpdate returning false means no newer
                    // version, which gives the up-to-date toast.
                    if (isGoToUpdateActivity) {
                        if (!UpdateManager.checkUpdate(this, updateInfo)) {
                            UIHelper.showToastShort(app, "已是最新版本");
                        }
                    } else {
                        // For the background check from initData, only the row's text colour, text
                        // and arrow change; no dialog is shown.
                        if (UpdateManager.isUpdate(updateInfo.getCode())) {
                            tv_right_hi.setTextColor(getResources().getColor(R.color.text_title));
                            tv_right_hi.setText("有可用更新");
                            iv_right_hi.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    public void doError(int what, int errorCode, String result) {
        super.doError(what, errorCode, result);
        // A failed logout is handled exactly like a successful one: the stored user is removed and
        // the login screen opens, so the app is signed out locally even when the server call
        // fails.
        if (what == 1016) {
            MobclickAgent.onEvent(app, "logout");
            UserUtil.removeUser(app);
            EventBus.getDefault().post("loginout");
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("loginout", "loginout");
            startActivity(intent);
            finish();
        } else if (what == 1050 && isGoToUpdateActivity) {
            UIHelper.showToastShort(app, "检查更新失败");
        }
    }

    /**
     * Sums the byte size of the given files on a worker thread and writes the formatted total into
     * resultView on the main thread.
     */
    class GetDiskCacheSizeTask extends AsyncTask<File, Long, Long> {
        private final TextView resultView;

        public GetDiskCacheSizeTask(TextView resultView) {
            this.resultView = resultView;
        }

        @Override
        protected void onPreExecute() {
            resultView.setText("...");
        }

        @Override
        protected void onProgressUpdate(Long... values) {
        }

        @Override
        protected Long doInBackground(File... params) {
            try {
                long totalSize = 0;
                for (File file : params) {
                    // The running total is published before each file, but onProgressUpdate does
                    // nothing with it.
                    publishProgress(totalSize);
                    totalSize += calculateSize(file);
                }
                return totalSize;
            } catch (RuntimeException r) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setText("0M");
                    }
                });
                return 0L;
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            // Formatted by FileSizeUtil with the argument 3, then suffixed with "M".
            String size = FileSizeUtil.FormetFileSize(result, 3) + "M";
            resultView.setText(size);
        }

        /**
         * Recursive sum: null counts 0, a plain file counts its length, and a directory counts the
         * sum of its children; listFiles returning null counts as empty. For example, a directory
         * holding a 100-byte file and a subdirectory with a 50-byte file gives 150.
         */
        private long calculateSize(File file) {
            if (file == null) {
                return 0;
            }
            long size = 0;
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                File[] subFiles = file.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        size += calculateSize(subFile);
                    }
                }
            }
            return size;
        }
    }

    public class MyThread implements Runnable {

        @Override
        public void run() {
            try {
                GlideUtil.clearDiskCache(MySettingActivity.this);
                // what == 1 tells the handler the cache has been cleared
                Message msg = new Message();
                msg.what = 1;
                // Sent only after clearDiskCache returns without throwing.
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built on the main thread along with the activity, so handleMessage runs there; any message
     * dismisses the dialog, and only what == 1 resets the label to 0M.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_rom_size.setText("0M");
            }
            dismissLoadDialog();
        }

    };



}
