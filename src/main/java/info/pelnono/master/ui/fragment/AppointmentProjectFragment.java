/*
 * Shows an appointment dialog for a template project that collects a name and mobile number but
 * sends no decorator or designer id. The caller sets the project and source fields with setData
 * before showing it. A text watcher enables the submit button only while both fields look
 * complete. A valid submit shows the host's loading dialog and posts a JSON body to /appointment.
 * The network callbacks on this fragment close the loading dialog, and on success they post
 * EventPostCode.APPOINTMENT_PROJECT_SUCCESS on EventBus.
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
import info.pelnono.master.ui.EventPostCode;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONStringer;

public class AppointmentProjectFragment extends DialogFragment implements NetInterface {

    EditText et_name, et_mobile;
    TextView tv_submit;

    ScrollView sv_all;

    AppContext app = AppContext.getInstance();
    /**
     * Cast from the host activity in onCreateDialog; the submit handler and callbacks rely on its
     * loadDialog.
     */
    BaseActivity mActivity;
    long templateProjectId;
    String fromType;
    String fromTitle,fromRefer;

    protected NetHelper netHelper;

    /**
     * Button state depends on raw lengths: enabled only for a non-empty name and a mobile of
     * exactly 11 characters. Spaces count toward both, while the click handler trims them.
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
        // Width is the screen width less the pixel value of 100 from DensityUtil.dipToPx, the same
        // sizing as the other appointment dialog sharing this layout.
        lp_ll.width =  DensityUtil.getScreenWidth(getActivity()) -  DensityUtil.dipToPx(app, 100);
        sv_all.setLayoutParams(lp_ll);
        et_name.addTextChangedListener(myTextWather);
        et_mobile.addTextChangedListener(myTextWather);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        dialog.setContentView(view);

        // Filling the stored mobile fires the watcher, which is safe here because tv_submit was
        // looked up above.
        final String mobile = UserUtil.readUser(app).getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            et_mobile.setText(mobile);
            et_mobile.setSelection(mobile.length());
        }

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty trimmed name first, then the phone format from
                // StringUtils.isPhoneNumeric; only input passing both reaches the network call.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    //判断是否输入姓名
                    UIHelper.showToastShort(app, "请输入您的姓名!");
                } else if (!StringUtils.isPhoneNumeric(et_mobile.getText().toString().trim()))//手机号的格式不对
                {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                } else {
                    mActivity.loadDialog.show();
                    asynLoadData();
                }
            }
        });
        return dialog;
    }

    /**
     * Must be called before a submit; otherwise templateProjectId is 0 and fromType is null in the
     * body.
     */
    public void setData(long templateProjectId, String fromType, String fromTitle, String fromRefer) {
        this.templateProjectId = templateProjectId;
        this.fromType = fromType;
        this.fromTitle = fromTitle;
        this.fromRefer = fromRefer;
    }

    public void asynLoadData() {
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        String body = null;
        try {
            // Null or empty source fields become "" so the body always carries both keys with a
            // string.
            if(TextUtils.isEmpty(fromRefer)){
                fromRefer = "";
            }
            if(TextUtils.isEmpty(fromTitle)){
                fromTitle = "";
            }
            // The body holds mobile as typed and the trimmed name, plus the project id as a number
            // and the three source fields.
            body = new JSONStringer().object()
                    .key("mobile")
                    .value(et_mobile.getText().toString())
                    .key("name")
                    .value(et_name.getText().toString().trim())
                    .key("templateProjectId").value(templateProjectId)
                    .key("fromType").value(fromType)
                    .key("fromRefer").value(fromRefer)
                    .key("fromTitle").value(fromTitle)
                    .endObject().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted through postRequestPutHeader with request code 1017, which the callbacks below do
        // not inspect.
        netHelper.postRequestPutHeader("/appointment", body, 1017);
    }

    @Override
    public void doSuccess(int what, String response) {
        // Dismisses the form before posting the event, so a subscriber that opens another dialog
        // does not stack it over this one.
        dismiss();
        mActivity.dismissLoadDialog();
        EventBus.getDefault().post(EventPostCode.APPOINTMENT_PROJECT_SUCCESS);
    }

    @Override
    public void doError(int what, int code, String message) {
        // Any failure other than a 406 only closes the loading dialog and shows a fixed retry
        // message; the form stays open for another try.
        mActivity.dismissLoadDialog();
        UIHelper.showToastShort(app, "预约失败,请稍后重试!");
    }

    @Override
    public void do406Code(int what, String message) {
        // A 406 body is read as JSON and its MESSAGE field shown; if parsing fails the error is
        // only printed, after the loading dialog has already closed.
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
            // Adds the fragment only once; commitAllowingStateLoss avoids a failure when the state
            // is already saved, and other exceptions are printed.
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
