/*
 * Shows another user's profile page: a header with avatar and nickname sits above a paged list of
 * that user's activity, and every network reply is routed back through doSuccess or doError by its
 * request code. asynLoadData fires the profile request (1078) and the first activity page (1079).
 * Scrolling to the end triggers loadMore (1097), which appends the next page. Tapping an item
 * calls load, which records the target screen in toActivityType and isOpenComment and then
 * requests the house case (1004). That reply opens either the case details or the image viewer,
 * with per-image tag positions built by genVirtualData.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.OwnerTrendsAdapter;
import info.pelnono.master.bean.CoordinateList;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.OwnerBean;
import info.pelnono.master.bean.OwnerHomePageBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.goods.ProductBeandeImage;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.DeviceUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LoadMoreListencer;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's click callback so item taps arrive in load(type, oid).
 */
public class OwnerHomePageActivity extends NetWorkBaseActivity implements OwnerTrendsAdapter.Onclick {
    RoundedImageView img_owner_head;
    TextView tv_owner_name, tv_dt_num, tv_comment, tv_dt_a;
    LinearLayout ll_roung, ll_dt;
    View head;
    ListView lv_owner_home;
    /**
     * Starts as an empty bean so initData can build the adapter from getResults before any reply
     * arrives; a 1079 reply replaces it wholesale.
     */
    OwnerHomePageBean ownerHomePageBean = new OwnerHomePageBean();
    OwnerBean ownerBean;
    OwnerTrendsAdapter adapter;
    LoadMoreListencer listencer;
    /**
     * Filled from the "uuid" intent extra in initObject and used in the path of every customer
     * request.
     */
    String uuid = "";
    /**
     * Set by load and read when the 1004 reply arrives to choose between the case screen and the
     * image screen.
     */
    private int toActivityType;
    private final int TO_HOUSE_CASE = 1;
    private final int TO_HOUSE_IMAGE = 2;
    /**
     * HOUSE_CASE_D sets this to true and HOUSE_CASE resets it to false; HOUSE_CASE_IMAGE leaves it
     * as it was, and only the case route passes it on.
     */
    private boolean isOpenComment = false;

    @Override
    public void initObject(Bundle savedInstanceState) {
        this.uuid = getIntent().getStringExtra("uuid");
        // Built in initObject because initView later attaches this listener's load view as the
        // list footer.
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                // If no helper exists yet, one is created with the application as its callback
                // target.
                if (netHelper == null) {
                    netHelper = new NetHelper(app, (NetInterface) app);
                }
                // The next page is requested relative to the oprateTime of the last item currently
                // in results, and the reply comes back as 1097.
                netHelper.getRequest("/customer/" + uuid + "/action?lastOperateTime=" + ownerHomePageBean.getResults().get(ownerHomePageBean.getResults().size() - 1).getOprateTime(), 1097);
            }

            @Override
            public void scroll() {
                super.scroll();
                // The title shows the nickname once the list has scrolled past 110dp (330 px at
                // density 3) and is blank otherwise; it also stays blank until the profile has
                // loaded.
                int Y = BaseActivity.getScrollY(lv_owner_home);
                int ny = DeviceUtil.dip2px(app, 110);
                if (Y > ny) {
                    if (null != ownerBean) {
                        setTitle(ownerBean.getNickname());
                    }
                } else {
                    setTitle("");
                }
            }
        };
    }

    @Override
    public int getLayout() {
        return R.layout.activity_owner_homepage;
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // The dialog is dismissed at the top of doSuccess, so the first reply of either request
        // closes it.
        loadDialog.show();
        // The two requests are independent and each reply is handled on its own, so their arrival
        // order does not matter.
        netHelper.getRequest("/customer/" + uuid, 1078);
        netHelper.getRequest("/customer/" + uuid+"/action", 1079);
    }

    @Override
    public void initView() {
        this.lv_owner_home = (ListView) findViewById(R.id.lv_owner_home);
        head = this.getLayoutInflater().inflate(R.layout.item_user_homepage_head, null);
        img_owner_head = (RoundedImageView) head.findViewById(R.id.img_owner_head);
        tv_owner_name = (TextView) head.findViewById(R.id.tv_owner_name);
        tv_dt_num = (TextView) head.findViewById(R.id.tv_dt_num_s);
        tv_comment = (TextView) head.findViewById(R.id.tv_comment);
        tv_dt_a = (TextView) head.findViewById(R.id.tv_dt_a);
        ll_dt = (LinearLayout) head.findViewById(R.id.ll_dt);
        // The header holds both the profile and the empty/error panel; the footer is the paging
        // listener's loading view.
        lv_owner_home.addHeaderView(head);
        lv_owner_home.addFooterView(listencer.getLoadView());
        lv_owner_home.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ll_roung = (LinearLayout) head.findViewById(R.id.ll_roung);
    }

    @Override
    public void initData() {
        MobclickAgent.onEvent(app, "into_Customer");
        setBack();
        setBackGround(this);
        adapter = new OwnerTrendsAdapter(app, this, ownerHomePageBean.getResults(), this, "owner");
        lv_owner_home.setAdapter(adapter);
        asynLoadData();
    }

    @Override
    public void initListener() {
        super.initListener();
        lv_owner_home.setOnScrollListener(listencer);

        img_owner_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != ownerBean) {
                    UIHelper.start2ShowImg2(mActivity, null, ownerBean.getAvatar(), 0, v);
                }
            }
        });
        // ll_roung is the empty/error panel, and tapping it repeats both initial requests.
        ll_roung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asynLoadData();
            }
        });
    }

    @Override
    public void doSuccess(int what, String response) {
        super.doSuccess(what, response);
        dismissLoadDialog();
        if (1078 == what) {
            ownerBean = JSON.parseObject(response, OwnerBean.class);
            GlideUtil.loadImage(app, ownerBean.getAvatar(), "none", img_owner_head);
            tv_owner_name.setText(ownerBean.getNickname());
        } else if (1079 == what) {
            // Replaces the whole bean; a count of 0 shows the empty message, but the adapter is
            // still reset with the new results.
            ownerHomePageBean = JSON.parseObject(response, OwnerHomePageBean.class);
            if (null != ownerHomePageBean) {
                ll_roung.setVisibility(View.GONE);
                ll_dt.setVisibility(View.VISIBLE);
                // hasMore tells the listener whether it may request further pages.
                listencer.onCompleteLoad(ownerHomePageBean.isHasMore());
                if (ownerHomePageBean.getCount() == 0) {
                    isrong("什么都没有呢！");
                } else {
                    tv_dt_num.setText(" / " + String.valueOf(ownerHomePageBean.getCount()));
                }
                adapter.resetData(ownerHomePageBean.getResults());
            } else {
                isrong("什么都没有呢！");
            }
        } else if (1004 == what) {
            // Both item routes share request code 1004, and toActivityType decides what the reply
            // opens.
            houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
            if (toActivityType == TO_HOUSE_CASE) {
                Intent intent = new Intent(this, HouseDetailsActivity.class);
                intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                intent.putExtra("type", "getAll");
                intent.putExtra("isOpenComment", isOpenComment);
                dismissLoadDialog();
                startActivity(intent);
            } else if (toActivityType == TO_HOUSE_IMAGE) {
                // The tag lists must be rebuilt first so that infosList lines up with this case's
                // image list.
                genVirtualData();
                // Finds the index of the tapped image by id; if no id matches, positions keeps its
                // previous value (initially 0).
                for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                    if (houseAllCaseBean.getImageList().get(i).getId() == houseCaseImageId) {
                        positions = i;
                        break;
                    }
                }
                Intent intent = new Intent(this, HouseImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) houseAllCaseBean.getImageList());
                bundle.putInt("position", positions);
                bundle.putLong("templateProjectId", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
                bundle.putString("templateProjectName", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
                bundle.putLong("houseCaseId", houseAllCaseBean.getHouseCase().getId());
                bundle.putSerializable("dataloaction", (Serializable) infosList);
                bundle.putString("type", "type");
                intent.putExtras(bundle);
                dismissLoadDialog();
                startActivity(intent);
                return;
            }
        } else if (1097 == what) {
            OwnerHomePageBean ownerHomePageBeans = JSON.parseObject(response, OwnerHomePageBean.class);
            if (null != ownerHomePageBeans) {
                // The new page is appended only when results already holds items; the count label
                // keeps the total from the first page.
                if (null != ownerHomePageBean.getResults() && ownerHomePageBean.getResults().size() > 0) {
                    ownerHomePageBean.getResults().addAll(ownerHomePageBeans.getResults());
                    tv_dt_num.setText("/" + String.valueOf(ownerHomePageBean.getCount()));
                    adapter.resetData(ownerHomePageBean.getResults());
                }
            }
            // A reply that fails to parse counts as having no more pages, which stops further
            // paging.
            listencer.onCompleteLoad(null != ownerHomePageBeans && ownerHomePageBeans.isHasMore());
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Only a failed activity request shows the retry panel; a failed profile request loads a
        // null image source into the avatar view.
        if (1079 == what) {
            isrong("加载失败，点击重新加载！");
        } else if (1078 == what) {
            GlideUtil.loadImage(app, null, "none", img_owner_head);
        }
    }

    @Override
    public void load(String type, long oid) {
        if ("HOUSE_CASE".equals(type)) {
            toActivityType = TO_HOUSE_CASE;
            isOpenComment = false;
            loadDialog.show();
            netHelper.getRequest("/houseCase/" + oid, 1004);
        } else if ("HOUSE_CASE_IMAGE".equals(type)) {
            toActivityType = TO_HOUSE_IMAGE;
            loadDialog.show();
            // The id is narrowed to int so it can be compared with image ids in the 1004 reply;
            // values outside the int range would be truncated.
            houseCaseImageId = (int) oid;
            netHelper.getRequest("/houseCaseImage/" + oid + "/houseCase", 1004);
        } else if ("HOUSE_CASE_D".equals(type)) {
            toActivityType = TO_HOUSE_CASE;
            isOpenComment = true;
            loadDialog.show();
            netHelper.getRequest("/houseCase/" + oid, 1004);
        }
    }

    //加载失败或无数据时显示的界面
    public void isrong(String cent) {
        // Hides the activity header row so only the message panel is shown.
        ll_dt.setVisibility(View.GONE);

        //动态设置layout高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_roung.getLayoutParams();

        // Panel height = screen height − 150dp − (status bar + 50dp); for example, a 1920 px
        // screen at density 3 with a 72 px status bar gives 1920 − 450 − (72 + 150) = 1248 px.
        int h = DensityUtil.getScreenHeight(this) - DeviceUtil.dip2px(this, 150) - (DeviceUtil.getStatusHeight(this) + DeviceUtil.dip2px(this, 50));
        params.height = h;
        ll_roung.setLayoutParams(params);


        ll_roung.setVisibility(View.VISIBLE);
        tv_comment.setText(cent);
    }

    HouseAllCaseBean houseAllCaseBean = new HouseAllCaseBean();
    int houseCaseImageId;
    /**
     * Indexed as image → product → tag positions, in the same order as getImageList and each
     * image's product list.
     */
    private List<List<List<TagLocationBean>>> infosList = new ArrayList<>();
    int positions;

    /**
     * 需要虚拟的数据
     */
    private void genVirtualData() {
        // Cleared first so that entry i always belongs to image i of the current case.
        infosList.clear();
        for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
            // A null product list counts as zero tags, but an empty entry is still added below so
            // the image indices stay aligned.
            int tagCount = houseAllCaseBean.getImageList().get(i).getProductList() == null ? 0 : houseAllCaseBean.getImageList().get(i).getProductList().size();

            if (tagCount > 0) {

                List<List<TagLocationBean>> locationlist = new ArrayList<>();
                for (int j = 0; j < tagCount; j++) {
                    ProductBeandeImage productBeandeImage = houseAllCaseBean.getImageList().get(i).getProductList().get(j);
                    List<TagLocationBean> temp = new ArrayList<>();
                    for (int z = 0; z < productBeandeImage.getCoordinateList().size(); z++) {

                        TagLocationBean tagInfo = new TagLocationBean();
                        CoordinateList corlist = productBeandeImage.getCoordinateList().get(z);
                        float x = corlist.getXValue(); //x左边距离比例
                        float y = corlist.getYValue(); //y上边距离比例

                        // Both fractions are scaled by the screen width; at width 1080, x = 0.5
                        // and y = 0.25 give left 540 and top 270.
                        float d = DensityUtil.getScreenWidth(mActivity);
                        int leftmargin = (int) (d * x); //x左边距离
                        int toptmargin = (int) (y * d); //y上边距离

                        // A tag is kept only when its top margin is below width + 14dp; at width
                        // 1080 and density 3 (14dp = 42 px), y = 1.0 gives 1080 − (1080 − 42) = 42
                        // > 0, so that tag is kept.
                        if ((d - Float.valueOf(toptmargin - DeviceUtil.dip2px(mActivity, 14))) > 0) {

                            //设置标签左边距离
                            tagInfo.setLeftMargin(leftmargin - DeviceUtil.dip2px(mActivity, 14));

                            //设置标签上边距离
                            tagInfo.setTopMargin(toptmargin - DeviceUtil.dip2px(mActivity, 14));

                            //设置标签下边距离
                            tagInfo.setBottomMargin(0);

                            //设置标签右边距离
                            tagInfo.setRightMargin(0);
                            temp.add(tagInfo);
                        }
                    }
                    // A product entry is added even if all its coordinates were dropped, so
                    // product indices stay aligned.
                    locationlist.add(temp);
                }
                infosList.add(locationlist);
            } else {
                List<List<TagLocationBean>> locationlist = new ArrayList<>();
                infosList.add(locationlist);
            }
        }
    }
}
