/*
 * Shows and edits the signed-in user's profile: nickname (falling back to the masked mobile),
 * avatar and phone-binding state. initData draws the locally stored user and then refreshes it
 * from /account (1046). An avatar change goes from the picker to onActivityResult, then to an
 * UploadImgUtil upload; infoIsOK stores the returned key and calls asynLoadData, which PUTs the
 * account (1012). A successful 1012 reply redraws the screen, saves the user, and posts it on
 * EventBus, and onUserEvent redraws the screen from any UserBean delivered there.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CreateAvatarUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.StringUtils;
import info.pelnono.master.utils.UploadImgUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.uploadphoto.ImageItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class PerfectUserActivity extends NetWorkBaseActivity {
    TextView tv_nick, tv_my_phone_number;
    RoundedImageView img_head;
    RelativeLayout rl_exchange_item, rl_name_my, rl_myphone;
    int rid = 0;
    /**
     * Set only by a successful upload; until then it is null and is sent as such in the PUT body.
     */
    String avatarKey;
    /**
     * Cached by update so the PUT body carries the current nickname.
     */
    String nickname;

    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_perfect_userinfo;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("个人资料");
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        img_head = (RoundedImageView) findViewById(R.id.img_head_mes);
        rl_exchange_item = (RelativeLayout) findViewById(R.id.rl_exchange_item);
        rl_name_my = (RelativeLayout) findViewById(R.id.rl_name_my);
        rl_myphone = (RelativeLayout) findViewById(R.id.rl_myphone);
        tv_my_phone_number = (TextView) findViewById(R.id.tv_my_phone_number);
    }

    @Override
    public void initData() {
        if (UserUtil.isLogin(app)) {
            UserBean userBean = UserUtil.readUser(app);
            rid = userBean.getRegionId();
            update(userBean);
        } else {
            // A logged-out user gets a hidden avatar, but the account request below is still made.
            img_head.setVisibility(View.GONE);
        }
        asynLoadUser();
    }

    /**
     * 请求用户信息
     */
    public void asynLoadUser() {
        // Calls the base loader rather than this class's override, which would PUT the account
        // instead of reading it.
        super.asynLoadData();
        netHelper.getRequestPutHeader("/account", 1046);
    }

    /**
     * 更新电话号码和用户信息界面
     *
     * @param userBean
     */
    public void update(UserBean userBean) {
        // A null user leaves the screen unchanged.
        if (null != userBean) {
            nickname = userBean.getNickname();
            if (TextUtils.isEmpty(userBean.getNickname())) {
                // An empty nickname is replaced on screen by the masked mobile number.
                tv_nick.setText(StringUtils.getHideMobile(userBean.getMobile()));
            } else {
                tv_nick.setText(userBean.getNickname());
            }
            if (userBean.getAvatar() != null) {
                GlideUtil.loadImage(this, userBean.getAvatar(), "none", img_head);
            } else {
                GlideUtil.loadImage(this, R.drawable.pic, img_head);
            }

            // The "not bound" text is shown when hasMobile is false or when the mobile number is
            // null.
            if (userBean.isHasMobile()) {
                if (userBean.getMobile() != null) {
                    tv_my_phone_number.setText(StringUtils.getHideMobile(userBean.getMobile()));
                } else {
                    tv_my_phone_number.setText("尚未绑定");
                }
            } else {
                tv_my_phone_number.setText("尚未绑定");
            }
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        rl_exchange_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerfectUserActivity.this, GetAvatarActivity.class);
                intent.putExtra("intoType", "SendNewProgressActivity");
                // The picker returns the chosen image path under "path" for request
                // GET_IMAGE_PHOTO.
                startActivityForResult(intent, RequestCode.GET_IMAGE_PHOTO);
            }
        });
        rl_name_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerfectUserActivity.this, UserInfoEditActivity.class);
                // Passes the text on screen, which is the masked mobile number when no nickname is
                // set.
                intent.putExtra("nickname", tv_nick.getText().toString());
                startActivity(intent);
            }
        });
        rl_myphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(app, BundingMobileActivity.class));
            }
        });


    }

    @Override
    public void asynLoadData() {
        // Overridden here to save the profile; it runs after an avatar upload succeeds.
        super.asynLoadData();
        String body = "";
        try {
            // name and cityId are sent as empty strings; nickname is the user's own nickname and
            // avatar the last uploaded key.
            body = new JSONStringer()
                    .object()
                    .key("name").value("")
                    .key("nickname").value(TextUtils.isEmpty(nickname) ? "" : nickname)
                    .key("avatar").value(avatarKey)
                    .key("cityId").value("")
                    .endObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netHelper.putRequestPutHeader("/account", body, 1012);
    }


    /*---处理接口---*/
    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        if (what == 1046) {
            try {
                // Parse errors are caught and logged, which leaves the screen and the stored user
                // unchanged.
                UserBean user = JSON.parseObject(response, UserBean.class);
                UserUtil.updateUser(app, user);
                update(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == 1012) {
            try {
                UserBean userBean = JSON.parseObject(response, UserBean.class);
                if (null != userBean) {
                    update(userBean);
                    // The screen is redrawn and the user saved before the toast and the EventBus
                    // broadcast.
                    UserUtil.updateUser(app, userBean);
                    UIHelper.showToastShort(app, "操作成功!");
                    EventBus.getDefault().post(userBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Every failed request shows the same toast, including the initial 1046 load.
        UIHelper.showToastShort(app, "操作失败!");
    }


    /**
     * Each upload outcome (success, failure and token error) calls CreateAvatarUtil.recycleBitmap.
     */
    UploadImgUtil uploadImgUtil = new UploadImgUtil(this) {
        @Override
        public void infoIsOK(String key) {
            // The key must be stored before asynLoadData so that the PUT body carries the new
            // avatar.
            avatarKey = key;
            CreateAvatarUtil.recycleBitmap();
            asynLoadData();
        }

        @Override
        public void infoIsFailed() {
            // On failure the dialog closes and a toast appears; no account update is sent.
            destoryLoadDialog();
            CreateAvatarUtil.recycleBitmap();
            UIHelper.showToastShort(app, "头像上传失败,请稍后再试");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any other request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode.GET_IMAGE_PHOTO:
                    // Starts the upload; its result arrives in the UploadImgUtil callbacks above.
                    uploadImgUtil.beginUploadAvatar(data.getStringExtra("path"));
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread because update changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserBean user) {
        update(user);
    }
}
