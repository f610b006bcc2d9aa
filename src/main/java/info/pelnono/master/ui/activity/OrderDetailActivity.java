/*
 * Shows one order fetched by id. While the order is unpaid, the user can change its delivery
 * address, cancel it, or pay with Alipay or WeChat. Every request goes through netHelper with an
 * integer code (1054 load, 1055 address update, 1056 cancel, 1062 Alipay, 1070 WeChat), and
 * doSuccess, doError and do406Code branch on that code. The Alipay call runs on a worker thread
 * and returns through mHandler, while WeChat outcomes arrive as String events on
 * onUserEvent(String). Payment success and cancel both end in changeOrderStatus, which switches
 * the screen to its read-only layout using orderDetailBean from the 1054 response.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.OrderDetailAdapter;
import info.pelnono.master.bean.goods.AddressEntity;
import info.pelnono.master.bean.goods.DelivertAddress;
import info.pelnono.master.bean.goods.OrderDetailBean;
import info.pelnono.master.bean.goods.OrderLineBean;
import info.pelnono.master.bean.goods.PayResult;
import info.pelnono.master.bean.goods.UpdateOrderBody;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.DateUtil;
import info.pelnono.master.utils.StringUtils;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class OrderDetailActivity extends NetWorkBaseActivity {
    /**
     * Read from the "id" extra, or 0 when the extra is absent; every load, update, cancel and
     * payment URL is built from it.
     */
    private long orderId;
    private TextView tv_status, tv_name, tv_mobile, tv_address, tv_date, tv_remarks, tv_order_no, tv_total_money, tv_price;
    TextView tv_zfb, tv_wx;
    private TextView tv_status_explain;
    ImageView img_zfb, img_wx;
    LinearLayout ll_wx, ll_zfb;
    private LinearLayout ll_bottom, ll_remarks, ll_paymode;
    private RelativeLayout rl_selectaddress;
    /**
     * Set only by a successful 1054 response; changeOrderStatus later reads its total amount from
     * here.
     */
    private OrderDetailBean orderDetailBean;
    private ImageView img_into;
    ListView lv_goods;
    OrderDetailAdapter orderDetailAdapter;
    MaterialDialog materialDialog;
    private TextView tv_pay;
    View headerView, footerView;
    /**
     * Last address chosen in DeliveryAddressActivity and sent in an update. It is cleared when
     * that update fails (doError or do406Code for 1055), so the picker is then opened with no
     * preselection.
     */
    private DelivertAddress delivertAddress;
    /**
     * False means WeChat. The ll_zfb and ll_wx rows toggle it, and both the pay button and
     * payOrder read it to pick the method and request code.
     */
    boolean payflag = true;//支付方式为支付宝

    /**
     * Values of Message.what on mHandler; SDK_PAY_FLAG messages carry the raw Alipay result string
     * from the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created during construction on the main thread, so messages posted from the pay thread are
     * handled there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only resultStatus decides the outcome; the rest of the parsed result is
                    // logged.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.i("payResult", payResult.toString());
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        UIHelper.showToastShort(app, "支付成功");
                        tv_status.setText("待发货");
                        changeOrderStatus();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        UIHelper.showToastShort(app, "支付结果确认中");
                    } else {
                        UIHelper.showToastShort(app, "支付失败,请重新支付！");
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(OrderDetailActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void initObject(Bundle savedInstanceState) {
        // 0L is the fallback, giving a request to "/order/0".
        orderId = getIntent().getLongExtra("id",0l);
    }

    @Override
    public int getLayout() {
        return R.layout.actvity_order_detail;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("订单详情");
        setRightTextViewColor(R.color.text_dark);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        // Inflated without a parent and added as a list header, so status and address scroll
        // together with the goods rows. Its views must be looked up through headerView, not the
        // activity.
        headerView = getLayoutInflater().inflate(R.layout.layout_orderdetail_header, null);
        rl_selectaddress = (RelativeLayout) headerView.findViewById(R.id.rl_selectaddress);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_mobile = (TextView) headerView.findViewById(R.id.tv_mobile);
        tv_address = (TextView) headerView.findViewById(R.id.tv_address);
        tv_status = (TextView) headerView.findViewById(R.id.tv_status);
        img_into = (ImageView) headerView.findViewById(R.id.img_into);
        tv_status_explain = (TextView) headerView.findViewById(R.id.tv_status_explain);
        // Header and footer are added here, before doSuccess sets the adapter; older Android
        // versions require headers to be added before setAdapter.
        lv_goods.addHeaderView(headerView);
        footerView = getLayoutInflater().inflate(R.layout.layout_orderdetail_footer, null);
        tv_total_money = (TextView) footerView.findViewById(R.id.tv_total_money);
        tv_remarks = (TextView) footerView.findViewById(R.id.tv_remarks);
        tv_order_no = (TextView) footerView.findViewById(R.id.tv_order_no);
        tv_date = (TextView) footerView.findViewById(R.id.tv_date);
        ll_paymode = (LinearLayout) footerView.findViewById(R.id.ll_paymode);
        ll_remarks = (LinearLayout) footerView.findViewById(R.id.ll_remarks);
        ll_zfb = (LinearLayout) footerView.findViewById(R.id.ll_zfb);
        ll_wx = (LinearLayout) footerView.findViewById(R.id.ll_wx);
        tv_zfb = (TextView) footerView.findViewById(R.id.tv_zfb);
        tv_wx = (TextView) footerView.findViewById(R.id.tv_wx);
        img_zfb = (ImageView) footerView.findViewById(R.id.img_zfb);
        img_wx = (ImageView) footerView.findViewById(R.id.img_wx);
        lv_goods.addFooterView(footerView);
    }

    @Override
    public void initData() {
        // Shows the loading dialog, then starts the 1054 fetch; the screen stays empty until
        // doSuccess handles the response.
        loadDialog.show();
        asynLoadData();
    }

    @Override
    public void initListener() {
        super.initListener();
        rl_selectaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, DeliveryAddressActivity.class);
                // Passes the current choice so the picker can preselect it. It is absent on the
                // first visit and after a failed update.
                if (delivertAddress != null) {
                    intent.putExtra("selectAddress", delivertAddress);
                }
                startActivity(intent);
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alipay proceeds at once. WeChat proceeds only when the client reports a support
                // level at or above the threshold; otherwise a toast asks the user to install
                // WeChat and no request is sent.
                if(payflag){
                    loadDialog.show();
                    payOrder(orderId );
                }else{
                    // 微信客户端需支持支付接口
                    if(api.getWXAppSupportAPI()>=570425345){
                        loadDialog.show();
                        payOrder(orderId);
                    }else{
                        UIHelper.showToastShort(app, "请安装微信");
                    }
                }

            }
        });
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header row because the parent's adapter wraps header and
                // footer. Header and footer rows were added without data, so getItem returns null
                // for them and the check skips them.
                OrderLineBean orderLineBean = (OrderLineBean) parent.getAdapter().getItem(position);
                if (orderLineBean != null) {
                    //跳转到商品详情界面
                    Intent intent = new Intent(OrderDetailActivity.this, GoodsInfoActivity.class);
                    intent.putExtra("goodsId", orderLineBean.getProductId());
                    startActivity(intent);
                }
            }
        });
        // The two payment rows act as a pair: each tap recolours both labels, swaps both icons,
        // and then sets payflag.
        ll_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付宝付款
                tv_zfb.setTextColor(getResources().getColor(R.color.text_title));
                tv_wx.setTextColor(getResources().getColor(R.color.text_dark));
                img_zfb.setImageResource(R.drawable.onselect);
                img_wx.setImageResource(R.drawable.unselect);
                payflag = true;
            }
        });
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信支付
                tv_zfb.setTextColor(getResources().getColor(R.color.text_dark));
                tv_wx.setTextColor(getResources().getColor(R.color.text_title));
                img_zfb.setImageResource(R.drawable.unselect);
                img_wx.setImageResource(R.drawable.onselect);
                payflag = false;

            }
        });
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // The GET is tagged 1054 so doSuccess can fill the screen from it.
        netHelper.getRequestPutHeader("/order/" + orderId, 1054);
    }
    /**
     * 按所选方式发起支付
     */
    private void payOrder(long id) {
        // Both methods post to the same endpoint; only payMethod and the request code differ, and
        // the code decides which SDK doSuccess starts. Example: order 42 with Alipay posts
        // {"payMethod":"ALIPAY"} to /order/42/transaction tagged 1062.
        if(payflag){
            // If building the JSON throws, the body stays empty and the request is still sent.
            String body = "";
            try {
                body = new JSONStringer().object().key("payMethod").value("ALIPAY").endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            netHelper.postRequestPutHeader("/order/" + id + "/transaction", body, 1062);
        }else{
            //微信支付
            String body = "";
            try {
                body = new JSONStringer().object().key("payMethod").value("WXPAY").endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            netHelper.postRequestPutHeader("/order/" + id + "/transaction", body, 1070);
        }

    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        switch (what) {
            case 1054:
                try {
                    // A parse exception leaves orderDetailBean at its previous value, which is
                    // null on first load, so the block below is skipped.
                    orderDetailBean = JSON.parseObject(response, OrderDetailBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (orderDetailBean != null) {
                    // UNPAID is the only status that enables the address row, payment choice,
                    // bottom pay bar and title-bar cancel action; every other status hides them
                    // and shows the footer total instead.
                    if ("UNPAID".equals(orderDetailBean.getStatus())) {
                        tv_status.setText("待付款");
                        tv_status_explain.setVisibility(View.VISIBLE);
                        img_into.setVisibility(View.VISIBLE);
                        ll_paymode.setVisibility(View.VISIBLE);
                        ll_bottom.setVisibility(View.VISIBLE);
                        tv_total_money.setVisibility(View.GONE);
                        rl_selectaddress.setEnabled(true);
                        setRightTextViewOnClick("取消订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is built on the first tap and reused on later taps.
                                if (materialDialog == null) {
                                    materialDialog = new MaterialDialog(OrderDetailActivity.this)
                                            .setTitle("提示")
                                            .setMessage("确定要取消订单么?")
                                            .setNegativeButton("取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    materialDialog.dismiss();
                                                }
                                            })
                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    materialDialog.dismiss();
                                                    loadDialog.show();
                                                    // Cancel is requested only from the positive button;
                                                    // its result comes back as 1056.
                                                    cancelOrder();
                                                }
                                            });
                                }
                                materialDialog.show();
                            }
                        });
                        // The price is passed to changeGeneralNum in string form and prefixed with
                        // the yuan sign.
                        tv_price.setText( "￥"+ StringUtils.changeGeneralNum("" + orderDetailBean.getTotalAmount()));
                    } else {
                        // A status outside this list leaves tv_status as it was, but the layout
                        // still switches to read-only.
                        if ("PAID".equals(orderDetailBean.getStatus())) {
                            tv_status.setText("待发货");
                        } else if ("NOTIFIED".equals(orderDetailBean.getStatus())) {
                            tv_status.setText("商品已发货");
                        } else if ("COMPLETED".equals(orderDetailBean.getStatus())) {
                            tv_status.setText("交易完成");
                        } else if ("CANCELLED".equals(orderDetailBean.getStatus())) {
                            tv_status.setText("订单已取消");
                        } else if ("EXPIRED".equals(orderDetailBean.getStatus())) {
                            tv_status.setText("订单已过期");
                        }
                        tv_status_explain.setVisibility(View.GONE);
                        img_into.setVisibility(View.GONE);
                        ll_paymode.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.GONE);
                        tv_total_money.setVisibility(View.VISIBLE);
                        // With the arrow icon hidden, the phone number is aligned to the right
                        // edge of the header row.
                        RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) tv_mobile.getLayoutParams();
                        layoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        tv_mobile.setLayoutParams(layoutParms);
                        rl_selectaddress.setEnabled(false);
                        tv_total_money.setText("订单合计: ￥" + StringUtils.changeGeneralNum("" + orderDetailBean.getTotalAmount()));
                    }
                    tv_name.setText("收货人: " + orderDetailBean.getAddress().getName());
                    // Province, city and street are joined with no separator.
                    tv_address.setText("收货地址: " + orderDetailBean.getAddress().getProvince()
                            + orderDetailBean.getAddress().getCity() + orderDetailBean.getAddress().getAddress());
                    tv_mobile.setText(orderDetailBean.getAddress().getMobile());
                    // A new adapter is built on every load from the order lines.
                    orderDetailAdapter = new OrderDetailAdapter(app, orderDetailBean.getOrderLines());
                    lv_goods.setAdapter(orderDetailAdapter);
                    // The remark row is hidden when the remark is null or empty.
                    if (TextUtils.isEmpty(orderDetailBean.getRemark())) {
                        ll_remarks.setVisibility(View.GONE);
                    } else {
                        ll_remarks.setVisibility(View.VISIBLE);
                        tv_remarks.setText(orderDetailBean.getRemark());
                    }
                    tv_order_no.setText(orderDetailBean.getOrderNo());
                    // createdTime is formatted with a date pattern in Chinese year, month and day
                    // units, followed by a 24-hour time.
                    tv_date.setText(DateUtil.getDateToString2(orderDetailBean.getCreatedTime(),"yyyy年MM月dd日 HH:mm:ss"));
                }
                break;
            case 1055:
                UIHelper.showToastShort(app, "地址修改成功!");
                // The shown address is taken from delivertAddress, the value that was sent, not
                // from the response. Province and city are objects whose names are used.
                tv_name.setText("收货人: " + delivertAddress.getName());
                tv_address.setText("收货地址: " + delivertAddress.getProvince().getName() + delivertAddress.getCity().getName() + delivertAddress.getAddress());
                tv_mobile.setText(delivertAddress.getMobile());
                break;
            case 1056:
                UIHelper.showToastShort(app, "取消订单成功!");
                // The status text is set first because changeOrderStatus leaves tv_status alone.
                tv_status.setText("订单已取消");
                changeOrderStatus();
                break;
            case 1062:
                // The "sign" field is the whole order string handed to the SDK. PayTask.pay waits
                // until the Alipay flow ends, so it runs on a new thread and passes its result to
                // mHandler as SDK_PAY_FLAG.
                final String sign = JSON.parseObject(response).getString("sign");
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(OrderDetailActivity.this);
                        String result = alipay.pay(sign, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // A missing or empty sign starts no thread and sends no message, so nothing
                // further happens.
                if (!TextUtils.isEmpty(sign)) {
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                break;
            case 1070 :
                //微信字符串解析拼接

                JSONObject json = JSON.parseObject(response);
                // When parsing yields no object, the dialog closes at once and a failure toast is
                // shown.
                if (null != json) {
                    try {
                        // Fields are copied one to one from the lowercase response keys. An
                        // exception here skips sendReq, but the delayed dismiss below still runs.
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");
                        api.sendReq(req);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The dialog closes after 1.5 seconds rather than on a reply, because the
                    // WeChat outcome arrives later as a String event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadDialog();
                        }
                    }, 1500);
                }else{
                    dismissLoadDialog();
                    UIHelper.showToastShort(app, "支付失败,请重新支付!");
                }


                break;
            default:
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        // The base class handles the error first; the toasts below then add a message per request
        // code.
        super.doError(what, code, message);
        switch (what) {
            case 1054:
                UIHelper.showToastShort(app, "请求失败,请稍后重试!");
                break;
            case 1055:
                UIHelper.showToastShort(app, "修改失败,请稍后重试!");
                // Clearing it keeps a rejected address from being preselected the next time the
                // picker opens.
                delivertAddress = null;
                break;
            case 1056:
                UIHelper.showToastShort(app, "操作失败,请稍后重试!");
                break;
            case 1062:
                UIHelper.showToastShort(app, "支付失败,请稍后重试!");
                break;
            default:
        }
    }

    @Override
    public void do406Code(int what, String message) {
        // A 406 on the address update resets the chosen address the same way as doError does.
        super.do406Code(what, message);
        if (what == 1055) {
            delivertAddress = null;
        }
    }

    /**
     * Receives the address chosen in the picker through EventBus on the main thread; a null event
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(DelivertAddress delivertAddress) {
        if (delivertAddress != null) {
            this.delivertAddress = delivertAddress;
            loadDialog.show();
            // The header is updated only when the 1055 response succeeds.
            updateOrder();
        }
    }

    private void updateOrder() {
        // Only the city id identifies the region; province is not sent. Name, mobile, street and
        // zip are copied as they are.
        UpdateOrderBody body = new UpdateOrderBody();
        AddressEntity address = new AddressEntity();
        address.setName(delivertAddress.getName());
        address.setMobile(delivertAddress.getMobile());
        address.setAddress(delivertAddress.getAddress());
        address.setCityId(delivertAddress.getCity().getId());
        address.setZip(delivertAddress.getZip());
        body.setAddress(address);
        String bodyString = new Gson().toJson(body, UpdateOrderBody.class);
        // PUT to the same order URL as the load, tagged 1055.
        netHelper.putRequestPutHeader("/order/" + orderId, bodyString, 1055);
    }

    private void cancelOrder() {
        // DELETE on the order URL; success and failure are handled under 1056.
        netHelper.deleteRequestPutHeader("/order/" + orderId, 1056);
    }

    /**
     * Applies the same read-only layout as the non-UNPAID branch of 1054 and also hides the
     * title-bar cancel action. It does not set tv_status, so callers set that first; the total is
     * read from orderDetailBean.
     */
    private void changeOrderStatus() {
        getRightClickView().setVisibility(View.GONE);
        tv_status_explain.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        tv_total_money.setVisibility(View.VISIBLE);
        ll_paymode.setVisibility(View.GONE);
        img_into.setVisibility(View.GONE);
        rl_selectaddress.setEnabled(false);
        RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) tv_mobile.getLayoutParams();
        layoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_mobile.setLayoutParams(layoutParms);
        tv_total_money.setText("订单合计: ￥" + StringUtils.changeGeneralNum("" + orderDetailBean.getTotalAmount()));
    }
        /**
         * Receives the WeChat payment outcome as plain String events on the main thread. Only the
         * three listed strings act, and only success changes the layout.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String pay){
        if("支付成功".equals(pay)) {
            UIHelper.showToastShort(app, "支付成功");
            tv_status.setText("待发货");
            changeOrderStatus();
        }else if("支付已取消".equals(pay)){
            UIHelper.showToastShort(app, "支付已取消,请重新支付！");
        }else if("支付失败".equals(pay)){
            UIHelper.showToastShort(app, "支付失败,请重新支付！");
        }
    }
}
