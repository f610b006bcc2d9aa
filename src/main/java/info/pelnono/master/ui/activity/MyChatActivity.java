/*
 * Lists the user's chat sessions and lets the user open or delete them. onResume, pull-to-refresh
 * and the error-view tap all call asynLoadData, which sends a GET to /talk/session under code
 * 1092. doSuccess reads the "session" array and the "unread" count, and saves whether any message
 * is unread as "hasTALK" in the "Message" preferences. A delete goes through a confirmation dialog
 * and a DELETE request under code 1093; on success it removes that participant's cached chat and
 * reloads the list.
 */
package info.pelnono.master.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyChatAdapter;
import info.pelnono.master.bean.chat.ChatBean;
import info.pelnono.master.bean.chat.Session;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class MyChatActivity extends NetWorkBaseActivity {
    ListView lv_data;
    List<Session> data = new ArrayList<>();
    MyChatAdapter myChatAdapter;
    public SharedPreferences mySharedPreferences;
    MaterialDialog mMaterialDialog;
    /**
     * Cached chats are keyed "Talk" plus the participant uuid; for example, uuid "abc" gives
     * "Talk" + "abc".
     */
    CacheHelper<ChatBean> cacheHelper = new CacheHelper<>();
    /**
     * The delete callback sets these two fields, and deleteSession and the 1093 handler read them;
     * a second delete before the first finishes overwrites them.
     */
    private long deleteId;
    private String deleteManagerId;

    @Override
    public void initObject(Bundle savedInstanceState) {
        mySharedPreferences = getSharedPreferences("Message", MODE_PRIVATE);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_mychat;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("我的咨询");
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        lv_data = (ListView) findViewById(R.id.lv_data);
        lv_data.addHeaderView(new View(this));
    }

    @Override
    public void initData() {
        myChatAdapter = new MyChatAdapter(app, data);
        lv_data.setAdapter(myChatAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                asynLoadData();
            }
        });
    }

    @Override
    public void initListener() {
        myChatAdapter.setOnClickInterface(new MyChatAdapter.OnClickInterface() {
            @Override
            public void delete(Session session) {
                deleteId = session.getId();
                deleteManagerId = session.getParticipant().getUuid();
                myChatAdapter.closeAllItems();
                // The dialog and its cancel button are built once; the confirm button is set again
                // before each show and reads deleteId when it is clicked.
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(MyChatActivity.this)
                            .setTitle("提示")
                            .setMessage("确定要删除该咨询么?")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
                }
                mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // The loading dialog is closed by destoryLoadDialog, either in the 1093
                        // error path or, after a successful delete, when the reload's 1092
                        // response arrives.
                        loadDialog.show();
                        deleteSession();
                    }
                }).show();
            }
        });
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 is the empty header, whose item is null, so the null check skips
                    // it; the catch handles a participant that is missing.
                    Session v = (Session) parent.getAdapter().getItem(position);
                    if (v != null) {
                        UIHelper.toChat(mActivity, v.getParticipant().getUuid(),
                                v.getParticipant().getAvatar(), v.getParticipant().getNickname());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        multiStateView.setErrorOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 3 is set before the retry request is sent.
                multiStateView.setViewState(3);
                asynLoadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads each time the screen resumes, for example after coming back from a
        // chat.
        asynLoadData();
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        netHelper.getRequestPutHeader("/talk/session", 1092);
    }

    public void deleteSession() {
        // This calls the base asynLoadData and not the override, so no session GET is sent
        // alongside the DELETE.
        super.asynLoadData();
        netHelper.deleteRequestPutHeader("/talk/session/" + deleteId, 1093);
    }

    @Override
    public void doSuccess(int what, final String response) {
        switch (what) {
            case 1092:
                try {
                    destoryLoadDialog();
                    swipeRefreshLayout.setRefreshing(false);

                    // If parsing throws, data keeps its earlier value and "hasTALK" is left
                    // unchanged.
                    JSONObject jsonObject = JSON.parseObject(response);
                    data = JSON.parseArray(jsonObject.getString("session"), Session.class);
                    // A missing "unread" key reads as 0 through getIntValue, which stores false.
                    if (jsonObject.getIntValue("unread") > 0) {
                        mySharedPreferences.edit()
                                .putBoolean("hasTALK", true)
                                .commit();
                    } else {
                        mySharedPreferences.edit()
                                .putBoolean("hasTALK", false)
                                .commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result still resets the adapter with a new empty list, so no earlier
                // rows stay visible under state 2.
                if (CollectionUtils.isNonempty(data)) {
                    multiStateView.setViewState(0);
                    myChatAdapter.resetData(data);
                } else {
                    myChatAdapter.resetData(new ArrayList<Session>());
                    multiStateView.setViewState(2);
                }
                break;
            case 1093:
                // The cache entry is removed only after the server confirms the delete.
                cacheHelper.removeObject("Talk" + deleteManagerId);
                asynLoadData();
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        // The refresh spinner stops on every error, whichever request failed.
        swipeRefreshLayout.setRefreshing(false);
        switch (what) {
            case 1092:
                destoryLoadDialog();
                // The error state is shown only when the adapter has no items, so a failed refresh
                // keeps the earlier list on screen.
                if (myChatAdapter.getCount() == 0) {
                    multiStateView.setViewState(1);
                }
                break;
            case 1093:
                destoryLoadDialog();
                UIHelper.showToastShort(app, "删除失败,请稍后重试!");
                break;
        }
    }
}
