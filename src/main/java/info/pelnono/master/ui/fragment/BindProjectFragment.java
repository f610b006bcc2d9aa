/*
 * Dialog that binds a site number to the user's account with a verification code. The user enters
 * the number and a mobile and requests a code (request 1076), then submits number, mobile and code
 * (request 1069). Both requests share one lazily created NetHelper with this fragment as its
 * NetInterface, and each reply is routed back by that integer into doSuccess, doError or
 * do406Code. On success the parsed Project is posted on the default EventBus rather than returned.
 * The host must be a BaseActivity, whose loading dialog is shown before each request and dismissed
 * in every callback.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.Project;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.TimeCount;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 绑定工地DialogFragment
 */
public class BindProjectFragment extends DialogFragment implements
		NetInterface {

	AppContext app = AppContext.getInstance();
	BaseActivity mActivity;
	protected NetHelper netHelper;

	EditText et_no, et_mobile, et_code;
	TextView tv_getcode, tv_submit;
	String mobile = "";

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host is not a BaseActivity; the click handlers
		// and all three network callbacks use this field.
		mActivity = (BaseActivity) getActivity();

		final Dialog dialog = new Dialog(getActivity(), R.style.ChangeNumDialog);
		// 点击外部返回，true可消失
		dialog.setCanceledOnTouchOutside(true);
		// 加载一个布局
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_bindproject, null);

		et_no = (EditText) view.findViewById(R.id.et_no);
		et_mobile = (EditText) view.findViewById(R.id.et_mobile);
		et_code = (EditText) view.findViewById(R.id.et_code);
		// Only these two fields drive the submit button's enabled state; the code field is checked
		// only when submit is clicked.
		et_no.addTextChangedListener(myTextWather);
		et_mobile.addTextChangedListener(myTextWather);

		tv_getcode = (TextView) view.findViewById(R.id.tv_getcode);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);

		dialog.setContentView(view);

		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of checks decides which single toast shows: site number first, then
				// the mobile via StringUtils.isPhoneNumeric, then the code. Only when all three
				// pass is the loading dialog shown and the bind request sent.
				if (TextUtils.isEmpty(et_no.getText().toString().trim())) {
					UIHelper.showToastShort(app, "请输入工地编号!");
				} else if (!StringUtils.isPhoneNumeric(et_mobile.getText()
						.toString().trim())) {
					UIHelper.showToastShort(app, "请输入正确的手机号!");
				} else if (TextUtils.isEmpty(et_code.getText().toString()
						.trim())) {
					UIHelper.showToastShort(app, "请输入验证码!");
				} else {
					mActivity.loadDialog.show();
					asynLoadData();
				}

			}
		});

		tv_getcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mobile is kept in a field for the code request; the bind request reads the
				// EditText again instead of this field.
				mobile = et_mobile.getText().toString().trim();
				if (!StringUtils.isPhoneNumeric(mobile)) {
					UIHelper.showToastShort(app, "请输入正确的手机号!");
				} else if (TextUtils.isEmpty(et_no.getText().toString())) {
					UIHelper.showToastShort(app, "请输入工地编号!");
				} else {
					mActivity.loadDialog.show();
					// Whichever request runs first creates the helper, and the other one reuses
					// it.
					if (netHelper == null)
						netHelper = new NetHelper(app, BindProjectFragment.this);

					String str;
					try {
						// Builds a body such as {"projectNo":"A1","mobile":"13800000000"} and
						// sends it with request code 1076, which doSuccess and doError match on.
						str = new JSONStringer().object().key("projectNo")
								.value(et_no.getText().toString().trim())
								.key("mobile").value(mobile).endObject()
								.toString();
						netHelper.postRequestPutHeader("/account/project/mobile", str, 1076);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		return dialog;
	}

	// 监听文本输入变化
	TextWatcher myTextWather = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Submit is enabled only when the site number is non-empty and the mobile has exactly
			// 11 characters. With 10 digits, for example, the else branch greys it out. The
			// else-if condition is the exact negation, so one of the two branches always runs.
			if (et_no.getText().toString().length() > 0
					&& et_mobile.getText().toString().length() == 11) {
				tv_submit
						.setBackgroundResource(R.drawable.login_shape_light);
				tv_submit.setTextColor(getResources().getColor(
						R.color.text_title));
				tv_submit.setEnabled(true);

			} else if (et_no.getText().toString().length() == 0
					|| et_mobile.getText().toString().length() != 11) {

				tv_submit.setBackgroundResource(R.drawable.shape_unclick);
				tv_submit.setTextColor(getResources().getColor(
						R.color.text_dark));
				tv_submit.setEnabled(false);
			}

		}
	};

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			if (!this.isAdded()) {
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(this, tag);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 验证验证码 ，并绑定工地
	public void asynLoadData() {
		// The body carries the mobile untrimmed and the code and projectNo trimmed, for example
		// {"mobile":"13800000000","code":"1234","projectNo":"A1"}, sent with request code 1069.
		if (netHelper == null)
			netHelper = new NetHelper(app, this);

		String str = null;
		try {
			str = new JSONStringer().object().key("mobile")
					.value(et_mobile.getText().toString()).key("code")
					.value(et_code.getText().toString().trim())
					.key("projectNo").value(et_no.getText().toString().trim())
					.endObject().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		netHelper.postRequestPutHeader("/account/project", str,
				1069);

	}

	@Override
	public void doSuccess(int what, String response) {
		// The loading dialog is dismissed before the switch, so every request code, including
		// unknown ones, clears it.
		mActivity.dismissLoadDialog();
		switch (what) {
		case 1069:
			Project project = null;
			try {
				// A parse failure leaves project null, which leads to the same failure toast as an
				// empty result.
				project = JSON.parseObject(response, Project.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != project) {
				// Subscribers on the default EventBus receive the bound Project; this dialog does
				// not dismiss itself here.
				EventBus.getDefault().post(project);
			} else {
				UIHelper.showToastShort(app, "绑定失败,请稍后重试!");
			}
			break;
		case 1076:
			// The TimeCount is kept in a field so that onDestroy can cancel it.
			time = new TimeCount(60000L, 1000L, tv_getcode);
			time.start();
			tv_getcode.setBackgroundResource(R.drawable.shape_unclick);
			UIHelper.showToastShort(app, "验证码发送成功!");
			// Clears any earlier code once a new one has been sent.
			et_code.setText("");// 清空数据
			break;
		default:
			break;
		}
	}

	TimeCount time;

	@Override
	public void doError(int what, int code, String message) {
		mActivity.dismissLoadDialog();

		switch (what) {
		case 1069:
			UIHelper.showToastShort(app, "绑定失败,请稍后重试!");
			break;
		case 1076:
			UIHelper.showToastShort(app, "验证码发送失败,请稍后重试");
			break;
		default:
			break;
		}

	}

	@Override
	public void do406Code(int what, String message) {
		// The 406 body is parsed as JSON and its "MESSAGE" field is toasted. A body that is not
		// JSON is only printed, after the loading dialog has already been dismissed.
		try {
			mActivity.dismissLoadDialog();
			JSONObject jsonObject = JSON.parseObject(message);
			UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the TimeCount started after a successful code request, if there is one, before
		// the fragment is destroyed.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
}
