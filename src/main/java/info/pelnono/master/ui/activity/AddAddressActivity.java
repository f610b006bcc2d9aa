/*
 * Lets the user add a new delivery address, or edit an existing one passed in the intent as
 * "address". initData fills the form from that address. The city is chosen on CityActivity and
 * comes back as a RegionsBean event that sets the shown name and selectCityId. Saving validates
 * the fields in order, then asynLoadData serializes them with Gson and posts to /address (request
 * 1058) when adding, or puts to /address/{id} (request 1059) when editing. On success it shows a
 * toast, posts the string "success" on the EventBus and closes.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.RegionsBean;
import info.pelnono.master.bean.goods.AddressEntity;
import info.pelnono.master.bean.goods.DelivertAddress;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddAddressActivity extends NetWorkBaseActivity {
    EditText et_name, et_mobile, et_address;
    RelativeLayout rl_city;
    TextView tv_city, tv_save;
    /**
     * 0 means no city has been chosen, and save is refused while it is 0.
     */
    private int selectCityId = 0;
    /**
     * Null means add mode; a non-null value makes save send a PUT to this address's id.
     */
    private DelivertAddress address;

    @Override
    public void initObject(Bundle savedInstanceState) {
        // When the extra is absent this yields null, which puts the screen in add mode.
        address = (DelivertAddress) getIntent().getSerializableExtra("address");
    }

    @Override
    public int getLayout() {
        return R.layout.activity_addaddress;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("收货地址");
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_address = (EditText) findViewById(R.id.et_address);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public void initData() {
        if (address != null) {
            et_name.setText(address.getName());
            et_mobile.setText(address.getMobile());
            et_address.setText(address.getAddress());
            // An address passed in for editing must have a non-null city for this line to run.
            tv_city.setText(address.getCity().getName());
            selectCityId = address.getCity().getId();
        }

    }

    @Override
    public void initListener() {
        super.initListener();
        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, so only one toast shows;
                // for example, an empty name and an empty mobile report only the name.
                if (TextUtils.isEmpty(et_name.getText())) {
                    UIHelper.showToastShort(app, "请输入收货人姓名!");
                } else if (TextUtils.isEmpty(et_mobile.getText())) {
                    UIHelper.showToastShort(app, "请输入联系电话!");
                } else if (!StringUtils.isPhoneNumeric(et_mobile.getText())) {
                    UIHelper.showToastShort(app, "请输入正确的手机号!");
                } else if (TextUtils.isEmpty(et_address.getText())) {
                    UIHelper.showToastShort(app, "请输入详细地址!");
                } else if (selectCityId == 0) {
                    UIHelper.showToastShort(app, "请选择城市!");
                } else {
                    loadDialog.show();
                    asynLoadData();
                }
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No result is requested here; the city on this form is set only by onUserEvent.
                startActivity(new Intent(AddAddressActivity.this,
                        CityActivity.class));
            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        AddressEntity addressEntity = new AddressEntity();
        addressEntity.setCityId(selectCityId);
        // Trimming happens only here, after validation, so a field holding only spaces passes the
        // checks and is sent as an empty string.
        addressEntity.setAddress(et_address.getText().toString().trim());
        addressEntity.setMobile(et_mobile.getText().toString().trim());
        addressEntity.setName(et_name.getText().toString().trim());
        String body = new Gson().toJson(addressEntity, AddressEntity.class);
        // The request code tells add (1058) from edit (1059), so doSuccess can pick its message.
        if (address == null) {//添加
            netHelper.postRequestPutHeader("/address", body, 1058);
        } else {//修改
            netHelper.putRequestPutHeader("/address/" + address.getId(), body, 1059);
        }

    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1058:
                UIHelper.showToastShort(app, "收货地址添加成功!");
                break;
            case 1059:
                UIHelper.showToastShort(app, "收货地址修改成功!");
                break;
        }
        // Runs after either success toast; subscribers to String events receive "success" before
        // this screen finishes.
        EventBus.getDefault().post("success");
        finish();
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Only a failed add shows a toast here; a failed edit (1059) gets nothing beyond what the
        // base class does.
        switch (what) {
            case 1058:
                UIHelper.showToastShort(app, "操作失败,请稍后重试!");
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can update tv_city directly; a null event leaves the
     * current choice unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(RegionsBean regionsBean) {
        if (regionsBean != null) {
            tv_city.setText(regionsBean.getName());
            selectCityId = regionsBean.getId();
        }
    }
}
