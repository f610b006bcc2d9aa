/*
 * Shows one discussion topic with its author, text, images, optional video and tags, and below it
 * a pageable comment list with a box for writing comments or replies. Loading runs in a fixed
 * order: asynLoadData requests the topic (1032) and share data (1042), and once the topic arrives
 * loadComm fetches the first comment page (1033). Scrolling fetches later pages (1035) with the
 * lastId cursor. Sending a comment may first upload the selected images through uploadImgUtil and
 * then posts (1034). A shared global-layout listener, targetId and tempSelectBitmap tie the
 * keyboard, the reply target and the image strip together.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.CommunionDatailImageAdapter;
import info.pelnono.master.adapter.CommunionHorizontalListAdapter;
import info.pelnono.master.adapter.DiscussCommentAdapter;
import info.pelnono.master.bean.CommentInfoBean2;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.bean.DiscussDetails;
import info.pelnono.master.bean.SendCommuionBody;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.bean.event.DiscussCommentCountCode;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UploadImgUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.uploadphoto.ImageItem;
import info.pelnono.master.widget.MultiStateView;
import info.pelnono.master.widget.MyHorizontalScrollView;
import info.pelnono.master.widget.MyListView;
import info.pelnono.master.widget.WeiXinSharePopupWindow;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayer;
import info.pelnono.master.widget.jcvideoplayer.JCVideoPlayerStandard;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunionDetailsActivity extends NetWorkBaseActivity {
    ViewStub vs_video;
    JCVideoPlayerStandard jcVideoPlayerStandard;
    /**
     * Topic id from the launching intent, or 0 when the extra is missing. It is used in every
     * request path and in the count event posted on destroy.
     */
    long id;
    RoundedImageView iv_head;
    TextView tv_name;
    TextView tv_date;
    MyListView lv_image;
    View headerView;
    TextView tv_content;
    String content;

    DiscussDetails discussDetails;
    /**
     * Image descriptors shown by imageAdapter. The topic response's images are appended here, not
     * swapped in.
     */
    List<CommunionImage> imageKeyList = new ArrayList<>();
    CommunionDatailImageAdapter imageAdapter;
    TagFlowLayout id_flowlayout;
    TagAdapter<String> tagAdapter;
    /**
     * Image keys only, in the same order as the topic's image list, handed to the full-screen
     * viewer with the tapped position.
     */
    private List<String> keyList = new ArrayList<>();
    List<String> tagList = new ArrayList<>();
    ListView lv_comm;
    List<CommentInfoBean2> listData = new ArrayList<>();
    /**
     * Comments posted from this screen since the last page load. They are appended to the end of
     * listData so they show at once, and removed again when the next page arrives.
     */
    List<CommentInfoBean2> newAddData = new ArrayList<>();
    DiscussCommentAdapter adapter;
    LoadMoreListencer listencer;
    /**
     * Id of the last comment loaded so far, used as the cursor for the next page. It is only
     * updated while the server reports hasMore.
     */
    long lastId;
    MyHorizontalScrollView hsv;
    EditText et_comment;
    TextView tv_comm_num;
    TextView tv_image_num;
    TextView tv_send;
    ImageView img_photo;
    RelativeLayout rl_all;
    ImageView img_type;
    LinearLayout ll_num;
    TextView tv_num;
    UserBean userBean;

    long targetId = -1;//针对谁发送,-1为针对某条话题
    /**
     * Comment total, first taken from the topic response and then raised by one for each comment
     * sent here. It is posted to other screens on destroy when non-zero.
     */
    int commCount = 0;

    /**
     * Images picked for the next comment. GetPhotoActivity replaces the whole list on return, and
     * it is cleared after a successful send.
     */
    ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
    List<String> showImageKeyList = new ArrayList<>();

    WeiXinSharePopupWindow weiXinSharePopupWindow;

    /**
     * Reused buffer for tv_comm_num's screen position, refilled on every scroll callback instead
     * of allocating a new array.
     */
    int[] location_num = new int[2];

    @Override
    public void initObject(Bundle savedInstanceState) {
        MobclickAgent.onEvent(app, "into_discussDetails");
        // Each tap sends a request that needs this id, so with no extra the requests are built
        // with 0.
        id = getIntent().getLongExtra("id", 0);
        // Screen y just below the status bar and the 50dp title bar. When the header's count label
        // scrolls up to this line, the fixed count bar takes its place. Example: a 24px status bar
        // at density 3 gives 150 + 24 = 174.
        contentTop = DensityUtil.dipToPx(app, 50) + DeviceUtil.getStatusHeight(app);
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                if (netHelper == null) netHelper = new NetHelper(app, CommunionDetailsActivity.this);
                // Asks for the page after lastId. Its response is handled under 1035 and appended,
                // unlike 1033, which replaces the list.
                netHelper.getRequest("/discuss/" + id + "/comment?lastId=" + lastId, 1035);
            }

            @Override
            public void stopScroll() {
                super.stopScroll();
                // Checks whether a playing video has been scrolled far enough off screen to be
                // stopped.
                videoIsCanClose();
            }

            @Override
            public void scroll() {
                super.scroll();
                // Skipped until the first comment page has loaded, since only then is the header
                // laid out with its count text.
                if (loadSuccess) {
                    tv_comm_num.getLocationOnScreen(location_num);
                    // Shows the fixed count bar once the header's count label reaches or passes
                    // under the title bar, and hides it when the label is back below. Example:
                    // with contentTop 174, a label at y 170 shows the bar and one at y 300 hides
                    // it.
                    if (location_num[1] <= contentTop) {
                        ll_num.setVisibility(View.VISIBLE);
                    } else if (location_num[1] > contentTop) {
                        ll_num.setVisibility(View.GONE);
                    }
                    LogUtil.i("location_num", location_num[0] + ";" + location_num[1]);

                }
            }
        };
    }

    @Override
    public int getLayout() {
        return R.layout.activity_communion_details;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("话题");
        // The header holds the author, content, images, video stub, tags and comment count, and
        // scrolls as the comment list's first row.
        headerView = getLayoutInflater().inflate(R.layout.layout_discussdetailsheader, null);
        vs_video = (ViewStub) headerView.findViewById(R.id.vs_video);
        lv_image = (MyListView) headerView.findViewById(R.id.lv_image);
        id_flowlayout = (TagFlowLayout) headerView.findViewById(R.id.id_flowlayout);
        lv_comm = (ListView) findViewById(R.id.lv_comm);
        iv_head = (RoundedImageView) headerView.findViewById(R.id.iv_head);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_date = (TextView) headerView.findViewById(R.id.tv_date);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        img_type = (ImageView) headerView.findViewById(R.id.img_type);

        hsv = (MyHorizontalScrollView) findViewById(R.id.hsv);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_comm_num = (TextView) headerView.findViewById(R.id.tv_comm_num);
        tv_image_num = (TextView) findViewById(R.id.tv_image_num);
        ll_num = (LinearLayout) findViewById(R.id.ll_num);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_send = (TextView) findViewById(R.id.tv_send);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);

        lv_image.addFooterView(new View(this));
        // Being the header, it takes adapter position 0 in lv_comm, so comment i sits at list
        // position i + 1.
        lv_comm.addHeaderView(headerView);
        // The load-more view sits at the list's foot, where the listener shows loading and error
        // states.
        lv_comm.addFooterView(listencer.getLoadView());

        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);

        weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
    }

    @Override
    public void initData() {
        // Images are sized to the screen width minus 40dp, the same width used for the video
        // height.
        imageAdapter = new CommunionDatailImageAdapter(app, imageKeyList, DensityUtil.getScreenWidth(CommunionDetailsActivity.this) - DensityUtil.dipToPx(app, 40));
        lv_image.setAdapter(imageAdapter);
        // Not focusable, so the image list inside the header does not take focus from the comment
        // list or the input box.
        lv_image.setFocusable(false);

        tagAdapter = new TagAdapter<String>(tagList) {
            @Override
            public View getView(FlowLayout parent, int position, final String tag) {
                View view = LayoutInflater.from(app).inflate(R.layout.imagetype_item, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(tag);
                tv_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(app, "discussDetails_clickTag");
                        UIHelper.toCommunionSearchDetail(CommunionDetailsActivity.this, tag);
                    }
                });
                return view;
            }
        };
        id_flowlayout.setAdapter(tagAdapter);

        adapter = new DiscussCommentAdapter(app, listData, this);
        lv_comm.setAdapter(adapter);
        lv_comm.setFocusable(false);

        // Starts the topic and share requests now that every adapter exists for the responses to
        // fill.
        asynLoadData();
    }

    @Override
    public void initListener() {
        super.initListener();
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toAllUser(CommunionDetailsActivity.this, discussDetails.getOwnerUuid(), discussDetails.getOwnerType());
            }
        });

        lv_comm.setOnScrollListener(listencer);

        lv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodUtil.HideSoftInput(et_comment.getWindowToken(), CommunionDetailsActivity.this);
                if (CollectionUtils.isNonempty(keyList)) {
                    // The tapped position indexes keyList directly, because the empty footer comes
                    // after the image rows.
                    UIHelper.start2ShowImg2(CommunionDetailsActivity.this, keyList, null, position, view);
                }

            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs sendComm at once when logged in. The class name is passed so that
                // onUserEvent can tell, after a login elsewhere, that the result belongs to this
                // screen.
                UserUtil.isGoToLogin(app, CommunionDetailsActivity.this, CommunionDetailsActivity.this.getClass().getSimpleName(), new Runnable() {
                    @Override
                    public void run() {
                        sendComm();
                    }
                });

            }
        });

        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Send action is consumed. Other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodUtil.HideSoftInput(v.getWindowToken(), CommunionDetailsActivity.this);
                    UserUtil.isGoToLogin(app, CommunionDetailsActivity.this, CommunionDetailsActivity.this.getClass().getSimpleName(), new Runnable() {
                        @Override
                        public void run() {
                            sendComm();
                        }
                    });
                    handled = true;
                }
                return handled;
            }
        });

        adapter.setOnClickCallbcak(new DiscussCommentAdapter.OnClickCallbcak() {
            @Override
            public void reply(final int position) {
                // Ignores positions outside the loaded comments, so get(position) below cannot go
                // out of range.
                if (position < listData.size() && position >= 0) {
                    UserUtil.isGoToLogin(app, CommunionDetailsActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            // Detached while the keyboard opens: a layout pass with the keyboard
                            // still hidden, empty text and targetId set would reset targetId to -1
                            // before the reply is typed.
                            rl_all.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);

                            userBean = UserUtil.readUser(app);
                            if (!InputMethodUtil.isKeyboardShown(et_comment.getRootView())){
                                InputMethodUtil.openInputMethod(app, CommunionDetailsActivity.this);
                            }
                            et_comment.requestFocus();
                            // Replying to one's own comment becomes a plain comment on the topic,
                            // with targetId -1. Otherwise the comment's id becomes the reply
                            // target.
                            if (TextUtils.equals(userBean.getId(), listData.get(position).getUserId())) {
                                et_comment.setHint("说点什么吧...");
                                targetId = -1;
                            } else {
                                et_comment.setHint("回复 " + listData.get(position).getUserName() + ":");
                                targetId = listData.get(position).getId();
                            }

                            et_comment.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Offset by one for the header row, then after 200ms the
                                    // listener is attached again, once the keyboard has had time
                                    // to open.
                                    lv_comm.smoothScrollToPosition(position + 1);
                                    rl_all.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                                }
                            }, 200);
                        }
                    });
                }
            }

            @Override
            public void closeInput() {
                InputMethodUtil.closeInputMethod(CommunionDetailsActivity.this, et_comment);
            }
        });

        setRightImageViewOnClick1(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.HideSoftInput(et_comment.getWindowToken(), CommunionDetailsActivity.this);
                // The popup opens at the bottom only when share data is ready. Otherwise a failure
                // toast is shown.
                if (WeiXinSharePopupWindow.isShare) {
                    weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null),
                            Gravity.BOTTOM, 0, 0);
                } else {
                    UIHelper.showToastShort(app, "获取分享信息失败！");
                }
            }
        });

        // Watches every layout of the root: when the keyboard is up, the image strip is hidden,
        // and when it is down with empty text, a pending reply target is cleared.
        rl_all.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtil.HideSoftInput(et_comment.getWindowToken(), CommunionDetailsActivity.this);
            }
        });

        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the keyboard open, it is closed first and the strip or picker change waits
                // 200ms, so the keyboard's layout change does not clash with it. The listener is
                // detached meanwhile so it does not hide the strip just shown.
                if (InputMethodUtil.isKeyboardShown(rl_all.getRootView())) {
                    //将输入法隐藏
                    rl_all.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);

                    InputMethodUtil.closeInputMethod(CommunionDetailsActivity.this, v);

                    // With nothing selected, a tap opens the picker. With images selected, it
                    // toggles the strip of thumbnails.
                    if (!CollectionUtils.isNonempty(tempSelectBitmap)) {
                        hsv.setVisibility(View.GONE);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CommunionDetailsActivity.this, GetPhotoActivity.class);
                                intent.putExtra("list", tempSelectBitmap);
                                intent.putExtra("intoType", "CommunionDetailsActivity");
                                // Request code GET_IMAGE_PHOTO is handled in onActivityResult.
                                startActivityForResult(intent, RequestCode.GET_IMAGE_PHOTO);
                                overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
                            }
                        }, 200);
                    } else {
                        if (hsv.getVisibility() == View.VISIBLE) {
                            hsv.setVisibility(View.GONE);
                        } else {
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hsv.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        }
                    }

                    // Attached again after the same 200ms delay, so it only sees layouts after the
                    // keyboard has closed.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rl_all.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                        }
                    }, 200);
                } else {
                    // Keyboard already hidden: the same choices apply at once, with no delay and
                    // no listener juggling.
                    if (!CollectionUtils.isNonempty(tempSelectBitmap)) {
                        hsv.setVisibility(View.GONE);
                        Intent intent = new Intent(CommunionDetailsActivity.this, GetPhotoActivity.class);
                        intent.putExtra("list", tempSelectBitmap);
                        intent.putExtra("intoType", "CommunionDetailsActivity");
                        startActivityForResult(intent, RequestCode.GET_IMAGE_PHOTO);
                        overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
                    } else {
                        if (hsv.getVisibility() == View.VISIBLE) {
                            hsv.setVisibility(View.GONE);
                        } else {
                            hsv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Lets other screens update this topic's comment count. Nothing is posted when the count
        // stayed 0.
        if (commCount != 0) {
            DiscussCommentCountCode discussCommentNumCode = new DiscussCommentCountCode();
            discussCommentNumCode.setDiscussId(id);
            discussCommentNumCode.setCommentCount(commCount);
            EventBus.getDefault().post(discussCommentNumCode);
        }
        // Detached so the root view's observer no longer calls back into this destroyed activity.
        rl_all.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        super.onDestroy();
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // The topic response (1032) also starts the first comment page, so comments always load
        // after the header.
        netHelper.getRequest("/discuss/" + id, 1032);
        try {
            // Share data is fetched alongside the topic, and its response fills the share popup.
            // Encoding failures while building the query are only logged.
            netHelper.getRequest("/home/share" + getBody("DISCUSS", id, "", "", ""), 1042);
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadComm() {
        super.asynLoadData();
        // First page with no cursor. Its response replaces listData rather than adding to it.
        netHelper.getRequest("/discuss/" + id + "/comment", 1033);
    }

    private void sendComm() {
        // Empty or whitespace-only text is refused before any upload starts.
        if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
            UIHelper.showToastShort(app, "请输入评论内容!");
            return;
        } else if (CollectionUtils.isNonempty(tempSelectBitmap)) {
            // Images go up first. The upload's success callback builds keys and then calls
            // sendCommuion, so the comment is posted only after every image has a key.
            uploadImgUtil.beginUpload(tempSelectBitmap);
        } else {
            sendCommuion();
        }
    }

    /**
     * Uploaded image descriptors for the pending comment. Filled in infoSucceed and cleared on
     * upload failure or a successful send.
     */
    private List<CommunionImage> keys = new ArrayList<>();

    UploadImgUtil uploadImgUtil = new UploadImgUtil(CommunionDetailsActivity.this) {
        @Override
        public void infoIsOK(String key) {

        }

        @Override
        public void infoIsFailed() {
            destoryLoadDialog();
            UIHelper.showToastShort(app, "发送失败,请稍后重试");
            getRightClickView().setClickable(true);
            // Clears the partial keys so a later text-only send does not attach stale images.
            keys.clear();
        }

        @Override
        public void infoSucceed(ArrayList<ImageItem> mTempSelectBitmap) {
            // Rebuilt from scratch for each upload, with each uploaded item's key plus its width
            // and height.
            keys.clear();
            if (loadDialog != null && !loadDialog.isShowing()) {
                loadDialog.show();
            }
            for (ImageItem i : mTempSelectBitmap) {
                CommunionImage communionImage = new CommunionImage();
                communionImage.setImageKey(i.getKey());
                communionImage.setHeight(i.getImageHeight());
                communionImage.setWidth(i.getImageWidth());
                keys.add(communionImage);
            }
            sendCommuion();
        }
    };

    private void sendCommuion() {
        // Runs the base loading setup before the request.
        super.asynLoadData();
        // Checked again because this is also reached from the upload callback, after the text may
        // have changed.
        String content = et_comment.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            UIHelper.showToastShort(app, "请输入评论内容!");
            return;
        }
        try {
            SendCommuionBody sendCommuionBody = new SendCommuionBody();
            sendCommuionBody.setContent(content);
            // Without a reply target, the comment is sent to the topic itself, with targetId left
            // unset.
            if (targetId != -1) sendCommuionBody.setTargetId(targetId);
            // Image list only attached when uploads produced keys, so text-only comments leave it
            // unset.
            if (CollectionUtils.isNonempty(keys)) sendCommuionBody.setImageList(keys);
            String body = new Gson().toJson(sendCommuionBody);
            loadDialog.show();
            // Posted with a request header, and handled as 1034 on success or failure.
            netHelper.postRequestPutHeader("/discuss/" + id + "/comment", body, 1034);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        // Every response closes the loading dialog before dispatching on the request code.
        dismissLoadDialog();
        switch (what) {
            case 1032:
                try {
                    discussDetails = JSON.parseObject(response, DiscussDetails.class);
                    // View state 0 shows the content. Any parse or binding failure below falls to
                    // state 1.
                    multiStateView.setViewState(0);
                    GlideUtil.loadImage(this, discussDetails.getOwnerAvatar(), "-thumb", iv_head);
                    tv_name.setText(discussDetails.getOwnerName());
                    StringUtils.setHyperText(mActivity, tv_content, discussDetails.getContent());
                    tv_date.setText(DateUtil.getStandardDate(discussDetails.getCreateTime()));
                    // The server's total seeds the local counter that later sends increment.
                    commCount = discussDetails.getCommentCount();
                    changeCommNum(discussDetails.getCommentCount());
                    imageKeyList.addAll(discussDetails.getImageList());
                    imageAdapter.resetData(imageKeyList);
                    if (!TextUtils.isEmpty(discussDetails.getPassportIcon())) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_type.getLayoutParams();
                        // The badge keeps its layout height and is made three times as wide.
                        // Example: a 20px-high badge becomes 60px wide.
                        layoutParams.width = layoutParams.height * 3;
                        img_type.setLayoutParams(layoutParams);
                        GlideUtil.loadImage(mActivity, discussDetails.getPassportIcon(), "none", img_type);
                    }
                    // keyList is rebuilt only when the topic has images, so an empty list leaves
                    // the previous keys unchanged.
                    if (CollectionUtils.isNonempty(discussDetails.getImageList())) {
                        keyList.clear();
                        for (CommunionImage communionImage : discussDetails.getImageList()) {
                            keyList.add(communionImage.getImageKey());
                        }
                    }
                    if ("VIDEO".equals(discussDetails.getMediaType())) {
                        // The stub is inflated only for video topics, so text and image topics
                        // never create a player.
                        jcVideoPlayerStandard = (JCVideoPlayerStandard) vs_video.inflate().findViewById(R.id.videoplayer_standard);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jcVideoPlayerStandard.getLayoutParams();
                        // Height is width times 0.5625, a 16:9 frame. Example: a 1080px screen at
                        // density 3 gives 1080 - 120 = 960 wide and 540 high.
                        layoutParams.height = (int) ((DensityUtil.getScreenWidth(CommunionDetailsActivity.this) - DensityUtil.dipToPx(app, 40)) * 0.5625);
                        jcVideoPlayerStandard.setLayoutParams(layoutParams);
                        jcVideoPlayerStandard.setUp(discussDetails.getHomeMedia().getUrl(), "");
                        jcVideoPlayerStandard.layout_top.setVisibility(View.GONE);
                        GlideUtil.loadImage(CommunionDetailsActivity.this, discussDetails.getHomeMedia().getCoverImage(), "-long169", jcVideoPlayerStandard.thumbImageView);
                        layoutParams = (LinearLayout.LayoutParams) id_flowlayout.getLayoutParams();
                        // With a video above, the tag row gets 15dp side margins, 10dp above and
                        // 5dp below.
                        layoutParams.setMargins(DensityUtil.dipToPx(app, 15), DensityUtil.dipToPx(app, 10), DensityUtil.dipToPx(app, 15), DensityUtil.dipToPx(app, 5));
                        id_flowlayout.setLayoutParams(layoutParams);
                    }
                    if (CollectionUtils.isNonempty(discussDetails.getTagList())) {
                        tagList.addAll(discussDetails.getTagList());
                        tagAdapter.notifyDataChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    multiStateView.setViewState(1);
                }
                // Runs whether or not the topic parsed, so comments still load after a failed
                // header.
                loadComm();
                break;
            case 1033:
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // The first page replaces the list object that the adapter is then reset with.
                    listData = JSON.parseArray(jsonObject.getString("results"), CommentInfoBean2.class);
                    // From here on, scrolling updates the fixed count bar.
                    loadSuccess = true;
                    adapter.resetData(listData);
                    // The last comment's id becomes the cursor for the next page. Example: a page
                    // ending with id 8812 leads to lastId=8812 on the next request.
                    if (jsonObject.getBoolean("hasMore")) {
                        lastId = listData.get(listData.size() - 1).getId();
                    }
                    listencer.onCompleteLoad(jsonObject.getBoolean("hasMore"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1034:
                MobclickAgent.onEvent(app, "discuss_sendComment");
                // The input, picked images and uploaded keys are cleared, and bindImageList then
                // hides the strip and the image badge.
                et_comment.setText("");
                tempSelectBitmap.clear();
                keys.clear();
                bindImageList();
                CommentInfoBean2 commentInfoBean2 = JSON.parseObject(response, CommentInfoBean2.class);
                if (commentInfoBean2 != null) {
                    EventBus.getDefault().post("notop");
                    UIHelper.showToastShort(app, "评论发送成功!");
                    // The new comment is shown at the end at once and also recorded in newAddData
                    // so a later page load can take it out.
                    listData.add(commentInfoBean2);
                    newAddData.add(commentInfoBean2);
                    adapter.resetData(listData);
                    commCount++;
                    changeCommNum(commCount);
                }
                break;
            case 1035:
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Locally added comments are removed before appending, so the fetched page
                    // follows straight after the previously loaded items.
                    listData.removeAll(newAddData);
                    newAddData.clear();
                    listData.addAll(JSON.parseArray(jsonObject.getString("results"), CommentInfoBean2.class));
                    adapter.resetData(listData);
                    // Tells the footer whether more pages remain before the cursor is moved.
                    listencer.onCompleteLoad(jsonObject.getBoolean("hasMore"));
                    if (jsonObject.getBoolean("hasMore")) {
                        lastId = listData.get(listData.size() - 1).getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1042:
                try {
                    ShareBean sh = JSON.parseObject(response, ShareBean.class);
                    weiXinSharePopupWindow.setShard(this, sh, "relay_discuss");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void doError(int what, int code, String body) {
        dismissLoadDialog();
        switch (what) {
            case 1032:
                // Without the topic, the screen shows its error state. A failed first comment page
                // is silently ignored.
                multiStateView.setViewState(1);
                break;
            case 1033:

                break;
            case 1034:
                UIHelper.showToastShort(app, "评论发送失败!");
                break;
            case 1035:
                // Lets the footer show its load error instead of the next page.
                listencer.loadError();
                break;
            case 1042:
                UIHelper.showToastShort(app, "请求失败");
                break;
        }
    }

    private void changeCommNum(int num) {
        // Both the header label and the fixed bar show the same count, so switching between them
        // shows no change.
        tv_num.setText("评论 · " + num);
        tv_comm_num.setText("评论 · " + num);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        //点击返回键如果弹框处于开启状态，则关闭弹框，否则退出当前Activity
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes an open share popup and only finishes the activity when none is
            // showing.
            if (weiXinSharePopupWindow.isShowing()) {
                weiXinSharePopupWindow.destory();
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen leaves the foreground, so no video keeps playing
        // behind other screens.
        JCVideoPlayer.releaseAllVideos();
    }

    public void videoIsCanClose() {
        // Only acts on a video that exists and is playing.
        if (jcVideoPlayerStandard == null || !jcVideoPlayerStandard.isPlay()) {
            return;
        }
        jcVideoPlayerStandard.getLocationOnScreen(locations);
        // The video counts as gone when its top y minus 50dp is at or above -200dp, meaning y <=
        // -150dp, or when its top reaches 45dp above the navigation bar. Example at density 3 on a
        // 1920px screen with a 144px bar: y <= -450 or y >= 1641.
        if (locations[1] - DensityUtil.dipToPx(app, 50) <= -DensityUtil.dipToPx(app, 200) || locations[1] >= DensityUtil.getScreenHeight(CommunionDetailsActivity.this) - DensityUtil.getNavigationBarHeight(CommunionDetailsActivity.this) - DensityUtil.dipToPx(app, 45)) {
            // Simulates a tap on the player's start button.
            jcVideoPlayerStandard.startButton.performClick();
        }
    }


    /**
     * Runs on the main thread because it ends in sendComm, which reads and changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventPostLoginResult event) {
        // Reacts only to login results tagged with this class's simple name, the tag passed to
        // isGoToLogin by the send button and keyboard action.
        if (getClass().getSimpleName().equals(event.getClassName())) {
            sendComm();
        }
    }

    CommunionHorizontalListAdapter communionHorizontalListAdapter = null;

    /**
     * Rebuilds the thumbnail strip from tempSelectBitmap, or hides it when nothing is selected,
     * and updates the badge in either case.
     */
    private void bindImageList() {
        if (CollectionUtils.isNonempty(tempSelectBitmap)) {
            hsv.setVisibility(View.VISIBLE);
            hsv.smoothScrollTo(0, 0);
            if (mActivity != null) {
                communionHorizontalListAdapter = new CommunionHorizontalListAdapter(mActivity, tempSelectBitmap);
                hsv.initDatas(communionHorizontalListAdapter);
                communionHorizontalListAdapter.setOnClickCallBack(new CommunionHorizontalListAdapter.OnClickCallBack() {
                    @Override
                    public void onDelete(int position) {
                        // Adapter position 0 is the add tile, so thumbnail position p maps to
                        // image index p - 1. Example: deleting position 2 removes the second
                        // image.
                        tempSelectBitmap.remove((position - 1));
                        communionHorizontalListAdapter.resetDate(tempSelectBitmap);
                        hsv.initDatas(communionHorizontalListAdapter);
                        setImageNum();
                    }

                    @Override
                    public void onItemClick(int position) {
                        // Position 0 reopens the picker with the current selection. Other
                        // positions preview the images starting at index position - 1.
                        if (position == 0) {
                            Intent intent = new Intent(CommunionDetailsActivity.this, GetPhotoActivity.class);
                            intent.putExtra("list", tempSelectBitmap);
                            intent.putExtra("intoType", "CommunionDetailsActivity");
                            startActivityForResult(intent, RequestCode.GET_IMAGE_PHOTO);
                            overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
                        } else {
                            showImageKeyList.clear();
                            for (ImageItem i : tempSelectBitmap) {
                                showImageKeyList.add("file://" + i.getImagePath());
                            }
                            UIHelper.start2ShowImg2(CommunionDetailsActivity.this, showImageKeyList, null, position - 1, null);
                        }
                    }
                });
            }
        } else {
            hsv.setVisibility(View.GONE);
        }
        setImageNum();
    }

    private void setImageNum() {
        if (CollectionUtils.isNonempty(tempSelectBitmap)) {
            tv_image_num.setVisibility(View.VISIBLE);
            // The badge shows the selected image count, for example 3 for three picks, and is
            // hidden when the list is empty.
            tv_image_num.setText("" + tempSelectBitmap.size());
        } else {
            tv_image_num.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode.GET_IMAGE_PHOTO:
                    // The picker's returned list replaces the selection as a whole, so
                    // deselections made there carry over.
                    tempSelectBitmap = (ArrayList<ImageItem>) data.getSerializableExtra("list");
                    bindImageList();
                    break;
            }
        }
    }

    /**
     * Set once in initObject and compared with tv_comm_num's screen y while scrolling.
     */
    private int contentTop = 0;
    /**
     * Set by the first comment page response. It gates the fixed count bar updates in scroll().
     */
    private boolean loadSuccess = false;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // An open keyboard hides the image strip. A closed one with empty input clears a reply
            // target, so the next comment goes to the topic.
            if (InputMethodUtil.isKeyboardShown(et_comment.getRootView())){
                hsv.setVisibility(View.GONE);
            }else if (TextUtils.isEmpty(et_comment.getText().toString().trim()) && targetId != -1)  {
                et_comment.setHint("说点什么吧...");
                targetId = -1;
            }
        }
    };
    /**
     * Reused buffer for the video player's screen position in videoIsCanClose.
     */
    int[] locations = new int[2];
}
