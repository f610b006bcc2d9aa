/*
 * Lists a designer's showcase houses and lets a user start an appointment with that designer. The
 * designer is named by the "uuid" extra. initData shows the loading dialog, binds the adapter to
 * houseCase, requests "/designer/<uuid>/houseCase" and styles the appointment button from the
 * stored user. doSuccess parses a DesignerHouseCase, puts its count in the title and appends its
 * results to the list. The appointment steps are chained through EventBus. Tapping the button
 * opens SelectManageProductFragment for ordinary users. A TemplateProject event then opens
 * AppointmentManageFragment, and the string "yuyue_success" shows AppointmentSuccessFragment.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.DesignerHouseAdapter;
import info.pelnono.master.bean.DesignerHouseCase;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.bean.UserBean;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.fragment.AppointmentManageFragment;
import info.pelnono.master.ui.fragment.AppointmentSuccessFragment;
import info.pelnono.master.ui.fragment.SelectManageProductFragment;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DesignerHouseActivity extends NetWorkBaseActivity
{
    ListView lv_my_collection;
    TextView tv_consult;
    RelativeLayout rl_appointment;
    TextView tv_yuyue;
    ImageView iv_yuyue;
    LinearLayout ll_designer_l;
    /**
     * These defaults are overwritten in initObject by getStringExtra, which returns null when the
     * extra is missing.
     */
    String uuid = "";
    String name = "";
    DesignerHouseCase designerHouseCase;
    List<HouseCaseEntity> houseCase = new ArrayList<>();
    DesignerHouseAdapter adapter;
    SelectManageProductFragment selectManageProductFragment;
    AppointmentManageFragment appointmentManageFragment;
    AppointmentSuccessFragment appointmentSuccessFragment;
    /**
     * Set only by getUser_2, and only while logged in; otherwise it keeps its previous value,
     * initially null.
     */
    UserBean user;

    @Override
    public void initObject(Bundle savedInstanceState)
    {
        name = getIntent().getStringExtra("name");
        uuid = getIntent().getStringExtra("uuid");

    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_my_collection;
    }

    @Override
    public void initView()
    {
        lv_my_collection = (ListView) findViewById(R.id.lv_my_collection);
        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);
        tv_consult = (TextView) findViewById(R.id.tv_consult);
        rl_appointment = (RelativeLayout) findViewById(R.id.rl_appointment);
        tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        iv_yuyue = (ImageView) findViewById(R.id.iv_yuyue);
        ll_designer_l = (LinearLayout) findViewById(R.id.ll_designer_l);
        // The inflated header offsets list positions by one; the click handler resolves items
        // through adapterView.getAdapter() to account for it.
        lv_my_collection.addHeaderView(getLayoutInflater().inflate(R.layout.view_head, null));
    }

    @Override
    public void initData()
    {

        setBack();
        loadDialog.show();
        adapter = new DesignerHouseAdapter(app, houseCase, this, "house");
        lv_my_collection.setAdapter(adapter);
        asynLoadData();
        // The button styling depends only on the locally stored user, so it runs right away
        // without waiting for the network reply.
        getUser_2();
    }

    @Override
    public void asynLoadData()
    {
        super.asynLoadData();

        // For example, uuid "abc" requests "/designer/abc/houseCase"; doSuccess does not check the
        // code and treats every success as this list.
        netHelper.getRequestPutHeader("/designer/" + uuid + "/houseCase", 11167);
    }

    @Override
    public void initListener()
    {
        super.initListener();

        lv_my_collection.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                HouseCaseEntity homeListBean;
                try
                {
                    // The cast sits inside try so that an unexpected item type is only logged
                    // instead of crashing the click.
                    homeListBean = (HouseCaseEntity) adapterView.getAdapter().getItem(position);
                    Intent intent = new Intent(app, HouseDetailsActivity.class);
                    intent.putExtra("homeListBean", homeListBean);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        rl_appointment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The Runnable is handed to UserUtil.isGoToLogin; inside it, only users for whom
                // UIHelper.IsUser returns true get the product picker, and others are ignored.
                UserUtil.isGoToLogin(app, mActivity, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (UIHelper.IsUser(user.getRealm()))
                        {
                            // Created once and reused; asynLoadDesignerData is called before every
                            // show so it loads this designer's products with the "DESIGNER" type.
                            if (selectManageProductFragment == null)
                            {
                                selectManageProductFragment = new SelectManageProductFragment();
                            }
                            selectManageProductFragment.asynLoadDesignerData(uuid, "DESIGNER");
                            selectManageProductFragment.show(getSupportFragmentManager(), "selectManageProductFragment");
                        }

                    }
                });
            }
        });


    }

    @Override
    public void doSuccess(int what, String response)
    {
        super.doSuccess(what, response);
        dismissLoadDialog();
        // The container is made visible before parsing, so it shows even when the reply fails to
        // parse.
        ll_designer_l.setVisibility(View.VISIBLE);
        try
        {
            designerHouseCase = JSON.parseObject(response, DesignerHouseCase.class);
            setTitle("样板房（" + designerHouseCase.getCount() + "）");
            // Results are appended to houseCase rather than replacing it, and the title uses the
            // server's count, not the list size.
            houseCase.addAll(designerHouseCase.getResults());
            adapter.resetData(houseCase);

            // Emptiness is judged from the adapter's count after resetData, choosing content (0)
            // or empty (2).
            if (adapter.getCount() > 0)
            {
                multiStateView.setViewState(0);
            }
            else
            {
                multiStateView.setViewState(2);
            }
        }
        catch (Exception e)
        {
            // On a parse error the loading dialog is already dismissed and the view state is left
            // unchanged.
            e.printStackTrace();
        }
    }


    public void getUser_2()
    {

        // 非普通用户时切换预约按钮样式
        if (UserUtil.isLogin(app))
        {
            user = UserUtil.readUser(app);
            // Users for whom IsUser is false get the highlighted button colours; ordinary users
            // keep the layout's default look.
            if (!UIHelper.IsUser(user.getRealm()))
            {
                rl_appointment.setBackgroundResource(R.color.yu_yue);
                tv_yuyue.setTextColor(getResources().getColor(R.color.white));
                iv_yuyue.setImageDrawable(getResources().getDrawable(R.drawable.my_yuyue_b));
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(TemplateProject templateProject)
    {
        // Created lazily once; a null project leaves it created but not shown.
        if (appointmentManageFragment == null)
        {
            appointmentManageFragment = new AppointmentManageFragment();
        }
        if (templateProject != null)
        {
            // The designer uuid is passed twice, the second time as "" + uuid, which turns a null
            // uuid into the text "null".
            appointmentManageFragment.setDesignerData(uuid, templateProject.getId(), "DESIGNER", name, templateProject.getName(), "" + uuid);
            appointmentManageFragment.show(getSupportFragmentManager(), "appointmentManageFragment");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String code)
    {
        // Every String event re-reads the stored user so the button style follows login changes;
        // only "yuyue_success" shows the success dialog.
        getUser_2();
        if ("yuyue_success".equals(code))
        {
            if (appointmentSuccessFragment == null)
            {
                appointmentSuccessFragment = new AppointmentSuccessFragment();
            }
            appointmentSuccessFragment.show(getSupportFragmentManager(), "appointmentSuccessFragment");
        }
    }


    @Override
    public void doError(int what, int code, String message)
    {
        super.doError(what, code, message);
        // Any failed request gets the same generic toast.
        UIHelper.showToastShort(app, "请稍后再试");
    }

}
