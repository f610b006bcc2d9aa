/*
 * Shows an about screen with a title and back control, the app version from the application object
 * after the app name, and a drawable loaded into the image view through GlideUtil.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.GlideUtil;

/**
 * 关于我们
 */
public class AsUsActivity extends BaseActivity {
    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.avtivity_as_pangniao;
    }
    ImageView img;
    TextView tv_version;

    @Override
    public void initView() {
        // Both views must be bound here, because initData writes to them.
        img = (ImageView) findViewById(R.id.img);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    public void initData() {
        setBack();
        setTitle("关于我们");
        tv_version.setText("Demoapp v"+app.getAppVersionName());
        GlideUtil.loadImage(this, R.drawable.as_pangniao,img);
    }

    @Override
    public void initListener() {

    }
}
