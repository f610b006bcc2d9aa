/*
 * Shows a list of live construction-site posts for the stored region under a list header that
 * holds a small map with gestures off, rows of hot-keyword and project-stage tags, and a summary
 * of sites near the device. initData calls asynLoadData, which sends three requests, and then
 * starts location. doSuccess routes each reply by its request number: 1071 is the first page, 1072
 * a later page, 1111 the keywords, 1112 the stages and 1113 the nearby sites. A fix arrives in
 * newlocation, which stores the coordinates, asks for nearby sites and recenters the map. The
 * nearby summary measures distances from the latitude and lontitude fields, so it relies on
 * newlocation setting them before calling getNearsay.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ProjectLiveAdapter;
import info.pelnono.master.bean.BuildingSiteList;
import info.pelnono.master.bean.ContentBean;
import info.pelnono.master.bean.KeyWordBean;
import info.pelnono.master.bean.NearByBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyLocationListener;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the location listener so that fixes from the app's location service reach
 * newlocation. The activity registers itself in locations and again when the refresh icon is
 * tapped.
 */
public class ProjectLiveActivity extends NetWorkBaseActivity implements MyLocationListener.LocationListener {

    ListView listView;
    ImageView iv_back;
    ImageView iv_ref;
    ImageView iv_loc_background;
    RelativeLayout rl_search;
    RelativeLayout rl_map;
    /**
     * Scroll listener that also owns the footer load view and calls loadMore. initView adds its
     * load view to the list, so it must be created before initView runs.
     */
    LoadMoreListencer listencer;
    ProjectLiveAdapter adapter;
    TextView tv_project_num;
    TextView tv_hot;
    TextView tv_project_state;
    TextView tv_project_min;
    LinearLayout ll_adress_type;
    View head;
    View v_pj;
    BaiduMap baiduMap;
    MapView mapView;
    /**
     * Data behind the adapter. A first-page reply replaces it with the parsed result list, and
     * later pages append to it. Its last item gives the paging cursor.
     */
    List<ContentBean> list = new ArrayList<>();
    /**
     * Taken from each page reply and handed to onCompleteLoad. If a parse throws, it keeps its
     * previous value.
     */
    boolean hasmore = false;
    TagFlowLayout flowlayout_p;
    TagFlowLayout flowlayout_h;
    List<KeyWordBean> tagList = new ArrayList<>();
    TagAdapter tagAdapter;
    /**
     * True until the first navigateTo call, which is the only call that animates to the fix and
     * zooms in.
     */
    boolean ifFrist = true;
    private LocationManager locationManager;
    private String provider;
    /**
     * Coordinates of the last accepted fix, or the stored ones after a failed fix. They stay at
     * 0.0 until then. They are sent with the map touch and are the origin for nearby distances.
     */
    Double latitude = 0.0;
    Double lontitude = 0.0;
    MaterialDialog mMaterialDialog;
    List<NearByBean> nearByBeanList = new ArrayList<>();
    /**
     * Distances in metres from the device to each nearby site, cleared and rebuilt on each
     * non-empty 1113 reply.
     */
    List<Double> loclist = new ArrayList<>();
    List<String> unSelfPermission = new ArrayList<>();
    /**
     * Zoom level used by MapStateCenter. It starts at 12 and becomes 17 after pull-to-refresh or
     * an acting tap on the address row.
     */
    float zoom = 12;


    @Override
    public void initObject(Bundle savedInstanceState) {
        // The listener is created here because initView adds its load view as the list footer.
        listencer = new LoadMoreListencer(app) {


            @Override
            public void loadMore() {
                // Paging uses the postTime of the last loaded item as the cursor, in the same city as
                // the first page. The list must be non-empty, because get(size - 1) throws on an
                // empty list.
                if (netHelper == null)
                    netHelper = new NetHelper(app, (NetInterface) app);
                netHelper.getRequest("/decoLive?cityId=" + (int) SPUtils.get(app, "regionId", 0) + "&lastTime=" + list.get(list.size() - 1).getPostTime(), 1072);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                getScrollY(listView);
            }
        };

    }

    /**
     * Estimates how far the list has scrolled in pixels, assuming every row is as tall as the
     * first visible child. Example: first visible position 3, row height 200 and top -50 give 50 +
     * 600 = 650. It returns 0 when no child is laid out yet.
     */
    public static int getScrollY(ListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_building_site;
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.lv_building_site);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refersh);
        // The header is inflated with no parent and added to the list, so the map, tag rows and
        // location summary all scroll with the list.
        head = getLayoutInflater().inflate(R.layout.project_live_head, null);
        rl_map = (RelativeLayout) head.findViewById(R.id.rl_map);
        flowlayout_p = (TagFlowLayout) head.findViewById(R.id.id_flowlayout_project);
        flowlayout_h = (TagFlowLayout) head.findViewById(R.id.id_flowlayout_hot);
        tv_project_num = (TextView) head.findViewById(R.id.tv_project_num);
        ll_adress_type = (LinearLayout) head.findViewById(R.id.ll_adress_type);
        tv_hot = (TextView) head.findViewById(R.id.tv_hot);
        tv_project_state = (TextView) head.findViewById(R.id.tv_project_state);
        tv_project_min = (TextView) head.findViewById(R.id.tv_project_min);
        v_pj = head.findViewById(R.id.v_pj);
        iv_ref = (ImageView) head.findViewById(R.id.iv_ref);
        iv_loc_background = (ImageView) head.findViewById(R.id.iv_loc_background);
        mapView = (MapView) head.findViewById(R.id.vp_map_head);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        listView.addHeaderView(head);
        listView.addFooterView(listencer.getLoadView());
        // removeViewAt shifts the later children down by one. So the second call removes the child
        // that was at index 3 before the first call, not the one at index 2.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) rl_map.getLayoutParams();
        // The map area is one third of the screen width plus 10 dp converted to pixels. For a
        // 1080-pixel-wide screen the first term is (int) 359.964 = 359.
        pm.height = (int) (DensityUtil.getScreenWidth(this) * 0.3333) + DensityUtil.dipToPx(this, 10);
        rl_map.setLayoutParams(pm);
    }

    @Override
    public void initData() {
        // The dialog stays up until the 1071 branch of doSuccess dismisses it.
        loadDialog.show();
        adapter = new ProjectLiveAdapter(this, list);
        listView.setAdapter(adapter);
        asynLoadData();
        baiduMap = mapView.getMap();
        // Centers the map on the last stored coordinates right away, before any new fix arrives.
        if (SPUtils.get(app, "latitude", 0.0) != null && SPUtils.get(app, "lontitude", 0.0) != null) {
            MapStateCenter((Double) SPUtils.get(app, "latitude", 0.0), (Double) SPUtils.get(app, "lontitude", 0.0));
        }
        mapView.showZoomControls(false);
        // All gestures are turned off so the header map acts as a still preview. The touch
        // listener in initListener opens the full map instead.
        UiSettings settings = baiduMap.getUiSettings();
        settings.setAllGesturesEnabled(false);
        settings.setOverlookingGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setZoomGesturesEnabled(false);
        settings.setScrollGesturesEnabled(false);
        settings.setCompassEnabled(false);
        settings.setOverlookingGesturesEnabled(false);
        openLoction();
        // Five seconds after start, if newlocation has not yet been called (locationflag still
        // true), shows the failure text and the retry icon. Any callback to newlocation clears the
        // flag, so this check then does nothing.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          if (locationflag) {
                                              ll_adress_type.setVisibility(View.VISIBLE);
                                              v_pj.setVisibility(View.GONE);
                                              iv_ref.setVisibility(View.VISIBLE);
                                              tv_project_num.setText("定位失败，请重新定位！");
                                          }
                                      }
                                  }, 5000
        );

    }

    /**
     * Cleared by the first newlocation callback and read by the delayed check in initData.
     */
    Boolean locationflag = true;

    /**
     * Without a network, hides the map and address row, shows the placeholder background and
     * starts no location. With a network, it first asks to turn on GPS if it is off. On SDK levels
     * above 22 it then goes through runtime permissions; below that it starts location directly.
     */
    public void openLoction() {
        if (isNetworkAvailable(this)) {
            if (!isOPen(app)) {
                openGPS(app);
            }
            if (DeviceUtil.getSDKVersionNumber() > 22) {
                checkPermission();
            } else {
                locations();
            }
        } else {
            iv_loc_background.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            ll_adress_type.setVisibility(View.GONE);
        }
    }

    /**
     * Only permissions not yet granted are requested. Request code OPEN_APPPERMISSION must match
     * the one checked in onRequestPermissionsResult.
     */
    private void checkPermission() {
        // Cleared first so a repeated check does not request permissions it has already requested.
        unSelfPermission.clear();
        for (int i = 0; i < checkPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, checkPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unSelfPermission.add(checkPermissions[i]);
            }
        }
        if (unSelfPermission.size() > 0) {  //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, unSelfPermission.toArray(new String[0]), RequestCode.OPEN_APPPERMISSION);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            locations();
        }
    }


    /**
     * Builds an adapter over the tagList field for the hot-keyword row, and each tag opens a live
     * search for its keyword. tagAdapter is shared with the other overload, so doSuccess sets it
     * on its layout right after building it.
     */
    public void initTag() {
        tagAdapter = new TagAdapter<KeyWordBean>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position,final KeyWordBean str) {
                View view = LayoutInflater.from(app).inflate(R.layout.project_tage_hot, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(str.getKeyword());
                tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.toLiveSearchDetail(ProjectLiveActivity.this,str.getKeyword());
                    }
                });
                return view;
            }
        };
    }

    /**
     * Same as the keyword version but over plain strings, used for the project-stage row. Tapping
     * a tag searches for its text.
     */
    public void initTag(List<String> tagLists) {
        tagAdapter = new TagAdapter<String>(tagLists) {
            @Override
            public View getView(FlowLayout parent, int position,final String str) {
                View view = LayoutInflater.from(app).inflate(R.layout.project_tage_hot, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(str);
                tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.toLiveSearchDetail(ProjectLiveActivity.this,str);
                    }
                });
                return view;
            }
        };
    }

    /**
     * Registers for fixes and starts the app-level location service. The fix comes back through
     * newlocation, which stops the service again. baiduMap must already be set, because the
     * location layer is turned on here.
     */
    public void locations() {
        app.registLocation(this);
        app.startLocation();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMyLocationEnabled(true);
    }


    /**
     * Moves the header map to the point at the current zoom field, with no animation. It does
     * nothing while baiduMap is still null.
     */
    public void MapStateCenter(double latitude, double lontitude) {
        LatLng cenpt = new LatLng(latitude, lontitude);
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(zoom)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        if (baiduMap != null)
            baiduMap.setMapStatus(mMapStatusUpdate);
    }


    /**
     * Jumps to the fix first. On the first fix only, it then asks for an animated move to the
     * point and an animated zoom-in by 5 levels. Every time, it updates the my-location marker
     * with the new coordinates.
     */
    private void navigateTo(double latitude, double longitude) {
        MapStateCenter(latitude, longitude);
        if (ifFrist) {
            LatLng ll = new LatLng(latitude, longitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(update);
            update = MapStatusUpdateFactory.zoomBy(5f);
            baiduMap.animateMapStatus(update);
            ifFrist = false;
        }
        MyLocationData.Builder builder = new MyLocationData.Builder();
        builder.latitude(latitude);
        builder.longitude(longitude);
        MyLocationData data = builder.build();
        baiduMap.setMyLocationData(data);
    }


    /**
     * Forwards destroy to the map view, like onResume and onPause below, and turns off the
     * location layer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        baiduMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void initListener() {
        super.initListener();
        listView.setOnScrollListener(listencer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh raises the zoom to 17, runs the location checks again and reloads all
                // three requests. The spinner stops in the next doSuccess or doError.
                zoom = 17;
                openLoction();
                asynLoadData();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toLiveSearch(mActivity);
            }
        });
        // Map and map-POI clicks open the full map screen without extras, unlike the touch
        // listener below.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Intent intent = new Intent(ProjectLiveActivity.this, ProjectMapActivity.class);
                startActivity(intent);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                Intent intent = new Intent(ProjectLiveActivity.this, ProjectMapActivity.class);
                startActivity(intent);
                return false;
            }
        });

        // A touch on the map opens the full map once, on its first event, with the current
        // coordinates. Returning false leaves the event for the map view itself.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(ProjectLiveActivity.this, ProjectMapActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("lontitude", lontitude);
                    intent.putExtra("isProjectHome", false);
                    startActivity(intent);
                }
                return false;
            }
        });

        // The retry icon restarts location only. It skips the network, GPS and permission checks
        // in openLoction.
        iv_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.registLocation(ProjectLiveActivity.this);
                app.startLocation();
            }
        });

        // The tap handler is attached only if isOPen was true when listeners were set up. It acts
        // only while nearByBeanList is null. The field starts as an empty list and is replaced
        // only by the parsed 1113 reply.
        if (isOPen(app))
            ll_adress_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nearByBeanList == null) {
                        zoom = 17;
                        openLoction();
                    }
                }
            });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequest("/decoLive?cityId=" + (int) SPUtils.get(app, "regionId", 0), 1071);
        netHelper.getRequest("/hotKeyword?cityId=" + (int) SPUtils.get(app, "regionId", 0), 1111);
        netHelper.getRequest("/projectStage" , 1112);
    }


    /**
     * Asks for sites near the point. The 1113 reply is measured from the latitude and lontitude
     * fields, not from these arguments, so newlocation sets those fields first.
     */
    public void getNearsay(double latitude,double lontitude) {
        netHelper.getRequest("/project/nearby?latitude=" + latitude +"&longitude="+lontitude, 1113);
    }

    /**
     * Every reply stops the refresh spinner and is then routed by its request number. A parse
     * error is printed and leaves the shown data as it was, except as noted per branch.
     */
    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        BuildingSiteList buildingSiteList = null;
        swipeRefreshLayout.setRefreshing(false);
        if (1071 == what) {
            dismissLoadDialog();
            try {
                buildingSiteList = JSON.parseObject(response, BuildingSiteList.class);
                // If parsing throws, buildingSiteList stays null and nothing below changes the
                // list.
                hasmore = buildingSiteList.isHasMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (buildingSiteList == null) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                // The first page replaces list with the reply's own result list, so later pages
                // append to that object.
                list = buildingSiteList.getResults();
                adapter.resetData(list);
                listencer.onCompleteLoad(hasmore);
            }
        } else if (what == 1072) {
            try {
                buildingSiteList = JSON.parseObject(response, BuildingSiteList.class);
                hasmore = buildingSiteList.isHasMore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Results are appended only when present. The adapter and onCompleteLoad are still
            // called either way, so the loader hears back even for an empty or unreadable page.
            if (buildingSiteList != null && CollectionUtils.isNonempty(buildingSiteList.getResults())) {
                list.addAll(buildingSiteList.getResults());
            }
            adapter.resetData(list);
            listencer.onCompleteLoad(hasmore);
        } else if (1111 == what) {
            try {
                // The keywords replace the tagList field, which the no-argument initTag reads.
                tagList = JSON.parseArray(response, KeyWordBean.class);
                if (tagList.size() > 0) {
                    initTag();
                    flowlayout_h.setAdapter(tagAdapter);
                    // The layout listener caps the row's height once it has been measured. The row
                    // and its title are shown 50 ms later.
                    flowlayout_h.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv_hot.setVisibility(View.VISIBLE);
                            flowlayout_h.setVisibility(View.VISIBLE);

                        }
                    }, 50);
                } else {
                    tv_hot.setVisibility(View.GONE);
                    flowlayout_h.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (1112 == what) {


                try {
                    // This local list hides the tagList field, so the keyword list stays as it
                    // was.
                    List<String> tagList = JSON.parseArray(response, String.class);
                    if (tagList.size() > 0) {
                        tv_project_state.setVisibility(View.VISIBLE);
                        flowlayout_p.setVisibility(View.VISIBLE);
                        initTag(tagList);
                        flowlayout_p.setAdapter(tagAdapter);
                    } else {
                        tv_project_state.setVisibility(View.GONE);
                        flowlayout_p.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

        } else if (1113 == what) {
            try {
                nearByBeanList = JSON.parseArray(response, NearByBean.class);
                if (nearByBeanList.size() > 0) {
                    v_pj.setVisibility(View.VISIBLE);
                    // The origin is the fix stored by newlocation. loclist keeps the same order as
                    // nearByBeanList.
                    LatLng cenpt1 = new LatLng(latitude, lontitude);
                    loclist.clear();
                    for (int i = 0; i < nearByBeanList.size(); i++) {
                        LatLng cenpt2 = new LatLng(nearByBeanList.get(i).getLatitude(), nearByBeanList.get(i).getLongitude());
                        loclist.add(getLatLngDistance(cenpt1, cenpt2));
                    }
                    LogUtil.v("location", "" + loclist);
                    Double a = ArrayListMin(loclist);
                    tv_project_num.setText("附近有" + nearByBeanList.size() + "个工地");
                    LogUtil.v("location", "" + a);
                    // Distances over 999 m are shown in km with up to two decimals, and shorter
                    // ones in metres with up to one. Example: 1234.5 shows as 1.23 km, and 850.26
                    // shows as 850.3 m.
                    if(a>999){
                        DecimalFormat df =new DecimalFormat("#.##");
                        tv_project_min.setText("最近距离" + df.format(a/1000) + "km");
                    }else {
                        DecimalFormat df =new DecimalFormat("#.#");
                        tv_project_min.setText("最近距离" + df.format(a) + "m");
                    }

                } else {
                    // An empty reply hides the distance row and shows the no-sites text.
                    v_pj.setVisibility(View.GONE);
                    tv_project_num.setText("根据定位信息，你附近暂无工地");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void doError(int what, final int code, final String message) {
        super.doError(what, code, message);
        // Every error stops the spinner. A first-page error changes nothing else here. A page
        // error reports through loadError. A nearby error hides the distance row and shows a
        // try-later text.
        swipeRefreshLayout.setRefreshing(false);
        if (1071 == what) {

        } else if (what == 1072) {
          listencer.loadError();
        }else if (1113 ==what){
            v_pj.setVisibility(View.GONE);
            tv_project_num.setText("请稍候再试");
        }
    }

    /**
     * State for capping the hot-keyword row. singleTagHeight is one line's height, measured once
     * and -1 until then, and defaultTagLines is the most lines shown.
     */
    int flowlayoutHeight = -100;
    int reduceHeight = 0;
    private int singleTagHeight = -1;
    private int defaultTagLines = 2;

    /**
     * Runs after the hot-keyword row is laid out, then removes itself. One line's height is the
     * measured height divided by the line count. Example: 300 px over 5 lines gives 60 per line,
     * so the height becomes 300 / 5 * 2 = 120. With two lines or fewer, the height is the line
     * height times the line count. With zero lines the division throws and is caught, which also
     * skips the removal, so the listener runs again on the next layout.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            try {
                if (singleTagHeight == -1)
                    singleTagHeight = flowlayout_h.getMeasuredHeight() / flowlayout_h.getLines();
                if (flowlayout_h.getLines() > defaultTagLines) {
                    if (singleTagHeight == -1) {
                        flowlayoutHeight = flowlayout_h.getMeasuredHeight();
                    } else {
                        flowlayoutHeight = singleTagHeight * flowlayout_h.getLines();
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flowlayout_h.getLayoutParams();
                    reduceHeight = flowlayoutHeight / flowlayout_h.getLines() * defaultTagLines;
                    layoutParams.height = reduceHeight;
                    flowlayout_h.setLayoutParams(layoutParams);
                } else {

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flowlayout_h.getLayoutParams();
                    layoutParams.height = singleTagHeight * flowlayout_h.getLines();
                    flowlayout_h.setLayoutParams(layoutParams);
                }
                flowlayout_h.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * EventBus calls this on the main thread. A successful live-post event reloads all three
     * requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String code) {
        if (EventPostCode.SEND_LIVE_COMMUNION_SUCCESS.equals(code)) {
            asynLoadData();
        }
    }


    /**
     * Each callback stops location and clears locationflag. Codes 161, 61, 65 and 68 are taken as
     * a usable fix, which is stored, used for the nearby request and shown on the map. Codes 67
     * and 63, and any code above 161, fall back to the stored coordinates and show the retry icon.
     * Code 62 and every other code hide the map behind the placeholder.
     */
    @Override
    public void newlocation(double latitude, double lontitude, int code) {
        app.stopLocation();
        locationflag = false;
        if (code == 161 || code == 61 || code == 65 || code == 68) {
            // Stored so that initData can center on this point next time and the failure branch
            // can fall back to it.
            SPUtils.put(app, "latitude", latitude);
            SPUtils.put(app, "lontitude", lontitude);
            this.latitude = latitude;
            this.lontitude = lontitude;
            ll_adress_type.setVisibility(View.VISIBLE);
            iv_ref.setVisibility(View.GONE);
            iv_loc_background.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            getNearsay(latitude,lontitude);
            navigateTo(latitude, lontitude);
        } else if (code == 67 || code == 63 || code > 161) {
            // Only the fields are restored here, so a map touch still sends a location. No nearby
            // request is made.
            this.latitude = (double) SPUtils.get(app, "latitude", 0.0);
            this.lontitude =  (double) SPUtils.get(app, "lontitude", 0.0);
            ll_adress_type.setVisibility(View.VISIBLE);
            UIHelper.showToastShort(app, "定位失败请重新定位");
            v_pj.setVisibility(View.GONE);
            iv_ref.setVisibility(View.VISIBLE);
            tv_project_num.setText("定位失败，请重新定位！");

        } else if (code == 62) {
            iv_loc_background.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            ll_adress_type.setVisibility(View.GONE);
        } else {
            iv_loc_background.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            ll_adress_type.setVisibility(View.GONE);

        }
    }

    /**
     * Great-circle distance by the spherical law of cosines, on a sphere of radius 6371.004 km,
     * returned in metres. Example: two points on the equator one degree of longitude apart give
     * acos(cos(0.017453)) * 6371.004, about 111.195 km, so about 111195 m.
     */
    public double getLatLngDistance(LatLng start,
                                    LatLng end)
    {
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;

        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;

        // 地球半径
        double R = 6371.004;
        //两点间距离 km，如果想要米的话，结果*1000就可以了
        double d =  Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
                * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;

        d = d * 1000;
        return d;
    }

    /**
     * Linear scan for the smallest value, returning 0 for an empty list. The catch rethrows
     * unchanged, so an exception such as one from a null element still reaches the caller.
     */
    public double ArrayListMin(List<Double> sampleList)
    {
        double mixDevation = 0;
        try
        {
            int totalCount = sampleList.size();
            if (totalCount >= 1)
            {
                double min = sampleList.get(0);
                double temp;
                for (int i = 0; i < totalCount; i++)
                {
                    temp = sampleList.get(i);
                    if (min > temp)
                    {
                        min = temp;
                    }

                }
                mixDevation = min;
            }

        }

        catch (Exception ex)
        {
            throw ex;
        }
        return mixDevation;
    }

    /**
     * Handles only the request made by checkPermission and passes other request codes to the base
     * class. If isOpenAllPermission reports every result granted, location starts. Otherwise a
     * dialog offers to open this app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,final String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode.OPEN_APPPERMISSION) {
            if (isOpenAllPermission(grantResults)) {
                locations();
            } else {
                tv_project_num.setText("请点击打开定位权限！");
                mMaterialDialog = new MaterialDialog(this)
                        .setTitle("提示")
                        .setMessage("请您打开定位权限!")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                try {
                                    // Opens this app's details page in system settings by its
                                    // package name. A failure to start it is only printed.
                                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));//直接跳转到应用详情
                                    myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                                    myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myAppSettings);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })  ;
               mMaterialDialog.show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

}
