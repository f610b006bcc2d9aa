/*
 * Shows the user's messages for one inbox, combining a locally cached list with newly fetched
 * messages, and opens a screen chosen by the type of each tapped message. initObject reads the
 * title, inbox and type extras. When inbox is empty, initData reads the cached "ConfigInbox"
 * object and config maps type to an inbox name and title. Both paths then reach showCacheData,
 * which loads the list cached under "messages"+inbox+user id and calls asynLoadData. Network
 * replies come back through doSuccess by request code: 1019 adds new messages, 1004 opens
 * house-case screens and 1077 marks a message read. The messages list backs the adapter and the
 * cache, so every change to it is followed by notifyDataSetChanged and usually by a cache save.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MessageListAdapter;
import info.pelnono.master.bean.CoordinateList;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.ImageListBean;
import info.pelnono.master.bean.MyMessageBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.bean.goods.ProductBeandeImage;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.FixedSwipeRefreshLayout;
import info.pelnono.master.widget.MultiStateView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的消息
 */
public class MyMessageActivity extends NetWorkBaseActivity implements MessageListAdapter.OnClick {
    ListView lv_my_message;
    MessageListAdapter adapter;
    /**
     * Holds only the parsed body of the latest 1019 response; each response replaces it before its
     * items are copied into messages.
     */
    List<MyMessageBean> listData = new ArrayList<>();
    /**
     * The adapter was built on this same list object, so it is changed in place and never
     * reassigned.
     */
    List<MyMessageBean> messages = new ArrayList<>();
    /**
     * Message lists are cached per inbox and per user, under the key "messages"+inbox+user id.
     */
    private CacheHelper<List<MyMessageBean>> cacheHelper = new CacheHelper<>();
    /**
     * Only used to read the inbox configuration stored under "ConfigInbox".
     */
    private CacheHelper<JSONObject> cacheHelperConfig = new CacheHelper<>();
    /**
     * The "MessageNum" preferences hold an int counter that this screen resets to 0 when it opens
     * and when it finishes.
     */
    SharedPreferences mySharedPreferences;
    /**
     * 初始化数据模型
     */
    @Override
    public void initObject(Bundle savedInstanceState) {
        // getStringExtra returns null when an extra is absent, which replaces the "" defaults of
        // these fields.
        title=getIntent().getStringExtra("title");
        inbox=getIntent().getStringExtra("inbox");
        type=getIntent().getStringExtra("type");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_my_message;
    }

    @Override
    public void initView() {
        lv_my_message=(ListView)findViewById(R.id.lv_my_message);
        // The empty header and footer shift list positions by one, which is why the item click
        // handler reads messages at position - 1.
        lv_my_message.addHeaderView(new View(app));
        lv_my_message.addFooterView(new View(app));
        multiStateView= (MultiStateView)findViewById(R.id.multiStateView);
        swipeRefreshLayout=(FixedSwipeRefreshLayout) findViewById(R.id.refersh);
    }

    @Override
    public void initData() {
        setBack();
        setTitle(title);
        multiStateView.setEmptyText("您还没有收到新消息哦!");
        userBean=UserUtil.readUser(app);
        adapter=new MessageListAdapter(this,messages,this);
        lv_my_message.setAdapter(adapter);
        mySharedPreferences=getSharedPreferences("MessageNum",MODE_PRIVATE);
        // commit writes the reset counter synchronously, before any refresh event below is posted.
        mySharedPreferences.edit().putInt("MessageNum", 0).commit();
        // Either path ends in showCacheData. With no inbox given, the inbox is first resolved from
        // the cached configuration and the message type.
        if (TextUtils.isEmpty(inbox)){
            asyconfiguration();
        }else {
            showCacheData();
        }
        EventBus.getDefault().post(EventPostCode.REFSH_MESSAGE);
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // Code 1019 routes the reply to the new-message branch of doSuccess. UTF-8 is always
            // supported by Java, so the catch only satisfies the checked exception.
            netHelper.getRequestPutHeader("/account/newMessage?inbox="+URLEncoder.encode(inbox, "UTF-8"),1019);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a non-empty cached configuration no inbox can be chosen, so the screen closes. If
     * the configuration exists but no inbox lists the type, config returns and nothing is loaded.
     */
    public void asyconfiguration(){
        cacheHelperConfig.openObject("ConfigInbox", new CacheHelper.CacheListener<JSONObject>() {
            @Override
            public void onRead(JSONObject route) {
                if (CollectionUtils.isNonempty(route)){
                    config(route);
                }else {
                    finish();
                }
            }
        });
    }
    @Override
    public void initListener() {
        super.initListener();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh only requests new messages; the 1019 handler puts them in
                // front of the ones already shown.
                asynLoadData();
            }
        });
        lv_my_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one because of the header view added in initView.
                MyMessageBean myMessageBean = messages.get(position -1);
                if (myMessageBean != null) {
                    // The response handler for code 1077 marks the unread message that was clicked
                    // last, if it is still in the list.
                    if (myMessageBean.isIsNew()) {
                        readMessage = myMessageBean;
                        setReadMessage(myMessageBean.getId());
                    }
                    // This local type shadows the field of the same name. It stays "" unless
                    // extras exist, so without extras no story-type branch below matches. The
                    // extras also replace oid with the story id.
                    String type = "";
                    long oid = myMessageBean.getOid();
                    if (myMessageBean.getExtras() != null) {
                        type = myMessageBean.getExtras().getStoryType();
                        oid = myMessageBean.getExtras().getStoryId();
                    }

                    // House-case targets need their details fetched first. toActivityType records
                    // which screen the 1004 reply should open.
                    if ("REPLY".equals(myMessageBean.getType())||"COMMENT".equals(myMessageBean.getType())) {
                        //消息
                        //评论
                        if ("HOUSE_CASE".equals(type)) {
                            toActivityType=TO_HOUSE_CASE;
                            isOpenComment=true;
                            loadDialog.show();
                            netHelper.getRequest("/houseCase/" + oid,1004);
                        }else if ("HOUSE_CASE_IMAGE".equals(type)){
                            toActivityType=TO_HOUSE_IMAGE;
                            // Kept so the 1004 handler can find the index of the tapped image in
                            // the fetched image list.
                            houseCaseImageId= (int) oid;
                            loadDialog.show();
                            // Fetches the house case that owns the image. The reply takes the same
                            // 1004 path as a direct house-case request.
                            netHelper.getRequest("/houseCaseImage/" + oid+"/houseCase",1004);
                        }else if ("DISCUSS".equals(type)){
                            Intent intent =new Intent(MyMessageActivity.this,CommunionDetailsActivity.class);
                            intent.putExtra("id",oid);
                            intent.putExtra("isLocationComm",true);
                            MyMessageActivity.this.startActivity(intent);
                        }else if ("SUBJECT".equals(type)){
                            UIHelper.toWebview(MyMessageActivity.this, myMessageBean.getRefer(), "", oid, true, true,false);
                        }
                    }else if ("PROJECT".equals(myMessageBean.getType())){
                        //工程
                        Intent intent = new Intent(MyMessageActivity.this, MyProjectActivity.class);
                        intent.putExtra("address", myMessageBean.getDescription());
                        intent.putExtra("id",myMessageBean.getOid());
                        startActivity(intent);
                    }else if ("LIVE_REPORT".equals(myMessageBean.getType())){
                        Intent intent = new Intent(MyMessageActivity.this, LiveDetailActivity.class);
                        intent.putExtra("dailyReportId", myMessageBean.getOid());
                        startActivity(intent);
                    }else if ("CHECK_POINT".equals(myMessageBean.getType())){
                        Intent intent = new Intent(MyMessageActivity.this, MyProjectActivity.class);
                        intent.putExtra("address", myMessageBean.getDescription());
                        // Unlike PROJECT, this opens the project from the project id in extras and
                        // passes intoPage 1.
                        intent.putExtra("id",myMessageBean.getExtras().getProjectId());
                        intent.putExtra("intoPage",1);
                        startActivity(intent);
                    }else if ("PAYMENT".equals(myMessageBean.getType())){
                        Intent intent=new Intent(MyMessageActivity.this, DefaultWebActivity.class);
                        intent.putExtra("title","我的装修款");
                        // For example, oid 42 gives URL_H5 + "/#/index/mine/42/payment".
                        intent.putExtra("url",AppConfig.URL_H5+"/#/index/mine/"+myMessageBean.getOid()+"/payment");
                        startActivity(intent);
                    }
                    else if ("JC_ORDER".equals(myMessageBean.getType())){
                        Intent intent=new Intent(app, OrderDetailActivity.class);
                        intent.putExtra("id",myMessageBean.getOid());
                        startActivity(intent);
                    }else if ("ALERT".equals(myMessageBean.getType())) {
                        Intent intent = new Intent(app, MessageInfoActivity.class);
                        intent.putExtra("content", myMessageBean.getContent());
                        startActivity(intent);
                    }else if ("OUT_LINK".equals(myMessageBean.getType())){
                        // A link message with an empty refer does nothing when tapped.
                        if (!TextUtils.isEmpty(myMessageBean.getRefer())) {
                            UIHelper.toWebview(mActivity, myMessageBean.getRefer(), myMessageBean.getContent(),false);
                        }
                    }else if ("APPOINTMENT".equals(myMessageBean.getType())){
                        startActivity(new Intent(MyMessageActivity.this, MyAppointmentActivity.class));
                    }else if ("CHECK_POINT_NOTIFICATION".equals(myMessageBean.getType())){
                        if (!TextUtils.isEmpty(myMessageBean.getRefer())) {
                            UIHelper.toWebview(mActivity, myMessageBean.getRefer(), "施工验收标准",false);
                        }
                    }else if ("LIVE_REPORT_COMMENT".equals(myMessageBean.getType())){
                        Intent intent = new Intent(MyMessageActivity.this, LiveDetailActivity.class);
                        intent.putExtra("dailyReportId", myMessageBean.getOid());
                        startActivity(intent);
                    }
                }
            }
        });

        setRightTextViewOnClick("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is built on the first tap and reused after that.
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(MyMessageActivity.this)
                            .setTitle("提示")
                            .setMessage("确定要清空消息么?")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    // Clearing empties both the shown list and its cache entry, so
                                    // the messages do not come back from the cache on the next
                                    // open.
                                    messages.clear();
                                    cacheHelper.removeObject("messages"+inbox + userBean.getId());
                                    adapter.notifyDataSetChanged();
                                    // State 2 is the one this class uses whenever the list has no
                                    // items, and it shows the empty text set in initData.
                                    multiStateView.setViewState(2);
                                }
                            });
                }
                mMaterialDialog.show();
            }
        });
        // The clear action stays disabled until cached or fetched messages exist. showCacheData
        // and the 1019 handler enable it.
        setRightTextViewIsCanClick(false, R.color.text_dark);
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what){
            case 1019:
                // The reply is treated as additions only: nothing already in messages is removed
                // or deduplicated.
                listData =  JSON.parseArray(response,MyMessageBean.class);
                multiStateView.setViewState(0);
                swipeRefreshLayout.setRefreshing(false);
                if (CollectionUtils.isNonempty(listData)){
                    setRightTextViewIsCanClick(true, R.color.text_title);
                    // Inserting at index 0 puts the fetched items first. For example, a cache
                    // holding [A, B] and a reply of [C] give [C, A, B], and that whole list is
                    // saved back.
                    messages.addAll(0, listData);
                    adapter.notifyDataSetChanged();
                    cacheHelper.saveObject("messages"+inbox + userBean.getId(), messages);
                }
                // State 0 was set above without checking for items, so an empty reply on an empty
                // list switches back to the empty state here.
                if (adapter.getCount() <= 0) {
                    multiStateView.setViewState(2);
                }
                break;
            case 1004:
                // Both house requests answer with code 1004, and toActivityType decides which
                // screen is opened.
                houseAllCaseBean=JSON.parseObject(response,HouseAllCaseBean.class);
                if (toActivityType==TO_HOUSE_CASE) {
                    Intent intent = new Intent(MyMessageActivity.this, HouseDetailsActivity.class);
                    intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                    intent.putExtra("type", "getAll");
                    intent.putExtra("isOpenComment",isOpenComment);
                    dismissLoadDialog();
                    startActivity(intent);
                }else if (toActivityType==TO_HOUSE_IMAGE){
                    // Builds infosList with one entry per image, in the same order as
                    // getImageList, before the list is passed on below.
                    genVirtualData();
                    // A linear search by id. When no image matches, positions keeps its earlier
                    // value, which starts at 0.
                    for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                        if (houseAllCaseBean.getImageList().get(i).getId() == houseCaseImageId) {
                            positions=i;
                            break;
                        }
                    }
                    Intent intent=new Intent(MyMessageActivity.this,HouseImageActivity.class);
                    Bundle bundle  =new Bundle();
                    bundle.putSerializable("data", (Serializable) houseAllCaseBean.getImageList());
                    bundle.putInt("position", positions);
                    bundle.putLong("templateProjectId", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
                    bundle.putString("templateProjectName", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
                    bundle.putLong("houseCaseId", houseAllCaseBean.getHouseCase().getId());
                    bundle.putString("type", "type");
                    bundle.putSerializable("dataloaction", (Serializable) infosList);
                    intent.putExtras(bundle);
                    dismissLoadDialog();
                    startActivity(intent);
                }
                break;
            case 1077:
                // contains compares with equals, so a message that was deleted or cleared after
                // the tap is neither updated nor saved.
                if (readMessage != null && messages.contains(readMessage)) {
                    readMessage.setIsNew(false);
                    cacheHelper.saveObject("messages"+inbox + userBean.getId(), messages);
                }
                break;
        }
    }
    MaterialDialog mMaterialDialog;
    int houseCaseImageId;
    int ids;
    int positions;
    /**
     * Values for toActivityType that tell the 1004 handler which screen to open.
     */
    private final int TO_HOUSE_CASE = 0x01;
    private final int TO_HOUSE_IMAGE = 0x02;
    private int toActivityType;
    /**
     * Replaced by each 1004 reply. The initial empty bean is only a placeholder.
     */
    HouseAllCaseBean houseAllCaseBean=new HouseAllCaseBean();
    private boolean isOpenComment = false;
    /**
     * These defaults apply only until initObject copies in the intent extras.
     */
    String title = "";
    String inbox = "";
    String type = "";
    UserBean userBean;
    /**
     * 根据消息类型在配置中查找所属的信箱,设置标题并加载消息
     * @param data    信箱配置
     */
    public void config(JSONObject data){
        try {
            // Inboxes are checked in a fixed order: comment, project, order, system. The first one
            // whose "type" list contains type wins, and it then sets the inbox, sets the title and
            // loads messages.
            JSONObject commentobj=data.getJSONObject("comment");

            // fastjson's JSONArray implements List<Object>, which is what lets this unchecked cast
            // work when "type" is an array.
            List<String> comment = (List<String>) commentobj.get("type");
            for (int i = 0; i < comment.size(); i++) {
                if (type.equals(comment.get(i))){
                    inbox="comment";
                    setTitle(commentobj.getString("title"));
                    showCacheData();
                    return;
                }
            }

            JSONObject projectobj=data.getJSONObject("project");
            List<String> project = (List<String>) projectobj.get("type");
            for (int i = 0; i < project.size(); i++) {
                if (type.equals(project.get(i))){
                    inbox="project";
                    setTitle(projectobj.getString("title"));
                    showCacheData();
                    return;
                }
            }
            JSONObject orderobj=data.getJSONObject("order");
            List<String> order = (List<String>) orderobj.get("type");
            for (int i = 0; i < order.size(); i++) {
                if (type.equals(order.get(i))){
                    inbox="order";
                    setTitle(orderobj.getString("title"));
                    showCacheData();
                    return;
                }
            }
            JSONObject systemobj=data.getJSONObject("system");
            List<String> system = (List<String>) systemobj.get("type");
            for (int i = 0; i < system.size(); i++) {
                if (type.equals(system.get(i))){
                    inbox="system";
                    setTitle(systemobj.getString("title"));
                    showCacheData();
                    return;
                }
            }


        } catch (Exception e) {
            // A missing inbox key, a non-array "type" or a null type throws here, and the screen
            // closes.
            e.printStackTrace();
            finish();
        }
    }
    @Override
    public void doError(int what, int code,String message) {
        super.doError(what, code,message);
        // When cached items are already shown they stay visible after an error. The error state
        // appears only when the list is empty.
        swipeRefreshLayout.setRefreshing(false);
        if (adapter.getCount() <= 0) {
            multiStateView.setViewState(1);
        }
    }

    private void showCacheData(){
        // Without a stored user there is no cache key, so the user record is removed and the empty
        // state is shown.
        if (userBean==null){
            UserUtil.removeUser(app);
            multiStateView.setViewState(2);
        }else {
            cacheHelper.openObject("messages" + inbox + userBean.getId(), new CacheHelper.CacheListener<List<MyMessageBean>>() {
                @Override
                public void onRead(List<MyMessageBean> route) {
                    if (CollectionUtils.isNonempty(route)) {
                        setRightTextViewIsCanClick(true, R.color.text_title);
                        multiStateView.setViewState(0);
                        // Cached items are appended, and they are normally the first items in
                        // messages at this point.
                        messages.addAll(route);
                        adapter.notifyDataSetChanged();
                    }
                    // setRefreshing does not call the refresh listener, so the spinner is shown by
                    // hand and the request is made directly. This happens whether or not the cache
                    // had items.
                    swipeRefreshLayout.setRefreshing(true);
                    asynLoadData();
                }
            });
        }
    }


    @Override
    public void delete(int position) {
        LogUtil.i("dev", position + "");
        messages.remove(position);
        // Swiped-open rows are closed before the data changes, so that no row stays open on a
        // different item.
        adapter.closeAllItems();
        adapter.notifyDataSetChanged();
        // Saving after each delete keeps the cached list the same as the one on screen.
        cacheHelper.saveObject("messages"+inbox + userBean.getId(), messages);
        if (adapter.getCount() <= 0) {
            multiStateView.setViewState(2);
            setRightTextViewIsCanClick(false, R.color.text_dark);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The counter is reset again on leaving. Listeners receive the event 0 and a refresh code.
        mySharedPreferences.edit().putInt("MessageNum", 0).commit();
        EventBus.getDefault().post(0);
        EventBus.getDefault().post(EventPostCode.REFSH_MESSAGE);
    }

    /**
     * The unread message tapped most recently. The 1077 handler marks it read once the server
     * answers.
     */
    private MyMessageBean readMessage;

    private void setReadMessage(long messageId) {
        if (netHelper == null) {
            // Creates the helper when the base class has not provided one, so the read request can
            // still be sent.
            netHelper = new NetHelper(app, this);
        }
        netHelper.postRequestPutHeader("/account/message/" + messageId + "/read", 1077);
    }


    /**
     * Three levels: one entry per image, inside it one entry per product, inside that the tag
     * positions for that product.
     */
    private List<List<List<TagLocationBean>>> infosList=new ArrayList<>();


    /**
     * Converts product coordinates into pixel margins for tags drawn over each image. Both x and y
     * are multiplied by the screen width d, then 14dp is subtracted. For example, x 0.5 and y 0.25
     * on a 1080 px screen give 540 and 270. If dip2px returns 42, the margins are 498 and 228.
     */
    private void genVirtualData() {
        // one entry per image of the current house case
        infosList.clear();
        for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
            int TagCount=houseAllCaseBean.getImageList().get(i).getProductList()!=null?houseAllCaseBean.getImageList().get(i).getProductList().size():0;
            // Images without products still get an empty entry, so the infosList indexes stay
            // aligned with the image list passed in the same bundle.
            if (houseAllCaseBean.getImageList().get(i).getProductList()!=null&&houseAllCaseBean.getImageList().get(i).getProductList().size()>0){
                List<List<TagLocationBean>> locationlist=new ArrayList<>();
                for (int i1 = 0; i1 < TagCount; i1++) {
                    ProductBeandeImage productBeandeImage = houseAllCaseBean.getImageList().get(i).getProductList().get(i1);
                    List<TagLocationBean> temp = new ArrayList<TagLocationBean>();
                    for (int j = 0; j < productBeandeImage.getCoordinateList().size(); j++) {
                        TagLocationBean tagInfo=new TagLocationBean();
                        CoordinateList corlist = productBeandeImage.getCoordinateList().get(j);
                        float x=corlist.getXValue();
                        float y=corlist.getYValue();
                        float d= DensityUtil.getScreenWidth(mActivity);
                        int leftmargin = (int) (x * d);
                        int toptmargin = (int) (y * d );
                        // Here 1080 - (270 - 42) = 852 > 0, so the tag is kept. A tag is dropped
                        // only when its top margin less 14dp reaches the screen width.
                        float imageWidth=d - Float.valueOf(toptmargin - DeviceUtil.dip2px(mActivity, 14) - 0);
                        if (imageWidth>0) {
                            tagInfo.setLeftMargin(leftmargin - DeviceUtil.dip2px(mActivity, 14));
                            tagInfo.setTopMargin(toptmargin - DeviceUtil.dip2px(mActivity, 14));
                            tagInfo.setBottomMargin(0);
                            tagInfo.setRightMargin(0);
                            temp.add(tagInfo);
                        }
                    }
                    // A product whose coordinates are all dropped still adds an empty list, which
                    // keeps the product indexes aligned.
                    locationlist.add(temp);
                }
                infosList.add(locationlist);
            }else{
                List<List<TagLocationBean>> locationlist=new ArrayList<>();
                infosList.add(locationlist);
            }

        }
    }
}
