/*
 * Shows one live site report, fetched by its id, with its paged comment thread below it, and lets
 * a logged-in user post a comment or reply to someone else's comment. initData reads the id and
 * calls queryDailyReport. That reply fills the header in doSuccess and then asynLoadData fetches
 * the first comment page, while scrolling to the footer calls getMore to fetch the next page.
 * Every network reply comes back to doSuccess or doError tagged with one of the request codes. The
 * fields targetId, lastId, hasMore, list and commCount carry state between these calls. A
 * successful post from send bumps the count, reloads the first comment page and notifies other
 * screens.
 */
package info.pelnono.master.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.BasicAdapter;
import info.pelnono.master.adapter.DiscussionAdapter;
import info.pelnono.master.adapter.MyGridViewAdapter;
import info.pelnono.master.bean.Communication;
import info.pelnono.master.bean.DailyReportDetails;
import info.pelnono.master.bean.DailyReportImage;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.MyViewHolder;
import info.pelnono.master.utils.PictureUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class LiveDetailActivity extends NetWorkBaseActivity {
    /**
     * Request codes passed to NetHelper and handed back as what in doSuccess and doError, which is
     * the only way replies are told apart, so the values must stay distinct.
     */
    private static final int SEND_COMMUNION_SUCCESS = 1023;
    private static final int GET_DAILY_REPORT = 1027;
    private static final int GET_DAILY_REPOR_TCOMMUNION_MORE = 1028;
    private static final int GET_DAILY_REPORT_COMMUNION = 1029;
    RoundedImageView img_head;
    TextView tv_input;
    TextView tv_name, tv_time, tv_type, tv_comment, tv_location, tv_send, tv_num, tv_question;
    MyGridView progress_gd;
    EditText et_reply;
    ViewStub vs_imageview;
    ImageView iv_img_stage_b;
    ImageView iv_img_stage_a;
    GridViewAdapter adapter;
    ViewStub vs_gridview;
    DiscussionAdapter discussionAdapter;
    ListView lv_showcomm;
    RelativeLayout rl_location, rl_bottom;
    LoadMoreListencer loadMoreListencer;
    /**
     * Read from the intent extra, 0 if the extra is absent, and used to build the report and
     * comment request paths.
     */
    long dailyReportId;
    /**
     * Taken from the latest comment page reply and passed to loadMoreListencer.onCompleteLoad to
     * decide whether the footer keeps loading.
     */
    boolean hasMore = false;
    /**
     * Id of the last comment in the most recent page, or 0 after an empty page; getMore sends it
     * as the lastId query parameter to get the page after it.
     */
    long lastId = 0L;
    /**
     * Comments currently shown: replaced by a first-page reply, appended to by a load-more reply.
     */
    List<Communication> list = new ArrayList<>();
    UserBean userBean;
    View headerView;
    private DailyReportDetails dailyReport;
    /**
     * -1 means a plain comment; any other value is the id of the comment being answered and is
     * sent as targetCommunicationId.
     */
    long targetId = -1;
    /**
     * Seeded from the report's communication count, then raised by one locally after each
     * successful post without asking the server again.
     */
    int commCount = 0;

    @Override
    public void initView() {
        setTitle("工地直播记录");
        setBack();
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // comments; its children must be looked up on headerView, not on the activity.
        headerView = getLayoutInflater().inflate(R.layout.layout_live_header, null);
        img_head = (RoundedImageView) headerView.findViewById(R.id.img_head);
        tv_input = (TextView) headerView.findViewById(R.id.tv_input);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_type = (TextView) headerView.findViewById(R.id.tv_type);
        tv_comment = (TextView) headerView.findViewById(R.id.tv_comment);
        vs_gridview = (ViewStub) headerView.findViewById(R.id.vs_gridview);
        vs_imageview = (ViewStub) headerView.findViewById(R.id.vs_imageview);
        tv_location = (TextView) headerView.findViewById(R.id.tv_location);
        rl_location = (RelativeLayout) headerView.findViewById(R.id.rl_location);
        tv_num = (TextView) headerView.findViewById(R.id.tv_num);
        lv_showcomm = (ListView) findViewById(R.id.lv_showcomm);
        // The header is added here, before any adapter is set in doSuccess, so every row position
        // counts the header first.
        lv_showcomm.addHeaderView(headerView);
        tv_question = (TextView) findViewById(R.id.tv_question);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_reply = (EditText) findViewById(R.id.et_comment);
        iv_img_stage_b = (ImageView) headerView.findViewById(R.id.iv_img_stage_b);
        iv_img_stage_a = (ImageView) headerView.findViewById(R.id.iv_img_stage_a);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // Reaching the footer triggers loadMore, which calls getMore for the next comment page.
        loadMoreListencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                getMore();
            }
        };
        loadMoreListencer.setScrollView(lv_showcomm);
        lv_showcomm.addFooterView(loadMoreListencer.getLoadView());
    }


    @Override
    public void initData() {
        MobclickAgent.onEvent(app, "into_liveDetail");
        dailyReportId = getIntent().getLongExtra("dailyReportId", 0);
        queryDailyReport();
    }

    @Override
    public void initListener() {
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The runnable runs once the user is logged in; the simple class name passed here
                // is the same string onUserEvent compares against a login result before calling
                // send.
                UserUtil.isGoToLogin(app, LiveDetailActivity.this, LiveDetailActivity.this.getClass().getSimpleName(), new Runnable() {
                    @Override
                    public void run() {
                        // Only this emptiness check is untrimmed; send trims again and posts
                        // nothing for whitespace-only text.
                        String content = et_reply.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            send();
                        } else {
                            UIHelper.showToastShort(app, R.string.communicationisnull_warn);
                        }
                    }
                });
            }
        });
        lv_showcomm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header and footer attached, getItem returns null for those rows, so
                // tapping them does nothing.
                final Communication communication = (Communication) parent.getAdapter().getItem(position);
                if (communication != null) {
                    UserUtil.isGoToLogin(app, LiveDetailActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            // Read from storage on the first tap after login and then reused.
                            if (userBean == null) {
                                userBean = UserUtil.readUser(app);
                            }
                            et_reply.requestFocus();
                            InputMethodUtil.openInputMethod(app, et_reply);
                            et_reply.setText("");
                            // Tapping your own comment switches back to a plain comment with
                            // targetId -1; tapping another user's comment puts their name in the
                            // hint and targets that comment's id.
                            if (TextUtils.equals(userBean.getId(), communication.getUserId())) {
                                et_reply.setHint("添加评论...");
                                targetId = -1L;
                            } else {
                                et_reply.setHint("回复:  " + communication.getName());
                                targetId = communication.getId();
                            }
                        }
                    });
                }
            }

        });
        // The same listener watches scrolling and calls loadMore when the footer is reached.
        lv_showcomm.setOnScrollListener(loadMoreListencer);
        rl_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveDetailActivity.this, ProjectHomePageActivity.class);
                // Opens the project page of the loaded report's project.
                intent.putExtra("projectId", dailyReport.getProjectId());
                startActivity(intent);
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type = dailyReport.getFromType();
                // Opens the poster's profile, passing the poster's role so the right kind of user
                // page is chosen.
                UIHelper.toAllUser(mActivity, dailyReport.getPosterId(), type);
            }
        });
        tv_question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserUtil.isGoToLogin(app, LiveDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(LiveDetailActivity.this, SendCommunionActivity.class).putExtra("isOpenCommDetail", true));
                    }
                });

            }
        });
        tv_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserUtil.isGoToLogin(app, LiveDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        //输入框内容为空并且hint为回复某人
                        if (TextUtils.isEmpty(et_reply.getText().toString().trim()) && targetId != -1) {
                            et_reply.setHint("输入评论");
                            targetId = -1L;
                        }
                        // The question button is hidden while typing; onGlobalLayoutListener shows
                        // it again when the keyboard goes away.
                        tv_question.setVisibility(View.GONE);
                        et_reply.requestFocus();
                        InputMethodUtil.openInputMethod(app, et_reply);
                    }
                });

            }
        });
        // Layout passes on the root view fire when the keyboard opens or closes and resizes the
        // window, which is how keyboard visibility is tracked.
        lv_showcomm.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Keyboard up hides the question button and keeps focus in the input; keyboard down
            // shows the button again.
            if (InputMethodUtil.isKeyboardShown(et_reply.getRootView())) {
                tv_question.setVisibility(View.GONE);
                et_reply.requestFocus();
            } else {
                tv_question.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public int getLayout() {
        // requestWindowFeature only takes effect before the content view is set, so this relies on
        // getLayout being called before that happens.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_directseedingdetails;
    }

    @Override
    public void initObject(Bundle savedInstanceState) {

    }


    @Override
    public void doSuccess(int what, String result) {
        // A successful post: the count, input and comment list are updated here, and the other
        // branch handles report and comment-page replies.
        if (what == SEND_COMMUNION_SUCCESS) {
            commCount++;
            tv_num.setText("评论 · " + commCount);
            et_reply.setText("");
            //更新评论列表
            asynLoadData();
            try {
                //刷新 进度评论数
                MyProjectActivity myProjectActivity = (MyProjectActivity) ActivitysManagement.getManagement().getActivity(MyProjectActivity.class);
                if (myProjectActivity != null && myProjectActivity.progressFragment != null) {
                    Communication communication = JSON.parseObject(result, Communication.class);
                    myProjectActivity.progressFragment.updateComm(communication, dailyReportId);

                }
                // Lets EventBus subscribers elsewhere know a live comment was posted.
                EventBus.getDefault().post(EventPostCode.SEND_LIVE_COMMUNION_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            // Parsed once here and used only by the comment-page branch below.
            JSONObject object = JSON.parseObject(result);
            if (what == GET_DAILY_REPORT) {
                //得到现场直播详情
                try {
                    // A parse failure is logged and leaves dailyReport as it was, null on the
                    // first load, so the next check just closes the dialog.
                    dailyReport = JSON.parseObject(result, DailyReportDetails.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dailyReport == null) {
                    destoryLoadDialog();
                } else {
                    // The comment bar is shown only once a report has loaded.
                    rl_bottom.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(this, dailyReport.getPosterAvatar(), "-thumb", img_head);
                    tv_name.setText(dailyReport.getPosterName());
                    tv_comment.setText(dailyReport.getContent());
                    commCount = dailyReport.getCommunicationCount();
                    tv_num.setText("评论 · " + commCount);
                    tv_time.setText(DateUtil.getDateToString2(dailyReport.getPostTime(), "MM-dd HH:mm"));
                    tv_location.setText(dailyReport.getProjectCommunity());
                    // The same checkpoint tag image goes into both stage views.
                    GlideUtil.loadTagImage(this, dailyReport.getCheckPointTagImage(), "-long169", iv_img_stage_a);
                    GlideUtil.loadTagImage(this, dailyReport.getCheckPointTagImage(), "-long169", iv_img_stage_b);
                    // Exactly one image uses the single ImageView stub; any other count inflates
                    // the grid stub instead.
                    if (dailyReport.getImageList().size() == 1) {
                        ImageView singIv = (ImageView) vs_imageview.inflate();
                        GlideUtil.loadImage(LiveDetailActivity.this, dailyReport.getImageList().get(0).getUrl(), "-thumb", singIv);
                        singIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A single image is passed as a url with a null list and index 0.
                                UIHelper.start2ShowImg2(
                                        LiveDetailActivity.this.mActivity,
                                        null,
                                        dailyReport.getImageList().get(0).getUrl(),
                                        0, v);
                            }
                        });
                    } else {
                        progress_gd = (MyGridView) vs_gridview.inflate();
                        if (dailyReport.getImageList() != null && dailyReport.getImageList().size() > 0) {
                            if (dailyReport.getImageList().size() == 1) {
                                // 一张图片的
                                progress_gd.setNumColumns(1);
                                progress_gd.setVerticalSpacing(0);
                                progress_gd.setHorizontalSpacing(0);
                                MyGridViewAdapter adapter = new MyGridViewAdapter(app, dailyReport.getImageList(), this, "1");
                                progress_gd.setAdapter(adapter);
                            } else {
                                // Columns follow the image count: 2 or 4 images give 2 columns
                                // with layout "2"; 3, or more than 4 such as 6 or 9, fail this
                                // test and give 3 columns with layout "".
                                if (dailyReport.getImageList().size() <= 4 && dailyReport.getImageList().size() != 3) {
                                    if (dailyReport.getImageList().size() == 4 || dailyReport.getImageList().size() == 2) {
                                        // 2张图片和4张图片的
                                        progress_gd.setNumColumns(2);
                                        progress_gd.setVerticalSpacing(DeviceUtil.dip2px(app, 1.0F));
                                        progress_gd.setHorizontalSpacing(DeviceUtil.dip2px(app, 1.0F));
                                        MyGridViewAdapter adapter = new MyGridViewAdapter(app, dailyReport.getImageList(), this, "2");
                                        progress_gd.setAdapter(adapter);
                                    }
                                } else {
                                    // 9张图片的 3张图片
                                    progress_gd.setNumColumns(3);
                                    progress_gd.setVerticalSpacing(DeviceUtil.dip2px(app, 1.0F));
                                    progress_gd.setHorizontalSpacing(DeviceUtil.dip2px(app, 1.0F));
                                    MyGridViewAdapter adapter = new MyGridViewAdapter(app, dailyReport.getImageList(), this, "");
                                    progress_gd.setAdapter(adapter);
                                }
                            }
                        }
                        // Every image url is collected in order and the viewer opens at the tapped
                        // position arg2.
                        progress_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                List<String> list = new ArrayList<>();
                                for (DailyReportImage dailyReportImage : dailyReport.getImageList()) {
                                    list.add(dailyReportImage.getUrl());
                                }
                                UIHelper.start2ShowImg2(
                                        LiveDetailActivity.this.mActivity,
                                        list,
                                        null,
                                        arg2,
                                        arg1);
                            }
                        });
                    }
                    // The poster's role picks the label text; an unknown or null role hides the
                    // label.
                    if ("MANAGER".equals(dailyReport.getFromType())) {
                        tv_type.setText("工长");
                    } else if ("INSPECTOR".equals(dailyReport.getFromType())) {
                        tv_type.setText("巡检");
                    } else if ("ASSISTANT".equals(dailyReport.getFromType())) {
                        tv_type.setText("家装顾问");
                    } else if ("DESIGNER".equals(dailyReport.getFromType())) {
                        tv_type.setText("设计师");
                    } else {
                        tv_type.setVisibility(View.GONE);
                    }
                    // Comments are requested only after the report itself loaded, so a failed
                    // report load shows no thread.
                    asynLoadData();
                }
            } else {  //评论
                try {
                    destoryLoadDialog();
                    // getBooleanValue gives false when hasMore is missing, which ends paging.
                    hasMore = object.getBooleanValue("hasMore");
                    List<Communication> list2 = JSON.parseArray(
                            object.getString("itemList"),
                            Communication.class);
                    if (list2 != null && list2.size() > 0) {
                        // Example: a page ending with comment id 57 sets lastId to 57, so the next
                        // getMore asks for lastId=57.
                        lastId = list2.get(list2.size() - 1).getId();
                    } else {
                        lastId = 0L;
                    }

                    //翻页加载
                    if (what == GET_DAILY_REPOR_TCOMMUNION_MORE) {
                        list.addAll(list2);
                        discussionAdapter.resetData(list);
                        //刚进来loading
                    } else if (what == GET_DAILY_REPORT_COMMUNION) {
                        list = list2;
                        lv_showcomm.setVisibility(View.VISIBLE);
                        discussionAdapter = new DiscussionAdapter(app, list, this);
                        lv_showcomm.setAdapter(discussionAdapter);
                    }
                    // Tells the footer whether more pages remain.
                    loadMoreListencer.onCompleteLoad(hasMore);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Item views are reused through MyViewHolder and each image url is loaded with the thumbnail
     * suffix.
     */
    class GridViewAdapter extends BasicAdapter<DailyReportImage> {

        public GridViewAdapter(
                Context context,
                List<DailyReportImage> list) {
            super(context, list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder = MyViewHolder.get(context, convertView, parent, R.layout.dirdetail_gridview_image_item,
                    position);
            ImageView iv = (ImageView) viewHolder.getView(R.id.item_grid_image);
            GlideUtil.loadImage(LiveDetailActivity.this, list.get(position).getUrl(), "-thumb", iv);
            return viewHolder.getConvertView();
        }

    }

    @Override
    public void doError(int what, int resuiltCode, String result) {
        // A failed load-more is handed to the footer listener instead of a toast; any other
        // failure closes the dialog and shows a service error.
        if (what == GET_DAILY_REPOR_TCOMMUNION_MORE) {
            loadMoreListencer.loadError();
        } else {
            destoryLoadDialog();
            UIHelper.showToastShort(mActivity, R.string.service_error);
        }
    }

    /**
     * Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    float x;
    float y;

    //点击空白处收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Moves under 10 px on both axes count as a tap: down at (100,200), up at (105,208) is a
        // tap; up at (100,215) is not, so scrolling leaves the keyboard open.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10) {
                View v = getCurrentFocus();
                // isHideInput looks at the focused view and the tap to decide whether the keyboard
                // should close.
                if (InputMethodUtil.isHideInput(v, event)) {
                    InputMethodUtil.closeInputMethod(this, et_reply);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        }
        // The event is passed on every time, so clicks and scrolls still work normally.
        return super.dispatchTouchEvent(event);
    }

    public void queryDailyReport() {
        try {
            // The dialog is closed in doSuccess or doError once the reply arrives.
            loadDialog.show();
            // Created on first use and reused afterwards; asynLoadData calls netHelper without
            // this check and relies on it already existing.
            if (netHelper == null) {
                netHelper = new NetHelper(app, this);
            }
            netHelper.getRequestPutHeader(
                    "/liveReport/" + dailyReportId,
                    GET_DAILY_REPORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void asynLoadData() {
        // Fetches the first comment page only; later pages come from getMore.
        super.asynLoadData();
        netHelper.getRequestPutHeader(
                "/liveReport/" + dailyReportId + "/communication",
                GET_DAILY_REPORT_COMMUNION);
    }

    String sendString = "";

    public void send() {
        // The trimmed text is what gets posted, and a blank result posts nothing.
        sendString = et_reply.getText().toString().trim();
        if (!TextUtils.isEmpty(sendString)) {
            loadDialog.show();
            String jsonString = "";
            try {
                // Example bodies: {"content":"hi"} for a plain comment, or
                // {"content":"hi","targetCommunicationId":42} when replying to comment 42.
                if (targetId == -1) {
                    jsonString = new JSONStringer().object().key("content").value(sendString).endObject().toString();
                } else {
                    jsonString = new JSONStringer().object().key("content").value(sendString).key("targetCommunicationId").value(targetId).endObject().toString();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Log.i("LiveDetailActivity", "jsonString:" + jsonString);
            try {
                if (netHelper == null) {
                    netHelper = new NetHelper(app, this);
                }
                netHelper.postRequestPutHeader(
                        "/liveReport/" + dailyReportId + "/communication",
                        jsonString, SEND_COMMUNION_SUCCESS);

                // One analytics event is chosen by checking open activities in this order, so an
                // open ProjectLiveActivity wins over the others; if none is open, no event is
                // sent.
                if (ActivitysManagement.getManagement().getActivity(ProjectLiveActivity.class) != null) {
                    //从装修直播进入
                    MobclickAgent.onEvent(app, "sendComment_from_decoLive");
                } else if (ActivitysManagement.getManagement().getActivity(MyMessageActivity.class) != null) {
                    //从消息进入
                    MobclickAgent.onEvent(app, "sendComment_from_message");
                } else if (ActivitysManagement.getManagement().getActivity(MyProjectActivity.class) != null) {
                    //从我的项目进入
                    MobclickAgent.onEvent(app, "sendComment_from_myProject");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The next page is keyed by lastId from the previous reply and uses the loaded report's id, so
     * it needs the report to have loaded.
     */
    public void getMore() {
        if (netHelper == null)
            netHelper = new NetHelper(app, this);
        netHelper.getRequestPutHeader(
                "/liveReport/" + dailyReport.getId()
                        + "/communication?lastId="
                        + lastId, GET_DAILY_REPOR_TCOMMUNION_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the header avatar image when the screen is destroyed.
        PictureUtils.releaseImageView(img_head);
    }

    /*eventbus*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventPostLoginResult result) {
        // Only a login result naming this class resumes posting, and send then posts whatever text
        // is in the input.
        if (this.getClass().getSimpleName().equals(result.getClassName())) {
            send();
        }
    }
}
