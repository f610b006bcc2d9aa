/*
 * Shows a profile page for the person whose uuid arrives in the launching Intent: a header with
 * avatar, name and role badge above a paged list of their actions. asynLoadData fires two
 * requests, and doSuccess routes each response by its numeric request code: 1100 fills the header,
 * 1101 loads the first page, 1102 appends a later page and 1004 opens a house case. The scroll
 * listener both triggers paging and swaps the title, while load() turns a tapped item into a 1004
 * request. Shared fields such as toActivityType, isOpenComment and houseCaseImageId carry the
 * tap's intent across to the asynchronous 1004 response.
 */
package info.pelnono.master.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import info.pelnono.master.bean.InspecterBean;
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

public class InspectorActivity extends NetWorkBaseActivity implements OwnerTrendsAdapter.Onclick {
    /**
     * List whose header is the inflated profile view and whose footer is the paging listener's
     * load view.
     */
    ListView lv_owner_home;
    View head;
    OwnerTrendsAdapter adapter;
    RoundedImageView img_owner_head;// 头像
    ImageView img_check_tag;
    TextView tv_owner_name;//姓名
    TextView tv_dt_num;
    TextView tv_dt_a;
    LoadMoreListencer listencer;
    /**
     * Holds the accumulated action list; paging reads its last entry and appends to its results.
     */
    OwnerHomePageBean ownerHomePageBean = new OwnerHomePageBean();

    LinearLayout ll_dt;
    TextView tv_comment;
    LinearLayout ll_roung;
    /**
     * Index of the tapped image inside the case's image list; keeps its previous value when no id
     * matches.
     */
    int positions;
    String uuid = "";
    InspecterBean ownerBean;
    /**
     * Role string from the Intent that picks the badge icon in the 1100 response.
     */
    String type;

    private final int TO_HOUSE_CASE = 1;
    private final int TO_HOUSE_IMAGE = 2;
    /**
     * Remembers which screen the pending 1004 response should open, since both case and image taps
     * share that code.
     */
    private int toActivityType;
    private boolean isOpenComment = false;
    HouseAllCaseBean houseAllCaseBean = new HouseAllCaseBean();
    /**
     * Per image, per product, the list of computed tag positions, kept index-aligned with the
     * case's image list.
     */
    private List<List<List<TagLocationBean>>> infosList = new ArrayList<>();
    int houseCaseImageId;

    @Override
    public void initObject(Bundle savedInstanceState) {
        // Every request path is built from this uuid.
        uuid = getIntent().getStringExtra("uuid");
        type = getIntent().getStringExtra("type");
        listencer = new LoadMoreListencer(app) {
            @Override
            public void loadMore() {
                if (netHelper == null) {
                    netHelper = new NetHelper(app, (NetInterface) app);
                }
                // Uses the operate time of the last loaded item as the cursor for the next page;
                // this assumes at least one result is already loaded.
                netHelper.getRequest("/operator/" + uuid + "/action?lastOperateTime=" + ownerHomePageBean.getResults().get(ownerHomePageBean.getResults().size() - 1).getOperateTime(), 1102);
            }

            @Override
            public void scroll() {
                super.scroll();
                // Once the list has scrolled past 110dp (about the header's depth), the title
                // shows the person's name, otherwise it is cleared.
                int Y = BaseActivity.getScrollY(lv_owner_home);
                int ny = DeviceUtil.dip2px(app, 110);
                if (Y > ny) {
                    if (ownerBean != null)
                        setTitle(ownerBean.getName());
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
        loadDialog.show();
        // Profile and first action page are requested in parallel; each reply is told apart by its
        // code in doSuccess.
        netHelper.getRequest("/operator/" + uuid, 1100);
        netHelper.getRequest("/operator/" + uuid + "/action", 1101);

    }

    @Override
    public void initView() {
        lv_owner_home = (ListView) findViewById(R.id.lv_owner_home);
        head = getLayoutInflater().inflate(R.layout.item_user_homepage_head, null);
        img_owner_head = (RoundedImageView) head.findViewById(R.id.img_owner_head);
        img_check_tag = (ImageView) head.findViewById(R.id.img_check_tag);
        tv_owner_name = (TextView) head.findViewById(R.id.tv_owner_name);
        tv_dt_num = (TextView) head.findViewById(R.id.tv_dt_num_s);
        tv_comment = (TextView) head.findViewById(R.id.tv_comment);
        tv_dt_a = (TextView) head.findViewById(R.id.tv_dt_a);
        ll_dt = (LinearLayout) head.findViewById(R.id.ll_dt);
        // On older ListView versions header and footer views must be added before an adapter is
        // set.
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
        // The adapter starts from the empty bean's results and is refilled through resetData once
        // data arrives.
        adapter = new OwnerTrendsAdapter(app, this, ownerHomePageBean.getResults(), this, "");
        lv_owner_home.setAdapter(adapter);
        asynLoadData();
    }

    @TargetApi(23)
    @Override
    public void initListener() {
        super.initListener();
        lv_owner_home.setOnScrollListener(listencer);
        img_owner_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ownerBean != null)
                    UIHelper.start2ShowImg2(mActivity, null, ownerBean.getAvatar(), 0, v);

            }
        });
        // The error/empty panel doubles as a retry button that repeats both initial requests.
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
        // Any successful reply closes the loading dialog, whichever request it belongs to.
        dismissLoadDialog();
        if (1100 == what) {
            ownerBean = JSON.parseObject(response, InspecterBean.class);
            GlideUtil.loadImage(app, ownerBean.getAvatar(), "none", img_owner_head);
            tv_owner_name.setText(ownerBean.getName());
            img_check_tag.setVisibility(View.VISIBLE);
            // INSPECTOR and ASSISTANT get distinct badges; any other or missing type hides the
            // badge.
            if ("INSPECTOR".equals(type)) {
                img_check_tag.setImageResource(R.drawable.check_icon);
            } else if ("ASSISTANT".equals(type))
                img_check_tag.setImageResource(R.drawable.guwen_icon);
            else {
                img_check_tag.setVisibility(View.GONE);
            }
        } else if (1101 == what) {
            // Replaces the whole bean, so a retry or reload resets paging to the first page.
            ownerHomePageBean = JSON.parseObject(response, OwnerHomePageBean.class);
            if (ownerHomePageBean != null) {
                ll_roung.setVisibility(View.GONE);
                ll_dt.setVisibility(View.VISIBLE);
                // Tells the paging listener whether to keep its footer active for more pages.
                listencer.onCompleteLoad(ownerHomePageBean.isHasMore());
                // A zero count shows the empty-state message, yet the adapter is still reset
                // below.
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
            houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
            // Case taps open the case details with the comment flag chosen in load().
            if (toActivityType == TO_HOUSE_CASE) {
                Intent intent = new Intent(this, HouseDetailsActivity.class);
                intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                intent.putExtra("type", "getAll");
                intent.putExtra("isOpenComment", isOpenComment);
                dismissLoadDialog();
                startActivity(intent);
            } else if (toActivityType == TO_HOUSE_IMAGE) {
                // Tag positions must be built before the Intent, since infosList is passed along
                // with the image list.
                genVirtualData();
                for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                    // Finds where the tapped image sits so the viewer opens on it; for example a
                    // tapped id matching the third image gives positions = 2.
                    if (houseAllCaseBean.getImageList().get(i).getId() == houseCaseImageId) {
                        positions = i;
                        break;
                    }
                }
                Intent intent = new Intent(this, HouseImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) houseAllCaseBean.getImageList());
                bundle.putInt("position", positions);
                bundle.putLong("templateProjectId",houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
                bundle.putString("templateProjectName",houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
                bundle.putLong("houseCaseId",houseAllCaseBean.getHouseCase().getId());
                bundle.putSerializable("dataloaction", (Serializable) infosList);
                bundle.putString("type", "type");
                intent.putExtras(bundle);
                dismissLoadDialog();
                startActivity(intent);
            }

        } else if (1102 == what) {
            OwnerHomePageBean ownerHomePageBeans;
            ownerHomePageBeans = JSON.parseObject(response, OwnerHomePageBean.class);
            // New items are appended only when a first page already exists, keeping the cursor in
            // loadMore valid.
            if (ownerHomePageBeans != null && ownerHomePageBean.getResults() != null && ownerHomePageBean.getResults().size() > 0) {
                ownerHomePageBean.getResults().addAll(ownerHomePageBeans.getResults());
                tv_dt_num.setText("/" + String.valueOf(ownerHomePageBean.getCount()));
                adapter.resetData(ownerHomePageBean.getResults());
            }
            listencer.onCompleteLoad(ownerHomePageBeans.isHasMore());

        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // A failed first page swaps the list for the retry panel; a failed profile only resets the
        // avatar.
        if (1101 == what) {
            isrong("加载失败，点击重新加载！");
        } else if (1100 == what) {
            GlideUtil.loadImage(app, null, "none", img_owner_head);
        }

    }

    /**
     * Maps a tapped item's type to a request: plain and comment-flagged case taps share
     * /houseCase, image taps fetch the owning case of that image.
     */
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
            // Narrowed to int to compare with the image ids in the 1004 reply.
            houseCaseImageId = (int) oid;
            netHelper.getRequest("/houseCaseImage/" + oid + "/houseCase", 1004);
        }else if("HOUSE_CASE_D".equals(type))
        {
            toActivityType = TO_HOUSE_CASE;
            isOpenComment = true;
            loadDialog.show();
            netHelper.getRequest("/houseCase/" + oid, 1004);
        }
    }

    /**
     * Shows a message panel in place of the action header, stretched to fill the space left under
     * the header and title bar.
     */
    public void isrong(String cent) {
        ll_dt.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_roung.getLayoutParams();
        // Example: a 1920px screen at density 3 with a 72px status bar gives 1920 - 450 - (72 +
        // 150) = 1248px.
        params.height = DensityUtil.getScreenHeight(this) - DeviceUtil.dip2px(this, 150) - (DeviceUtil
                .getStatusHeight(this) + DeviceUtil.dip2px(this, 50));
        ll_roung.setLayoutParams(params);
        ll_roung.setVisibility(View.VISIBLE);
        tv_comment.setText(cent);
    }

    // Builds, per image, the on-screen tag positions of its products
    private void genVirtualData() {
        // Cleared first so repeated image taps don't append stale positions.
        infosList.clear();
        for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
            // Images without products still get an entry so indices match the image list.
            int tagCount = houseAllCaseBean.getImageList().get(i).getProductList() != null ? houseAllCaseBean.getImageList().get(i).getProductList().size() : 0;
            if (tagCount > 0) {
                List<List<TagLocationBean>> locationlist = new ArrayList<>();
                for (int j = 0; j < tagCount; j++) {
                    ProductBeandeImage productBeandeImage = houseAllCaseBean.getImageList().get(i).getProductList().get(j);
                    List<TagLocationBean> temp = new ArrayList<>();
                    for (int z = 0; z < productBeandeImage.getCoordinateList().size(); z++) {
                        TagLocationBean tagInfo = new TagLocationBean();
                        CoordinateList corlist = productBeandeImage.getCoordinateList().get(z);
                        // Coordinates are fractions scaled by screen width on both axes, treating
                        // the image as a square of screen width.
                        float x = corlist.getXValue();
                        float y = corlist.getYValue();
                        float d = DensityUtil.getScreenWidth(mActivity);
                        // Example: width 1080, x = 0.25, y = 0.5 gives leftmargin 270 and
                        // toptmargin 540.
                        int leftmargin = (int) (d * x);
                        int toptmargin = (int) (y * d);
                        // Keeps a tag only when its top offset minus 14dp stays inside the square;
                        // at density 3 the offset is 42px, so 1080 - 498 > 0 keeps the example
                        // tag.
                        if ((d - Float.valueOf(toptmargin - DeviceUtil.dip2px(mActivity, 14))) > 0) {
                            // Shifts the tag up and left by 14dp so it centres on the point; the
                            // example becomes 228, 498.
                            tagInfo.setLeftMargin(leftmargin - DeviceUtil.dip2px(mActivity, 14));
                            tagInfo.setTopMargin(toptmargin - DeviceUtil.dip2px(mActivity, 14));
                            tagInfo.setBottomMargin(0);
                            tagInfo.setRightMargin(0);
                            temp.add(tagInfo);
                        }
                    }
                    // Each product's list is added even if every tag was dropped, keeping product
                    // indices aligned.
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
