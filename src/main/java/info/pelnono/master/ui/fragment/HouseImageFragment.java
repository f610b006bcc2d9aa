/*
 * Shows one image of a house case inside HouseImageActivity, with its description, tag chips, a
 * comment counter, a booking button and a product pop-up whose tag positions are drawn over the
 * image. getIntance puts the image bean, a list of tag-location lists and the image's index into
 * the arguments; initObject reads them and opens the "newTypeImg" preferences, initView binds
 * views and sets the image height to the screen width, initData fills them, and initListener wires
 * the clicks. Opening the pop-up hides the bottom bar, disables the image and the activity and
 * draws tags for the first entry; setPoint redraws tags for another entry and reEnable undoes all
 * of it. The comment count is fetched on resume and when the page becomes visible.
 */
package info.pelnono.master.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.ImageListBean;
import info.pelnono.master.bean.TagLocationBean;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.RequestCode;
import info.pelnono.master.ui.activity.CommentActivity;
import info.pelnono.master.ui.activity.HouseImageActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.GlideUtil;
import info.pelnono.master.utils.LogUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.GoodsPopupWindow;
import info.pelnono.master.widget.flowlayout.FlowLayout;
import info.pelnono.master.widget.flowlayout.TagAdapter;
import info.pelnono.master.widget.flowlayout.TagFlowLayout;
import info.pelnono.master.widget.tagview.TagView;
import info.pelnono.master.widget.tagview.TagViewLeft;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HouseImageFragment extends BaseFragment implements TagView.TagViewListener, GoodsPopupWindow.OnClickListener {
    /**
     * Argument keys shared by getIntance and initObject; the "index" key is used directly.
     */
    private static String SELECT_IMAGE = "SELECT_IMAGE";
    private static String TAGLC = "TAG_LOCATION";

    View view;

    TextView tv_content;

    TagFlowLayout id_flowlayout;

    TagAdapter<String> tagAdapter;

    ImageView img_data;

    private ViewStub vs_guide;

    ImageListBean imageListBean;

    RelativeLayout rl_good_page;

    HouseImageActivity houseImageActivity;

    LinearLayout ll_comment;

    LinearLayout ll_mall_house;

    RelativeLayout rl_bottom;

    RelativeLayout rl_tag_image;

    /**
     * One list of tag positions per entry; entry 0 is drawn when the pop-up opens and setPoint
     * picks an entry by position.
     */
    private List<List<TagLocationBean>> infos;

    /**
     * Tag views currently added to rl_tag_image, kept so every redraw and reEnable can remove
     * exactly those views before anything new is added.
     */
    private List<TagView> tagViews = new ArrayList<>();

    private int index;
    TextView tv_count;
    TextView tv_goods_num;
    GoodsPopupWindow goodsPopupWindow;
    TextView tv_project;

    LinearLayout bespoke_decoration_ll;
    TextView tv_yuyue;

    public SharedPreferences mySharedPreferences;

    /**
     * Last comment count received from the server, passed on to CommentActivity; stays 0 until the
     * first successful response.
     */
    int currentCount = 0;

    public static HouseImageFragment getIntance(ImageListBean imageListBean, List<List<TagLocationBean>> tagLocationBean, int index) {
        HouseImageFragment houseImageFragment = new HouseImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SELECT_IMAGE, imageListBean);
        bundle.putSerializable(TAGLC, (Serializable) tagLocationBean);
        bundle.putInt("index", index);
        houseImageFragment.setArguments(bundle);
        return houseImageFragment;
    }

    @Override
    public void initObject() {
        imageListBean = (ImageListBean) getArguments().getSerializable(SELECT_IMAGE);
        infos = (java.util.List<java.util.List<TagLocationBean>>) getArguments().getSerializable(TAGLC);
        index = getArguments().getInt("index", 0);
        houseImageActivity = (HouseImageActivity) getActivity();
        // These preferences hold the flag that records whether the guide overlay has been shown.
        mySharedPreferences= houseImageActivity.getSharedPreferences("newTypeImg",  Context.MODE_PRIVATE);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_houseimage, null);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        id_flowlayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        ll_mall_house = (LinearLayout) view.findViewById(R.id.ll_mall_house);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_tag_image = (RelativeLayout) view.findViewById(R.id.rl_tag_image);
        img_data = (ImageView) view.findViewById(R.id.img_data);
        vs_guide = (ViewStub) view.findViewById(R.id.vs_guide);
        ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
        tv_count = (TextView) view.findViewById(R.id.tv_count);

        tv_goods_num = (TextView) view.findViewById(R.id.tv_goods_num);

        tv_project = (TextView) view.findViewById(R.id.tv_project);
        tv_yuyue = (TextView) view.findViewById(R.id.tv_yuyue);

        bespoke_decoration_ll = (LinearLayout) view.findViewById(R.id.bespoke_decoration_ll);

        // The cast requires img_data's parent in fragment_houseimage to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_data.getLayoutParams();
        // With the image view at full width, a height equal to the screen width makes it square,
        // matching the "-square" image loaded in initData.
        layoutParams.height = DensityUtil.getScreenWidth(getActivity());
        img_data.setLayoutParams(layoutParams);
        rl_bottom.setBackgroundResource(R.color.white);
        return view;
    }

    @Override
    public void initData() {
        getUser();
        // The product count is shown only when tag locations also exist; for example, 3 products
        // with a null or empty infos list still display "0".
        if (infos != null && infos.size() > 0) {

            if(imageListBean.getProductList()!=null&&imageListBean.getProductList().size()>0){
                LogUtil.v("ssss", new Gson().toJson(infos.get(0)));
                tv_goods_num.setText(imageListBean.getProductList().size()+"");
                // The guide overlay is inflated only while the stored flag is not 1, and the flag
                // is then committed as 1, so the overlay appears at most once and the ViewStub is
                // never inflated twice in one fragment.
                int num=mySharedPreferences.getInt("newTypeImg",0);
                if(num!=1){
                    rl_good_page=(RelativeLayout)vs_guide.inflate();
                    rl_good_page.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rl_good_page.setVisibility(View.GONE);
                        }
                    });
                    mySharedPreferences.edit().putInt("newTypeImg",1).commit();
                }
            }else {
                tv_goods_num.setText("0");
            }
        } else {
            tv_goods_num.setText("0");
        }
        // The project name comes from the hosting activity, not from this fragment's arguments.
        tv_project.setText("(" + houseImageActivity.templateProjectName + ")");
        tv_content.setText(imageListBean.getInstruction());
        // Each tag string becomes one chip inflated from new_house_type in the flow layout.
        tagAdapter = new TagAdapter<String>(imageListBean.getTagList()) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                View convertView = LayoutInflater.from(app).inflate(R.layout.new_house_type, null);
                TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                tv_type.setText(t);
                return convertView;
            }
        };
        GlideUtil.loadImage(houseImageActivity,imageListBean.getImageKey(),"-square",img_data);

        id_flowlayout.setAdapter(tagAdapter);
        goodsPopupWindow = new GoodsPopupWindow(houseImageActivity, this, imageListBean.getProductList(), false);
    }

    UserBean user;

    /**
     * For a logged-in user whose realm UIHelper.IsUser rejects, the booking row is disabled and
     * restyled with white text; with nobody logged in nothing changes. onUserEvent calls this
     * again when a String event arrives.
     */
    public void getUser() {
        if (UserUtil.isLogin(app)) {
            user = UserUtil.readUser(app);
            if (!UIHelper.IsUser(user.getRealm())) {
                bespoke_decoration_ll.setEnabled(false);
                bespoke_decoration_ll.setBackgroundResource(R.drawable.shaped_bottom_r);
                tv_yuyue.setTextColor(getResources().getColor(R.color.white));
                tv_project.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }


    @Override
    public void initListener() {

        img_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer over the activity's full imgList, starting at this page's
                // index.
                UIHelper.start2ShowImg2(getActivity(),houseImageActivity.imgList,null,index,v);
            }
        });


        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(app, "into_houseCase_imageComment");;
                comentImage();
            }
        });

        bespoke_decoration_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(app, "from_houseCaseImage_into_decoMeal");;
                UIHelper.start2YuYue(houseImageActivity, houseImageActivity.templateProjectId, houseImageActivity.templateProjectName, "HOUSE_CASE", houseImageActivity.houseCaseId + "", houseImageActivity.houseCaseTitle);
            }
        });

        ll_mall_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pop-up opens only when tag locations exist; otherwise a short toast is shown
                // and nothing is disabled.
                if (infos != null && infos.size() > 0) {
                    rl_bottom.setVisibility(View.GONE);
                    goodsPopupWindow.showAtLocation(houseImageActivity.getLayoutInflater()
                            .inflate(R.layout.fragment_houseimage,
                                    null), Gravity.BOTTOM, 0, 0);
                    // Entry 0 of infos is drawn first; setPoint later swaps in other entries while
                    // the pop-up stays open.
                    setInfos(infos.get(0));
                    img_data.setEnabled(false);
                    // The image and the activity stay disabled until reEnable restores them along
                    // with the bottom bar.
                    houseImageActivity.isenable(false);
                } else {
                    UIHelper.showToastShort(app, "暂无商品");
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume also refreshes the count after CommentActivity closes.
        asynLoadData();
    }
    @Override
    public void asynLoadData() {
        super.asynLoadData();
        // The request is tagged 1009; doSuccess reads every successful response as a JSON object
        // holding an integer "count".
        netHelper.getRequest("/houseCaseImage/"+imageListBean.getId()+"/commentCount",1009);
    }

    @Override
    public void doSuccess(int what, String json) {
        super.doSuccess(what, json);
        try {
            JSONObject jsonObject=JSON.parseObject(json);
            // fastjson's getIntValue yields 0 when "count" is absent; a parse failure is printed
            // and the displayed count is left unchanged.
            int count=jsonObject.getIntValue("count");
            updateCount(count);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int errorCode, String msg) {
        super.doError(what, errorCode, msg);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            try {
                // isVisible() is false until the view is added and shown, so this only refetches
                // for a page already on screen; the first load comes from onResume. Exceptions
                // here are printed and ignored.
                if(isVisible()){
                    asynLoadData();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void comentImage() {
        Intent intent = new Intent(houseImageActivity, CommentActivity.class);
        intent.putExtra("type", "houseImage");
        intent.putExtra("id", imageListBean.getId());
        intent.putExtra("count", currentCount);
        // The current count is sent along so CommentActivity opens with the number this page last
        // displayed.
        startActivityForResult(intent, RequestCode.UPDATE_COUNT);
        // Zero animation resources switch to CommentActivity without a transition.
        houseImageActivity.overridePendingTransition(0,0);
    }
    public void updateCount(int count){
        currentCount=count;
        // Worked example: a count of 150 shows "99+", while 42 shows "42"; currentCount keeps the
        // exact value either way.
        if(currentCount>99){
            tv_count.setText("99+");
        }else {
            tv_count.setText(count+"");
        }
    }

    /**
     * The background thread only posts to the UI thread, so all view changes run on the main
     * thread. Old tags are removed first, then one TagViewLeft is added per bean, placed inside
     * rl_tag_image by that bean's four margins.
     */
    public void setInfos(final List<TagLocationBean> infos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                houseImageActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (TagView tagView : tagViews) {
                            rl_tag_image.removeView(tagView);
                        }
                        tagViews.clear();
                        for (TagLocationBean info : infos) {
                            TagView tagView = new TagViewLeft(app, null);
                            tagView.setData(info);
                            tagView.setTagViewListener(HouseImageFragment.this);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(info.getLeftMargin(), info.getTopMargin(), info.getRightMargin(), info.getBottomMargin());
                            rl_tag_image.addView(tagView, params);
                            tagViews.add(tagView);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onTagViewClicked(View tagView, TagLocationBean tagLocationBean) {
        // Tapping a drawn tag shows its content text as a short toast.
        Toast.makeText(getContext(), tagLocationBean.getContent(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String str) {
        getUser();
    }

    /**
     * Undoes the state set by the ll_mall_house click: bottom bar visible, image and activity
     * enabled, tags removed, and destory called on the pop-up.
     */
    @Override
    public void reEnable() {
        rl_bottom.setVisibility(View.VISIBLE);
        img_data.setEnabled(true);
        houseImageActivity.isenable(true);
        for (TagView tagView : tagViews) {
            rl_tag_image.removeView(tagView);
        }
        tagViews.clear();
        goodsPopupWindow.destory();
    }


    @Override
    public void setPoint(int position) {
        // Tags are swapped only while the pop-up is showing; position indexes infos directly, so
        // it must be below infos.size().
        if (goodsPopupWindow.isShowing()) {
            LogUtil.v("position", position + "");
            for (TagView tagView : tagViews) {
                rl_tag_image.removeView(tagView);
            }
            tagViews.clear();
            if (infos != null && infos.size() > 0) {
                setInfos(infos.get(position));
            }
        }
    }
}
