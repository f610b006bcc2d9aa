/*
 * Shown when the user has no project. Tapping the bind row opens BindProjectFragment as a dialog,
 * and a Project delivered through EventBus on the main thread ends the flow. The project is
 * appended to a list, the list is cached under a key per user id, then MyProjectActivity opens
 * with the project's address and id and this screen closes.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.bean.Project;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.ui.fragment.BindProjectFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoneProjectActivity extends BaseActivity {
    RelativeLayout rl_bind;
    BindProjectFragment bindProjectFragment;
    private CacheHelper<List<Project>> projectCacheHelper = new CacheHelper<>();
    /**
     * Starts empty for each instance; each bound project is appended before the list is saved.
     */
    List<Project> projectList = new ArrayList<>();


    @Override
    public void initObject(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_noneproject;
    }

    @Override
    public void initView() {
        setBack();
        setTitle("我家工地");
        rl_bind = (RelativeLayout) findViewById(R.id.rl_bind);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        rl_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single fragment instance is kept and shown again on later taps.
                if(bindProjectFragment==null){
                    bindProjectFragment=new BindProjectFragment();
                }
                bindProjectFragment.show(getSupportFragmentManager(), "bind");
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Project project) {
        // Null events are ignored.
        if(project!=null){
            UIHelper.showToastShort(app,"绑定成功!");
            bindProjectFragment.dismiss();
            projectList.add(project);
            // The key is "ProjectList" plus the user id, e.g. "ProjectList42" for id 42.
            projectCacheHelper.saveObject("ProjectList"+ UserUtil.readUser(app).getId(),projectList);
            Intent intent=new Intent(mActivity,MyProjectActivity.class);
            // Community and address are joined with no separator.
            intent.putExtra("address",project.getInfo().getCommunity()+project.getInfo().getAddress());
            intent.putExtra("id",project.getId());
            startActivity(intent);
            finish();
        }
    }



}
