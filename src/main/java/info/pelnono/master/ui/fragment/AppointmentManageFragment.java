/*
 * Shows a dialog that books an appointment with a decorator or a designer for a template project,
 * using the name and mobile number typed into it. The caller first calls setData or
 * setDesignerData to store the target and source fields, then shows the dialog. A text watcher
 * enables the submit button only while both fields look complete. Submitting checks the input,
 * shows the host activity's loading dialog and posts a JSON body to /appointment through
 * NetHelper. This fragment is also the NetInterface callback, so the three do* methods close that
 * loading dialog and report the outcome.
 */
package info.pelnono.master.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONStringer;

public class AppointmentManageFragment extends DialogFragment implements NetInterface {

    EditText et_name, et_mobile;
    TextView tv_submit;

    ScrollView sv_all;

    AppContext app = AppContext.getInstance();
    /**
     * Set in onCreateDialog by casting the host activity, so the host must be a BaseActivity; the
     * submit handler and every network callback use it for the loading dialog.
     */
    BaseActivity mActivity;
    private String decoratorUid;
    private String designerUid;
    /**
     * Sent as a JSON number in the request body, whichever branch builds it.
     */
    long templateProjectId;
    /**
     * Only the exact value "DESIGNER" sends designerUid; any other value, null included, sends
     * decoratorUid.
     */
    String fromType;
    String fromTitle,fromRefer,templateProjectName;

    protected NetHelper netHelper;

    /**
     * Restyles the submit button on every edit of either field; it checks lengths of the raw text,
     * while the click handler checks trimmed text, so a name of only spaces enables the button but
     * is still rejected on click.
     */
    TextWatcher myTextWather = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Eleven characters is the only mobile length that enables submit; for example a
            // 10-digit number leaves the button disabled.
            if (et_name.getText().toString().length() > 0 && et_mobile.getText().toString().length() == 11) {
                tv_submit.setBackgroundResource(R.drawable.login_shape_light);
                tv_submit.setTextColor(getResources().getColor(R.color.text_title));
                tv_submit.setEnabled(true);
            } else if (et_name.getText().toString().length() == 0 || et_mobile.getText().toString().length() != 11) {
                tv_submit.setBackgroundResource(R.drawable.shape_unclick);
                tv_submit.setTextColor(getResources().getColor(R.color.text_dark));
                tv_submit.setEnabled(false);
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = (BaseActivity) getActivity();
        Dialog dialog = new Dialog(getActivity(), R.style.ChangeNumDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_appointment, null);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        sv_all = (ScrollView) view.findViewById(R.id.sv_all);
        RelativeLayout.LayoutParams lp_ll = (RelativeLayout.LayoutParams) sv_all.getLayoutParams();
        // Makes the form the screen width minus the pixels DensityUtil.dipToPx gives for 100; if
        // that is 300 on a 1080-pixel screen, the width is 780.
        lp_ll.width =  DensityUtil.getScreenWidth(getActivity()) -  DensityUtil.dipToPx(app, 100);
        sv_all.setLayoutParams(lp_ll);
        et_name.addTextChangedListener(myTextWather);
        et_mobile.addTextChangedListener(myTextWather);
        // tv_submit must be found before the mobile field is filled below, because setText fires
        // the watcher, which touches tv_submit.
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        // Prefills the stored user's mobile and puts the cursor at its end; the watcher then runs,
        // so the button turns on once a name is typed.
        final String mobile = UserUtil.readUser(app).getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            et_mobile.setText(mobile);
            et_mobile.setSelection(mobile.length());
        }
        dialog.setContentView(view);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    //判断是否输入姓名
                    UIHelper.showToastShort(app, "请输入您的姓名!");
                } else if (!StringUtils.isPhoneNumeric(et_mobile.getText().toString().trim()))//手机号的格式不对
                {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                } else {
                    // The loading dialog stays up until one of the network callbacks dismisses it.
                    mActivity.loadDialog.show();
                    asynLoadData();
                }
            }
        });
        return dialog;
    }

    /**
     * Stores decoratorUid but not designerUid; both setters leave the other uid as it was.
     */
    public void setData(String decoratorUid,long templateProjectId, String fromType,
                        String fromTitle, String templateProjectName, String fromRefer) {
        this.decoratorUid = decoratorUid;
        this.templateProjectId = templateProjectId;
        this.fromType = fromType;
        this.fromTitle = fromTitle;
        this.templateProjectName = templateProjectName;
        this.fromRefer = fromRefer;
    }

    /**
     * Same as setData but stores designerUid; the body still picks its uid field by fromType, not
     * by which setter was called.
     */
    public void setDesignerData(String designerUid,long templateProjectId, String fromType,
                        String fromTitle, String templateProjectName, String fromRefer) {
        this.designerUid = designerUid;
        this.templateProjectId = templateProjectId;
        this.fromType = fromType;
        this.fromTitle = fromTitle;
        this.templateProjectName = templateProjectName;
        this.fromRefer = fromRefer;
    }


    public void asynLoadData() {
        // Created on the first submit and reused for any later retry, with this fragment as its
        // callback.
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        String body = null;
        try {
            // Empty or null source fields are replaced with an empty string, so both keys carry ""
            // instead of a missing value.
            if(TextUtils.isEmpty(fromRefer)){
                fromRefer = "";
            }
            if(TextUtils.isEmpty(fromTitle)){
                fromTitle = "";
            }
            // Both branches send the same keys except the uid key and its value.
            if(!"DESIGNER".equals(fromType)){
                body = new JSONStringer().object()
                        .key("decoratorUid").value(String.valueOf(decoratorUid))
                        .key("mobile")
                        .value(et_mobile.getText().toString())
                        .key("name")
                        .value(et_name.getText().toString().trim())
                        .key("templateProjectId").value(templateProjectId)
                        .key("fromType").value(fromType)
                        .key("fromRefer").value(fromRefer)
                        .key("fromTitle").value(fromTitle)
                        .endObject().toString();
            }else{
                body = new JSONStringer().object()
                        .key("designerUid").value(String.valueOf(designerUid))
                        .key("mobile")
                        .value(et_mobile.getText().toString())
                        .key("name")
                        .value(et_name.getText().toString().trim())
                        .key("templateProjectId").value(templateProjectId)
                        .key("fromType").value(fromType)
                        .key("fromRefer").value(fromRefer)
                        .key("fromTitle").value(fromTitle)
                        .endObject().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 1017 comes back as what in the callbacks, which ignore it.
        netHelper.postRequestPutHeader("/appointment", body, 1017);
    }

    @Override
    public void doSuccess(int what, String response) {
        // Closes this dialog and the loading dialog, then posts the plain string "yuyue_success"
        // on the default EventBus for subscribers to react to.
        dismiss();
        mActivity.dismissLoadDialog();
        EventBus.getDefault().post("yuyue_success");
    }

    @Override
    public void doError(int what, int code, String message) {
        mActivity.dismissLoadDialog();
        UIHelper.showToastShort(app, "预约失败,请稍后重试!");
    }

    @Override
    public void do406Code(int what, String message) {
        // The loading dialog is dismissed before parsing, so it closes even if the body is not
        // JSON; the toast shows the MESSAGE field of that body.
        try {
            mActivity.dismissLoadDialog();
            JSONObject jsonObject = JSON.parseObject(message);
            UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A repeat call while the fragment is already added does nothing;
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, and any exception is only printed.
            if (!isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
