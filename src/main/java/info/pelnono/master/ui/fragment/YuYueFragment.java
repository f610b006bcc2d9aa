/*
 * Collects a name and a mobile number in a dialog and posts them as an appointment for a template
 * project. The host activity is cast to ProductDetailActivity; its loading dialog is shown on
 * submit and dismissed in each reply callback. Callers pass the project and source fields through
 * setData before the user submits, and asynLoadData builds the JSON body from those fields and the
 * two inputs. A success also posts a string event on the default EventBus.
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
import info.pelnono.master.ui.activity.web.ProductDetailActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONStringer;

public class YuYueFragment extends DialogFragment implements NetInterface {
    AppContext app = AppContext.getInstance();
    EditText et_name;
    EditText et_mobile;
    TextView tv_submit;
    long templateProjectId;
    String fromType;
    String fromTitle;
    String templateProjectName;
    String fromRefer;
    protected NetHelper netHelper;
    ProductDetailActivity productDetailActivity;
    ScrollView sv_all;

    /**
     * Enables submit only when the name is non-empty and the mobile field holds exactly 11
     * characters. The else-if condition is the exact opposite, so every edit leaves the button in
     * one of the two states.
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
        productDetailActivity = (ProductDetailActivity) getActivity();
        // Uses the ChangeNumDialog style, and tapping outside the dialog closes it.
        Dialog dialog = new Dialog(getActivity(), R.style.ChangeNumDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_yuyue, null);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);
        sv_all = (ScrollView)view.findViewById(R.id.sv_all);
        RelativeLayout.LayoutParams lp_ll = (RelativeLayout.LayoutParams)sv_all.getLayoutParams();
        // Sets the form width to the screen width minus 100 dp. For example, 1080 px at density 3
        // gives 1080 - 300 = 780 px.
        lp_ll.width= DensityUtil.getScreenWidth(getActivity())-DensityUtil.dipToPx(app,100);
        sv_all.setLayoutParams(lp_ll);
        // The watchers are attached before the stored mobile is filled in, so that setText also
        // runs the watcher and updates the button state.
        et_name.addTextChangedListener(myTextWather);
        et_mobile.addTextChangedListener(myTextWather);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        String mobile = UserUtil.readUser(app).getMobile();
        if (!TextUtils.isEmpty(mobile)) {
            et_mobile.setText(mobile);
        }
        dialog.setContentView(view);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the inputs again with trimmed text. The mobile number must pass
                // isPhoneNumeric, not only the 11-character length.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    UIHelper.showToastShort(app, "请输入您的姓名!");
                } else if (!StringUtils.isPhoneNumeric(et_mobile.getText().toString().trim())) {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                } else {
                    productDetailActivity.loadDialog.show();
                    asynLoadData();
                }
            }
        });
        return dialog;
    }

    /**
     * Must be called before submit, because these values go into the request body.
     */
    public void setData(long templateProjectId, String fromType, String fromTitle, String templateProjectName, String fromRefer) {
        this.templateProjectId = templateProjectId;
        this.fromType = fromType;
        this.fromTitle = fromTitle;
        this.templateProjectName = templateProjectName;
        this.fromRefer = fromRefer;
    }

    public void asynLoadData() {
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        String body = null;
        try {
            // A null or empty refer or title is sent as an empty string. fromType is sent as
            // given.
            if (TextUtils.isEmpty(fromRefer)) {
                fromRefer = "";
            }
            if (TextUtils.isEmpty(fromTitle)) {
                fromTitle = "";
            }
            body = new JSONStringer().object().key("mobile").value(et_mobile.getText().toString()).key("name").value(et_name.getText().toString().trim()).key("templateProjectId").value(templateProjectId).key("fromType").value(fromType)
                    .key("fromRefer").value(fromRefer).key("fromTitle").value(fromTitle).endObject().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts the body to /appointment with request code 1017. The reply comes back through
        // doSuccess, doError or do406Code.
        netHelper.postRequestPutHeader("/appointment", body, 1017);
    }

    @Override
    public void doSuccess(int what, String response) {
        productDetailActivity.dismissLoadDialog();
        UIHelper.showToastShort(app, "预约成功!");
        // Posts the string "yuyue_success" to any EventBus subscribers.
        EventBus.getDefault().post("yuyue_success");
    }

    @Override
    public void doError(int what, int code, String message) {
        productDetailActivity.dismissLoadDialog();
        UIHelper.showToastShort(app, "预约失败,请稍后重试!");
    }

    @Override
    public void do406Code(int what, String message) {
        try {
            productDetailActivity.dismissLoadDialog();
            // A 406 reply is parsed as JSON, and its "MESSAGE" field is shown as a toast.
            JSONObject jsonObject = JSON.parseObject(message);
            UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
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
