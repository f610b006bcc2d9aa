/*
 * Lets the user write a discussion post with text, picked images and up to seven selected tags,
 * then uploads the images and publishes the post. On start it requests suggested tags from
 * /tag/guide under code 1038; the success or error handler fills tagList and ends it with the
 * add-tag entry, and tapping that entry opens the bottom tag-input bar. Sending checks the text
 * and network, then hands the picked images to uploadImgUtil, whose infoSucceed callback fills
 * keys and calls asynLoadData to post content, keys and tags to /discuss under code 1031. initView
 * must run before initData and initListener, because both use the views it looks up.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.CommunionImageAdapter;
import info.pelnono.master.bean.AddDiscussBody;
import info.pelnono.master.bean.CommunionImage;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UploadImgUtil;
import info.pelnono.master.utils.uploadphoto.ImageItem;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：发布动态的界面
 */
public class SendCommunionActivity extends NetWorkBaseActivity {

    //图片集合
    ArrayList<ImageItem> tempSelectBitmap = new ArrayList<>();

    CommunionImageAdapter mAdapter;//图片布局的adapter
    // 标签布局的adapter
    TagAdapter<String> tagAdapter;

    /**
     * Tags shown in the flow layout; after loading, the last entry is the "+新标签" add-tag item, and
     * new tags are inserted just before it so it stays last.
     */
    List<String> tagList = new ArrayList<>();

    /**
     * Set when the add-tag entry is tapped, so the layout listener can tell that keyboard from the
     * one raised by typing in et_comm.
     */
    boolean isAddTag = false;

    MyGridView my_gv;
    TagFlowLayout id_flowlayout;
    RelativeLayout rl_all;
    ScrollView sv_all;
    LinearLayout ll_bottom;
    EditText et_tag, et_comm;
    // 添加标签
    Button tv_add;

    // 保存结构化的评论对象
    AddDiscussBody addDiscussBody;

    /**
     * Tags chosen for the post, capped at seven by the click handler; the tag adapter colours an
     * item as selected when its text is in this list.
     */
    private List<String> selectTag = new ArrayList<>();

    /**
     * Image descriptors for the post, rebuilt from the uploaded images in infoSucceed and cleared
     * when the upload fails.
     */
    List<CommunionImage> keys = new ArrayList<>();

    /**
     * Both dialogs are built on first use and reused after that.
     */
    MaterialDialog mMaterialDialog, wifiDialog;

    @Override
    public void initObject(Bundle savedInstanceState) {
        // Optional tag the post should start with; it is added and preselected once the tag list
        // loads.
        fromTag = getIntent().getStringExtra("fromTag");
        // When true, a successful post opens the detail screen of the new post instead of posting
        // an EventBus event.
        isOpenCommDetail = getIntent().getBooleanExtra("isOpenCommDetail",
                false);
        MobclickAgent.onEvent(app, "into_sendDiscuss");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_sendcommunion;
    }

    @Override
    public void initView() {

        my_gv = (MyGridView) findViewById(R.id.my_gv);

        id_flowlayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);

        rl_all = (RelativeLayout) findViewById(R.id.rl_all);

        sv_all = (ScrollView) findViewById(R.id.sv_all);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        et_tag = (EditText) findViewById(R.id.et_tag);

        et_comm = (EditText) findViewById(R.id.et_comm);

        tv_add = (Button) findViewById(R.id.tv_add);
    }

    @Override
    public void initData() {
        loadTag();
        // Leaves at once when nothing has been entered; otherwise asks for confirmation, the same
        // check as onBackPressed.
        setLeftTextViewOnClick("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post counts as empty only if the text, the selected tags and the picked
                // images are all empty.
                if (TextUtils.isEmpty(et_comm.getText().toString())
                        && !CollectionUtils.isNonempty(selectTag)
                        && !CollectionUtils.isNonempty(tempSelectBitmap)) {
                    finish();
                } else {
                    if (mMaterialDialog == null) {
                        mMaterialDialog = new MaterialDialog(
                                SendCommunionActivity.this).setTitle("提示")
                                .setMessage("您填写的内容将消失\n确定离开?")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mMaterialDialog.dismiss();
                                        finish();
                                    }
                                })
                                .setNegativeButton("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                mMaterialDialog.dismiss();
                                            }
                                        });
                    }
                    mMaterialDialog.show();
                }
            }
        });
        // Send checks run in order: non-blank text, any network, then Wi-Fi; on mobile data the
        // upload waits for confirmation in showWifiDialog.
        setRightTextViewOnClick("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_comm.getText().toString().trim())) {
                    UIHelper.showToastShort(app, "输入点内容吧!");
                    return;
                } else if (!app.isNetworkConnected()) {
                    UIHelper.showToastShort(app, "无网络连接,请检查网络!");
                    return;
                } else if (!app.isWifiConnected()) {
                    showWifiDialog();
                } else {
                    // Disabling the send button blocks a second upload; infoIsFailed,
                    // getTokenError and doError for 1031 enable it again, and success finishes the
                    // activity.
                    getRightClickView().setClickable(false);
                    uploadImgUtil.beginUpload(tempSelectBitmap);
                }
            }
        });
        setLeftViewColor(R.color.text_dark);

        // The adapter is given this list object; onActivityResult later replaces the field and
        // passes the adapter new data through resetData.
        mAdapter = new CommunionImageAdapter(app, tempSelectBitmap, this);
        my_gv.setAdapter(mAdapter);

        tagAdapter = new TagAdapter<String>(tagList) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Each tag chip is inflated fresh, and its style depends only on whether its text
                // is in selectTag, so notifyDataChanged is enough to restyle after a selection
                // change.
                View view = LayoutInflater.from(app).inflate(R.layout.imagetype_item, null);
                TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
                tv_type.setText(s);
                if (selectTag.contains(s)) {
                    tv_type.setBackgroundResource(R.drawable.imagetype_item_shape_select);
                    tv_type.setTextColor(getResources().getColor(R.color.black));
                } else {
                    tv_type.setBackgroundResource(R.drawable.image_house_info_shape);
                    tv_type.setTextColor(getResources().getColor(R.color.text_dark));
                }
                return view;
            }
        };
        id_flowlayout.setAdapter(tagAdapter);

    }

    @Override
    public void initListener() {
        et_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The add button is enabled only while the tag field has text; whitespace-only
                // text still enables it, and tv_add's click handler rejects it.
                if (et_tag.getText().toString().length() > 0) {
                    tv_add.setTextColor(getResources().getColor(R.color.white));
                    tv_add.setBackgroundResource(R.drawable.shape_blue);
                    tv_add.setEnabled(true);
                } else {
                    tv_add.setTextColor(getResources().getColor(R.color.text_dark));
                    tv_add.setBackgroundResource(R.drawable.shape_unclick);
                    tv_add.setEnabled(false);
                }
            }
        });

        //标签点击的回调
        id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position,
                                      TagFlowLayout parent) {
                // The last position is the add-tag entry, so this branch opens tag input instead
                // of toggling a selection.
                if (position == tagList.size() - 1) {
                    et_comm.clearFocus();
                    isAddTag = true;
                    InputMethodUtil.openInputMethod(app, SendCommunionActivity.this);
                    // Waits 200 ms after asking for the keyboard, then shows the bottom bar,
                    // scrolls to the bottom and moves focus to the tag field.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_bottom.setVisibility(View.VISIBLE);
                            sv_all.fullScroll(ScrollView.FOCUS_DOWN);
                            et_tag.setFocusable(true);
                            et_tag.setFocusableInTouchMode(true);
                            et_tag.requestFocus();
                            et_tag.findFocus();
                        }
                    }, 200);
                } else {
                    // Tapping a tag toggles it; adding an eighth only shows a toast. For example,
                    // with seven selected, tapping a selected one removes it, while tapping an
                    // unselected one changes nothing.
                    if (selectTag == null) {
                        selectTag = new ArrayList<>();
                    }
                    if (selectTag.contains(tagList.get(position))) {
                        selectTag.remove(tagList.get(position));
                    } else {
                        if (selectTag.size() == 7) {
                            UIHelper.showToastShort(app, "最多选择7个标签");
                        } else {
                            selectTag.add(tagList.get(position));
                        }
                    }
                    // Redraws every chip so the toggled one takes its new style.
                    tagAdapter.notifyDataChanged();
                }
                return false;
            }
        });
        //点击软件盘弹出的不同处理
        rl_all.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.i("zzj", "进来了");
                // Runs on every layout pass; the bottom bar appears only when the keyboard is up
                // and isAddTag is set, and it is hidden whenever the keyboard is down.
                if (InputMethodUtil.isKeyboardShown(et_comm.getRootView())) {
                    if (isAddTag) {
                        LogUtil.i("zzj", "打开了");
                        isAddTag = false;
                        ll_bottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clearing the flag on keyboard close keeps the next keyboard opened from
                    // et_comm from showing the tag bar.
                    isAddTag = false;
                    LogUtil.i("zzj", "关闭了");
                    ll_bottom.setVisibility(View.GONE);
                }
            }
        });
        my_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                InputMethodUtil.closeInputMethod(app, SendCommunionActivity.this);
                Intent intent = new Intent(SendCommunionActivity.this, GetPhotoActivity.class);
                // Passes the current images so the picker starts from the existing selection.
                intent.putExtra("list", tempSelectBitmap);
                intent.putExtra("intoType", "SendCommunionActivity");
                // GET_IMAGE_PHOTO is the request code that onActivityResult matches to take the
                // picked image list.
                startActivityForResult(intent, RequestCode.GET_IMAGE_PHOTO);
                overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only names are rejected before the keyboard is closed.
                if (TextUtils.isEmpty(et_tag.getText().toString().trim())){
                    UIHelper.showToastShort(app, "请输入标签名!");
                    return;
                }
                InputMethodUtil.closeInputMethod(app, SendCommunionActivity.this);
                // A name already in the list is not added again; the field is cleared so the user
                // can pick the existing chip.
                if (tagList.contains(et_tag.getText().toString().trim())) {
                    et_tag.setText("");
                    UIHelper.showToastShort(app, "该标签已存在，可直接选择");
                    return;
                }
                //加标签
                if (selectTag.size() < 7) {
                    // The new tag is selected only while fewer than seven are selected, but it is
                    // added to the list either way.
                    selectTag.add(et_tag.getText().toString().trim());
                }
                // Inserting at size() - 1 keeps the add-tag entry last. For example, [a, b, +新标签]
                // becomes [a, b, c, +新标签].
                tagList.add(tagList.size() - 1, et_tag.getText().toString().trim());
                et_tag.setText("");
                tagAdapter.notifyDataChanged();
            }
        });
    }

    private String fromTag;
    private boolean isOpenCommDetail;

    public void loadTag() {
        // Calls the base asynLoadData directly because this class's override builds and posts a
        // discussion.
        super.asynLoadData();
        netHelper.getRequest("/tag/guide", 1038);
    }

    /**
     * Position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag.
     */
    private float x, y;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A tap means movement under 10 px on both axes. For example, down at (100, 200) and
            // up at (105, 208) is a tap, while up at (100, 215) is not, so the keyboard stays up
            // while scrolling.
            if (Math.abs(ev.getX() - x) < 10 && Math.abs(ev.getY() - y) < 10) {
                View v = getCurrentFocus();
                if (InputMethodUtil.isHideInput(v, ev)) {
                    InputMethodUtil.HideSoftInput(v.getWindowToken(), SendCommunionActivity.this);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = ev.getX();
            y = ev.getY();
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the current images as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode.GET_IMAGE_PHOTO:
                    // Replaces the field with the picker's list, so later sends and empty-checks
                    // use the new images.
                    tempSelectBitmap = ((ArrayList<ImageItem>) data.getSerializableExtra("list"));
                    mAdapter.setMoreNum(tempSelectBitmap.size() - 2);
                    mAdapter.resetData(getShowImageData(tempSelectBitmap));

                    break;
            }
        }
    }

    /**
     * Caps the grid at the first three images and treats null as empty. With five images it
     * returns a subList view of items 0 to 2; with two it returns the list itself.
     */
    public List<ImageItem> getShowImageData(ArrayList<ImageItem> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (data.size() > 3)
            return data.subList(0, 3);
        else
            return data;
    }

    /**
     * Upload callbacks that connect image upload to posting; beginUpload is called from the send
     * button and the Wi-Fi dialog.
     */
    UploadImgUtil uploadImgUtil = new UploadImgUtil(this) {

        @Override
        public void infoSucceed(ArrayList<ImageItem> tempSelectBitmap) {
            // The parameter shadows the activity field; keys is rebuilt from the uploaded items,
            // so a retry never keeps stale entries.
            keys.clear();
            // Shows the base class's loading dialog only if it exists and is not already showing.
            if (SendCommunionActivity.this.loadDialog != null && !SendCommunionActivity.this.loadDialog.isShowing())
                SendCommunionActivity.this.loadDialog.show();
            for (ImageItem imageItem : tempSelectBitmap) {
                CommunionImage communionImage = new CommunionImage();
                communionImage.setImageKey(imageItem.getKey());
                communionImage.setWidth(imageItem.getImageWidth());
                communionImage.setHeight(imageItem.getImageHeight());
                keys.add(communionImage);
            }
            // Calls the overridden asynLoadData, which posts the discussion with the keys just
            // built.
            SendCommunionActivity.this.asynLoadData();
        }

        @Override
        public void infoIsOK(String result) {

        }

        @Override
        public void infoIsFailed() {
            // Closes the loading dialog, re-enables send and drops any partial keys so the user
            // can retry.
            SendCommunionActivity.this.destoryLoadDialog();
            UIHelper.showToastShort(SendCommunionActivity.this.app, "发送失败,请稍后重试");
            SendCommunionActivity.this.getRightClickView().setClickable(true);
            keys.clear();
        }

        @Override
        public void getTokenError() {
            // Keeps the base token-error handling and also re-enables the send button.
            super.getTokenError();
            SendCommunionActivity.this.getRightClickView().setClickable(true);
        }

    };

    @Override
    public void asynLoadData() {
        // Runs the base loading step before the request; loadTag calls the base directly to skip
        // this post.
        super.asynLoadData();
        addDiscussBody = new AddDiscussBody();
        addDiscussBody.setContent(et_comm.getText().toString().trim());
        // The body holds references to keys and selectTag as they are at this call, serialized at
        // once by Gson.
        addDiscussBody.setImageList(keys);
        addDiscussBody.setTagList(selectTag);
        String body = new Gson().toJson(addDiscussBody);

        // Code 1031 sends the reply to the 1031 branches of doSuccess and doError.
        netHelper.postRequestPutHeader("/discuss", body, 1031);
    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        switch (what) {
            case 1031:
                MobclickAgent.onEvent(app, "discuss_sendSuccess");
                // If parsing the response fails, the catch skips the navigation or event and the
                // toast, but finish below still runs.
                try {
                    if (isOpenCommDetail) {
                        // Reads the new post's id from the JSON response as a long for the detail
                        // screen.
                        startActivity(new Intent(SendCommunionActivity.this, CommunionDetailsActivity.class).putExtra("id", JSON.parseObject(result).getLongValue("id")));
                    } else {
                        EventBus.getDefault().post(EventPostCode.SEND_COMMUNION_SUCCESS);
                    }
                    UIHelper.showToastShort(app,"发送成功!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case 1038:
                // Server tags come first, then fromTag if present, then the add-tag entry. For
                // example, server [a, b] with fromTag c gives tagList [a, b, c, +新标签] and
                // selectTag [c].
                tagList.addAll(JSON.parseArray(result, String.class));
                if (TextUtils.isEmpty(fromTag)) {
                } else {
                    // fromTag is appended only if the server did not return it, but it is selected
                    // in both cases.
                    if (!tagList.contains(fromTag))
                        tagList.add(fromTag);
                    selectTag.add(fromTag);
                }
                // Must be added last; the click handler and tv_add treat the final position as
                // this entry.
                tagList.add("+新标签");
                tagAdapter.notifyDataChanged();
                break;
        }
    }

    @Override
    public void doError(int what, int status, String result) {
        super.doError(what, status, result);
        switch (what) {
            case 1031:
                getRightClickView().setClickable(true);
                UIHelper.showToastShort(app, "发送失败!");
                break;
            case 1038:
                // Without server tags the list holds only fromTag, if set, and the add-tag entry.
                if (TextUtils.isEmpty(fromTag)) {
                } else {
                    tagList.add(fromTag);
                    selectTag.add(fromTag);
                }
                tagList.add("+新标签");
                tagAdapter.notifyDataChanged();
                break;
        }
    }

    public void showWifiDialog() {
        // Shown when connected but not on Wi-Fi; confirming starts the same upload as a direct
        // send, including disabling the send button.
        if (wifiDialog == null) {
            wifiDialog = new MaterialDialog(this)
                    .setTitle("提示").setMessage("您当前正在使用移动网络，继续将消耗流量").setNegativeButton("取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    wifiDialog.dismiss();
                                }
                            })
                    .setPositiveButton("发送", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wifiDialog.dismiss();
                            getRightClickView().setClickable(false);
                            uploadImgUtil.beginUpload(tempSelectBitmap);
                        }
                    });
        }
        wifiDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Same emptiness check as the cancel button; with nothing entered, the default back
        // behaviour runs without a dialog.
        if (TextUtils.isEmpty(et_comm.getText().toString())
                && !CollectionUtils.isNonempty(selectTag)
                && !CollectionUtils.isNonempty(tempSelectBitmap)) {
            super.onBackPressed();
        } else {
            if (mMaterialDialog == null) {
                mMaterialDialog = new MaterialDialog(
                        SendCommunionActivity.this).setTitle("提示")
                        .setMessage("您填写的内容将消失\n确定离开?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mMaterialDialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mMaterialDialog.dismiss();
                                    }
                                });
            }
            mMaterialDialog.show();
        }
    }
}
