/*
 * Shows one designer's home page as a list. The list header holds the avatar, a blurred backdrop,
 * a bio and a house-case/project tab area, and the rows are the designer's paged activity feed.
 * asynLoadData sends two requests built from uuid, and doSuccess routes each response by request
 * code: 1080 fills the header, 1084 fills the first feed page, 1097 appends later pages, and 1004
 * opens a house case or its image viewer. The tab area is made of fragments swapped by
 * setTabSelection, styled by switchPage and laid out by initLl. Scrolling fades in the title bar,
 * and EventBus events drive the appointment dialogs.
 */
package info.pelnono.master.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.DesignerHouseAdapter;
import info.pelnono.master.adapter.ManagerAssessAdapter;
import info.pelnono.master.bean.CoordinateList;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.ManagerAllBean;
import info.pelnono.master.bean.ManagerEvaluationBean;
import info.pelnono.master.bean.ManagerHomePageBean;
import info.pelnono.master.bean.ManagerHouseCaseBean;
import info.pelnono.master.bean.ManagerProjectBean;
import info.pelnono.master.bean.ResultManagerListBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.bean.goods.ProductBeandeImage;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.AppointmentManageFragment;
import info.pelnono.master.ui.fragment.AppointmentSuccessFragment;
import info.pelnono.master.ui.fragment.DesignerHouseCaseFragment;
import info.pelnono.master.ui.fragment.DesignerProjectFragment;
import info.pelnono.master.ui.fragment.SelectManageProductFragment;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both adapters' click callbacks: housecase and load turn a tapped row into a 1004
 * request, and doSuccess later reads toActivityType to decide which screen to open.
 */
public class DesignerHomeActivity extends NetWorkBaseActivity implements
		DesignerHouseAdapter.OnClick, ManagerAssessAdapter.Onclick {

	/**
	 * 预约量尺
	 */
	RelativeLayout rl_appointment;

	TextView tv_yuyue;
	ImageView iv_yuyue;
	ListView lv_designer_home;

	List<ResultManagerListBean> dataList = new ArrayList<>();

	ManagerAssessAdapter adapter;
	LoadMoreListencer listencer;
	LinearLayout ll_designer_l;

	boolean ismore;

	View head;
	/**
	 * 设计师头像
	 */
	RoundedImageView img_designer;
	/**
	 * 设计师姓名
	 */
	TextView tv_designer_name;

	/**
	 * 设计师介绍
	 */
	TextView tv_designer_content;

	TextView tv_consult;

	/**
	 * 头部模糊背景
	 */
	ImageView image_background;
	/**
	 * 标题的透明背景显示
	 */
	RelativeLayout layout_top_gone;
	RelativeLayout layout_top;

	/***
	 * 样板房数目
	 *
	 */

	TextView tv_house_case_all;
	TextView tv_project_all_1;
	TextView tv_house_case_all_1;

	TextView tv_project_all;

	/***
	 * 动态数目
	 */
	TextView tv_dt_a;
	TextView tv_dt_num;
	View view_line;
	View view_line1;
	RelativeLayout rl_type_num;
	View v_type_view;

	LinearLayout ll_house_case_all;
	LinearLayout ll_project_all;

	/**
	 * 有无工地
	 */
	LinearLayout ll_head_project;

	/**
	 * These start as empty beans so the header, tab and title code can call their getters before
	 * any response arrives. managerAllBean is replaced by each 1080 response and
	 * managerHomePageBean by each 1084 or 1097 response.
	 */
	ManagerAllBean managerAllBean = new ManagerAllBean();
	ManagerProjectBean managerProjectBean = new ManagerProjectBean();
	ManagerHouseCaseBean managerHouseCaseBean = new ManagerHouseCaseBean();
	ManagerEvaluationBean managerEvaluationBean = new ManagerEvaluationBean();
	ManagerHomePageBean managerHomePageBean = new ManagerHomePageBean();

	/**
	 * Designer id taken from the launching intent; every request path and both detail fragments
	 * are built from it.
	 */
	String uuid = "";

	/**
	 * 头部信息区域
	 */
	RelativeLayout rl_house_info;
	RelativeLayout rl_house_line;
	RelativeLayout rl_project_line;

	DesignerProjectFragment horzFragmentP;
	DesignerHouseCaseFragment horzFragmentH;
	SelectManageProductFragment selectManageProductFragment;

	AppointmentManageFragment appointmentManageFragment;
	AppointmentSuccessFragment appointmentSuccessFragment;

	@Override
	public void initObject(Bundle savedInstanceState) {
		uuid = getIntent().getStringExtra("uuid");
		// The listener is created here, before initView, because initView adds its load view as
		// the list footer.
		listencer = new LoadMoreListencer(app) {
			@Override
			public void loadMore() {
				// netHelper may still be null when the first load-more fires, so it is created
				// lazily with the application as its callback target.
				if (netHelper == null) {
					netHelper = new NetHelper(app, (NetInterface) app);
				}
				// Paging cursor: lastOperateTime is read from the last item of whichever page was
				// parsed most recently, since each 1097 response overwrites managerHomePageBean.
				netHelper.getRequest("/passport/" + uuid + "/action?lastOperateTime="
						+ managerHomePageBean.getResults().get(managerHomePageBean.getResults().size() - 1).getOperateTime(), 1097);
			}

			@Override
			public void scroll() {
				super.scroll();
				int Y = getScrollY(lv_designer_home);  //滚动的高度
				int h = DeviceUtil.dip2px(app, 110);       //当前View的高度
				DeviceUtil.setTranslucent(DesignerHomeActivity.this);

				// Once the list has scrolled past 40 dip the bar is fully opaque and shows the
				// designer's name; when the header has not loaded yet, an empty title is used
				// instead.
				if (Y > DeviceUtil.dip2px(app, 40)) {
					if (managerAllBean.getDesigner() != null) {
						initTitle(255, managerAllBean.getDesigner().getName());
					} else {
						initTitle(255, "");
					}
				} else {
					// Alpha grows linearly with scroll: 6.375 is 255 / 40, so 20 dip of scroll
					// gives alpha 127 and 40 dip reaches 255, which matches the opaque branch
					// above.
					initTitle((int) (DeviceUtil.px2dip(app, Y) * 6.375), "");
				}
			}

		};
	}

	@Override
	public int getLayout() {
		return R.layout.activity_designer_home;
	}

	@Override
	public void initView() {
		//底部导航 -- 设计师
		tv_consult = findViewById(R.id.tv_consult);
		ll_designer_l = findViewById(R.id.ll_designer_l);


		rl_appointment = findViewById(R.id.rl_appointment);
		tv_yuyue = findViewById(R.id.tv_yuyue);
		iv_yuyue = findViewById(R.id.iv_yuyue);

		lv_designer_home = findViewById(R.id.lv_designer_home);

		// The header is inflated without a parent and added to the list with addHeaderView. Its
		// fields are looked up from head, not from the activity.
		head = getLayoutInflater().inflate(R.layout.head_designer, null);

		img_designer = head.findViewById(R.id.img_designer);
		tv_designer_name = head.findViewById(R.id.tv_designer_name);
		tv_designer_content = head.findViewById(R.id.tv_designer_content);
		image_background = head.findViewById(R.id.image_background);
		rl_house_info = head.findViewById(R.id.rl_house_info);
		rl_house_line = head.findViewById(R.id.rl_house_line);
		rl_project_line = head.findViewById(R.id.rl_project_line);

		ll_head_project = head.findViewById(R.id.ll_head_project);

		ll_house_case_all = head.findViewById(R.id.ll_house_case_all);
		ll_project_all = head.findViewById(R.id.ll_project_all);

		layout_top_gone = head.findViewById(R.id.layout_top_gone);
		layout_top = findViewById(R.id.layout_top);

		tv_house_case_all = head.findViewById(R.id.tv_house_case_all);
		tv_project_all_1 = head.findViewById(R.id.tv_project_all_1);
		tv_house_case_all_1 = head.findViewById(R.id.tv_house_case_all_1);

		tv_project_all = head.findViewById(R.id.tv_project_all);

		tv_dt_a = head.findViewById(R.id.tv_dt_a);
		tv_dt_num = head.findViewById(R.id.tv_dt_num);

		view_line = head.findViewById(R.id.view_line_aas);
		view_line1 = head.findViewById(R.id.view_line_aad);

		rl_type_num = head.findViewById(R.id.rl_type_num);
		v_type_view = head.findViewById(R.id.v_type_view);


		// Header and footer are added here, and the adapter is set later in initData. Older
		// ListView versions require headers to be added before setAdapter.
		lv_designer_home.addHeaderView(head);
		lv_designer_home.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		lv_designer_home.addFooterView(listencer.getLoadView());

		int h;
		// The top bar gets 50 dip of height, plus the status bar height when
		// DeviceUtil.PRE_CUPCAKE is true. Both the in-header spacer and the overlay bar get the
		// same height, so the header content starts below the bar.
		if (DeviceUtil.PRE_CUPCAKE) {
			h = DensityUtil.dipToPx(app, 50) + DeviceUtil.getStatusHeight(this);
		} else {
			h = DensityUtil.dipToPx(app, 50);
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_top_gone.getLayoutParams();
		lp.height = h;
		layout_top_gone.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) layout_top.getLayoutParams();
		lp1.height = h;
		layout_top.setLayoutParams(lp1);

		// mutate gives this view its own drawable state, so changing the alpha does not alter
		// other users of the same background. The bar starts fully transparent until scrolling
		// raises the alpha in initTitle.
		layout_top.getBackground().mutate().setAlpha(0);

		// Placeholder blur shown until the 1080 response replaces it with the blurred avatar.
		GlideUtil.loadBlurImage(app, R.drawable.loaderror_image_thumb, image_background);
	}

	@Override
	public void initData() {
		loadDialog.show();
		ll_designer_l.setVisibility(View.VISIBLE);
		// Restyles the appointment button for the logged-in user before the adapter and requests
		// are set up.
		getUser_2();
		adapter = new ManagerAssessAdapter(app, dataList, this, this);
		lv_designer_home.setAdapter(adapter);

		asynLoadData();
	}

	@Override
	public void initListener() {
		super.initListener();
		lv_designer_home.setOnScrollListener(listencer);

		ll_house_case_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When there are no house cases, initLl reuses this label for projects, so tapping
				// it selects the project fragment (tab 1). Otherwise it selects the house-case
				// fragment (tab 0).
				setTabSelection(managerAllBean.getHouseCase() != null && managerAllBean.getHouseCase().getCount() == 0 ? 1 : 0);
				switchPage(1);
			}
		});

		ll_project_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabSelection(1);
				switchPage(0);
			}
		});

		img_designer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (managerAllBean.getDesigner() != null) {
					UIHelper.start2ShowImg2(mActivity, null, managerAllBean.getDesigner().getAvatar(), 0, v);
				}
			}
		});

		rl_appointment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The appointment picker opens only after UserUtil.isGoToLogin runs the Runnable.
				// One picker instance is reused and reloaded with this designer's data on each
				// tap.
				UserUtil.isGoToLogin(app, mActivity, new Runnable() {
					@Override
					public void run() {
						if (selectManageProductFragment == null) {
							selectManageProductFragment = new SelectManageProductFragment();
						}
						selectManageProductFragment.asynLoadDesignerData(uuid, "DESIGNER");
						selectManageProductFragment.show(getSupportFragmentManager(), "selectManageProductFragment");

					}
				});

			}
		});
	}

	@Override
	public void asynLoadData() {
		super.asynLoadData();

		// The two requests are independent, so their responses can arrive in either order; both
		// handlers call initLl for this reason.
		netHelper.getRequest("/designer/" + uuid, 1080);
		//动态
		netHelper.getRequest("/passport/" + uuid + "/action", 1084);
	}

	@Override
	public void doSuccess(int what, String response) {
		super.doSuccess(what, response);
		// The load dialog is dismissed for every request code, including 1004, which dismisses it
		// again before starting an activity.
		dismissLoadDialog();

		switch (what) {
			case 1004:
				houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
				// toActivityType was set by housecase or load just before the 1004 request: 1
				// opens the house case details, and 2 opens the image viewer at the tapped image.
				if (toActivityType == TO_HOUSE_CASE) {
					Intent intent1 = new Intent(this, HouseDetailsActivity.class);
					intent1.putExtra("houseAllCaseBean", houseAllCaseBean);
					intent1.putExtra("type", "getAll");

					intent1.putExtra("isOpenComment", isOpenComment);
					dismissLoadDialog();
					startActivity(intent1);
				} else if (toActivityType == TO_HOUSE_IMAGE) {
					// Tag positions must be rebuilt for this house case before its lists are put
					// into the bundle, so infosList and the image list line up index for index.
					genVirtualData();
					for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
						// Finds the tapped image's index. If no id matches, positions keeps the
						// value it held from an earlier tap.
						if (houseAllCaseBean.getImageList().get(i).getId() == houseCaseImageId) {
							positions = i;
							break;
						}
					}

					Intent intent2 = new Intent(this, HouseImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", (Serializable) houseAllCaseBean.getImageList());
					bundle.putInt("position", positions);
					bundle.putLong("templateProjectId", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
					bundle.putString("templateProjectName", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
					bundle.putLong("houseCaseId", houseAllCaseBean.getHouseCase().getId());
					bundle.putSerializable("dataloaction", (Serializable) infosList);
					bundle.putString("type", "type");
					intent2.putExtras(bundle);
					dismissLoadDialog();
					startActivity(intent2);
				}
				break;
			case 1080:
				try {
					managerAllBean = JSON.parseObject(response, ManagerAllBean.class);
					// The designer info is an untyped JSONObject, so serviceYear, description and
					// status are read by key and may be null.
					JSONObject jsonObject = managerAllBean.getDesigner().getInfo();
					tv_designer_name.setText(managerAllBean.getDesigner().getName());

					GlideUtil.loadImage(this, managerAllBean.getDesigner().getAvatar(), "none", img_designer);
					String str = "从业" + jsonObject.getInteger("serviceYear") + "年";
					SpannableString spannableString = new SpannableString(str + "," + jsonObject.getString("description"));
					// Only the years prefix is bold. For example, with serviceYear 5 the span
					// covers "从业5年" (5 characters), and the comma and description stay regular.
					spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(str).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //粗体

					// The bio is shown only when both keys are present. Otherwise the text is
					// cleared, so the "null" text built above is never displayed.
					if (jsonObject.getInteger("serviceYear") != null && jsonObject.getString("description") != null) {
						tv_designer_content.setText(spannableString);
					} else {
						tv_designer_content.setText("");
					}

					initLl();

					// Runs once after the next layout pass, when rl_house_info has its real
					// height. The blurred backdrop is sized to that height before the avatar blur
					// is loaded into it, and the listener removes itself so later layouts do not
					// repeat this.
					tv_designer_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
							.OnGlobalLayoutListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onGlobalLayout() {
							int h = rl_house_info.getHeight();
							RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) image_background.getLayoutParams();
							tv_designer_content.getViewTreeObserver().
									removeGlobalOnLayoutListener(this);

							LogUtil.v("tv_designer_content.getLineCount()", tv_designer_content.getLineCount() + "");
							lps.height = h;
							image_background.setLayoutParams(lps);
							GlideUtil.loadBlurImage(app, managerAllBean.getDesigner().getAvatar(), image_background);
						}
					});

					// A designer with status "PARTNER" gets the appointment button in the bottom
					// bar; any other status, including a missing one, gets the consult button.
					if ("PARTNER".equals(jsonObject.getString("status"))) {
						tv_consult.setVisibility(View.GONE);
						rl_appointment.setVisibility(View.VISIBLE);
					} else {
						tv_consult.setVisibility(View.VISIBLE);
						rl_appointment.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1084:
				try {
					// The first feed page replaces the adapter contents. An empty page leaves the
					// rows and the feed count header untouched.
					managerHomePageBean = JSON.parseObject(response, ManagerHomePageBean.class);
					initLl();
					if (managerHomePageBean != null && managerHomePageBean.getResults().size() > 0) {
						rl_type_num.setVisibility(View.VISIBLE);
						tv_dt_a.setVisibility(View.VISIBLE);
						v_type_view.setVisibility(View.VISIBLE);
						// The divider under the tab area is hidden when the house-case or project
						// section is missing, or when both counts are zero, which matches what
						// initLl does with the same data.
						if (managerAllBean != null) {
							if (managerAllBean.getHouseCase() != null &&
									managerAllBean.getProject() != null) {
								if (managerAllBean.getHouseCase().getCount() == 0 &&
										managerAllBean.getProject().getCount() == 0) {
									v_type_view.setVisibility(View.GONE);
								}
							} else {
								v_type_view.setVisibility(View.GONE);
							}
						}
						tv_dt_num.setText(" / " + managerHomePageBean.getCount());
						adapter.resetData(managerHomePageBean.getResults());
						// Tells the load-more listener whether another page exists, which gates
						// further loadMore calls.
						listencer.onCompleteLoad(managerHomePageBean.isHasMore());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 1097:
				try {
					managerHomePageBean = JSON.parseObject(response, ManagerHomePageBean.class);
					if (managerHomePageBean != null && managerHomePageBean.getResults().size() > 0) {
						// Later pages are appended. An empty page ends paging by reporting that
						// there is no more data.
						adapter.addData(managerHomePageBean.getResults());
						listencer.onCompleteLoad(managerHomePageBean.isHasMore());
					} else {
						listencer.onCompleteLoad(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

	/**
	 * Chooses the header tab layout from the two section counts. With both counts above 0, both
	 * labels show their counts and tab 0 is selected. With only house cases, the project label is
	 * hidden. With only projects, the house-case label is relabelled "工地" and shows the project
	 * count, and tab 1 is selected. With neither, or a missing section, the whole tab area is
	 * hidden.
	 */
	public void initLl() {
		// The area is made visible first so that a later call can undo an earlier GONE once data
		// arrives.
		ll_head_project.setVisibility(View.VISIBLE);
		if (managerAllBean.getProject() == null || managerAllBean.getHouseCase() == null) {
			ll_head_project.setVisibility(View.GONE);
			v_type_view.setVisibility(View.GONE);
		} else if (managerAllBean.getProject().getCount() > 0 && managerAllBean.getHouseCase().getCount() > 0) {
			setTabSelection(0);
			tv_project_all.setText(" / " + managerAllBean.getProject().getCount());
			tv_house_case_all.setText(" / " + managerAllBean.getHouseCase().getCount());
		} else if (managerAllBean.getHouseCase().getCount() > 0 && managerAllBean.getProject().getCount() == 0) {
			setTabSelection(0);
			ll_project_all.setVisibility(View.GONE);
			tv_house_case_all_1.setText("样板房");
			tv_house_case_all.setText(" / " + managerAllBean.getHouseCase().getCount());
		} else if (managerAllBean.getHouseCase().getCount() == 0 && managerAllBean.getProject().getCount() > 0) {
			setTabSelection(1);
			ll_project_all.setVisibility(View.GONE);
			tv_house_case_all_1.setText("工地");
			tv_house_case_all.setText(" / " + managerAllBean.getProject().getCount());
		} else if (managerAllBean.getHouseCase().getCount() == 0 && managerAllBean.getProject().getCount() == 0) {
			setTabSelection(0);
			ll_head_project.setVisibility(View.GONE);
			v_type_view.setVisibility(View.GONE);
		}

		// After layout, the house-case underline is stretched to the measured width of its label
		// row. The listener then removes itself so it runs once per initLl call.
		tv_house_case_all.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
				.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				int w = rl_house_line.getWidth();
				LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) view_line.getLayoutParams();
				tv_house_case_all.getViewTreeObserver().
						removeGlobalOnLayoutListener(this);
				LogUtil.v("tv_designer_content.getLineCount()", tv_house_case_all.getLineCount() + "");
				lps.width = w;
				view_line.setLayoutParams(lps);
			}
		});
	}

	@Override
	public void doError(int what, int code, String message) {
		super.doError(what, code, message);
	}

	@SuppressLint("NewApi")
	public void setTabSelection(int index) {
		FragmentManager fm;
		FragmentTransaction transaction;
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		hideFragments(transaction);
		switch (index) {
			case 0:
				if (horzFragmentH == null) {
					if (managerAllBean.getDesigner() != null && managerAllBean.getHouseCase() != null) {
						horzFragmentH = DesignerHouseCaseFragment.initDate(0, managerAllBean.getHouseCase(), uuid, managerAllBean.getDesigner().getAvatar(), managerAllBean.getDesigner().getStatus(), tv_designer_name.getText().toString());
					}
					transaction.add(R.id.fragment_designer, horzFragmentH);
				} else {
					transaction.show(horzFragmentH);
				}
				break;
			case 1:
				if (horzFragmentP == null && managerAllBean.getProject() != null) {
					if (managerAllBean.getDesigner() != null) {
						horzFragmentP = DesignerProjectFragment.initDate(1, managerAllBean.getProject(), uuid, managerAllBean.getDesigner().getAvatar(), managerAllBean.getDesigner().getStatus(), tv_designer_name.getText().toString());
					}
					transaction.add(R.id.fragment_designer, horzFragmentP);
				} else {
					transaction.show(horzFragmentP);
				}
				break;
			default:
				break;
		}

		// commitAllowingStateLoss lets the switch go through even when it runs after the activity
		// state has been saved, as can happen when a network response arrives late.
		transaction.commitAllowingStateLoss();
	}

	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (horzFragmentP != null) {
			transaction.hide(horzFragmentP);
		}
		if (horzFragmentH != null) {
			transaction.hide(horzFragmentH);
		}
	}

	/**
	 * 切换案例or工程
	 *
	 * @param page 0为家居工程模块，1为家居案例模块
	 */
	private void switchPage(int page) {
		if (page == 0) {
			tv_project_all.setTextColor(getResources().getColor(R.color.text_title));
			tv_project_all_1.setTextColor(getResources().getColor(R.color.text_title));
			tv_project_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			tv_house_case_all_1.setTextColor(getResources().getColor(R.color.text_dark));
			tv_house_case_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

			tv_house_case_all.setTextColor(getResources().getColor(R.color.text_dark));

			view_line.setVisibility(View.GONE);
			view_line1.setVisibility(View.VISIBLE);

		} else if (page == 1) {
			tv_project_all_1.setTextColor(getResources().getColor(R.color.text_dark));
			tv_project_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv_project_all.setTextColor(getResources().getColor(R.color.text_dark));

			tv_house_case_all.setTextColor(getResources().getColor(R.color.text_title));
			tv_house_case_all_1.setTextColor(getResources().getColor(R.color.text_title));
			tv_house_case_all_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			view_line.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.GONE);

		}

		// The project underline width is set from rl_project_line after the next layout, in the
		// same way initLl sizes the house-case underline.
		tv_project_all.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
				.OnGlobalLayoutListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				int w = rl_project_line.getWidth();
				LinearLayout.LayoutParams lps2 = (LinearLayout.LayoutParams) view_line1.getLayoutParams();
				tv_project_all.getViewTreeObserver().
						removeGlobalOnLayoutListener(this);
				LogUtil.v("tv_designer_content.getLineCount()", tv_house_case_all.getLineCount() + "");
				lps2.width = w;
				view_line1.setLayoutParams(lps2);
			}
		});
	}

	/**
	 * 获取滚动条高度
	 */
	public static int getScrollY(ListView listView) {
		// Estimates scroll distance from the first visible child, treating every row above it as
		// being as tall as that child. For example, at position 2 with height 300 px and top -50
		// px, the result is 50 + 600 = 650 px. An empty list returns 0.
		View c = listView.getChildAt(0); //this is the first visible row
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + firstVisiblePosition * c.getHeight();
	}

	int scrolly = 0;

	public void initTitle(int y, String title) {
		// y is used directly as the background alpha, 0 to 255. Only a fully opaque bar (255)
		// switches to the back and home icons set by setBack and setBackHome, and anything lower
		// uses the white variants.
		scrolly = y;
		layout_top.setBackgroundResource(R.color.white);
		layout_top.getBackground().mutate().setAlpha(y);

		setTitle(title);
		if (y > 254) {
			setBack();
			setBackHome();
		} else {
			setBackWhiteHome();
			setBackWhite();
		}
	}

	UserBean user;

	/**
	 * Only logged-in users whose realm fails UIHelper.IsUser get the appointment button recoloured
	 * and disabled. Logged-out users and users who pass the check keep the default state.
	 */
	public void getUser_2() {
		if (UserUtil.isLogin(app)) {
			user = UserUtil.readUser(app);
			if (UIHelper.IsUser(user.getRealm())) {

			} else {
				rl_appointment.setBackgroundResource(R.color.yu_yue);
				rl_appointment.setEnabled(false);
				tv_yuyue.setTextColor(getResources().getColor(R.color.white));
				iv_yuyue.setImageDrawable(getResources().getDrawable(R.drawable.my_yuyue_b));
			}
		}
	}

	/**
	 * 样板房
	 *
	 * @param oid 样板房id
	 */
	@Override
	public void housecase(long oid) {
		// Plain house-case taps open the details screen with comments closed.
		isOpenComment = false;
		toActivityType = 1;
		loadDialog.show();
		netHelper.getRequest("/houseCase/" + oid, 1004);
	}

	/**
	 * 动态 -- 样板房 || 样板房图片 || onClick时间
	 *
	 * @param type 类型
	 * @param oid  唯一id
	 */
	@Override
	public void load(String type, long oid) {
		// Unknown types are ignored. "HOUSE_CASE_IMAGE" fetches the house case that owns the image
		// and stores the image id, so doSuccess can open the viewer at that picture.
		// "HOUSE_CASE_D" opens the details screen with comments open.
		if ("HOUSE_CASE".equals(type)) {
			toActivityType = 1;
			isOpenComment = false;
			loadDialog.show();
			netHelper.getRequest("/houseCase/" + oid, 1004);
		} else if ("HOUSE_CASE_IMAGE".equals(type)) {
			toActivityType = 2;
			loadDialog.show();
			// The long id is narrowed to int here and compared with image ids in the 1004 handler.
			this.houseCaseImageId = (int) oid;
			netHelper.getRequest("/houseCaseImage/" + oid + "/houseCase", 1004);
		} else if ("HOUSE_CASE_D".equals(type)) { //动态--案例
			toActivityType = 1;
			isOpenComment = true;
			loadDialog.show();
			netHelper.getRequest("/houseCase/" + oid, 1004);
		}

	}

	/**
	 * 下一步点击事件
	 *
	 * @param templateProject item点击触发
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(TemplateProject templateProject) {
		// Delivered on the main thread by EventBus. One appointment dialog instance is reused for
		// every selected template project, and a null project is ignored. The designer name comes
		// from the 1080 response.
		if (appointmentManageFragment == null) {
			appointmentManageFragment = new AppointmentManageFragment();
		}
		if (templateProject != null) {
			appointmentManageFragment.setDesignerData(uuid, templateProject.getId(), "DESIGNER", managerAllBean.getDesigner().getName(), templateProject.getName(), "" + uuid);
			appointmentManageFragment.show(getSupportFragmentManager(), "appointmentManageFragment");
		}
	}

	/**
	 * 接收预约成功发送的信号 --- 刷新底部导航的显示
	 */

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(String code) {
		// Every String event refreshes the appointment button state. Only "yuyue_success" also
		// shows the success dialog, which is reused across events.
		getUser_2();
		if ("yuyue_success".equals(code)) {
			if (appointmentSuccessFragment == null) {
				appointmentSuccessFragment = new AppointmentSuccessFragment();
			}
			appointmentSuccessFragment.show(getSupportFragmentManager(), "appointmentSuccessFragment");

		}
	}

	/**
	 * Set to TO_HOUSE_CASE or TO_HOUSE_IMAGE by housecase and load before each 1004 request; load
	 * uses the literal values 1 and 2.
	 */
	private int toActivityType;

	private final int TO_HOUSE_CASE = 1;
	private final int TO_HOUSE_IMAGE = 2;
	private boolean isOpenComment = false;
	int houseCaseImageId;
	int positions; //第几张图

	HouseAllCaseBean houseAllCaseBean = new HouseAllCaseBean();
	/**
	 * Indexed as image, then product, then tag position. It is passed to the image viewer next to
	 * the image list under "dataloaction".
	 */
	private List<List<List<TagLocationBean>>> infosList = new ArrayList<>();

	/**
	 * Builds one list per image and, inside it, one list per product, with a tag position for each
	 * coordinate. Images without products still get an empty list, so indexes stay aligned with
	 * the image list.
	 */
	private void genVirtualData() {
		//每次按当前样板房的图片重新生成
		infosList = new ArrayList<>();
		for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
			int tagCount = houseAllCaseBean.getImageList().get(i).getProductList() == null ? 0 : houseAllCaseBean.getImageList().get(i).getProductList().size();
			if (tagCount > 0) {
				//    每张图一个,一个商品一组
				List<List<TagLocationBean>> locationlist = new ArrayList<>(); //应该是每一个商品
				for (int j = 0; j < tagCount; j++) {
					ProductBeandeImage productBeandeImage = houseAllCaseBean.getImageList().get(i).getProductList().get(j);
					List<TagLocationBean> temp = new ArrayList<>(); //每一个商品有几个itme
					for (int z = 0; z < productBeandeImage.getCoordinateList().size(); z++) {
						TagLocationBean tagInfo = new TagLocationBean();
						CoordinateList corlist = productBeandeImage.getCoordinateList().get(z);
						float x = corlist.getXValue();
						float y = corlist.getYValue();
						// Both coordinates are multiplied by the screen width. For example, on a
						// 1080 px wide screen, x = 0.25 and y = 0.5 give margins of 270 and 540,
						// each then reduced by the 14-dip value from DeviceUtil.dip2px.
						float d = DensityUtil.getScreenWidth(mActivity);
						int leftmargin = (int) (d * x);
						int toptmargin = (int) (y * d);
						// A point is kept only when its shifted top margin is less than the screen
						// width. Dropped points leave the product's list shorter than its
						// coordinate list.
						if (d - Float.valueOf(toptmargin - DeviceUtil.dip2px(mActivity, 14)) > 0) {
							tagInfo.setLeftMargin(leftmargin - DeviceUtil.dip2px(mActivity, 14));
							tagInfo.setTopMargin(toptmargin - DeviceUtil.dip2px(mActivity, 14));
							tagInfo.setBottomMargin(0);
							tagInfo.setRightMargin(0);
							temp.add(tagInfo);
						}
					}
					locationlist.add(temp);
				}
				infosList.add(locationlist);
			} else {
				//每个图一个list
				List<List<TagLocationBean>> locationlist = new ArrayList<>();
				infosList.add(locationlist);
			}
		}
	}
}
