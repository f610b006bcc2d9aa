/*
 * Shows a grid of message categories from a count request, and opens a category's message screen
 * when one is tapped. On start, getCaChe reads this user's cached message list and a cached
 * "ConfigInbox" object. The two reads are nested, so config runs only when both are non-empty.
 * config splits the messages into comment, order, system and project lists, stores each list under
 * its own key, and then removes the combined entry. A REFSH_MESSAGE string event refetches the
 * counts.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyMessageCenterAdapter;
import info.pelnono.master.bean.MessageCenterBean;
import info.pelnono.master.bean.MsgBean;
import info.pelnono.master.bean.MyMessageBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMessagCenterActivity extends NetWorkBaseActivity {
    MyGridView grid_my_message_center;
    MyMessageCenterAdapter adapter;
    MessageCenterBean messageCenterBean=new MessageCenterBean();
    /**
     * The category list shown in the grid. It is replaced by each successful count reply.
     */
    List<MsgBean> msg=new ArrayList<>();
    private CacheHelper<JSONObject> cacheHelper = new CacheHelper<JSONObject>();
    private CacheHelper<List<MyMessageBean>> cacheHelpermsg = new CacheHelper<>();
    /**
     * The cached inbox config. Each category name maps to an object whose "type" array lists the
     * message types in that category.
     */
    JSONObject historyDate=new JSONObject();
    UserBean userBean=new UserBean();
    List<MyMessageBean> messages=new ArrayList<>();
    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_message_center;
    }

    @Override
    public void initView() {
        grid_my_message_center= (MyGridView) findViewById(R.id.grid_my_message_center);
    }

    @Override
    public void initData() {
        setBack();
        setTitle("我的消息");
        adapter=new MyMessageCenterAdapter(app,msg,this);
        grid_my_message_center.setAdapter(adapter);
        // The dialog is dismissed by both doSuccess and doError.
        loadDialog.show();
        asynLoadData();
        // The cache split runs on its own, apart from the count request sent just before.
        getCaChe();
    }

    @Override
    public void initListener() {
        super.initListener();
        grid_my_message_center.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current msg list. A tap passes that category's title
                // and inbox to MyMessageActivity.
                if (msg!=null){
                    Intent intent =new Intent(new Intent(mActivity,MyMessageActivity.class));
                    intent.putExtra("title",msg.get(position).getTitle());
                    intent.putExtra("inbox",msg.get(position).getInbox());

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequestPutHeader("/message/count",1019);
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        // Only code 1019 is sent from here, so every reply is handled as the count response
        // without checking what.
        dismissLoadDialog();
        try {
            messageCenterBean=JSON.parseObject(response,MessageCenterBean.class);
            msg= messageCenterBean.getMsg();
            // If parsing throws, the previous msg list and grid contents stay as they are.
            adapter.resetData(msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        dismissLoadDialog();
        UIHelper.showToastShort(app,message);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String Meg) {
        if (EventPostCode.REFSH_MESSAGE.equals(Meg)) {
            asynLoadData();
        }
    }

    public void getCaChe(){
        userBean = UserUtil.readUser(app);
        // The key joins "messages" with the user id. For example, user id 7 gives "messages7".
        cacheHelpermsg.openObject("messages"+userBean.getId(), new CacheHelper.CacheListener<List<MyMessageBean>>() {
            @Override
            public void onRead(List<MyMessageBean> route) {
                if (CollectionUtils.isNonempty(route)) {
                    messages = route;
                    LogUtil.v("messages",messages.size()+"W");
                    // The config is read only after a non-empty message list is found. An empty or
                    // missing list is just logged.
                    cacheHelper.openObject("ConfigInbox", new CacheHelper.CacheListener<JSONObject>() {
                        @Override
                        public void onRead(JSONObject route) {
                            if (CollectionUtils.isNonempty(route)){
                                historyDate=route;
                                config(historyDate, messages);
                            }

                        }
                    });
                }else {
                    LogUtil.v("messages","NULl");

                }

            }
        });
    }

    public void config(JSONObject data,List<MyMessageBean> msgList){
        try {
            // If any of the four category keys is missing or malformed, the exception is caught
            // below and the activity closes.
            getData(data, "comment", msgList);
            getData(data, "order", msgList);
            getData(data, "system", msgList);
            getData(data, "project", msgList);
            // The combined entry is removed only after all four category lists are saved, so a
            // failure keeps it for the next try.
            cacheHelpermsg.removeObject("messages"+userBean.getId());
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

    }

    public void getData(JSONObject data,String type,List<MyMessageBean> MsgList){
        // Reads the category's "type" array of message-type strings that belong to it.
        List<String> project= (List<String>) data.getJSONObject(type).get("type");
        List<MyMessageBean> projectmsg =new ArrayList<>();
        // Messages keep their original order, and the break adds each one at most once. For
        // example, with types ["a","b"] and messages of types a, c, b, the first and third are
        // kept.
        for (int i=0;i<MsgList.size();i++){
            for (int j=0;j<project.size();j++){
                if (MsgList.get(i).getType().equals(project.get(j))){
                    projectmsg.add(MsgList.get(i));
                    break;
                }
            }
        }
        LogUtil.v(type,projectmsg.size()+"W");
        // The key joins "messages", the category and the user id. For example, "order" with user
        // id 7 gives "messagesorder7".
        cacheHelpermsg.saveObject("messages"+type+userBean.getId(),projectmsg);
    }
}
