/*
 * Shows one house case so the user can browse its photos, tags, designer, products and comments,
 * collect it and share it. The case passed in the launching Intent is bound first, so the screen
 * fills at once. asynLoadData then requests the full case (1004), the share data (1042) and, for a
 * logged-in user, the collected state (1008); doSuccess, doError and do406Code dispatch on these
 * codes plus 1007 and 1013, the collect and uncollect calls. bindInfo must run before asynLoadData
 * because it sets houseCaseId, from which every request path is built. Scrolling fades in a white
 * header, and the header alpha kept in scrolly decides whether the collect and share icons use
 * dark or white drawables.
 */
package info.pelnono.master.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.HomeGrideAdapter;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.bean.ShareBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.GoodsPopupWindow;
import info.pelnono.master.widget.MyGridView;
import info.pelnono.master.widget.ObservableScrollView;
import info.pelnono.master.widget.ScrollViewListener;
import info.pelnono.master.widget.WeiXinSharePopupWindow;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements GoodsPopupWindow.OnClickListener so the product popup can call reEnable and setPoint,
 * and ScrollViewListener so sl_all reports scroll offsets to onScrollChanged.
 */
public class HouseDetailsActivity extends NetWorkBaseActivity implements GoodsPopupWindow.OnClickListener, ScrollViewListener {
	/**
	 * TextView
	 */
	TextView tv_yuyue, tv_project, tv_name, tv_designer_name, tv_goods_num, tv_count, tv_location;
	/**
	 * RelativeLayout
	 */
	RelativeLayout rl_good_page, layout_top, layout_top_gone, rl_bottom, rl_house_info, rl_location;
	/**
	 * LinearLayout
	 */
	LinearLayout bespoke_decoration_ll, ll_process, ll_comment, ll_mall_house, ll_top_left;
	/**
	 * Adapter
	 */
	HomeGrideAdapter grideAdapter;
	TagAdapter tagAdapter;
	/**
	 * ImageView
	 */
	ImageView image_background, img_tag3;
	/**
	 * gridview
	 */
	MyGridView gridview_home;
	/**
	 * Tag
	 */
	TagFlowLayout tagFlowLayout;
	/**
	 * ScrollView
	 */
	ObservableScrollView sl_all;
	/**
	 * 设计师
	 */
	RoundedImageView img_guwen;
	/**
	 * Starts as an empty bean so the click handlers have an object before anything is loaded; the
	 * getAll path replaces it with the Intent extra and the 1004 response replaces it again.
	 */
	HouseAllCaseBean houseAllCaseBean = new HouseAllCaseBean();
	HouseCaseEntity homeListBean;
	AlphaInAnimationAdapter alphaInAnimationAdapter;
	WeiXinSharePopupWindow weiXinSharePopupWindow;
	GoodsPopupWindow goodsPopupWindow;
	private ViewStub vs_guide;
	/**
	 * Boxed flag that onDestroy posts as-is on EventBus; it is set by the 1007, 1008 and 1013
	 * responses and by the 406 path.
	 */
	Boolean isCollected = false;
	UserBean user;
	/**
	 * Both stay 0 until bindInfo copies them from the case, so a request path built earlier would
	 * use id 0.
	 */
	long houseCaseId = 0, houseCaseProjectId = 0;
	String type = "", key = "";
	/**
	 * Preference file named newType whose key newType, once set to 1, records that the product
	 * guide has been shown.
	 */
	public SharedPreferences mySharedPreferences;
	boolean isOpenComment = false;
	/**
	 * Template project id and name passed to the booking screen; they are 0 and null until
	 * bindInfo runs.
	 */
	long templateProjectId = 0;
	String templateProjectName;
	String houseCaseTitle;
	/**
	 * Holds the last header alpha passed to initTitle, from 0 to 255, not the scroll offset in
	 * pixels; a value above 254 means the opaque header with dark icons.
	 */
	int scrolly = 0;

	@Override
	public void initObject(Bundle savedInstanceState) {
		// getExtras() returns null when the Intent carries no extras, so the launching Intent must
		// carry at least one; a missing type stays null, and initData then takes the non-getAll
		// path.
		type = getIntent().getExtras().getString("type");
		key = getIntent().getExtras().getString("key");
		// When true, bindInfo opens the comment screen by itself shortly after the full case
		// loads.
		isOpenComment = getIntent().getBooleanExtra("isOpenComment", false);
		mySharedPreferences = getSharedPreferences("newType", Context.MODE_PRIVATE);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_housedetails;
	}

	@Override
	public void initView() {
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_mall_house = (LinearLayout) findViewById(R.id.ll_mall_house);
		rl_good_page = (RelativeLayout) findViewById(R.id.rl_good_page);
		rl_location = (RelativeLayout) findViewById(R.id.rl_location);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		vs_guide = (ViewStub) findViewById(R.id.vs_guide);
		gridview_home = (MyGridView) findViewById(R.id.my_gv);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_designer_name = (TextView) findViewById(R.id.tv_designer_name);
		img_tag3 = (ImageView) findViewById(R.id.img_tag3);

		tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout_house);
		tv_location = (TextView) findViewById(R.id.tv_location);

		sl_all = (ObservableScrollView) findViewById(R.id.sl_all);
		tv_count = (TextView) findViewById(R.id.tv_count);
		img_guwen = (RoundedImageView) findViewById(R.id.img_guwen);

		ll_process = (LinearLayout) findViewById(R.id.ll_process);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);

		bespoke_decoration_ll = (LinearLayout) findViewById(R.id.bespoke_decoration_ll);
		tv_project = (TextView) findViewById(R.id.tv_project);
		tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);


		image_background = (ImageView) findViewById(R.id.image_background);
		rl_house_info = (RelativeLayout) findViewById(R.id.rl_house_info);

		layout_top_gone = (RelativeLayout) findViewById(R.id.layout_top_gone);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);

		sl_all.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		int h;
		// Shrinks the header's right icon to 26dp square with 3dp padding on each side, leaving
		// 20dp for the drawn icon.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getRightImageView().getLayoutParams();
		layoutParams.width = DensityUtil.dipToPx(app, 26);
		layoutParams.height = DensityUtil.dipToPx(app, 26);
		getRightImageView().setLayoutParams(layoutParams);
		int padding = DensityUtil.dipToPx(app, 3);
		getRightImageView().setPadding(padding, padding, padding, padding);
		// Header height is 50dp, plus the status bar height when DeviceUtil.PRE_CUPCAKE is set;
		// e.g. at density 3 with a 72px status bar, h = 150 + 72 = 222px.
		if (DeviceUtil.PRE_CUPCAKE) {
			h = DensityUtil.dipToPx(app, 50) + DeviceUtil.getStatusHeight(this);
		} else {
			h = DensityUtil.dipToPx(app, 50);
		}
		// Both top bars get the same height h so they line up.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_top_gone.getLayoutParams();
		lp.height = h;
		layout_top_gone.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) layout_top.getLayoutParams();
		lp1.height = h;
		layout_top.setLayoutParams(lp1);
		loadView();

	}

	private void loadView() {
		gridview_home.setFocusable(false);
		// The share popup is built once here with the base class's api; its share data arrives
		// later through the 1042 response.
		weiXinSharePopupWindow = new WeiXinSharePopupWindow(this, api);
	}

	@Override
	public void initData() {
		setBackWhite();
		setBackGround(this);
		getUser_2();
		// 设置透明度为 0
		layout_top.getBackground().mutate().setAlpha(0);
		// 友盟统计 进入某个居家案例
		MobclickAgent.onEvent(app, "into_houseCase");
		// Starts with the white heart to match the transparent header at scroll 0; the 1008
		// response swaps it if the case is already collected.
		iscollect(R.drawable.like_w);
		try {
			// In both branches bindInfo runs before asynLoadData so houseCaseId is set before the
			// request paths are built; only the second branch shows the loading dialog, which the
			// 1004 handlers close.
			if (!TextUtils.isEmpty(type) && "getAll".equals(type)) {
				houseAllCaseBean = (HouseAllCaseBean) getIntent().getSerializableExtra("houseAllCaseBean");
				bindInfo(houseAllCaseBean.getHouseCase());
				asynLoadData();
			} else {
				homeListBean = (HouseCaseEntity) getIntent().getSerializableExtra("homeListBean");
				bindInfo(homeListBean);
				loadDialog.show();
				asynLoadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * 获取当前用户
	 */
	public void getUser_2() {
		// A user who is not logged in, or whose realm passes UIHelper.IsUser, keeps the booking
		// button enabled; nothing in this method enables it again once it has been disabled.
		if (UserUtil.isLogin(app)) {
			user = UserUtil.readUser(app);
			if (!UIHelper.IsUser(user.getRealm())) {
				// 不能预约时禁用预约按钮
				bespoke_decoration_ll.setEnabled(false);
				bespoke_decoration_ll.setBackgroundResource(R.drawable.shaped_bottom_r);
				tv_yuyue.setTextColor(getResources().getColor(R.color.white));
				tv_project.setTextColor(getResources().getColor(R.color.white));
			}
		}

	}

	@Override
	public void initListener() {
		sl_all.setScrollViewListener(this);
		// 评论
		ll_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(app, "into_houseCase_comment");
				Intent intent = new Intent(HouseDetailsActivity.this, CommentActivity.class);
				intent.putExtra("type", "house");
				// Sends houseCaseId and the current comment count to CommentActivity;
				// onActivityResult reads the updated count back.
				intent.putExtra("id", houseCaseId);
				intent.putExtra("count", houseAllCaseBean.getCommentCount());
				startActivityForResult(intent, RequestCode.UPDATE_COUNT);
				overridePendingTransition(0, 0);
			}
		});
		// 分享
		setRightImageViewOnClick2(R.drawable.share_w, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens only while the static isShare flag is true, placed 50dp above
				// the bottom; otherwise a failure toast is shown.
				if (WeiXinSharePopupWindow.isShare) {
					weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM, 0, DeviceUtil.dip2px(app, 50));
				} else {
					UIHelper.showToastShort(app, "获取分享信息失败！");
				}
			}
		});
		rl_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Needs the loaded case for its project id; with the empty starting bean
				// getHouseCase() is null and the tap does nothing.
				if (houseAllCaseBean != null) {
					if (houseAllCaseBean.getHouseCase() != null) {
						Intent intent = new Intent(HouseDetailsActivity.this, ProjectHomePageActivity.class);
						intent.putExtra("projectId", houseAllCaseBean.getHouseCase().getProjectId());
						startActivity(intent);
					}
				}
			}
		});

		bespoke_decoration_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(app, "from_houseCase_into_decoMeal");// 友盟统计
				// Booking uses the template project set by bindInfo and tags the source as
				// HOUSE_CASE with this case's id and title.
				UIHelper.start2YuYue(HouseDetailsActivity.this, templateProjectId, templateProjectName, "HOUSE_CASE", houseCaseId + "", houseCaseTitle);
			}
		});
		ll_mall_house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (houseAllCaseBean != null) {
					if (houseAllCaseBean.getHouseCase() != null) {
						if (houseAllCaseBean.getHouseCase().getProductList() != null && houseAllCaseBean.getHouseCase().getProductList().size() > 0) {

							// Reuses the popup if houseProduct already built it; while it is open,
							// ll_process and the photo grid are disabled until reEnable turns them
							// back on.
							if (goodsPopupWindow == null) {
								goodsPopupWindow = new GoodsPopupWindow(HouseDetailsActivity.this, HouseDetailsActivity.this, houseAllCaseBean.getHouseCase().getProductList(), true);
							}
							goodsPopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_housedetails, null), Gravity.BOTTOM, 0, 0);
							ll_process.setEnabled(false);
							if (grideAdapter != null) {
								grideAdapter.isEnable(false);
							}
						} else {
							UIHelper.showToastShort(app, "暂无商品");
						}
					}
				}
			}
		});
		// 设计师
		img_guwen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the designer page only when the loaded case has a designer uuid.
				if (houseAllCaseBean.getHouseCase() != null && houseAllCaseBean.getHouseCase().getDesignerUuid() != null) {
					UIHelper.toAllUser(HouseDetailsActivity.this, houseAllCaseBean.getHouseCase().getDesignerUuid(), "DESIGNER");
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Publishes the final collected state as a Boolean event for any EventBus subscriber of
		// that type.
		EventBus.getDefault().post(isCollected);
	}

	@Override
	public void asynLoadData() {
		super.asynLoadData();
		// Full case details come back as 1004; the share query comes from getBody with the case
		// type and id, and a failure while building it skips only the share request.
		netHelper.getRequest("/houseCase/" + houseCaseId, 1004);
		//分享数据
		try {
			netHelper.getRequest("/home/share" + getBody("HOUSE_CASE", houseCaseId, "", "", ""), 1042);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断案例是否收藏
		if (UserUtil.isLogin(app)) {
			// The collected state needs the login header, so it is requested only for logged-in
			// users; otherwise isCollected stays false.
			netHelper.getRequestPutHeader("/houseCase/" + houseCaseId + "/isCollected", 1008);
		}
	}

	@Override
	public void doSuccess(int what, String response) {
		switch (what) {
			case 1004:
				// Closes the dialog shown in initData; in the getAll path none was shown.
				destoryLoadDialog();
				try {
					// The field is replaced before bindInfo runs because houseProduct and the
					// click handlers read the field, not the parameter.
					houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
					bindInfo(houseAllCaseBean);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 1007:
				// Re-enables the collect button that was disabled when the request was sent.
				getRightClickView().setEnabled(true);
				MobclickAgent.onEvent(app, "collection_houseCase");// 友盟统计
				isCollected = true;
				img_right.setImageResource(R.drawable.iscollected);
				UIHelper.showToastShort(app, "已收藏");

				break;
			case 1008:
				JSONObject jsonObject = JSON.parseObject(response);
				LogUtil.d("isCollected", "" + jsonObject);
				isCollected = jsonObject.getBoolean("isCollected");
				if (isCollected) {
					iscollect(R.drawable.iscollected);
				} else {
					// Dark heart over the opaque header (alpha 255), white heart while the header
					// is still fading in.
					if(scrolly>254){
						iscollect(R.drawable.like);
					}else{
						iscollect(R.drawable.like_w);
					}
				}
				break;
			case 1013:
				getRightClickView().setEnabled(true);
				isCollected = false;

				if(scrolly>254){
					img_right.setImageResource(R.drawable.like);
				}else{
					img_right.setImageResource(R.drawable.like_w);
				}
				UIHelper.showToastShort(app, "已取消收藏");

				break;
			case 1042:
				try {
					ShareBean sh = JSON.parseObject(response, ShareBean.class);
					// Hands the parsed share data to the popup together with the relay_houseCase
					// label.
					weiXinSharePopupWindow.setShard(this, sh, "relay_houseCase");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
		}
	}

	/**
	 * Copies the ids, title and template project into the fields used by requests and buttons,
	 * then fills the title, tags and designer; a null case or info throws, and every caller
	 * catches it.
	 */
	private void bindInfo(final HouseCaseEntity homeListBean) throws Exception {

		// 透明状态栏
		DeviceUtil.setTranslucent(this);
		templateProjectId = homeListBean.getInfo().getTemplateProjectId();
		templateProjectName = homeListBean.getInfo().getTemplateProjectName();
		houseCaseId = homeListBean.getId();
		houseCaseProjectId = homeListBean.getProjectId();
		houseCaseTitle = homeListBean.getTitle();
		tv_location.setText(homeListBean.getAddress());
		// tagList must be assigned before initTag, which builds the adapter over the current list.
		tagList = new ArrayList<>();
		tagList = homeListBean.getTagList();

		tv_name.setText(homeListBean.getTitle());
		initTag();
		tagFlowLayout.setAdapter(tagAdapter);
		tv_project.setText("(" + homeListBean.getInfo().getTemplateProjectName() + ")");

		//设计师
		if (!TextUtils.isEmpty(homeListBean.getDesignerUuid())) {
			JSONObject jsonObject = homeListBean.getDesigner();
			if (jsonObject != null) {

				// The img_tag3 badge is made visible only when an avatar exists; without one, an
				// empty url is loaded into the avatar view instead.
				if (jsonObject.getString("avatar") != null) {
					img_tag3.setVisibility(View.VISIBLE);
					GlideUtil.loadImage(this, jsonObject.getString("avatar"), "none", img_guwen);
				} else {
					GlideUtil.loadImage(this, "", "none", img_guwen);
				}
				if (jsonObject.getString("name") != null) {
					tv_designer_name.setText(jsonObject.getString("name"));
				}

			}
		} else {

			img_tag3.setVisibility(View.GONE);
		}
		// Before the first layout pass the measured height can still be 0, so this size is
		// provisional and the layout listener below sets the real height.
		int h = rl_house_info.getMeasuredHeight();
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)
				image_background.getLayoutParams();
		lps.height = h;
		image_background.setLayoutParams(lps);
		LogUtil.v("hight", "hight" + h);
		// Listeners are registered here, after the ids and project values they send have been
		// bound.
		initListener();
		final String imgstr = homeListBean.getCoverImage();

		// 布局完成后让背景图高度与信息区一致，再加载封面图
		tv_location.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {

				int h = rl_house_info.getHeight();
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)
						image_background.getLayoutParams();
				// Removed on its first call so the resize and image load run once for each
				// bindInfo call; removeGlobalOnLayoutListener is the older method name, hence the
				// deprecation suppression.
				tv_location.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LogUtil.v("tv_designer_content.getLineCount()", "" + tv_location.getLineCount());
				lps.height = h;
				image_background.setLayoutParams(lps);
				// The cover image is loaded only after the background has its final height.
				GlideUtil.loadImage(HouseDetailsActivity.this, imgstr, "-original", image_background);
			}
		});
	}

	/**
	 * Binds a full case: the base case fields, the comment badge, the photo grid and the products;
	 * houseProduct reads the field houseAllCaseBean, so the caller must first assign the field to
	 * this same bean.
	 */
	private void bindInfo(final HouseAllCaseBean houseAllCaseBean) throws Exception {
		bindInfo(houseAllCaseBean.getHouseCase());

		if (houseAllCaseBean != null) {
			// Badge rule: a count of 0 leaves the text unchanged, 1 to 99 shows the number (e.g.
			// 42 shows 42), and anything higher, e.g. 150, shows 99+.
			if (houseAllCaseBean.getCommentCount() > 0) {
				if (houseAllCaseBean.getCommentCount() > 99) {
					tv_count.setText("99+");
				} else {
					tv_count.setText(houseAllCaseBean.getCommentCount() + "");
				}
			}
		}

		// The grid adapter gets the image list plus the case info, id and title; it is wrapped so
		// cells start fading in after 100ms and take 200ms each.
		grideAdapter = new HomeGrideAdapter(app, houseAllCaseBean.getImageList(), this, houseAllCaseBean.getHouseCase().getInfo(), houseAllCaseBean.getHouseCase().getId(),
				houseAllCaseBean.getHouseCase().getTitle());

		alphaInAnimationAdapter = new AlphaInAnimationAdapter(grideAdapter);
		alphaInAnimationAdapter.setAbsListView(gridview_home);
		assert alphaInAnimationAdapter.getViewAnimator() != null;
		alphaInAnimationAdapter.getViewAnimator().setInitialDelayMillis(100);
		alphaInAnimationAdapter.getViewAnimator().setAnimationDurationMillis(200);
		gridview_home.setAdapter(alphaInAnimationAdapter);


		// Waits 500ms after binding, then opens the comments just as a tap on the comment button
		// would.
		if (isOpenComment) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(HouseDetailsActivity.this, CommentActivity.class);
					intent.putExtra("type", "house");
					intent.putExtra("id", houseCaseId);
					intent.putExtra("count", houseAllCaseBean.getCommentCount());
					startActivityForResult(intent, RequestCode.UPDATE_COUNT);
					overridePendingTransition(0, 0);
				}
			}, 500);
		}
		houseProduct();
	}

	public void houseProduct() {
		if (houseAllCaseBean.getHouseCase().getProductList() != null && houseAllCaseBean.getHouseCase().getProductList().size() > 0) {
			tv_goods_num.setText(houseAllCaseBean.getHouseCase().getProductList().size() + "");
			//如果是第一次加载，那么显示引导界面，否则不显示
			int num = mySharedPreferences.getInt("newType", 0);
			// The flag is written right after inflating, so later calls skip this branch; this
			// also stops the ViewStub from being inflated twice, which throws because an inflated
			// stub is no longer in its parent.
			if (num != 1) {
				rl_good_page = (RelativeLayout) vs_guide.inflate();
				rl_good_page.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						rl_good_page.setVisibility(View.GONE);
					}
				});
				// commit() writes synchronously, so the flag is stored before the method returns.
				mySharedPreferences.edit().putInt("newType", 1).commit();
			}
			// Builds the popup that the mall button reuses; a case with no products leaves
			// goodsPopupWindow as it was.
			goodsPopupWindow = new GoodsPopupWindow(this, this, houseAllCaseBean.getHouseCase().getProductList(), true);
		} else {
			tv_goods_num.setText("0");
		}

	}

	/**
	 * 订阅收藏
	 */
	public void iscollect(int res) {
		// Sets the right icon to res and binds its click again; initTitle calls this on every
		// scroll event so the icon tracks the header state.
		setRightImageViewOnClick1(res, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserUtil.isGoToLogin(app, HouseDetailsActivity.this, new Runnable() {
					@Override
					public void run() {
						// Disabling the button blocks double taps; the 1007 and 1013 handlers in
						// doSuccess, doError and do406Code enable it again.
						getRightClickView().setEnabled(false);
						animateHeartButton(img_right);
						// Creates a NetHelper here if none has been set yet.
						if (netHelper == null) {
							netHelper = new NetHelper(app, HouseDetailsActivity.this);
						}
						// isCollected picks the call: a DELETE (1013) to uncollect or a POST
						// (1007) to collect.
						if (isCollected) {
							netHelper.deleteRequestPutHeader("/houseCase/" + houseCaseId + "/collection", 1013);
						} else {
							netHelper.postRequestPutHeader("/houseCase/" + houseCaseId + "/collection", 1007);

						}
					}
				});

			}
		});

	}

	/**
	 * Spins the heart one full turn over 300ms, then grows it on both axes from 20% to full size
	 * over another 300ms with overshoot, about 600ms in total.
	 */
	private void animateHeartButton(ImageView img_right) {
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(img_right, "rotation", 0f, 360f);
		rotationAnim.setDuration(300);
		rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

		ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(img_right, "scaleX", 0.2f, 1f);
		bounceAnimX.setDuration(300);
		bounceAnimX.setInterpolator(OVERSHOOT_INTERPOLATOR);

		ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(img_right, "scaleY", 0.2f, 1f);
		bounceAnimY.setDuration(300);
		bounceAnimY.setInterpolator(OVERSHOOT_INTERPOLATOR);

		animatorSet.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
		animatorSet.start();
	}

	/**
	 * Tension 4 makes the scale pass 1 before it settles, which gives the bounce.
	 */
	private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
	private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

	@Override
	public void doError(int what, int code, String message) {
		switch (what) {

			// A failed load closes the dialog and resets the heart to the uncollected drawable
			// that fits the current header alpha.
			case 1004:
				dismissLoadDialog();
				if(scrolly>254){
					img_right.setImageResource(R.drawable.like);
				}else{
					img_right.setImageResource(R.drawable.like_w);
				}
				break;
			// Failed collect: the icon goes back to uncollected; isCollected was not changed.
			case 1007:
				getRightClickView().setEnabled(true);
				if(scrolly>254){
					img_right.setImageResource(R.drawable.like);
				}else{
					img_right.setImageResource(R.drawable.like_w);
				}
				UIHelper.showToastShort(app, "收藏失败");
				break;
			// Failed uncollect: the collected icon is restored and isCollected stays true.
			case 1013:
				getRightClickView().setEnabled(true);
				img_right.setImageResource(R.drawable.iscollected);
				UIHelper.showToastShort(app, "取消收藏失败");
				break;
			case 1042:
				UIHelper.showToastShort(app, "请求失败");
				break;
			default:
				break;
		}

	}

	@Override
	public void do406Code(int what, String message) {
		dismissLoadDialog();
		try {

			// The 406 body is read as JSON with CODE and MESSAGE fields.
			JSONObject jsonObject = JSON.parseObject(message);
			getRightClickView().setEnabled(true);
			if (what == 1007) {
				// For a collect call, this CODE is handled like a success and the screen switches
				// to collected; any other code only shows the server message.
				if ("200002".equals(jsonObject.getString("CODE"))) {
					isCollected = true;
					img_right.setImageResource(R.drawable.iscollected);
					UIHelper.showToastShort(app, "已收藏");
				} else {
					UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
				}

			} else {
				UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(String path) {
		// Any String event re-reads the user and may disable the booking button; the path value is
		// not used.
		getUser_2();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK is read as a comment count; a missing count extra gives
		// 0, which shows 0 here, whereas bindInfo leaves the badge unchanged for 0.
		if (resultCode == RESULT_OK) {
			// 返回更新后的评论数量
			houseAllCaseBean.setCommentCount(data.getIntExtra("count", 0));
			if (houseAllCaseBean.getCommentCount() > 99) {
				tv_count.setText("99+");
			} else {
				tv_count.setText(houseAllCaseBean.getCommentCount() + "");
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Dismisses the product popup so it is not left showing after the activity finishes.
		if (goodsPopupWindow != null) {
			goodsPopupWindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: a press first closes an open share popup, and the next press finishes
		// the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 分享弹窗打开时先关闭弹窗，否则退出页面
			if (weiXinSharePopupWindow.isShowing()) {
				weiXinSharePopupWindow.destory();
			} else {
				finish();
			}

			return (true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void reEnable() {
		// Called by the product popup; it undoes the disabling done when the mall button opened
		// the popup, then destroys the popup.
		ll_process.setEnabled(true);
		if (grideAdapter != null) {
			grideAdapter.isEnable(true);
		}
		goodsPopupWindow.destory();
	}

	@Override
	public void setPoint(int type) {

	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (scrollView == sl_all) {

			// The header alpha ramps over the first 40dp of scroll as dp * 6.375, so 20dp gives
			// 127 and 40dp gives 255; past 40dp the alpha is 255 and the case title is shown.
			if (y > DeviceUtil.dip2px(app, 40)) {
				initTitle(255, houseCaseTitle);
			} else {
				int s = (int) (DeviceUtil.px2dip(app, y) * 6.375);
				initTitle(s, "");
			}
		}
	}

	public void initTitle(int y, String title) {
		// Stored so the collect handlers can choose dark or white icons later.
		scrolly =y ;
		// The background is reset to white on each call, then mutated so the alpha applies only to
		// this view.
		layout_top.setBackgroundResource(R.color.white);
		layout_top.getBackground().mutate().setAlpha(y);
		setTitle(title);
		DeviceUtil.setTranslucent(this);
		// At full opacity the dark back, heart and share icons are used, and below it the white
		// ones; the collected heart is the same drawable in both states.
		if (y > 254) {
			setBack();
			if (isCollected) {
				iscollect(R.drawable.iscollected);
			} else {
				iscollect(R.drawable.like);
			}
			setRightImageViewOnClick2(R.drawable.share, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (WeiXinSharePopupWindow.isShare) {
						weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM, 0, DeviceUtil.dip2px(app, 50));
					} else {
						UIHelper.showToastShort(app, "获取分享信息失败！");
					}

				}
			});
		} else {
			setBackWhite();
			if (isCollected) {
				iscollect(R.drawable.iscollected);
			} else {
				iscollect(R.drawable.like_w);
			}
			setRightImageViewOnClick2(R.drawable.share_w, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (WeiXinSharePopupWindow.isShare) {
						weiXinSharePopupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_perfect_userinfo, null), Gravity.BOTTOM, 0, DeviceUtil.dip2px(app, 50));
					} else {
						UIHelper.showToastShort(app, "获取分享信息失败！");
					}

				}
			});
		}
	}

	/**
	 * Tag texts for the flow layout; bindInfo replaces the list with the case's tags before
	 * initTag runs.
	 */
	List<String> tagList = new ArrayList<>();

	public void initTag() {
		// Each tag gets a newly inflated house_tag_style view with its text set.
		tagAdapter = new TagAdapter<String>(tagList) {

			@Override
			public View getView(FlowLayout parent, int position, String str) {
				View view;
				view = LayoutInflater.from(app)
						.inflate(R.layout.house_tag_style, null);

				TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
				tv_type.setText(str);
				return view;

			}
		};
	}

}
