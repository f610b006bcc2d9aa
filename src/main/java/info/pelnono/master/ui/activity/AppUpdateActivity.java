/*
 * Shows an update prompt for the UpdateInfo passed under the extra "info", and shrinks the panel
 * rl_all to fit that text after the first layout pass when the text is short enough. Tapping
 * tv_update checks read-storage permission. If it is granted, isupdate closes the screen and
 * starts UpdateService with the same UpdateInfo; if not, the flow resumes in
 * onRequestPermissionsResult. initObject must run before initData, which reads updateInfo, and
 * initView must bind the views before initData and initListener use them.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.UpdateInfo;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.LogUtil;

import me.drakeet.materialdialog.MaterialDialog;

public class AppUpdateActivity extends BaseActivity {
    RelativeLayout rl_all;
    TextView tv_update_info;
    TextView tv_update_description;
    TextView tv_update;
    TextView tv_cancel;
    View view_bg;
    UpdateInfo updateInfo;
    int count = 0;
    @Override
    public void initObject(Bundle savedInstanceState) {
        // This is null when the launching intent carries no "info" extra, and initData would then
        // fail on updateInfo.getName(), so callers must supply it.
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("info");
    }

    @Override
    public int getLayout() {
        return R.layout.softupdate_progress;
    }

    @Override
    public void initView() {
        rl_all=(RelativeLayout)findViewById(R.id.rl_all);
        tv_update_info=(TextView) findViewById(R.id.tv_update_info);
        tv_update_description=(TextView) findViewById(R.id.tv_update_description);
        tv_update=(TextView) findViewById(R.id.tv_update);
        view_bg = findViewById(R.id.view_bg);
    }

    @Override
    public void initData() {
        tv_update_info.setText("最新版本:"+updateInfo.getName());
        tv_update_description.setText("更新内容\n"+updateInfo.getContent());
        tv_update_description.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void initListener() {
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is already granted the update starts at once; otherwise the
                // app asks, and the answer arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code OPEN_APPPERMISSION must match the check in
                    // onRequestPermissionsResult, or the result is ignored.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            RequestCode.OPEN_APPPERMISSION);
                } else {
                    isupdate();
                }
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtil.i("onGlobalLayout", "" + tv_update_description.getMeasuredHeight());
            // The panel height is both text heights plus 137dp of fixed space plus 2px. For
            // example, a 300px description, a 50px info line and 137dp converting to 274px give
            // 626px. On a 1920px screen where 160dp is 320px the limit is 1600px, so rl_all
            // becomes 626px tall. A taller sum leaves rl_all at its layout size.
            int currentHeight = tv_update_description.getMeasuredHeight() + tv_update_info.getMeasuredHeight()
                    + DensityUtil.dipToPx(app, 137.0F) + 2;
            if (currentHeight < DensityUtil.getScreenHeight(AppUpdateActivity.this) - DensityUtil.dipToPx(app, 160.0F)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_all.getLayoutParams();
                layoutParams.height = currentHeight;
                rl_all.setLayoutParams(layoutParams);
            }
            // Removing the listener makes the resize run once; if it stayed, it would fire again
            // on the layout pass that setLayoutParams triggers.
            tv_update_description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        if (requestCode == RequestCode.OPEN_APPPERMISSION && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isupdate();
            } else {
                // After a denial, a false rationale means the system will no longer show the
                // permission prompt, so the app settings page is the only way forward. When the
                // rationale is true nothing is shown, and the user can tap again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    final MaterialDialog mMaterialDialog = new MaterialDialog(mActivity);
                    // The positive button, which opens settings, is attached only while count is
                    // 0; the dialog is shown either way.
                    if (count == 0) {
                        mMaterialDialog
                                .setTitle("提示")
                                .setMessage("请打开'Demoapp'读取手机存储空间权限!")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        // Any failure to start the settings screen, such as no
                                        // activity handling the intent, is printed and swallowed.
                                        try {
                                            // 根据包名打开对应的设置界面
                                            Intent intent = new Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:"
                                                            + getPackageName()));
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                    mMaterialDialog.show();
                }
            }
        }
    }

    /**
     * overridePendingTransition must follow finish to replace the exit animation: 0 means no enter
     * animation for the screen underneath, and pop_fade_out fades this one.
     */
    private void close() {
        finish();
        overridePendingTransition(0, R.anim.pop_fade_out);
    }
    /**
     * It closes first, then hands updateInfo to UpdateService under the same "info" key, so the
     * service carries on the update without this screen.
     */
    public void isupdate() {
        close();
        Intent intent = new Intent(app, UpdateService.class);
        intent.putExtra("info", updateInfo);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
