/*
 * Shows a Baidu map over the top 60% of the screen and a list of nearby projects in the bottom
 * 40%, in one of two modes chosen by the isProjectHome extra. In project mode the map centres on
 * the coordinates passed in the intent, and the project's own marker starts highlighted. In map
 * mode it centres on the device's location and reloads nearby projects after every pan or zoom.
 * Each position goes through getNearsay as a GET request; doSuccess parses the result, places
 * markers for coordinates not already marked, and refills the list through the adapter. Marker
 * taps swap icons, show an info window and move the tapped project to the top of the list. The
 * handlers share list1, markerList and markindex.
 */
package info.pelnono.master.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ProjecMapAdapter;
import info.pelnono.master.bean.NearByBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.MyLocationListener;
import info.pelnono.master.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**地图找盘*/
public class ProjectMapActivity extends NetWorkBaseActivity implements MyLocationListener.LocationListener {

    BaiduMap baiduMap;//百度地图
    boolean ifFrist = true;//是否第一次定位
    int y = 0;
    /**
     * Latitude of the marker that currently carries the orange icon; 0.0 means none, which is why
     * the listeners test markindex > 0.
     */
    Double markindex = 0.0;
    /**
     * Marker options keyed by latitude alone, so two markers with the same latitude share one
     * entry and the later one replaces the earlier.
     */
    Map<Double,MarkerOptions> markerList = new HashMap<>();

    ListView lv_project_list;
    View listhead;
    ProjecMapAdapter adapter;

    ImageView back,iv_back_ll,iv_red_center,iv_my_location;//退回,定位

    /**
     * In project mode this holds the intent coordinates; in map mode each valid fix in newlocation
     * overwrites it.
     */
    Double latitude = 0.0;
    Double lontitude = 0.0;

    RelativeLayout rl_map,ll_plc;//地图,地图底部
    MapView mapView;//百度地图

    /**
     * Collects every response across requests so that removeDuplicate can spot coordinates that
     * already have a marker.
     */
    List<NearByBean> nearByBeanList = new ArrayList<>();

    boolean isProjectHome = false;//根据项目首页进来

    String adress="";//根据项目首页进来
    String community="";//根据项目首页进来
    long projectId;//根据项目首页进来
    TextView tv_project_nums,tv_project_size,tv_adress_pj;//项目数量，显示居住区域内但是加入的项目的名字，在哪个小区
    boolean iscenter= false;//判断定位渐变是否完成
    boolean isproj = true;//判断是否是根据项目首页进来画的图
    /**
     * Starting latitude from the intent; loction compares against it to give the project's own
     * marker the orange icon.
     */
    double latitudex =0;
    /**
     * Backing data for the list; it is rebuilt on each response and reordered when a marker is
     * tapped.
     */
    List<NearByBean> list1 = new ArrayList<>();
    boolean isAdress = false;//是否第一次进入遍历
    InfoWindow mInfoWindow;//创建弹框
    /**
     * True in project mode until the first marker tap has turned the project's own marker back to
     * blue.
     */
    boolean isclick = false;

    @Override
    public void initObject(Bundle savedInstanceState) {
        // initView and initData both branch on isProjectHome, which is set here from the launch
        // extras.
        isProjectHome = getIntent().getBooleanExtra("isProjectHome",false);
        adress = getIntent().getStringExtra("adress");
        community = getIntent().getStringExtra("community");
        projectId = getIntent().getLongExtra("projectId", 0);
        // getDoubleExtra returns 0 when the extra is absent, so map mode starts with 0.0 until a
        // fix arrives.
        latitude= (Double) getIntent().getDoubleExtra("latitude", 0);
        lontitude= (Double) getIntent().getDoubleExtra("lontitude", 0);
        latitudex=latitude;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_project_map;
    }

    @Override
    public void initView() {
        mapView = (MapView) findViewById(R.id.vp_map);
        back = (ImageView) findViewById(R.id.back);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);//地图
        iv_back_ll = (ImageView) findViewById(R.id.iv_back_ll);//向后滑动
        iv_red_center = (ImageView) findViewById(R.id.iv_red_center);//地图中心图片
        iv_my_location = (ImageView) findViewById(R.id.iv_my_location);//重新定位
        lv_project_list = (ListView) findViewById(R.id.lv_project_list);
        listhead = getLayoutInflater().inflate(
                R.layout.item_project_num_map, null);//项目列表的头
        tv_project_nums = (TextView) listhead.findViewById(R.id.tv_project_num_ol);//项目列表的头显示附近有多少个项目数量
        tv_project_size = (TextView) listhead.findViewById(R.id.tv_project_size);
        ll_plc = (RelativeLayout) listhead.findViewById(R.id.ll_plc);  //地图底部
        tv_adress_pj = (TextView)  listhead.findViewById(R.id.tv_adress_pj);  //地图底部名字
        lv_project_list.addHeaderView(listhead);//加上listview头

        iv_back_ll.setVisibility(View.GONE);
        iv_red_center.setVisibility(View.VISIBLE);
        // After the first removal the later children shift down by one, so the second call removes
        // the child that was originally at index 3.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_map.getLayoutParams();
        // With a 1920-pixel screen, for example, the map gets 1152 pixels and the list below it
        // gets 768.
        lp.height = (int) (DensityUtil.getScreenHeight(this) * 0.6);
        rl_map.setLayoutParams(lp);

        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) lv_project_list.getLayoutParams();
        lps.height = (int) (DensityUtil.getScreenHeight(this) * 0.4);
        lv_project_list.setLayoutParams(lps);

        // Project mode shows the header row with the community name in bold orange and arms
        // isclick for the first marker tap.
        if (isProjectHome){
            isclick =true;
            ll_plc.setVisibility(View.VISIBLE);
            tv_adress_pj.setTextColor(getResources().getColor(R.color.orange));
            tv_adress_pj.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tv_adress_pj.setText(community);
        }else{
            ll_plc.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Because doSuccess replaces list1 with a new list, the adapter is fed through resetData
        // rather than through this reference.
        adapter = new ProjecMapAdapter(mActivity,list1,mActivity,isProjectHome);

        lv_project_list.setAdapter(adapter);
        mapView.showZoomControls(false);
        //获取百度地图的相应控制
        baiduMap = mapView.getMap();
        // Zoom is clamped to levels 13 to 20; the zoom field starts at 13, the minimum.
        baiduMap.setMaxAndMinZoomLevel(20, 13);

        // Project mode centres, marks and loads straight from the intent coordinates without
        // waiting for a fix.
        if (isProjectHome){//根据项目首页进来
            MapStateCenter(latitude, lontitude);
            navigateTo(latitude, lontitude);
            getNearsay(latitude, lontitude);
        }else{
            // The last saved fix (0.0 if none) is shown first; locations then asks for a fresh
            // fix, which arrives in newlocation.
            if(SPUtils.get(app,"latitude",0.0) !=null && SPUtils.get(app,"lontitude",0.0) !=null){
                MapStateCenter((Double) SPUtils.get(app,"latitude",0.0), (Double) SPUtils.get(app,"lontitude",0.0));
            }
            locations();
        }
    }
    /**
     * Only the first request shows the loading dialog; later requests made by panning load
     * silently.
     */
    boolean isload = true;
    /**
     * doSuccess parses whatever response arrives as this nearby list, and it marks and lists the
     * result.
     */
    public void getNearsay(double latitude,double lontitude){
        if (isload) {
            loadDialog.show();
        }
        super.asynLoadData();
        netHelper.getRequest("/project/nearby?latitude=" + latitude + "&longitude=" + lontitude, 1113);
        isload = false;
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        dismissLoadDialog();
        try {
           // If parsing throws, the catch below returns before list1 is replaced, so the list and
           // markers stay as they were.
           final List<NearByBean> list = JSON.parseArray(response, NearByBean.class);
            list1 = new ArrayList<>();
            if (isProjectHome){
                // The header's address-plus-stage text is filled only from the first response in
                // project mode.
                if (!isAdress){//防止重复遍历
                    for (int i=0;i<list.size();i++){
                        if (list.get(i).getId()==projectId){
                            tv_project_size.setText(adress + list.get(i).getStage());//地址，多少期
                        }
                    }
                }

                // Removes the current project so that it appears only in the header row and not
                // again in the list.
                for (int i=0;i<list.size();i++){//已加入的列排除,防止重复数据
                    if (list.get(i).getId()==projectId){
                        list.remove(i);
                    }
                }

                isAdress = true;

            }

            // list1 takes the whole response for the list, while nearByBeanList keeps growing
            // across responses.
            list1.addAll(list);
            nearByBeanList.addAll(list);

            // Entries whose exact coordinates were already seen are taken out of list, so only new
            // spots get a marker. For example, if the first response gives A and B, and the second
            // gives B2 (same coordinates as B) and C, then B2 is removed and only C is marked,
            // while list1 still shows B2 and C.
            List<NearByBean> repeatlist = removeDuplicate(nearByBeanList);

            if (repeatlist.size()>0){
                list.removeAll(repeatlist);
            }

            LogUtil.v("locations",list+"");
            if (list.size()>0){
                for (int i=0;i<list.size();i++){
                    loction(list.get(i).getLatitude(), list.get(i).getLongitude(),list.get(i).getCommunity());//循环打点
                }
            }

            // Project mode passes the intent coordinates to resetData; map mode passes zeros and
            // scrolls back to the top.
            if (isProjectHome){//根据项目首页加载的话
                adapter.resetData(list1,true,latitude,lontitude);
            }else{//根据地图加载的话
                adapter.resetData(list1,false,0.0,0.0);
                lv_project_list.smoothScrollToPosition(0);
            }

            // The count excludes the current project in project mode, since it was removed above.
            tv_project_nums.setText(list1.size()+"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Modifies the given list in place. For each index i it walks j downward from the end and
     * removes every later entry whose latitude and longitude both equal entry i. Walking downward
     * means a removal never shifts an index still to be visited. It returns the removed entries; a
     * list of zero or one entry returns an empty list.
     */
    public List<NearByBean> removeDuplicate(List<NearByBean> list){
        List <NearByBean>lists = new ArrayList<>();
        for( int i=0;i<list.size()-1;i++){
            for( int j=list.size()-1;j>i;j--){
                if (list.get(j).getLatitude()==list.get(i).getLatitude() && list.get(j).getLongitude()==list.get(i).getLongitude()){

                    lists.add(list.get(j));
                    LogUtil.v("repeatlist",""+ list.get(j));

                    list.remove(j);
                }
            }
        }
        return lists;
    }

    /**
     * Registers this activity before starting location, so the first fix is delivered to
     * newlocation, which stops location after one fix.
     */
    public void locations(){
        app.registLocation(this);
        app.startLocation();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * Converts the point to screen coordinates and lifts it 113 raw pixels so the popup sits above
     * the marker icon, whatever the screen density. It then converts the point back to a map
     * position for the window.
     */
    public void InfoWindow(String title,LatLng ll){
        //创建infoWindow展示的view
        View popup = View. inflate(app, R.layout.item_marker, null);
        TextView location = (TextView) popup.findViewById(R.id.tv_location_adress);

        //弹框显示在标注点上方
        final Point p = baiduMap.getProjection().toScreenLocation(ll);
        p.y -= 113;
        final LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);

        location.setText(title);

        mInfoWindow = new InfoWindow(popup, llInfo, 0);
        baiduMap.showInfoWindow(mInfoWindow);


    }

    /**
     * Centres at the current zoom. Only on the first call does it also animate to the point and
     * zoom in by three levels, for example from 13 to 16. It then places the my-location dot and,
     * 800 ms later in project mode, shows the community popup over the point.
     */
    private void navigateTo(double latitude, double longitude) {

        MapStateCenter(latitude, longitude);

        if (ifFrist){

            LatLng ll = new LatLng(latitude, longitude);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(update);

            update = MapStatusUpdateFactory.zoomBy(3f);
            baiduMap.animateMapStatus(update);

            ifFrist = false;
        }

        MyLocationData.Builder builder = new MyLocationData.Builder();

        builder.latitude(latitude);
        builder.longitude(longitude);

        MyLocationData data = builder.build();
        baiduMap.setMyLocationData(data);

        // Final copies are needed because the delayed Runnable captures them.
        final double latitudes = latitude;
        final double longitudes = longitude;
        Handler handler=new Handler();
        //延时
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isProjectHome){
                    LatLng  ll = new  LatLng (latitudes, longitudes);//点击坐标

                    InfoWindow(community,ll);
                }
            }
        }, 800);


    }


    /**
     * Used by MapStateCenter; the relocate button raises it to 16 before recentring.
     */
    public float zoom = 13.0f;

    //根据地图缩放程度和经纬度设置地图中心点
    public void MapStateCenter(double latitude,double lontitude){

        //中心点
     final   LatLng cenpt = new LatLng(latitude,lontitude);

        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoom).build();

        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory. newMapStatus(mMapStatus);

        // baiduMap is assigned in initData; before that the move is skipped, but the marker step
        // below still runs.
        if ( baiduMap != null ){

            baiduMap.setMapStatus(mMapStatusUpdate);


        }

        // The first call in project mode also marks the project itself; because the latitude
        // equals latitudex, that marker gets the orange icon.
        if (isProjectHome){

            if (isproj){
                loction(latitude,lontitude,community);
            }
            isproj = false;
        }


    }


    //打点
    public void loction(double x, double y, String adress){

        LogUtil.v("locations",x+","+y);
        //定义Maker坐标点
        LatLng point = new LatLng(x,y);

        //构建Marker图标
        BitmapDescriptor bitmap;
        Bundle bundle = new Bundle();
        bundle.putDouble("x", x);
        bundle.putDouble("y", y);
        bundle.putString("title", adress);

        // The project's own spot is recognised by matching the starting latitude, and markindex
        // records it as the highlighted marker.
        if (x==latitudex && isProjectHome){//根据项目首页进来
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.o_location);

            markindex = x;

        }else {
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.blue_location);

        }

       MarkerOptions ooD = new MarkerOptions()
                .position(point)
                .icon(bitmap).zIndex(0).period(10).extraInfo(bundle);
        ooD.animateType(MarkerOptions.MarkerAnimateType.grow);
        markerList.put(x,ooD);

        baiduMap.addOverlay(ooD);
        // This runs after the marker has been added, so it affects only the later addOverlay calls
        // that reuse these stored options; those copies appear without the grow animation.
        markerList.get(x).animateType(MarkerOptions.MarkerAnimateType.none);//停止动画

    }



    @Override
    public void initListener() {
        super.initListener();
        // The first finish, caused by the initial centring, only sets iscenter. Each later finish
        // hides the popup and adds a blue copy of the highlighted marker from its stored options.
        // In map mode it then requests projects around the new map centre.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            /**
             * 地图状态改变结束
             * @param status 地图状态改变的最终结果状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (iscenter){

                    baiduMap.hideInfoWindow();

                    if ( markindex>0){
                        Marker markers = (Marker)baiduMap.addOverlay(markerList.get(markindex));

                        BitmapDescriptor bitmaps = BitmapDescriptorFactory
                                .fromResource(R.drawable.blue_location);
                        markers.setIcon(bitmaps);
                    }

                    LatLng  target = baiduMap.getMapStatus().target;
                    if (!isProjectHome){
                        getNearsay(target.latitude,target.longitude);
                    }

                    LogUtil.v("target.latitude",target.latitude+"");
                    LogUtil.v("target.longitude",target.longitude+"");
                }

                iscenter= true;
            }
        });
        // Recycles the tapped marker's current bitmap and gives it the orange icon. It then adds a
        // blue copy over the previously highlighted marker, if that was a different one.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getIcon().getBitmap()!=null){
                    if(!marker.getIcon().getBitmap().isRecycled()){
                        marker.getIcon().getBitmap().recycle();
                    }
                }


                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.o_location);
                marker.setIcon(bitmap);


                if (marker.getExtraInfo().getDouble("x") != markindex && markindex>0){

                    Marker markers = (Marker)baiduMap.addOverlay(markerList.get(markindex));

                    if (markers.getIcon().getBitmap()!=null){
                        if(!markers.getIcon().getBitmap().isRecycled()){
                            markers.getIcon().getBitmap().recycle();
                        }
                    }
                    BitmapDescriptor bitmaps = BitmapDescriptorFactory
                            .fromResource(R.drawable.blue_location);
                    markers.setIcon(bitmaps);
                }


                // On the first tap in project mode, the project's own marker, looked up by the
                // intent latitude, gets a blue copy. Clearing isclick stops this from happening
                // again.
                if(isProjectHome& isclick){


                    LogUtil.v("latitude&&isclick",marker.getExtraInfo().getDouble("x")+","+ latitude);
                    Marker markers = (Marker)baiduMap.addOverlay(markerList.get(latitude));

                    if (markers.getIcon().getBitmap()!=null){
                        if(!markers.getIcon().getBitmap().isRecycled()){
                            markers.getIcon().getBitmap().recycle();
                        }
                    }

                    BitmapDescriptor bitmaps = BitmapDescriptorFactory
                            .fromResource(R.drawable.blue_location);
                    markers.setIcon(bitmaps);

                    isclick = false;
                }

                double x = marker.getExtraInfo().getDouble("x");
                double y = marker.getExtraInfo().getDouble("y");
                String title = marker.getExtraInfo().getString("title");

                InfoWindow( title,marker.getPosition());

                // The tapped marker becomes the highlighted one, so the next tap or map move turns
                // it back to blue.
                markindex = marker.getExtraInfo().getDouble("x");

                // Map mode moves the first list entry with the tapped latitude to the top and
                // passes its coordinates to resetData.
                if (!isProjectHome){
                    for (int i=0;i<list1.size();i++){

                        NearByBean near;
                        if (list1.get(i).getLatitude()==x){
                            near =list1.get(i);
                            list1.remove(list1.get(i));
                            list1.add(0,near);
                            adapter.resetData(list1,true,near.getLatitude(),near.getLongitude());
                            lv_project_list.smoothScrollToPosition(0);
                            break;
                        }

                    }
                }else{

                    // Tapping another project un-bolds the header and moves that project to the
                    // top of the list. Tapping the project's own marker, at the intent latitude,
                    // makes the header bold again and resets the list with the intent coordinates.
                    if (x !=latitude){
                        tv_adress_pj.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//去掉加粗
                        tv_adress_pj.setTextColor(getResources().getColor(R.color.text_title));

                       for (int i=0;i<list1.size();i++){

                            NearByBean near;
                            if (list1.get(i).getLatitude()==x){
                                near =list1.get(i);
                                list1.remove(list1.get(i));
                                list1.add(0,near);
                                adapter.resetData(list1,true,near.getLatitude(),near.getLongitude());
                                lv_project_list.smoothScrollToPosition(0);
                                break;
                            }

                        }

                    }else{
                        tv_adress_pj.setTextColor(getResources().getColor(R.color.orange));
                        tv_adress_pj.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                        adapter.resetData(list1,false,latitude,lontitude);
                        lv_project_list.smoothScrollToPosition(0);
                    }
                }
                return false;
            }
        });


        lv_project_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view == lv_project_list) {

                    getScrollY(lv_project_list);
                }



            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_project_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the home page of the project behind the tapped row.
                if (position > 0){//加上addheader后索引从1开始

                    Intent i = new Intent(new Intent(ProjectMapActivity.this, ProjectHomePageActivity.class));
                    i.putExtra("projectId",list1.get(position-1).getId());
                    ProjectMapActivity.this.startActivity(i);
                }


            }
        });

        ll_plc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header row is visible only in project mode, and tapping it opens the current
                // project's page.
                if (isProjectHome){
                    Intent i = new Intent(new Intent(ProjectMapActivity.this, ProjectHomePageActivity.class));
                    i.putExtra("projectId",projectId);
                    ProjectMapActivity.this.startActivity(i);
                }
            }
        });

        /**重新定位*/
        iv_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Project mode recentres at zoom 16. Map mode reruns initData, which makes a new
                // adapter, recentres on the saved fix and asks for a new location. ifFrist is
                // already false, so navigateTo does not add the three-level zoom again.
                zoom = 16.0f;

                if (isProjectHome){
                    MapStateCenter(latitude, lontitude);
                }else{
                    initData();
                }
            }
        });
    }

    //计算listview的滚动距离
    public static int getScrollY(ListView listView) {
        // Assumes all rows have the height of the first visible one. For example, position 3,
        // height 100 and top -40 give 40 + 300 = 340 pixels. With no children the result is 0.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view's resume and pause calls are forwarded only while fine or coarse location
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // The location layer is turned off only under the same permission check, but the map
            // view is always destroyed.
            baiduMap.setMyLocationEnabled(false);
        }
        mapView.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            mapView.onPause();
        }
    }

    /**
     * 定位监听
     *
     * @param latitude
     * @param lontitude
     * @param e
     */
    @Override
    public void newlocation(double latitude, double lontitude, int e) {
        // Location stops after a single fix. Project mode ignores the fix and reuses the intent
        // coordinates.
        app.stopLocation();
        if (isProjectHome){

            navigateTo(this.latitude,this.lontitude);
            getNearsay(this.latitude,this.lontitude);
        }else{
            // Only a fix with a positive latitude and a positive longitude is used; for example,
            // (0, 0) shows the failure toast. An accepted fix is saved so that initData can centre
            // on it next time.
            if (latitude > 0 && lontitude > 0) {
                this.latitude= latitude;
                this.lontitude=lontitude;
                navigateTo(latitude, lontitude);
                getNearsay(latitude, lontitude);

                SPUtils.put(app, "latitude", latitude);
                SPUtils.put(app, "lontitude", lontitude);
            } else {
                UIHelper.showToastShort(app, "定位失败请重新定位");
            }

        }


    }

    /** 将text绘制成bitmap对象
     *
     * @param text
     * @return
     */
    @SuppressWarnings("deprecation")
    private Bitmap createBitmap(String text) {

        // The canvas is 180 by 40 dp converted to pixels, and the text is drawn on it in bold
        // orange.
        int picHeight = DeviceUtil.dip2px(app, 40);
        int picWidth = DeviceUtil.dip2px(app, 180);

        //创建一个和图片大小一样的空白的图片
        Bitmap imgTemp = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(imgTemp);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Rect src = new Rect(0, 0, -1,-1);
        Rect dst = new Rect(0, 0, -1, -1);

        Bitmap imgMarker = BitmapFactory.decodeResource(getResources(), R.drawable.dialog_in);
        canvas.drawBitmap(imgMarker, src, dst, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(getResources().getColor(R.color.orange));

        // 获取屏幕高宽
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Text size and position depend on whether the screen is taller than 1280 pixels. If
        // dip2px scales by 3, the taller case draws at x = 270 - 35 = 235 and baseline y = 40 - 26
        // = 14.
        if (dm.heightPixels > 1280) {
            textPaint.setTextSize(42);
            canvas.drawText(String.valueOf(text), picWidth / 2 - 35, picHeight / 3 - 26,
                    textPaint);
        } else {
            textPaint.setTextSize(25);
            canvas.drawText(String.valueOf(text), picWidth / 2 - 27, picHeight / 3 - 20,
                    textPaint);
        }

        canvas.save();
        canvas.restore();


        // getBitmap returns the same bitmap the drawable was built from, so the result is imgTemp
        // itself.
        BitmapDrawable pic = new BitmapDrawable(getResources(),imgTemp);


        return pic.getBitmap();
    }
}
