/*
 * Runs a chat screen between the signed-in customer and one manager, whose id arrives in the
 * Intent and keys every request and the cache entry. Start-up shows the cached conversation, then
 * a full load (request 1090) replaces it and marks the session read (1094). Success of 1094 starts
 * a polling loop (1098) that keeps itself going from its own callbacks until onPause. Text and
 * image talks are placed at the head of the shared data list, posted with request 1091, and
 * matched back to the list to set SENDING, COMPLETE or FAIL. Images are uploaded first through
 * UploadImgUtil, whose callbacks hand them to sendContent.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ChatAdapter;
import info.pelnono.master.bean.chat.ChatBean;
import info.pelnono.master.bean.chat.Talk;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.PictureCompress;
import info.pelnono.master.utils.UploadImgUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.uploadphoto.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONStringer;

public class ChatActivity extends NetWorkBaseActivity {

    ImageView img_back, img_photo;
    TextView tv_send, tv_manage_name;
    ListView lv_data;
    EditText et_content;
    /**
     * Shared with the adapter, so each change is followed by resetData; new and incoming talks go
     * in at index 0 and older pages are appended at the end.
     */
    List<Talk> data = new ArrayList<>();
    ChatAdapter chatAdapter;
    UploadImgUtil uploadImgUtil;
    CacheHelper<ChatBean> cacheHelper = new CacheHelper<>();
    /**
     * Index of the talk that last had its time shown; the format methods reset it at the start of
     * every pass.
     */
    private int lastShowTimePosition = 0;
    /**
     * Images picked in GetPhotoActivity; it is cleared before each pick and replaced by the list
     * the picker returns.
     */
    ArrayList<ImageItem> tempSelectBitmap = new ArrayList<>();
    /**
     * Guard flag for the format methods: a call made while it is set returns without touching the
     * list.
     */
    boolean isFormatData = false;
    /**
     * FIFO of posted talks; each 1091 response, success or error, is paired with entry 0, so
     * responses are taken to come back in send order.
     */
    List<Talk> sendChatList = new ArrayList<>();
    private String managerId;
    private String managerAvatar;
    private String managerName;
    private boolean softkeyboardIsOpen = false;
    /**
     * pausePull stops rescheduling of polls; pullRunning records whether a poll loop is active, so
     * onResume does not start a second one.
     */
    private boolean pausePull = false;
    private boolean pullRunning = false;
    /**
     * Set only after a successful full load (1090); until then pullTalk() does nothing.
     */
    boolean isGetChat = false;
    /**
     * Width and height from PictureCompress, overwritten for each picked image.
     */
    int[] imageSize = new int[2];
    /**
     * Today's date as yyyy-MM-dd, recomputed on every format pass and used to decide if a time
     * needs its full date.
     */
    String currentDate = "";

    @Override
    public void initObject(Bundle bundle) {
        // Only the Talk-based callbacks do anything: a failed upload or send marks the talk FAIL,
        // and a finished upload sends the talk.
        uploadImgUtil = new UploadImgUtil(this) {

            @Override
            public void infoIsOK(String path) {

            }

            @Override
            public void infoIsFailed() {

            }

            @Override
            public void infoSucceed(ArrayList<ImageItem> tempSelectBitmap) {

            }

            /**
             * 消息发送失败
             * @param talk
             */
            @Override
            public void infoIsFailed(Talk talk) {
                super.infoIsFailed(talk);
                // Finds the talk by equal datetime and content, since the callback's object is
                // matched by value here, not by position.
                for (int j = 0; j < ChatActivity.this.data.size(); j++) {
                    if (talk.getDatetime() == ChatActivity.this.data.get(j).getDatetime() && talk.getContent().equals(ChatActivity.this.data.get(j).getContent())) {
                        ChatActivity.this.data.get(j).setSendStatus(Talk.SendStatus.FAIL);
                        break;
                    }
                }
                chatAdapter.resetData(ChatActivity.this.data);
            }

            /**
             * 图片上传成功的回调，开始把图片发送给服务器
             * @param talk
             */
            @Override
            public void infoIsOK(Talk talk) {
                super.infoIsOK(talk);
                // The upload has finished, so the message is now posted with request 1091 like a
                // text talk.
                sendContent(talk);
            }
        };
        // Manager id, avatar and name come from the launching Intent; the id is used in every
        // request path and in the cache key.
        managerId = getIntent().getStringExtra("id");
        managerAvatar = getIntent().getStringExtra("managerAvatar");
        managerName = getIntent().getStringExtra("managerName");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_chat;
    }

    RelativeLayout rl_all;

    @Override
    public void initView() {
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_manage_name = (TextView) findViewById(R.id.tv_manage_name);
        tv_send = (TextView) findViewById(R.id.tv_send);
        lv_data = (ListView) findViewById(R.id.lv_data);
        et_content = (EditText) findViewById(R.id.et_content);
        img_photo = (ImageView) findViewById(R.id.img_photo);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(managerName)) {
            tv_manage_name.setText(managerName);
        }
        // The adapter gets the same list object, and resetData is called on it after each change.
        chatAdapter = new ChatAdapter(app, data, this);
        if (!TextUtils.isEmpty(managerAvatar))
            chatAdapter.setManagerAvatar(managerAvatar);
        // Reading the stored user can throw; the customer avatar is then left unset rather than
        // stopping start-up.
        try {
            chatAdapter.setCustomerAvatar(UserUtil.readUser(app).getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }
        lv_data.setAdapter(chatAdapter);

        // Same key that onPause writes, so a reopened chat shows the last saved conversation
        // before the network answers.
        cacheHelper.openObject("Talk" + managerId, new CacheHelper.CacheListener<ChatBean>() {
            @Override
            public void onRead(ChatBean object) {
                if (object != null) {
                    tv_manage_name.setText(object.getParticipant().getNickname());
                    if (CollectionUtils.isNonempty(object.getTalks())) {
                        data.addAll(object.getTalks());
                    }
                    // Cached talks keep their stored send status; formatData only recomputes which
                    // times are shown.
                    formatData(data);
                    chatAdapter.setManagerAvatar(object.getParticipant().getAvatar());
                    chatAdapter.setCustomerAvatar(object.getSelf().getAvatar());
                    chatAdapter.resetData(data);
                }
                // Scrolls to the last row whether or not a cache entry existed, then starts the
                // full load (1090) in every case.
                lv_data.setSelection(lv_data.getAdapter().getCount() - 1);
                asynLoadData();
            }
        });

    }

    @Override
    public void initListener() {
        super.initListener();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns off auto-scroll while older talks load, so the list does not jump to the
                // bottom; 1096 handling turns it back on.
                lv_data.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                loadMore();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected with a toast, and the trimmed text is what
                // gets sent.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    UIHelper.showToastShort(app, "请输入咨询内容!");
                } else {

                    sendTalk = new Talk();
                    sendTalk.setTo("" + managerId);
                    sendTalk.setContent(et_content.getText().toString().trim());
                    sendTalk.setType("TEXT");
                    // The creation time is also the key that later matches the 1091 response or a
                    // failure back to this talk.
                    sendTalk.setDatetime(System.currentTimeMillis());
                    sendTalk.setFromType("CUSTOMER");
                    sendTalk.setToType("DECORATOR");
                    et_content.setText("");
                    // Added first and formatted before sending, so the talk appears at once in its
                    // initial send status.
                    data.add(0, sendTalk);
                    formatData(data);

                    sendContent(sendTalk);

                    chatAdapter.resetData(data);
                }
            }
        });

        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passed in empty, so the picker starts with no selection each time.
                tempSelectBitmap.clear();
                Intent intent = new Intent(ChatActivity.this, GetPhotoActivity.class);
                intent.putExtra("list", tempSelectBitmap);
                intent.putExtra("intoType", "ChatActivity");
                startActivityForResult(intent, RequestCode.GET_IMAGE_PHOTO);
                overridePendingTransition(R.anim.activity_open_top, R.anim.anim_keep);
            }
        });

        chatAdapter.setAgainSendInterface(new ChatAdapter.AgainSendInterface() {
            @Override
            public void againSend(Talk chatTest) {
                // Removed and re-added at index 0 with a fresh time, so a resent talk moves to the
                // newest position and later matches use the new datetime.
                if (data.contains(chatTest)) {
                    data.remove(chatTest);
                }
                chatTest.setDatetime(System.currentTimeMillis());
                chatTest.setSendStatus(Talk.SendStatus.SENDING);
                data.add(0, chatTest);
                formatData(data);
                chatAdapter.resetData(data);
                // An image with no key never finished uploading and must be uploaded again; any
                // other talk is posted straight away.
                if ("IMAGE".equals(chatTest.getType()) && TextUtils.isEmpty(chatTest.getKey())) {
                    uploadImage(chatTest);
                } else {
                    sendContent(chatTest);
                }
            }
        });

    }

    /**
     * 标记需要显示时间的消息
     */
    private void formatData(List<Talk> data) {

        if (CollectionUtils.isNonempty(data)) {
          // Both format methods share the same flag, so neither runs while the other is running.
          if(!isFormatData) {
            isFormatData = true;
              currentDate = DateUtil.getDateToString2(System.currentTimeMillis(), "yyyy-MM-dd");
              // Starts at the oldest talk, which is always shown, and makes later talks measure
              // their gap from it.
              lastShowTimePosition = data.size() - 1;
              for (int i = data.size() - 1; i >= 0; i--) {
                  // The list runs from newest at index 0 to oldest at the end, so the walk goes
                  // oldest-first. A talk shows its time when it is the oldest or at least 120000
                  // ms (2 minutes) from the last one shown. For 10:00, 10:01 and 10:03, only 10:00
                  // and 10:03 are marked.
                  if (i == data.size() - 1 || Math.abs(data.get(i).getDatetime() - data.get(lastShowTimePosition).getDatetime()) >= 2 * 60 * 1000) {
                      lastShowTimePosition = i;
                      data.get(i).setShowTime(true);
                      data.get(i).setFormatTime(DateUtil.getDateToString2(data.get(i).getDatetime(), "HH:mm"));
                      // Talks from another day get the full date, for example yyyy/MM/dd HH:mm,
                      // while today's talks show only HH:mm.
                      if (!DateUtil.getDateToString2(data.get(i).getDatetime(), "yyyy-MM-dd").equals(currentDate)) {
                          data.get(i).setFormatTime(DateUtil.getDateToString2(data.get(i).getDatetime(), "yyyy/MM/dd HH:mm"));
                          data.get(i).setShowTime(true);
                      }
                  } else {
                      data.get(i).setShowTime(false);
                  }
              }
           isFormatData = false;
          }
        }

    }

    /**
     * 将未失败的消息标记为发送完成，并标记需要显示时间的消息
     */
    private void formatSuccessData(List<Talk> data) {

        if (CollectionUtils.isNonempty(data)) {

          if(!isFormatData) {
            isFormatData = true;
              currentDate = DateUtil.getDateToString2(System.currentTimeMillis(), "yyyy-MM-dd");
              lastShowTimePosition = data.size() - 1;
              for (int i = data.size() - 1; i >= 0; i--) {

                  // Used on server-loaded lists: every talk not marked FAIL, whether from the
                  // server or sent locally, ends COMPLETE.
                  if(data.get(i).getSendStatus() != Talk.SendStatus.FAIL) {
                      data.get(i).setSendStatus(Talk.SendStatus.COMPLETE);
                  }

                  if (i == data.size() - 1 || Math.abs(data.get(i).getDatetime() - data.get(lastShowTimePosition).getDatetime()) >= 2 * 60 * 1000) {
                      lastShowTimePosition = i;
                      data.get(i).setShowTime(true);
                      data.get(i).setFormatTime(DateUtil.getDateToString2(data.get(i).getDatetime(), "HH:mm"));
                      if (!DateUtil.getDateToString2(data.get(i).getDatetime(), "yyyy-MM-dd").equals(currentDate)) {
                          data.get(i).setFormatTime(DateUtil.getDateToString2(data.get(i).getDatetime(), "yyyy/MM/dd HH:mm"));
                          data.get(i).setShowTime(true);
                      }
                  } else {
                      data.get(i).setShowTime(false);
                  }
              }
           isFormatData = false;
        }}

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentBack) {
        super.onActivityResult(requestCode, resultCode, intentBack);
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored.
        switch (resultCode) {
            case RESULT_OK://RESULT_OK = -1
                switch (requestCode) {
                    // GET_IMAGE_PHOTO is the request code used when opening GetPhotoActivity from
                    // img_photo.
                    case RequestCode.GET_IMAGE_PHOTO:
                        tempSelectBitmap = (ArrayList<ImageItem>) intentBack.getSerializableExtra("list");
                        for (ImageItem imageItem : tempSelectBitmap) {
                            Talk talk = new Talk();
                            talk.setTo("" + managerId);
                            // Local file URI used as content until upload; the per-image path also
                            // keeps datetime plus content distinct when several images share a
                            // millisecond.
                            talk.setContent("file://" + imageItem.getImagePath());
                            talk.setDatetime(System.currentTimeMillis());
                            talk.setFromType("CUSTOMER");
                            talk.setToType("DECORATOR");
                            talk.setType("IMAGE");
                            // Width and height go into the talk so the same values can be posted
                            // with the image message.
                            imageSize = PictureCompress.getImageCompressSize(imageItem.getImagePath());
                            talk.setWidth("" + imageSize[0]);
                            talk.setHeight("" + imageSize[1]);
                            // Each image is queued and uploaded on its own; formatting and one
                            // adapter refresh follow after the loop.
                            data.add(0, talk);
                            uploadImage(talk);
                        }
                        formatData(data);
                        chatAdapter.resetData(data);
                        break;
                }
                break;
        }
    }

    /**
     * 发写消息给服务器
     *
     * @param sendTalk
     */
    private void sendContent(Talk sendTalk) {
        try {
            // Created here if still null, so a send does not depend on a load having run first.
            if (netHelper == null)
                netHelper = new NetHelper(app, this);
            String json = null;
            // TEXT talks are serialized whole with Gson; IMAGE talks send only five fields, with
            // the upload key as content instead of the local path. Any other type posts a null
            // body.
            if ("TEXT".equals(sendTalk.getType())) {
                Gson gson = new Gson();
                json = gson.toJson(sendTalk);
            } else if ("IMAGE".equals(sendTalk.getType())) {
                json = new JSONStringer().object().
                        key("to").value(sendTalk.getTo())
                        .key("content").value(sendTalk.getKey())
                        .key("type").value(sendTalk.getType())
                        .key("width").value(sendTalk.getWidth())
                        .key("height").value(sendTalk.getHeight())
                        .endObject().toString();
            }
            netHelper.postRequestPutHeader("/talk", json, 1091);
            // Queued only after the post call returns; if anything above throws, the talk is not
            // queued and only the stack trace is printed.
            sendChatList.add(sendTalk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     *
     * @param sendTalk
     */
    private void uploadImage(Talk sendTalk) {
        // Completion or failure comes back through the infoIsOK or infoIsFailed callbacks set up
        // in initObject.
        uploadImgUtil.upload(sendTalk);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll loop from rescheduling; a poll already posted may still run once.
        pausePull = true;
        // chatBean is null until the first full load succeeds, so nothing is cached before that.
        if (chatBean != null) {
            cacheHelper.saveObject("Talk" + managerId, chatBean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing pausePull and calling pullTalk() restarts the polling loop if onPause let it
        // lapse.
        pausePull = false;
        if (!pullRunning) {
            pullTalk();
        }
        // Fetches the upload token again on each resume.
        uploadImgUtil.getToken(uploadImgUtil);
    }

    public boolean isSameUser(String uid) {
        // TextUtils.equals also returns true when both are null.
        return TextUtils.equals(uid, managerId);
    }

    private void scrollListViewToBottom() {
        // Posting defers the selection until the list has handled the pending adapter change.
        lv_data.post(new Runnable() {
            @Override
            public void run() {
                lv_data.setSelection(chatAdapter.getCount() - 1);
            }
        });

    }

    private Talk sendTalk;

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // Request ids route responses: 1090 full load, 1091 send, 1094 mark read, 1096 older page,
        // 1098 incoming poll.
        netHelper.getRequestPutHeader("/talk?participant=" + managerId, 1090);
    }

    public void loadMore() {
        if (CollectionUtils.isNonempty(data)) {
            super.asynLoadData();
            // The cursor is the id of the last talk in the list, so the server returns talks older
            // than those already shown.
            netHelper.getRequestPutHeader("/talk?participant=" + managerId + "&cursor=" + data.get(data.size() - 1).getId(), 1096);
        } else {
            // With no talks there is no cursor, so the spinner and auto-scroll are reset at once.
            swipeRefreshLayout.setRefreshing(false);
            lv_data.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    public void pullTalk() {
        // Does nothing before the first full load succeeds; the 1094 success path calls it again
        // once isGetChat is set.
        if (isGetChat) {
            pullRunning = true;
            super.asynLoadData();
            netHelper.getRequestPutHeader("/talk/incoming?participant=" + managerId, 1098);
        }
    }

    public void pullTalk(long time) {
        // Schedules the next poll unless paused; when paused it clears pullRunning so onResume
        // will restart the loop.
        if (pausePull == false) {
            lv_data.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullTalk();
                }
            }, time);
        } else {
            pullRunning = false;
        }
    }

    public void readTalk() {
        super.asynLoadData();
        // Marks the session read with an empty body; its success starts polling and its error
        // retries.
        netHelper.putRequestPutHeader("/talk/session?participant=" + managerId, "", 1094);
    }

    ChatBean chatBean;

    @Override
    public void doSuccess(int id, String result) {
        super.doSuccess(id, result);
        switch (id) {
            case 1090:
                try {
                    chatBean = JSON.parseObject(result, ChatBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (chatBean != null) {

                    // Polling is started only after this request succeeds, so the order is load,
                    // then mark read, then poll.
                    readTalk();

                    isGetChat = true;
                    if (!TextUtils.isEmpty(chatBean.getParticipant().getNickname()))
                        tv_manage_name.setText(chatBean.getParticipant().getNickname());

                    chatAdapter.setManagerAvatar(chatBean.getParticipant().getAvatar());
                    chatAdapter.setCustomerAvatar(chatBean.getSelf().getAvatar());
                    // The server list replaces all local talks, including cached ones and any
                    // still sending.
                    data.clear();
                    data.addAll(chatBean.getTalks());
                    formatSuccessData(data);
                    // The bean keeps the formatted list, and onPause writes the bean to the cache.
                    chatBean.setTalks(data);
                    chatAdapter.resetData(data);
                    lv_data.setSelection(lv_data.getAdapter().getCount() - 1);
                }
                break;
            case 1091:
                // Marks the first talk that matches the head of sendChatList by datetime and
                // content as COMPLETE.
                for (int j = 0; j < data.size(); j++) {
                    if (sendChatList.get(0).getDatetime() == data.get(j).getDatetime() && sendChatList.get(0).getContent().equals(data.get(j).getContent())) {
                        data.get(j).setSendStatus(Talk.SendStatus.COMPLETE);
                        break;
                    }
                }
                // Dequeued even when no talk matched, so later responses still pair with the right
                // entry.
                sendChatList.remove(0);

                chatAdapter.resetData(data);
                break;
            case 1094:
                pullTalk();
                break;
            case 1096: //get 加载更多

                // The spinner stops whether or not the response parses or holds any talks.
                swipeRefreshLayout.setRefreshing(false);

                ChatBean moreBean = null;
                try {
                    moreBean = JSON.parseObject(result, ChatBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (moreBean != null && CollectionUtils.isNonempty(moreBean.getTalks())) {
                    data.addAll(moreBean.getTalks());
                    formatSuccessData(data);
                    chatAdapter.resetData(data);
                    // Selects the row just past the added talks; for example, 20 older talks
                    // select row 20.
                    lv_data.setSelection(0 + moreBean.getTalks().size());
                }
                // Auto-scroll returns after 500 ms, so the list does not jump away from the
                // restored position.
                lv_data.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_data.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                }, 500);
                break;
            case 1098: //轮询

                ChatBean pullBean = null;
                try {
                    pullBean = JSON.parseObject(result, ChatBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pullBean != null && CollectionUtils.isNonempty(pullBean.getTalks())) {
                    // New incoming talks go in at index 0 as the newest.
                    data.addAll(0, pullBean.getTalks());
                    formatSuccessData(data);
                    chatAdapter.resetData(data);
                }
                // A successful poll schedules the next one after 2000 ms; a failed one waits 5000
                // ms.
                pullTalk(2000);
                break;
        }

    }

    @Override
    public void doError(int id, int code, String message) {
        super.doError(id, code, message);
        switch (id) {
            case 1090:
                // A failed full load is retried straight away, and polling stays off until one
                // succeeds.
                isGetChat = false;
                asynLoadData();
                break;
            case 1091:// 发送失败，标记对应的消息
                // Same matching as the success case, but the talk is marked FAIL so the adapter
                // can offer a resend.
                for (int j = 0; j < data.size(); j++) {
                    if (sendChatList.get(0).getDatetime() == data.get(j).getDatetime() && sendChatList.get(0).getContent().equals(data.get(j).getContent())) {
                        data.get(j).setSendStatus(Talk.SendStatus.FAIL);
                        break;
                    }
                }
                sendChatList.remove(0);

                chatAdapter.resetData(data);
                break;
            case 1094:
                // Mark-read is retried until it succeeds, because only its success starts polling.
                readTalk();
                break;
            case 1096:
                // Restores the spinner and auto-scroll that onRefresh changed, since no older
                // talks arrive.
                swipeRefreshLayout.setRefreshing(false);
                lv_data.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                break;
            case 1098:
                pullTalk(5000);
                break;
        }
    }

}
