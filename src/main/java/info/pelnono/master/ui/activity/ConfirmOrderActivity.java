/*
 * Runs the checkout screen. It lists the goods being bought, which are either a single item passed
 * in the intent or the selected items read from the cached cart, together with their total, the
 * chosen delivery address, a remark and an Alipay/WeChat switch. Tapping pay posts a new order
 * (request 1053). On success it prunes the purchased items from the cart cache and requests a
 * payment transaction, routed as 1062 for Alipay or 1070 for WeChat. The Alipay outcome comes back
 * through mHandler, and the WeChat outcome arrives as a String EventBus event. Once
 * orderDetailBean is set, later taps only retry payment for that order.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.GoodsAdapter;
import info.pelnono.master.bean.goods.AddressEntity;
import info.pelnono.master.bean.goods.ConfirmOrderBody;
import info.pelnono.master.bean.goods.DelivertAddress;
import info.pelnono.master.bean.goods.GoodsCartBean;
import info.pelnono.master.bean.goods.ItemsEntity;
import info.pelnono.master.bean.goods.OrderDetailBean;
import info.pelnono.master.bean.goods.OrderLinesEntity;
import info.pelnono.master.bean.goods.PayResult;
import info.pelnono.master.bean.goods.SelectSku;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.InputMethodUtil;
import info.pelnono.master.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * @desc 确认订单
 */
public class ConfirmOrderActivity extends NetWorkBaseActivity
{
	ListView		  lv_goods;
	TextView		  tv_price;

	View			  headerView;
	RelativeLayout	  rl_selectaddress;
	TextView		  tv_name;
	TextView		  tv_mobile;
	TextView		  tv_address;

	View			  footerView;
	EditText		  et_message;
	LinearLayout	  ll_zfb;
	LinearLayout	  ll_wx;
	TextView		  tv_zfb;
	TextView		  tv_wx;
	ImageView		  img_zfb;
	ImageView		  img_wx;

	TextView			 tv_pay;

	/**
	 * Null until an address arrives through onUserEvent(DelivertAddress); while null, the pay
	 * button only shows a toast.
	 */
	DelivertAddress delivertAddress;

	/**
	 * The goods being ordered; the adapter, computeTotalMoney and the order-body builder all read
	 * this same list.
	 */
	List<GoodsCartBean> list_data = new ArrayList();
	/**
	 * Non-null means a direct purchase from the intent; the cart cache is then neither read in
	 * initData nor rewritten by deleteBuyCartGoods.
	 */
	private GoodsCartBean goodsCartBean = null;
	private CacheHelper<List<GoodsCartBean>> cacheHelper = new CacheHelper();

	@Override
	public void initObject(Bundle savedInstanceState)
	{
		goodsCartBean = (GoodsCartBean) getIntent().getSerializableExtra("data");
	}

	@Override
	public int getLayout()
	{
		return R.layout.activity_confirm_order;
	}

	@Override

	public void initView()
	{
		setBack();
		setTitle("确认订单");

		lv_goods = ( ListView ) findViewById(R.id.lv_goods);
		tv_price = (( TextView ) findViewById(R.id.tv_price));
		// Header and footer are list rows, so the address block and the remark/payment block
		// scroll together with the goods.
		headerView = getLayoutInflater().inflate(R.layout.layout_confirmorder_header, null);
		rl_selectaddress = ( RelativeLayout ) headerView.findViewById(R.id.rl_selectaddress);
		tv_name = ( TextView ) headerView.findViewById(R.id.tv_name);
		tv_address = (( TextView ) headerView.findViewById(R.id.tv_address));
		tv_mobile = (( TextView ) headerView.findViewById(R.id.tv_mobile));

		tv_pay = (( TextView ) findViewById(R.id.tv_pay));
		footerView = getLayoutInflater().inflate(R.layout.layout_confirmorder_footer, null);
		et_message = ( EditText ) footerView.findViewById(R.id.et_message);
		ll_zfb = (( LinearLayout ) footerView.findViewById(R.id.ll_zfb));
		ll_wx = (( LinearLayout ) footerView.findViewById(R.id.ll_wx));
		tv_zfb = (( TextView ) footerView.findViewById(R.id.tv_zfb));
		tv_wx = (( TextView ) footerView.findViewById(R.id.tv_wx));
		img_zfb = ( ImageView ) footerView.findViewById(R.id.img_zfb);
		img_wx = (( ImageView ) footerView.findViewById(R.id.img_wx));

		lv_goods.addHeaderView(headerView);
		lv_goods.addFooterView(footerView);
	}

	GoodsAdapter goodsAdapter;

	@Override
	public void initData()
	{
		if (goodsCartBean != null)
		{
			list_data.add(goodsCartBean);
			computeTotalMoney(list_data);
		}
		goodsAdapter = new GoodsAdapter(app, list_data);
		lv_goods.setAdapter(goodsAdapter);
		// Cart path: only items flagged as selected are copied in. If the cache is empty or
		// nothing is selected, a toast is shown and the screen closes.
		if (goodsCartBean == null)
		{
			cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>()
			{
				@Override
				public void onRead(List<GoodsCartBean> object)
				{
					if (CollectionUtils.isNonempty(object))
					{
						for (GoodsCartBean goodsCartBean : object)
						{
							if (goodsCartBean.isSelect())
							{
								list_data.add(goodsCartBean);
							}
						}
						if (CollectionUtils.isNonempty(list_data))
						{
							computeTotalMoney(list_data);
							goodsAdapter.resetData(list_data);
						}
						else
						{
							UIHelper.showToastShort(app, "请选择需要购买的商品");
							finish();
						}
					}
					else
					{
						UIHelper.showToastShort(app, "请选择需要购买的商品");
						finish();
					}
				}
			});


		}

	}

	@Override
	public void initListener()
	{
		super.initListener();
		rl_selectaddress.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The current address is passed along when one exists; the new choice comes back
				// as a DelivertAddress event handled by onUserEvent.
				Intent intent = new Intent(ConfirmOrderActivity.this, DeliveryAddressActivity.class);
				if ( delivertAddress != null) {
					intent.putExtra("selectAddress", delivertAddress);
				}
				startActivity(intent);
			}
		});
		tv_pay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// WeChat pay requires a supported WeChat version
				if (api.getWXAppSupportAPI() < 0x22000001 && !payflag)
				{
					// Reached only when WeChat is chosen (payflag false) and the reported support
					// level is below the threshold; with Alipay selected, the version check is
					// skipped.
					UIHelper.showToastShort(app, "请安装微信");
				}
				else
				{
					if (delivertAddress == null)
					{
						UIHelper.showToastShort(app, "请选择收货地址!");
					}
					else
					{
						// The dialog is dismissed in doSuccess once a payment response arrives:
						// immediately for 1062, and after a delay or on a failed parse for 1070.
						loadDialog.show();
						// No order yet, so one is built. When an order already exists, a repeat
						// tap pays for the same id instead of creating another order.
						if (orderDetailBean == null) {
							body = new ConfirmOrderBody();
							AddressEntity addressEntity = new AddressEntity();
							addressEntity.setAddress(delivertAddress.getAddress());
							addressEntity.setCityId(delivertAddress.getCity().getId());
							addressEntity.setMobile(delivertAddress.getMobile());
							addressEntity.setName(delivertAddress.getName());
							addressEntity.setZip(delivertAddress.getZip());
							body.setAddress(addressEntity);
							body.setRemark(et_message.getText().toString().trim());
							List<OrderLinesEntity> orderLinesEntityList = new ArrayList<>();
							// Each list item becomes one order line: its quantity, its product id
							// and one ItemsEntity per selected sku, pairing the spec id with the
							// chosen option's id.
							for (GoodsCartBean goodsCartBean : list_data) {
								OrderLinesEntity orderLinesEntity = new OrderLinesEntity();
								orderLinesEntity.setQuantity(goodsCartBean.getGoodsNum());
								orderLinesEntity.setProductId(goodsCartBean.getGoodsDetailsBean().getId());
								List<ItemsEntity> itemsEntities = new ArrayList<>();
								for (SelectSku selectSku : goodsCartBean.getSelectSkus()) {
									ItemsEntity itemsEntity = new ItemsEntity();
									itemsEntity.setItemId(selectSku.getId());
									itemsEntity.setItemSkuId(selectSku.getGoodsItemBean().getId());
									itemsEntities.add(itemsEntity);
								}
								orderLinesEntity.setItems(itemsEntities);
								orderLinesEntityList.add(orderLinesEntity);
							}
							// The payment method is read from payflag at the moment of the tap.
							if (payflag) {
								body.setPayMethod("ALIPAY");
							} else {
								body.setPayMethod("WXPAY");
							}
							body.setOrderLines(orderLinesEntityList);
							asynLoadData();
						}
						else {
							payOrder(orderDetailBean.getId());
						}
					}
				}
			}
		});

		ll_zfb.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tv_zfb.setTextColor(getResources().getColor(R.color.text_title));
				tv_wx.setTextColor(getResources().getColor(R.color.text_dark));
				img_zfb.setImageResource(R.drawable.onselect);
				img_wx.setImageResource(R.drawable.unselect);
				payflag = true;
			}
		});
		ll_wx.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tv_zfb.setTextColor(getResources().getColor(R.color.text_dark));
				tv_wx.setTextColor(getResources().getColor(R.color.text_title));
				img_zfb.setImageResource(R.drawable.unselect);
				img_wx.setImageResource(R.drawable.onselect);
				payflag = false;
			}
		});
	}
	ConfirmOrderBody body = null;

	@Override
	public void asynLoadData()
	{
		super.asynLoadData();
		// The body is serialized with Gson, and the response comes back to doSuccess or doError
		// under code 1053.
		String bodyString = new Gson().toJson(body, ConfirmOrderBody.class);
		netHelper.postRequestPutHeader("/order", bodyString, 1053);
	}

	/**
	 * Requests a payment transaction for an existing order with a body such as
	 * {"payMethod":"ALIPAY"}. The two request codes let doSuccess choose between Alipay and WeChat
	 * handling. If building the JSON throws, an empty body is posted.
	 */
	private void payOrder(long id) {
		if (payflag) {
			String body = "";
			try {
				body = new JSONStringer().object().key("payMethod").value("ALIPAY").endObject().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			netHelper.postRequestPutHeader("/order/"+id+"/transaction",body,1062);
		}
		else {
			String body = "";
			try {
				body = new JSONStringer().object().key("payMethod").value("WXPAY").endObject().toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			netHelper.postRequestPutHeader("/order/"+id+"/transaction",body,1070);
		}
	}

	OrderDetailBean orderDetailBean = null;
	@Override
	public void doSuccess(int what, String response)
	{
		switch (what) {
			case 1053:
				// The order id is kept before pruning the cart and paying, so retries and the
				// order-detail screens can use it.
				orderDetailBean = JSON.parseObject(response, OrderDetailBean.class);
				deleteBuyCartGoods();
				payOrder(orderDetailBean.getId());
				break;
			case 1062:
				dismissLoadDialog();
				JSONObject jo = JSON.parseObject(response);
				final String sign = jo.getString("sign");
				// The pay call runs on its own thread, and its result string is posted to mHandler
				// as SDK_PAY_FLAG to be handled on the handler's thread.
				Runnable payRunnable = new Runnable()
				{

					@Override
					public void run()
					{
						PayTask alipay = new PayTask(ConfirmOrderActivity.this);
						String result = alipay.pay(sign, true);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				// With an empty sign no thread starts; the dialog is already gone and the screen
				// stays open.
				if (!TextUtils.isEmpty(sign))
				{
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
				break;
			case 1070:
				// The WeChat fields are copied into PayReq under their lowercase response keys.
				// The outcome arrives later as a String event, and the dialog closes 1.5 seconds
				// after the request is sent.
				JSONObject json = JSON.parseObject(response);
				if (null != json)
				{
					try
					{
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						api.sendReq(req);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							dismissLoadDialog();
						}
					}, 1500L);
				}
				else
				{
					// A null parse result counts as a failed payment.
					dismissLoadDialog();
					UIHelper.showToastShort(app, "支付失败,请重新支付!");
				}
				break;
		}
	}

	@Override
	public void doError(int what,int code, String message)
	{
		super.doError(what,code, message);
		// A failed order (1053) leaves orderDetailBean null, so the next tap builds a new order. A
		// failed Alipay transaction (1062) goes to the existing order's detail screen. Code 1070
		// has no case here.
		switch (what) {
			case 1053:
				UIHelper.showToastShort(app, "下单失败");
				break;
			case 1062:
				UIHelper.showToastShort(app, "支付失败,请稍后重试!");
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("id", orderDetailBean.getId());
				startActivity(intent);
				finish();
				break;
		}

	}

	/**
	 * true selects Alipay and false selects WeChat; the two footer rows set it and restyle
	 * themselves.
	 */
	boolean payflag = true;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Receives the Alipay result sent from the pay thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case SDK_PAY_FLAG:
				{
					// Both the success and failure branches open the order detail and finish; the
					// "8000" branch keeps this screen open.
					PayResult payResult = new PayResult(( String ) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					Log.i("payResult", payResult.toString());
					// resultStatus "9000" means the payment succeeded
					if (TextUtils.equals(resultStatus, "9000"))
					{
						UIHelper.showToastShort(app, "支付成功");
						Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
						intent.putExtra("id", orderDetailBean.getId());
						startActivity(intent);
						finish();
					}
					else if (TextUtils.equals(resultStatus, "8000"))
					{
						// "8000" means the payment result is still being confirmed
						UIHelper.showToastShort(app, "支付结果确认中");
					}
					else
					{
						// any other value is treated as a failed payment
						UIHelper.showToastShort(app, "支付失败,请重新支付！");
						Intent intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
						intent.putExtra("id", orderDetailBean.getId());
						startActivity(intent);
						finish();
					}
					break;
				}
				case SDK_CHECK_FLAG:
				{
					Toast.makeText(ConfirmOrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				default:
					break;
			}
		}

	};

	/**
	 * Stores the chosen address and shows the name, the province, city and street joined without
	 * separators, and the mobile, which becomes visible.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(DelivertAddress delivertAddress)
	{
		if (null != delivertAddress)
		{
			this.delivertAddress = delivertAddress;
			tv_name.setText("收货人: " + delivertAddress.getName());
			tv_address.setText("收货地址: " + delivertAddress.getProvince().getName() + delivertAddress.getCity().getName()
					+ delivertAddress.getAddress());
			tv_mobile.setText(delivertAddress.getMobile());
			tv_mobile.setVisibility(View.VISIBLE);
			tv_address.setTextColor(getResources().getColor(R.color.text_title));
		}
	}

	private BigDecimal totalMoney;
	/**
	 * Only selected items whose status is ACTIVE count. DEPOSIT items add their deposit once,
	 * regardless of quantity, and NORMAL items add selling price × quantity. Any other pay mode
	 * adds nothing. For example, a NORMAL item at 12.50 × 3 plus a DEPOSIT item with a deposit of
	 * 100 gives 137.50. A direct-purchase item counts only if its select flag is set.
	 */
	private void computeTotalMoney(List<GoodsCartBean> list)
	{
		totalMoney = new BigDecimal(0);
		for (GoodsCartBean goodsCartBean : list)
		{
			if (goodsCartBean.isSelect())
			{
				if ("ACTIVE".equals(goodsCartBean.getGoodsDetailsBean().getStatus()))
				{
					if ("DEPOSIT".equals(goodsCartBean.getGoodsDetailsBean().getPayMode()))
					{
						totalMoney = totalMoney.add(goodsCartBean.getGoodsDetailsBean().getDeposit());
					}
					else if ("NORMAL".equals(goodsCartBean.getGoodsDetailsBean().getPayMode()))
					{
						totalMoney = totalMoney.add(goodsCartBean.getSellingPrice().multiply(new BigDecimal(goodsCartBean.getGoodsNum())));
					}
				}
			}
		}
		// The total is cut to two decimals without rounding up, so 19.999 shows as 19.99.
		totalMoney = totalMoney.setScale(2, BigDecimal.ROUND_DOWN);
		tv_price.setText("￥" + StringUtils.changeGeneralNum(totalMoney + ""));
	}

	/**
	 * Records where the touch went down. An up within 10 pixels on both axes counts as a tap, and
	 * it hides the keyboard when InputMethodUtil.isHideInput approves the focused view.
	 */
	float x, y;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (Math.abs(ev.getX() - x) < 10 && Math.abs(ev.getY() - y) < 10) {
				View view = getCurrentFocus();
				if (InputMethodUtil.isHideInput(view, ev)) {
					InputMethodUtil.HideSoftInput(view.getWindowToken(), this);
				}
			}
		}
		else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			x = ev.getX();
			y = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	List<GoodsCartBean> data = null;
	/**
	 * Cart path only. The cache is rewritten keeping just the unselected items, so an empty or
	 * missing cache saves an empty list. Then "order_success" is posted on EventBus; it matches
	 * none of the branches in onUserEvent(String) below.
	 */
	private void deleteBuyCartGoods () {
		if (goodsCartBean == null) {
			data = new ArrayList<>();
			cacheHelper.openObject(AppConfig.CartCacheName, new CacheHelper.CacheListener<List<GoodsCartBean>>()
			{
				@Override
				public void onRead(List<GoodsCartBean> object)
				{
					if (CollectionUtils.isNonempty(object))
					{
						for (GoodsCartBean goodsCartBean : object)
						{
							if (!goodsCartBean.isSelect())
							{
								data.add(goodsCartBean);
							}
						}
					}
					cacheHelper.saveObject(AppConfig.CartCacheName, data);
					EventBus.getDefault().post("order_success");
				}
			});
		}
	}

	/**
	 * Handles the WeChat payment outcome strings. All three outcomes open the order detail for
	 * orderDetailBean and close this screen; any other string is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(String pay){
		if ("支付成功".equals(pay)) {
			UIHelper.showToastShort(app, "支付成功");
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("id", orderDetailBean.getId());
			startActivity(intent);
			finish();
		}
		else if ("支付失败".equals(pay)) {
			UIHelper.showToastShort(app, "支付失败,请重新支付！");
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("id", orderDetailBean.getId());
			startActivity(intent);
			finish();
		}
		else if ("支付已取消".equals(pay)) {
			UIHelper.showToastShort(app, "支付已取消,请重新支付！");
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("id", orderDetailBean.getId());
			startActivity(intent);
			finish();
		}
	}
}
