/*
 * Handles Xiaomi push events. An arriving notification sets an unread flag in the "Message"
 * preferences and refreshes whichever of three screens is on top. A tap routes the user to chat,
 * messages, main, welcome or login depending on login state and whether MainActivity is alive. A
 * successful register result uploads device details to /account/device, and doSuccess or doError
 * then save an UpdateDeviceBean holding the regId and whether the upload worked. The m-prefixed
 * fields cache the latest values reported by the push callbacks.
 */
package info.pelnono.master.xiaomipush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import info.pelnono.master.AppConfig;
import info.pelnono.master.AppContext;
import info.pelnono.master.bean.NotificationClick;
import info.pelnono.master.bean.UpdateDeviceBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.LoginActivity;
import info.pelnono.master.ui.activity.MainActivity;
import info.pelnono.master.ui.activity.MyChatActivity;
import info.pelnono.master.ui.activity.MyMessageActivity;
import info.pelnono.master.ui.activity.WelcomeActivity;
import info.pelnono.master.ui.activity.manager.ActivitysManagement;
import info.pelnono.master.utils.DeviceIdUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Also serves as the NetInterface callback target, since it passes itself to NetHelper for the
 * device upload.
 */
public class MessageReceiver extends PushMessageReceiver implements NetInterface {

	private String mRegId;
	private String mAlias;
	private String mTopic;	
	private String mMessage;
	private String mStartTime;
	private String mEndTime;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private AppContext app;
	MyMessageActivity myMessageActivity;
	NetHelper netHelper;
	public MessageReceiver() {
		// The AppContext singleton is captured once and used for login checks, network checks and
		// saving the upload result.
		app=AppContext.getInstance();
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// Pass-through messages only record content plus the topic, or the alias when no topic is
		// set; nothing is shown or started.
		mMessage = message.getContent();

		Log.i("jjj","onReceivePassThroughMessage:"+message.getTitle().toString()+";"+message.getDescription().toString());
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		Log.i("jjj",message.getExtra().toString());
		Log.i("jjj","onReceivePassThroughMessage:"+message.getTitle().toString()+";"+message.getDescription().toString());

		Intent intent = new Intent();
		// The receiver's context is not an Activity, so NEW_TASK is needed for startActivity to
		// work from here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (UserUtil.isLogin(app)) {
			Activity activity = ActivitysManagement.getManagement().currentActivity();
			try {
				// A TALK message carries the sender in the "from" extra, stored as the manager id.
				// With MainActivity alive it goes over EventBus; otherwise WelcomeActivity is
				// launched with it as a serialized extra. The return skips the generic routing
				// below, while an exception, such as missing extras, falls through to it.
				if("TALK".equals(message.getExtra().get("type"))){
					NotificationClick notificationClick=new NotificationClick();
					notificationClick.setNotificationType(NotificationClick.NotificationType.TALK);
					notificationClick.setManagerId(message.getExtra().get("from"));
					if(appIsOpen()){
						EventBus.getDefault().post(notificationClick);
					}else {
						intent=new Intent(context,WelcomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle=new Bundle();
						bundle.putSerializable("notificationClick",notificationClick);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					return;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// With the app open, "push" is "no": if the top screen is MyMessageActivity the tap
			// goes to MainActivity, reset as a launcher start, otherwise to MyMessageActivity.
			// With the app closed, "push" is "yes" and WelcomeActivity starts, passing the type
			// along.
			if(appIsOpen()){
				intent.putExtra("push","no");
				if(activity.getClass().getSimpleName().equals("MyMessageActivity")){
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.putExtra("type",message.getExtra().get("type"));
					intent.setClass(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}else {
					intent.putExtra("type",message.getExtra().get("type"));
					intent.setClass(context, MyMessageActivity.class);
				}
			}else {
				intent.putExtra("push","yes");
				intent.putExtra("type",message.getExtra().get("type"));
				intent.setClass(context,WelcomeActivity.class);
			}
		} else {
			// A logged-out user always lands on LoginActivity, with no type extra.
			intent.setClass(context, LoginActivity.class);
		}
		context.startActivity(intent);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		mMessage = message.getContent();
		Log.i("jjj","onReceivePassThroughMessage:"+message.getTitle().toString()+";"+message.getDescription().toString()+";");
		// commit() writes synchronously. TALK sets hasTALK and anything else sets hasNotify; if
		// reading the extras throws, hasNotify is set as the fallback.
		mySharedPreferences=context.getSharedPreferences("Message", Context.MODE_PRIVATE);
		try {
			if("TALK".equals(message.getExtra().get("type"))){
				mySharedPreferences.edit().putBoolean("hasTALK",true).commit();
			}else {
				mySharedPreferences.edit().putBoolean("hasNotify",true).commit();
			}
		}catch (Exception e){
			e.printStackTrace();
			mySharedPreferences.edit().putBoolean("hasNotify",true).commit();
		}
		// Screens are refreshed only when a stored user exists. The top activity is matched by
		// simple class name before the cast, so renaming one of these classes silently stops its
		// refresh.
		UserBean userBean=UserUtil.readUser(app);
		if(userBean!=null){
			Activity activity = ActivitysManagement.getManagement().currentActivity();
			if(activity!=null){
				if(activity.getClass().getSimpleName().equals("MainActivity")){
					MainActivity homeFragmentActivity=(MainActivity)activity;
					homeFragmentActivity.newCenter();
				}else if(activity.getClass().getSimpleName().equals("MyMessageActivity")){
					MyMessageActivity myMessageActivity=(MyMessageActivity)activity;
					myMessageActivity.asynLoadData();
				}else if(activity.getClass().getSimpleName().equals("MyChatActivity")){
					MyChatActivity myChatActivity = (MyChatActivity) activity;
					myChatActivity.asynLoadData();
				}
			}
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing arguments become null rather than throwing: one argument leaves cmdArg2 null,
		// and none leaves both null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Each command updates its cached field only when the result code is 0. The command
		// strings must match the SDK's exactly, and accept-time is the only one that uses a second
		// argument.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		JSONException e = null;
		// The upload goes ahead only for a register command with result 0 and a live network;
		// otherwise it returns, though mRegId is still set on success.
		if (!"register".equals(command)) {
			return;
		}
		if (message.getResultCode() != 0) {
			return;
		}
		mRegId = cmdArg1;
		if(!app.isNetworkConnected()){
			return;
		}
		try {
			// One NetHelper is created per receiver instance and reused for later register
			// results.
			if(netHelper==null){
				netHelper=new NetHelper(app,this);
			}
			// Platform is sent as 0 and the push token is the freshly stored mRegId. Logged-in
			// users get the header-carrying variant, and both variants use request code 1026.
			JSONStringer str = new JSONStringer().object().key("deviceToken").value(DeviceIdUtil.readDeviceId(app)).key("platform").value(0).key("osVersion").value(AppConfig.osVersion).key("appVersion").value(app.getAppVersion()).key("deviceModel").value(AppConfig.deviceModel).key("appPackage").value("info.pelnono.master").key("pushToken").value(mRegId);
			str=str.endObject();
			if(UserUtil.isLogin(app)){
				netHelper.postRequestPutHeader("/account/device",str.toString(),1026);
			}else {
				netHelper.postRequest("/account/device",str.toString(),1026);
			}
			return;

		} catch (JSONException e2) {
			// Control reaches the print only through this catch, so e is never null there.
			e=e2;
		}
		e.printStackTrace();
	}

	@Override
	public void doSuccess(int what, String response) {
		// The request code and response body are ignored. Any success saves the regId with
		// updateSuccess true under "UpdateDevice", overwriting the previous record.
		try {
			LogUtil.i("wj","device上传成功");
			UpdateDeviceBean updateDeviceBean=new UpdateDeviceBean();
			updateDeviceBean.setUpdateSuccess(true);
			updateDeviceBean.setRegId(mRegId);
			app.saveObject("UpdateDevice",updateDeviceBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doError(int what, int code, String message) {
		// Stores the same record with updateSuccess false, so the saved bean always reflects the
		// last attempt for the current regId.
		try {
			UpdateDeviceBean updateDeviceBean=new UpdateDeviceBean();
			updateDeviceBean.setUpdateSuccess(false);
			updateDeviceBean.setRegId(mRegId);
			app.saveObject("UpdateDevice",updateDeviceBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void do406Code(int what, String message) {

	}

	/**
	 * Reassigned on every notification arrival from the "Message" preferences file.
	 */
	public SharedPreferences mySharedPreferences;

	/**
	 * 判断app是否已打开(MainActivity是否存在)
	 * @return true:MainActivity存在,false:不存在
	 */

	public boolean appIsOpen(){
		// Checks ActivitysManagement's registry, so "open" means a MainActivity instance is still
		// tracked there, even if it is not in front.
		MainActivity mainActivity= (MainActivity) ActivitysManagement.getManagement().getActivity(MainActivity.class);
		if(mainActivity!=null){
			return true;
		}else {
			return false;
		}
	}

}
