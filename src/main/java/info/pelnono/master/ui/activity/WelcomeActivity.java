/*
 * Splash screen that loads startup data and settles the user's region before leaving for another
 * screen. asynLoadData requests version info (1050) and server configuration (1114). If a push
 * registration id is stored and the network is up, it also registers the device (1026). Meanwhile
 * checkPermission asks for missing permissions and then calls loads. With a saved regionId, loads
 * calls skip after 2000 ms; otherwise it starts location, and newlocation stores the coordinates
 * and lets skip request the region from the server (1068). Every path, including two 5-second
 * fallbacks, ends in toMain or toCity, and both forward the push and type extras and finish this
 * activity.
 */
package info.pelnono.master.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.MineMenu;
import info.pelnono.master.bean.NotificationClick;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.UpdateDeviceBean;
import info.pelnono.master.bean.UpdateInfo;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceIdUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyLocationListener;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

public class WelcomeActivity extends NetWorkBaseActivity implements MyLocationListener.LocationListener {

    ImageView img_wel;
    NotificationClick notificationClick;
    String push="",type="";
    UpdateInfo info_2=null;
    List<String> unSelfPermission=new ArrayList<>();
    RegionsBean regionsBean=null;
    int regionId=0;
    String regionName="";
    /**
     * The delay in milliseconds that skip waits: 10 on the location path, and 2000 once loads
     * finds a saved region.
     */
    int time = 10;
    /**
     * Cleared by newlocation, so the 5-second fallback in initData does nothing once location has
     * reported.
     */
    boolean locationflag = true;
    double latitude = .0;
    /**
     * Stays 0 until newlocation records a fix, and skip treats a positive value as a usable
     * position.
     */
    double lontitude = .0;

    /**
     * Caches the server's inbox configuration under "ConfigInbox".
     */
    private CacheHelper<JSONObject> cacheHelper = new CacheHelper<JSONObject>();

    @Override
    public void initObject(Bundle savedInstanceState) {
        try {
            push = getIntent().getStringExtra("push");
            type = getIntent().getStringExtra("type");
            notificationClick = (NotificationClick) getIntent().getSerializableExtra("notificationClick");
        }catch (Exception e){
            e.printStackTrace();
        }
        isCancelNetWork=true;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        img_wel = (ImageView)findViewById(R.id.img_wel);
        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)img_wel.getLayoutParams();
        // For a 1080x1920 screen the logo width is (int)(1080*0.453)=489 and the top margin is
        // (int)(1920*0.264)=506.
        layoutParams.width=(int) (DensityUtil.getScreenWidth(this)*0.453);
        layoutParams.topMargin=(int) (DensityUtil.getScreenHeight(this)*0.264);
        img_wel.setLayoutParams(layoutParams);
        loadImage(this,R.drawable.welcome_logo,img_wel);
    }

    /**
     * 加載圖片
     * @param activity
     * @param loadvalue
     * @param imageview
     */
    public static void loadImage(Activity activity,int loadvalue,ImageView imageview){
        if (activity != null && !activity.isFinishing()) {
            // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
            // alone before handing the view to Glide.
            if(Build.VERSION.SDK_INT < 17 || !activity.isDestroyed()) {
                Glide.with(activity).load(loadvalue).crossFade().fitCenter().into(imageview);
            }
        }
    }

    @Override
    public void initData() {
        float density=DensityUtil.getDensity(this);
        // Maps screen density to a style suffix: 1.0 gives ".small", 2.0 gives ".mid" and 3.0
        // gives ".high".
        if(density<=1.0){
            AppConfig.styleName=".small";
        }else if(density>1.0&&density<=2.0){
            AppConfig.styleName=".mid";
        }else if(density>2.0){
            AppConfig.styleName=".high";
        }
        LogUtil.v("lll",density+"");

        asynLoadData();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(false);
        // The defaults 0 and "" mean no region has been saved.
        regionId = (Integer)SPUtils.get(app, "regionId", 0);
        regionName = (String)SPUtils.get(app, "regionName", "");
        LogUtil.v("regionName", regionName);
        checkPermission();

        // If no location has been reported after 5 s and no region is saved, the user goes to the
        // city picker.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationflag) {
                    if (regionId <= 0) {
                        toCity();
                    }
                }
            }
        },5000);
    }

    public void loads(){
        if (regionId <= 0) {
            // Registers this activity as the listener, so location results arrive at newlocation.
            app.registLocation(this);
            app.startLocation();
        } else {
            time = 2000;
            skip();
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();

        // The parsed response is posted on EventBus in doSuccess and again in onDestroy.
        netHelper.getRequest("/home/version?platform=0",1050); /* 获取版本信息 */

        netHelper.getRequest("/configuration",1114);

        UpdateDeviceBean updateDeviceBean = (UpdateDeviceBean)app.readObject("UpdateDevice");
        // Push registration runs only when a registration id has been stored under "UpdateDevice".
        if(updateDeviceBean!=null && updateDeviceBean.getRegId()!=null){ /* 为推送消息注册设备 */
            if(app.isNetworkConnected()) {
                String mParams = "";
                try {
                    mParams = new JSONStringer().object()
                            .key("deviceToken").value(DeviceIdUtil.readDeviceId(app))
                            .key("platform").value(0)
                            .key("osVersion").value(AppConfig.osVersion)
                            .key("appVersion").value(app.getAppVersion())
                            .key("deviceModel").value(AppConfig.deviceModel)
                            .key("appPackage").value("info.pelnono.master")
                            .key("pushToken").value(updateDeviceBean.getRegId())
                            .endObject().toString();
                    // The path and request code are the same either way; only logged-in users go
                    // through postRequestPutHeader.
                    if (UserUtil.isLogin(app)) {
                        netHelper.postRequestPutHeader("/account/device", mParams, 1026);
                    } else {
                        netHelper.postRequest("/account/device", mParams, 1026);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void asynLoadCity(){
        // Calls the base method directly, so the version, configuration and device requests in
        // this class's asynLoadData are not sent again.
        super.asynLoadData();
        // For example, latitude 31.2 and longitude 121.5 give
        // "/region/location?latitude=31.2&longitude=121.5".
        netHelper.getRequest("/region/location?latitude="+latitude+"&longitude="+lontitude,1068);
        // If no region has arrived after 5 s and the screen is still open, it falls back to the
        // city picker.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (regionsBean == null && !isFinishing()) {
                    toCity();
                }
            }
        },5000);
    }
    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        if(what==1050) {
            try {
                info_2 = JSON.parseObject(result, UpdateInfo.class);
                EventBus.getDefault().post(info_2);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(what == 1068){
            // toMain runs even if parsing yields null; the intent then carries no region.
            regionsBean = JSON.parseObject(result, RegionsBean.class);
            toMain();
        }else if(what==1114){
            try{
                JSONObject jsonObject=JSON.parseObject(result);
                // A "/" is appended so that relative image paths can be concatenated directly.
                AppConfig.Img_URL_BASE=jsonObject.getString("qiniuUrl")+"/";
                AppConfig.menuList=JSON.parseArray(jsonObject.getString("mineMenu"),MineMenu.class);
                // Removing and then saving replaces any inbox configuration cached by an earlier
                // launch.
                cacheHelper.removeObject("ConfigInbox");
                cacheHelper.saveObject("ConfigInbox",jsonObject.getJSONObject("inbox"));

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (info_2 != null) {
                // Posts the version info a second time, so subscribers registered after the first
                // post also receive it.
                EventBus.getDefault().post(info_2);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int reason, String result) {
        super.doError(what, reason, result);
        // Version errors are ignored, and a failed region lookup still opens the main screen
        // without a region.
        if (what==1050){     //{版本} 查询错误
        } else if(what == 1068){
            toMain();
        }

    }

    @Override
    public void initListener() {

    }

    private void skip() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no saved region name, a recorded longitude triggers the server lookup;
                // otherwise the city picker opens. A saved name goes straight to the main screen.
                if("".equals(regionName) || regionName == null) {
                    if (lontitude > 0) {
                        asynLoadCity();
                    } else {
                        toCity();
                    }
                }else {
                    toMain();
                }
            }
        }, time);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches call loads, so the flow continues whether or not every permission was
        // granted.
        if (requestCode == RequestCode.OPEN_APPPERMISSION&&isOpenAllPermission(grantResults)) {
            LogUtil.v("location","1");
            loads();
        }else if (requestCode == RequestCode.OPEN_APPPERMISSION){
            LogUtil.v("location","0");
            loads();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Cleared first, so repeated checks do not accumulate stale entries.
        unSelfPermission.clear();
        for (int i = 0; i < checkPermissions.length; i++) {
            int result = ContextCompat.checkSelfPermission(this, checkPermissions[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                unSelfPermission.add(checkPermissions[i]);
            }
        }
        if (unSelfPermission.size() > 0) {
            // The answer arrives in onRequestPermissionsResult, which then calls loads.
            ActivityCompat.requestPermissions(this, unSelfPermission.toArray(new String[]{}), RequestCode.OPEN_APPPERMISSION);
        }else {
            loads();
        }
    }

    @Override
    public void newlocation(double locationlat, double locationlng, int locationcity) {
        app.stopLocation();
        // Suppresses the 5-second fallback that initData scheduled.
        locationflag = false;
        // These result codes count as a usable fix: the coordinates are saved to preferences and
        // to the fields, and skip runs after time, which is 10 ms here.
        if (locationcity == 161 || locationcity == 61 || locationcity == 65 || locationcity == 68) {
            SPUtils.put(app, "latitude", locationlat);//记录纬度
            SPUtils.put(app, "lontitude", locationlng);//记录经度
            this.latitude = locationlat;
            this.lontitude = locationlng;
            skip();
        } else if (locationcity == 67 || locationcity == 63 || locationcity > 161) { // 定位失败
            UIHelper.showToastShort(app, "定位失败请重新定位");
            Intent intent = new Intent(this, CityActivity.class);
            intent.putExtra("welcome", true);
            intent.putExtra("push", push);
            intent.putExtra("type", type);
            startActivity(intent);
            finish();
        } else if (locationcity == 62) {
            toCity();
        }else {
            toCity();
        }
    }

    private void toMain() {
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("push",push);
        intent.putExtra("type",type);
        if(regionsBean!=null){
            // Stored under "locationId" and "locationName", which are separate from the "regionId"
            // and "regionName" keys read at startup.
            SPUtils.put(app,"locationId",regionsBean.getId());
            SPUtils.put(app,"locationName",regionsBean.getName());
            intent.putExtra("region",regionsBean);
        }

        if(notificationClick!=null){
            intent.putExtra("notificationClick",notificationClick);
        }
        startActivity(intent);
        finish();
    }

    public void toCity() {
        // Stops location in case this is reached through a timeout while updates are still
        // running.
        app.stopLocation();
        Intent intent = new Intent(this,CityActivity.class);
        intent.putExtra("welcome",true);
        intent.putExtra("push", push);
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }

}
