/*
 * Shows one live report with its images and a paged list of comments, and lets the user comment or
 * reply. initData reads dailyReportId, and queryDailyReport fetches the report with code 1027.
 * When that succeeds, the header and image grid are filled and asynLoadData fetches the first
 * comment page (1029), which replaces list and builds the adapter. Scrolling to the end calls
 * getMore (1028) to append pages after lastId. send posts a comment (1023); on success the reply
 * box resets, comments reload from the first page, and MyProjectActivity's progress fragment, if
 * that screen is open, receives the new comment.
 */
package info.pelnono.master.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.adapter.DiscussionAdapter;
import info.pelnono.master.bean.Communication;
import info.pelnono.master.bean.DailyReportDetails;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.PictureUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class ProgressDetailActivity extends NetWorkBaseActivity {
    TextView tv_comment,tv_send,tv_name,tv_time;

    MyListView lv_showcomm;
    MyGridView progress_gd;
    EditText et_reply;
    ImageView img_head,img_type;

    RelativeLayout id_ly_bottom;
    ScrollView sv_all;
    LoadMoreListencer loadMoreListencer;
    /**
     * Set from the hasMore flag of each page and passed to loadMoreListencer.onCompleteLoad after
     * every page.
     */
    boolean hasMore = false;
    /**
     * Id of the last comment in the most recently loaded page, or 0 when that page was empty;
     * getMore sends it as the lastId query.
     */
    long lastId = 0;
    List<Communication>list =new ArrayList<>();
    DiscussionAdapter discussionAdapter;
    UserBean userBean;
    int  dailyReportId;
    /**
     * -1 means a plain comment; any other value is the id of the comment being replied to, sent as
     * targetCommunicationId.
     */
    long targetId=-1;
    /**
     * Touch-down position, compared with the touch-up position in dispatchTouchEvent to tell a tap
     * from a drag.
     */
    float x, y;
    String sendString="";
    GridViewAdapter adapter;
    private DailyReportDetails dailyReport;

    @Override
    public void initView() {
        setTitle("详情");
        setBack();
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        lv_showcomm  = (MyListView) findViewById(R.id.lv_showcomm);
        progress_gd = (MyGridView) findViewById(R.id.progress_gd);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_reply= (EditText) findViewById(R.id.et_reply);
        img_head= (ImageView) findViewById(R.id.img_head);
        tv_name= (TextView) findViewById(R.id.tv_name);
        tv_time= (TextView) findViewById(R.id.tv_time);
        id_ly_bottom= (RelativeLayout) findViewById(R.id.id_ly_bottom);
        sv_all = (ScrollView) findViewById(R.id.sv_all);
        img_type= (ImageView) findViewById(R.id.img_type);
        // The loadMoreListencer footer sits after the comments, and its loadMore callback goes to
        // getMore.
        loadMoreListencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                getMore();
            }
        };
        loadMoreListencer.setScrollView(sv_all);
        lv_showcomm.addFooterView(loadMoreListencer.getLoadView());

    }

    @Override
    public void initData() {
        // 0 when the intent carries no id; the request is sent anyway.
        dailyReportId=getIntent().getIntExtra("dailyReportId",0);
        queryDailyReport();
    }

    @Override
    public void initListener() {
        progress_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                List<String> list = new ArrayList<>();
                // Needs dailyReport from a successful 1027 response; the viewer gets every image
                // URL plus the tapped index and view.
                for (DailyReportImage url :dailyReport.getImageList()) {
                    list.add(url.getUrl());
                }
                UIHelper.start2ShowImg2(mActivity,
                        list, null, arg2, arg1);
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String content = et_reply.getText().toString();
                // Only an empty field is rejected here; whitespace-only text passes, and send
                // turns it into two spaces.
                if (!TextUtils.isEmpty(content)) {
                    send();
                } else {
                    UIHelper.showToastShort(app,
                            R.string.communicationisnull_warn);
                }
            }
        });
        lv_showcomm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position list.size() is the load-more footer, so taps on it are ignored.
                if(position!=list.size()){
                    if(userBean==null){
                        userBean= UserUtil.readUser(app);
                    }
                    InputMethodUtil.openInputMethod(app,ProgressDetailActivity.this);
                    et_reply.requestFocus();
                    et_reply.setText("");
                    // Tapping your own comment switches back to a plain comment; tapping someone
                    // else's sets targetId to that comment's id and shows their name in the hint.
                    if(TextUtils.equals(userBean.getId(),list.get(position).getUserId())){
                        et_reply.setHint("评论...");
                        targetId=-1;
                    }else{
                        et_reply.setHint("回复:  "+list.get(position).getName());
                        targetId=list.get(position).getId();
                    }
                }
            }
        });
        sv_all.setOnTouchListener(loadMoreListencer );
    }

    @Override
    public int getLayout() {
        // Android requires requestWindowFeature before any content is set, and this call is made
        // when the layout id is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_progressdetails;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //置空头像view资源
        PictureUtils.releaseImageView(img_head);
    }

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public void doSuccess(int what, String response) {

        // 1023 means a comment was posted: the reply box goes back to plain-comment mode and the
        // first comment page is fetched again.
        if(what==1023){
            et_reply.setText("");
            et_reply.setHint("评论...");
            targetId=-1;
            asynLoadData();
            try {
                // If MyProjectActivity is still open, the posted comment parsed from the response
                // is passed to its progressFragment for this report; any failure here is only
                // logged.
                MyProjectActivity activity=(MyProjectActivity)ActivitysManagement.getManagement().getActivity(MyProjectActivity.class);
                if(activity!=null&&activity.progressFragment!=null){
                    Communication  communication= JSON.parseObject(response,Communication.class);
                    activity.progressFragment.updateComm(communication,dailyReportId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Parsed for the 1027 and comment-page responses alike; for 1027 only the typed parse
            // below is used.
            JSONObject jsonObject = JSON.parseObject(response);
            if(what==1027){
                id_ly_bottom.setVisibility(View.VISIBLE);
                sv_all.setVisibility(View.VISIBLE);
                // 1027 is the report detail: poster, content, time and stage, images and poster
                // type fill the page, and the first comment page is requested only after this
                // succeeds.
                dailyReport =JSON.parseObject(response,DailyReportDetails.class);
                GlideUtil.loadImage(this, dailyReport.getPosterAvatar(),
                        "-thumb", img_head);
                tv_name.setText(dailyReport.getPosterName());
                tv_comment.setText(dailyReport.getContent());
                // The time is formatted as MM-dd HH:mm and followed by two spaces, "@", the
                // checkpoint name and 阶段.
                tv_time.setText(DateUtil.getDateToString2(dailyReport.getPostTime(),"MM-dd HH:mm")+"  @"+dailyReport.getCheckPointName()+"阶段");
                adapter = new GridViewAdapter(app,dailyReport.getImageList());
                progress_gd.setAdapter(adapter);
                // Any other fromType leaves img_type unchanged.
                if("MANAGER".equals(dailyReport.getFromType())){
                    img_type.setImageResource(R.drawable.manager_icon);
                }else if("INSPECTOR".equals(dailyReport.getFromType())){
                    img_type.setImageResource(R.drawable.check_icon);
                }else if("ASSISTANT".equals(dailyReport.getFromType())){
                    img_type.setImageResource(R.drawable.guwen_icon);
                }
                asynLoadData();
            }else{
                destoryLoadDialog();
                hasMore = jsonObject.getBooleanValue("hasMore");
                // Comment pages carry hasMore and itemList; lastId becomes the id of the last
                // item, so the next getMore continues after it.
                List<Communication> projectInfoBeans= JSON.parseArray(jsonObject.getString("itemList"),Communication.class);
                if(projectInfoBeans!=null&&projectInfoBeans.size()>0){
                    lastId=projectInfoBeans.get(projectInfoBeans.size() - 1).getId();
                }else {
                    lastId=0;
                }
                // 1028 appends a further page to list, while 1029 replaces list with the first
                // page and builds a new adapter; discussionAdapter exists only after a 1029
                // response, so appending depends on one having arrived.
                if(what==1028){
                    list.addAll(projectInfoBeans);
                    discussionAdapter.resetData(list);
                }else if(what==1029){
                    list=projectInfoBeans;
                    lv_showcomm.setVisibility(View.VISIBLE);
                    discussionAdapter=new DiscussionAdapter(app,list,this);
                    lv_showcomm.setAdapter(discussionAdapter);
                }
                loadMoreListencer.onCompleteLoad(hasMore);
            }
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        // A failed further page only marks the footer as failed; any other failure dismisses the
        // dialog and shows a service-error toast.
        if(what==1028){
            loadMoreListencer.loadError();
        }else{
            destoryLoadDialog();
            UIHelper.showToastShort(mActivity, R.string.service_error);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the touch-down point; on touch-up, a move under 10 px on both axes counts as a
        // tap, e.g. down at (100,200) and up at (105,208) gives 5 and 8. A tap that
        // InputMethodUtil.isHideInput approves hides the keyboard, and the event is always passed
        // on to normal dispatch.
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                x = ev.getX();
                y = ev.getY();
            }

        } else {
            double fuc = Math.abs(ev.getX() - x);
            double fuc2 = Math.abs(ev.getY() - y);

            if ((fuc < 10) && (fuc2 < 10)) {
                View v = getCurrentFocus();
                if (InputMethodUtil.isHideInput(v, ev)) {
                    InputMethodUtil.HideSoftInput(v.getWindowToken(), this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fetches the report detail with code 1027, creating netHelper first if it is null; exceptions
     * are only logged.
     */
    public void queryDailyReport() {
        try {
            loadDialog.show();
            if (netHelper == null) {
                netHelper = new NetHelper(app, this);
            }
            netHelper.getRequestPutHeader("/liveReport/" + dailyReportId,1027);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // Always requests the first comment page, without lastId, answered as 1029.
        netHelper.getRequestPutHeader("/liveReport/"+dailyReportId+"/communication", 1029);
    }
    /**
     * Posts the reply box text as a comment, or as a reply when targetId is set; with no network
     * connection only a toast is shown.
     */
    public void send() {
        if (app.isNetworkConnected()) {
            loadDialog.show();
            sendString = et_reply.getText().toString().trim();
            if ("".equals(sendString)) {
                // Trimmed text that is empty is sent as two spaces.
                sendString = "  ";
            }
            String  jsonString="";
            try {
                if (targetId==-1){
                    jsonString= new JSONStringer().object().key("content")
                            .value(sendString).endObject()
                            .toString();
                }else{
                    jsonString=  new JSONStringer().object().key("content")
                            .value(sendString).key("targetCommunicationId").value(targetId).endObject()
                            .toString();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.i("zzj","jsonString:"+jsonString);
            try {
                if (netHelper == null) {
                    netHelper = new NetHelper(app,
                            this);
                }
                netHelper.postRequestPutHeader(
                        "/liveReport/"+dailyReportId+"/communication",
                        jsonString,1023);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UIHelper.showNoNetWorkToast(mActivity);
        }
    }
    /**
     * Requests the page after lastId with code 1028; it needs dailyReport from a 1027 response,
     * since the id is taken from it.
     */
    public void getMore() {
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        netHelper.getRequestPutHeader("/liveReport/"+dailyReport.getId()+"/communication?lastId=" + lastId, 1028);
    }
    class GridViewAdapter extends BasicAdapter<DailyReportImage> {

        public GridViewAdapter(Context context, List<DailyReportImage> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder = MyViewHolder.get(context, convertView, parent, R.layout.progressdetail_gridview_image_item, position);
            ImageView ivImage = (ImageView) holder.getView(R.id.item_grid_image);
            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
            // Each thumbnail is a square a quarter of the screen width less 49dp; e.g. 1080px wide
            // at density 3 gives (1080 − 147) / 4 = 233px after integer division.
            int dieWidth = DensityUtil.getScreenWidth(mActivity);
            dieWidth -= DensityUtil.dipToPx(mActivity, 49);
            layoutParams.width = dieWidth / 4;
            layoutParams.height = dieWidth / 4;
            ivImage.setLayoutParams(layoutParams);
            GlideUtil.loadImage(ProgressDetailActivity.this,list.get(position).getUrl(),"-thumb",ivImage);
            return holder.getConvertView();
        }
    }

}
