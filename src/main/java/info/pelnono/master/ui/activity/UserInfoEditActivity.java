/*
 * Lets the user change their nickname, starting from the value passed in the "nickname" intent
 * extra. Save in the title bar is enabled only while the trimmed text is non-empty and differs
 * from that original. On a tap, the handler checks again for a changed value, a non-empty value,
 * allowed characters and a 15-character limit. Only then does it show the loading dialog and call
 * asynLoadData, which PUTs {"nickname": ...} to "/account" with code 1012. A success response is
 * parsed as a UserBean, stored through UserUtil and posted on EventBus, and then the screen
 * closes.
 */
package info.pelnono.master.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 修改用户昵称
 */

public class UserInfoEditActivity extends NetWorkBaseActivity {

    EditText et_nickname_v;
    /**
     * Holds the original nickname that both the watcher and the save checks compare against;
     * initObject replaces the empty default with the intent extra.
     */
    String nickname="";
    @Override
    public void initObject(Bundle savedInstanceState) {
        nickname=getIntent().getStringExtra("nickname");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_user_edit;
    }

    @Override
    public void initView() {
        et_nickname_v=(EditText)findViewById(R.id.et_nickname_v);

    }

    @Override
    public void initData() {
        et_nickname_v.setText(nickname);
        Editable etext = et_nickname_v.getText();
        // Moves the cursor to the end of the prefilled nickname, so typing appends to it.
        Selection.setSelection(etext, etext.length());

    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        // Closes the loading dialog that the save click opened.
        dismissLoadDialog();

        UserBean user=JSON.parseObject(result,UserBean.class);
        // If parsing yields null, the screen stays open and shows no toast.
        if(user!=null){
            UserUtil.updateUser(app,user);
            // Posts the updated user so that EventBus subscribers can refresh their copy.
            EventBus.getDefault().post(user);
            UIHelper.showToastShort(app,"操作成功!");
            finish();
        }
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        String mParam="";
        try {
            mParam=new JSONStringer().object()
                    .key("nickname").value(et_nickname_v.getText().toString().trim())
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.putRequestPutHeader("/account", mParam,1012);
    }

    @Override
    public void initListener() {
        super.initListener();
        setBack();
        setRightTextViewOnClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check comes first, so an unchanged name gets its own message before the
                // empty and format checks.
                if (et_nickname_v.getText().toString().trim().equals(nickname)) {
                    UIHelper.showToastShort(mActivity, "请输入新的昵称");
                    return;
                }
                if (et_nickname_v.getText().toString().trim().equals("")) {
                    UIHelper.showToastShort(mActivity, "请输入昵称");
                    return;
                }
                if (!et_nickname_v.getText().toString().trim().matches("^[_,.,，&%￥。!\\n\\w\\* \\u4e00-\\u9fa5]*$")) {
                    UIHelper.showToastShort(mActivity, "用户昵称不能含有特殊字符，只限中英文、数字和“_”“*”等字符");
                    return;
                }
                // The length is taken after trimming: 15 characters are accepted and 16 are
                // rejected.
                if (et_nickname_v.getText().toString().trim().length()>15){
                    UIHelper.showToastShort(mActivity,"您的昵称长度不能超过15个字");
                    return;
                }
                loadDialog.show();
                asynLoadData();
            }
        });

        setRightTextViewIsCanClick(false,R.color.text_dark);
        et_nickname_v.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Comparing the trimmed text means that adding spaces around the old nickname
                // keeps save disabled.
                if(et_nickname_v.getText().toString().trim().length()>0&&!nickname.equals(et_nickname_v.getText().toString().trim())){
                    setRightTextViewIsCanClick(true,R.color.text_title);
                }else{
                    setRightTextViewIsCanClick(false,R.color.text_dark);
                }

            }
        });
    }

    @Override
    public void doError(int what, int reason, String result) {
        super.doError(what, reason, result);
        UIHelper.showToastShort(mActivity,"保存失败");
    }

}
