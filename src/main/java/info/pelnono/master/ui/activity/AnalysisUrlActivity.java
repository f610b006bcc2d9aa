/*
 * Works as a blank pass-through screen. It sends the incoming url to /home/url, reads the returned
 * AnalyseURLBean and opens the screen named by its type, with a loading dialog shown meanwhile;
 * the dialog's dismiss listener finishes this activity. Two types, house case and house case
 * image, need a second GET for the case (request 1004), and toActivityType records which of them
 * asked so the 1004 reply opens the right screen. A failed request only shows a toast.
 */
package info.pelnono.master.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.AnalyseURLBean;
import info.pelnono.master.bean.HouseAllCaseBean;
import info.pelnono.master.bean.ImageListBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.web.CheckReportActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.ui.activity.web.ProjectProcessActivity;
import info.pelnono.master.utils.net.NetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 该类 主要用于解析url 返回类型后在本界面进行加载过渡等处理.
 */
public class AnalysisUrlActivity extends NetWorkBaseActivity {
    protected String url = "";
    protected String title;
    protected long subjectId;
    boolean isSubject;// 是否是帖子
    boolean isOpenComment;
    boolean isOpenFromBottom;

    /**
     * 0 until a 1043 reply picks TO_HOUSE_CASE (1) or TO_HOUSE_IMAGE (2); a 1004 reply while it is
     * 0 opens nothing.
     */
    int toActivityType = 0;
    /**
     * Id of the image to open, taken from oid for HOUSE_CASE_IMAGE and used to find that image's
     * index in the case's image list.
     */
    int houseCaseImageId;
    /**
     * Index of the image to open; it stays 0 when no image id matches, so the first image is
     * shown.
     */
    int positions;
    private final int TO_HOUSE_CASE = 1;
    private final int TO_HOUSE_IMAGE = 2;

    @Override
    public void initObject(Bundle savedInstanceState) {
        // getStringExtra returns null when the extra is missing, replacing the "" default.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Used, along with title and the flags below, only in the fallback branch where the reply
        // is not a new page.
        subjectId = getIntent().getLongExtra("id", 0);
        isSubject = getIntent().getBooleanExtra("isSubject", false);
        isOpenComment = getIntent().getBooleanExtra("isOpenComment", false);
        isOpenFromBottom = getIntent().getBooleanExtra("isOpenFromBottom", false);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_null;
    }

    /**
     * Nothing to bind: this screen shows only the loading dialog and then routes away.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        loadDialog.show();
        // Set before the request is sent, so the activity finishes as soon as the dialog is
        // dismissed.
        loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AnalysisUrlActivity.this.finish();
            }
        });
        asynLoadData();
    }

    @Override
    public void asynLoadData() {
        super.asynLoadData();
        try {
            // Builds {"url": url} with JSONStringer; if a JSONException is thrown it is only
            // logged, no request goes out and the dialog stays up.
            String body = new JSONStringer().object().key("url").value(url)
                    .endObject().toString();
            netHelper.postRequestPutHeader("/home/url", body, 1043);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doSuccess(int what, String response) {
        switch (what) {
            case 1004:
                dismissLoadDialog();
                HouseAllCaseBean houseAllCaseBean = JSON.parseObject(response, HouseAllCaseBean.class);
                // Both house routes share this one case reply; toActivityType decides which screen
                // it feeds.
                if (toActivityType == TO_HOUSE_CASE) {
                    Intent intent = new Intent(this, HouseDetailsActivity.class);
                    intent.putExtra("houseAllCaseBean", houseAllCaseBean);
                    intent.putExtra("type", "getAll");
                    startActivity(intent);
                } else if (toActivityType == TO_HOUSE_IMAGE) {
                    // Linear search for the image whose id equals houseCaseImageId; for example,
                    // ids [7, 9, 12] searched for 9 set positions to 1.
                    for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                        if (((ImageListBean) houseAllCaseBean.getImageList().get(i)).getId() == houseCaseImageId) {
                            positions = i;
                            break;
                        }
                    }
                    Intent intent = new Intent(this, HouseImageActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast lets the list go into the bundle; it throws if the list's runtime
                    // type is not Serializable.
                    bundle.putSerializable("data", (Serializable) houseAllCaseBean.getImageList());
                    bundle.putInt("position", positions);
                    bundle.putLong("templateProjectId", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectId());
                    bundle.putString("templateProjectName", houseAllCaseBean.getHouseCase().getInfo().getTemplateProjectName());
                    bundle.putLong("houseCaseId", houseAllCaseBean.getHouseCase().getId());
                    bundle.putString("houseCaseTitle", houseAllCaseBean.getHouseCase().getTitle());
                    // No tags are laid out here: one empty tag list per image, as the image page reads one for each.
                    ArrayList<List<List<TagLocationBean>>> locations = new ArrayList<>();
                    for (int i = 0; i < houseAllCaseBean.getImageList().size(); i++) {
                        locations.add(new ArrayList<List<TagLocationBean>>());
                    }
                    bundle.putSerializable("dataloaction", locations);
                    intent.putExtras(bundle);
                    dismissLoadDialog();
                    startActivity(intent);
                }
                break;
            case 1043:
                // Parsed with fastjson; isNewPage and isNativePage split replies into native
                // screens, web screens and a plain web fallback.
                AnalyseURLBean bean = JSON.parseObject(response,
                        AnalyseURLBean.class);
                if (bean.isNewPage()) {
                    if (bean.isNativePage()) {
                        // Recreates the helper if it is missing, since the two house routes send a
                        // second request.
                        if (netHelper == null) {
                            netHelper = new NetHelper(app, AnalysisUrlActivity.this);
                        }
                        // Type strings must match exactly; a native type not listed here opens
                        // nothing and leaves the dialog showing.
                        if ("HOUSE_CASE".equals(bean.getType())) {
                            toActivityType = TO_HOUSE_CASE;
                            // No dismiss here: the dialog stays up through the second request and
                            // is handled when the 1004 reply arrives.
                            netHelper.getRequest("/houseCase/" + bean.getOid(), 1004);
                        } else if ("HOUSE_CASE_IMAGE".equals(bean.getType())) {
                            toActivityType = TO_HOUSE_IMAGE;
                            // oid is narrowed to int to match image ids; a value above
                            // Integer.MAX_VALUE would wrap, no image would match, and positions
                            // would stay 0.
                            houseCaseImageId = (int) bean.getOid();
                            netHelper.getRequest("/houseCaseImage/" + bean.getOid() + "/houseCase", 1004);
                        } else if ("DECO_PRODUCT".equals(bean.getType())) {
                            // 产品详情
                            dismissLoadDialog();
                            // Opens the product page with the source tag "HOME_WEB" and the
                            // original url.
                            UIHelper.start2YuYue(this, bean.getOid(),
                                    bean.getTitle(), "HOME_WEB", url, "");
                        } else if ("DISCUSS".equals(bean.getType())) {
                            dismissLoadDialog();
                            Intent i = new Intent(this,
                                    CommunionDetailsActivity.class);
                            i.putExtra("id", bean.getOid());
                            startActivity(i);
                        } else if ("JC_PRODUCT".equals(bean.getType())) {
                            // 商品详情
                            dismissLoadDialog();
                            Intent i = new Intent(this, GoodsInfoActivity.class);
                            i.putExtra("goodsId", bean.getOid());
                            startActivity(i);
                        }
                    } else {
                        // Called before the type branches, so it also runs for a web type that
                        // none of the three branches match.
                        dismissLoadDialog();
                        if ("SUBJECT".equals(bean.getType())) {
                            Intent intent = new Intent(this,
                                    DefaultWebActivity.class);
                            intent.putExtra("title", bean.getTitle());
                            intent.putExtra("url", bean.getUrl());
                            intent.putExtra("id", bean.getOid());
                            intent.putExtra("canShare", true);
                            // Forwarded to the web screen and also used below to choose the top-in
                            // animation.
                            intent.putExtra("isOpenFromBottom", isOpenFromBottom);
                            startActivity(intent);
                            // overridePendingTransition must come right after startActivity to
                            // apply to this transition.
                            if(isOpenFromBottom){
                                overridePendingTransition(R.anim.activity_open_top,
                                        R.anim.anim_keep);
                            }
                        } else if ("DECO_PROCESS".equals(bean.getType())) {
                            Intent intent = new Intent(this,
                                    ProjectProcessActivity.class);
                            intent.putExtra("url", bean.getUrl());
                            intent.putExtra("id", bean.getOid());
                            startActivity(intent);
                        } else if ("CHECK_POINT".equals(bean.getType())) {
                            Intent intent = new Intent(this,
                                    CheckReportActivity.class);
                            intent.putExtra("url", bean.getUrl());
                            intent.putExtra("title", bean.getTitle());
                            startActivity(intent);
                        }
                    }
                } else {
                    // Not a new page: opens the server's url in the web screen, but with the
                    // title, id and flags this screen was started with rather than those in the
                    // reply.
                    dismissLoadDialog();
                    Intent intent = new Intent(this, DefaultWebActivity.class);
                    intent.putExtra("url", bean.getUrl());
                    intent.putExtra("title", title);
                    intent.putExtra("id", subjectId);
                    intent.putExtra("isSubject", isSubject);
                    intent.putExtra("isOpenComment", isOpenComment);
                    intent.putExtra("isOpenFromBottom", isOpenFromBottom);
                    startActivity(intent);
                    if(isOpenFromBottom){
                        overridePendingTransition(R.anim.activity_open_top,
                                R.anim.anim_keep);
                    }
                }
                break;
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        super.doError(what, code, message);
        // Shown for every failed request, both the url lookup and the house case fetch.
        UIHelper.showToastShort(app, "网络异常,请稍后重试!");
    }

}
