/*
 * Lets the user set a nickname and avatar and saves both to the account. initData fills the
 * nickname field and takes the stored avatar as the starting avatarKey. Tapping the avatar opens
 * GetAvatarActivity; the path it returns is uploaded by uploadImgUtil, whose success callback
 * replaces avatarKey. The complete button checks the nickname and avatarKey, asynLoadData sends a
 * PUT to /account, and doSuccess stores the returned user, posts it and its region on EventBus,
 * then closes the screen.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.RegionBean;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.EventPostLoginResult;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CreateAvatarUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.SPUtils;
import info.pelnono.master.utils.UploadImgUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.uploadphoto.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class PerfectUserInfoActivity extends NetWorkBaseActivity {

	RoundedImageView img_head;
    EditText tv_nick;
	TextView tv_complete;
    /**
     * Avatar value sent on save; null or empty blocks saving. It starts as the stored avatar and
     * is replaced after each successful upload.
     */
    String avatarKey;
    int regid=0;
	private CacheHelper<List<RegionsBean>> cacheHelper = new CacheHelper<>();
	List<RegionsBean> regionsBeans=new ArrayList<>();
	private String  intoClassName = "";
	@Override
	public void initObject(Bundle savedInstanceState) {
		// Null when the launching intent has no such extra; TextUtils.isEmpty in doSuccess treats
		// null like empty.
		intoClassName = getIntent().getStringExtra("intoClassName");
	}

	@Override
	public int getLayout() {
		return R.layout.activity_perfect_userinfo_dl;
	}


	@Override
	public void initView() {
		setBack();
		tv_complete = (TextView) findViewById(R.id.tv_complete);
	    tv_nick = (EditText)findViewById(R.id.tv_nick);
		img_head = (RoundedImageView)findViewById(R.id.img_head_mes);
	}

	@Override
	public void initData() {
       UserBean userBean = UserUtil.readUser(app);
      if(userBean.getNickname()!=null){
		// A nickname of 8 to 15 characters with four asterisks at indexes 3 to 6 is shown as
		// blank, so the user must type a new one; e.g. "abc****defg" (11 characters) gives an
		// empty field. Any other nickname is shown as stored.
		if (userBean.getNickname().length() > 7 &&userBean.getNickname().length()<16) {
			if ("****".equals(userBean.getNickname().toString().trim().substring(3, 7)))
				tv_nick.setText("");
			else
				tv_nick.setText(userBean.getNickname());
		} else {
			tv_nick.setText(userBean.getNickname());
		}
	  }
		if(userBean.getAvatar()!=null){
			GlideUtil.loadImage(this, userBean.getAvatar(),"none", img_head);
			// Fills avatarKey only when no upload has set it yet, so a newly uploaded key is not
			// overwritten.
			if(avatarKey==null){
				avatarKey=userBean.getAvatar();
			}

		}
	}

	@Override
	public void initListener() {
		super.initListener();
		tv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: allowed characters, at most 15 characters, not empty,
				// avatar chosen. The pattern allows word characters, CJK characters U+4E00 to
				// U+9FA5, spaces, asterisks, newline and _ , . ， & % ￥ 。 !; an empty string
				// matches the pattern, so emptiness is caught by its own later check.
				if (!tv_nick.getText().toString().trim()
						.matches("^[_,.,，&%￥。!\\n\\w\\* \\u4e00-\\u9fa5]*$")) {
					UIHelper.showToastShort(mActivity, "用户昵称不能含有特殊字符，只限中英文、数字和“_”、“*”、等字符");
				} else if (tv_nick.getText().toString().trim().length() > 15) {
					UIHelper.showToastShort(mActivity, "您的昵称长度不能超过15个字");
				}  else if (tv_nick.getText().toString().trim().equals("")) {
					UIHelper.showToastShort(mActivity, "请输入昵称");
				}else if(avatarKey==null||"".equals(avatarKey)){
					UIHelper.showToastShort(mActivity,"请选择您的头像");
				} else{
					loadDialog.show();
					asynLoadData();
				}
			}
		});
		img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PerfectUserInfoActivity.this,
						GetAvatarActivity.class);
				intent.putExtra("intoType","PerfectUserInfoActivity");
				startActivityForResult(intent,
						RequestCode.GET_IMAGE_PHOTO);
				overridePendingTransition(R.anim.activity_open_top,
						R.anim.anim_keep);
			}
		});
	}

	@Override
	public void asynLoadData() {
		super.asynLoadData();
		String jsonString="";
		try {
			// The body has name as an empty string plus the trimmed nickname and avatarKey; if
			// building fails, the body stays empty and the request is still sent.
			jsonString = new JSONStringer().object().key("name")
					.value("").key("nickname").value(tv_nick.getText().toString().trim()).key("avatar").value(avatarKey).endObject()
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 1012 is the request code returned to doSuccess and doError; doSuccess here handles every
		// success the same way without checking it.
		netHelper.putRequestPutHeader("/account", jsonString,
				1012);

	}

	@Override
	public void doSuccess(int what, String response) {
		super.doSuccess(what, response);
		try {
			// The response is read as the updated user; a null result or a parse exception leaves
			// the screen open and shows no toast.
			UserBean userBean=JSON.parseObject(response,UserBean.class);
			if(userBean!=null){
				UserUtil.updateUser(app,userBean);
				UIHelper.showToastShort(app,"操作成功!");
				// Subscribers get the new user, then a RegionBean carrying its regionId; regionId
				// is also saved to SPUtils under "regionId".
				EventBus.getDefault().post(userBean);
				RegionBean regionBean = new RegionBean();
				regionBean.setRegid(userBean.getRegionId());
				EventBus.getDefault().post(regionBean);
				SPUtils.put(app,"regionId", userBean.getRegionId());
				if(!TextUtils.isEmpty(intoClassName)){
					EventBus.getDefault().post(new EventPostLoginResult(intoClassName));
				}
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doError(int what, int code, String message) {
		super.doError(what, code, message);
		UIHelper.showToastShort(app,"操作失败!");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Matches the GET_IMAGE_PHOTO used when opening GetAvatarActivity. The chosen file
				// path is uploaded, and the result arrives through uploadImgUtil's callbacks.
				case RequestCode.GET_IMAGE_PHOTO:
					uploadImgUtil.beginUploadAvatar(data.getStringExtra("path"));
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Takes the id from any RegionsBean posted on EventBus, on the main thread; null events are
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(RegionsBean regionsBean) {
		if(regionsBean!=null){
		    	regid=regionsBean.getId();
		}
	}
	/**
	 * Success and failure both free the bitmap held by CreateAvatarUtil and dismiss the loading
	 * dialog.
	 */
	UploadImgUtil uploadImgUtil = new UploadImgUtil(this) {
		@Override
		public void infoIsOK(String s) {
			// The returned string becomes the avatar sent on save and is also loaded into img_head
			// as a preview.
			avatarKey = s;
			CreateAvatarUtil.recycleBitmap();
			GlideUtil.loadImage(PerfectUserInfoActivity.this, avatarKey,
					"none", img_head);
			destoryLoadDialog();
		}

		@Override
		public void infoIsFailed() {
			destoryLoadDialog();
			CreateAvatarUtil.recycleBitmap();
			UIHelper.showToastShort(app,
					"头像上传失败,请稍后再试");

		}

		@Override
		public void infoSucceed(ArrayList<ImageItem> mTempSelectBitmap) {

		}

		@Override
		public void getTokenError() {
			super.getTokenError();
			destoryLoadDialog();
			CreateAvatarUtil.recycleBitmap();
		}
	};
}
