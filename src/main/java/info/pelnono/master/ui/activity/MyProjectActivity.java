/*
 * Shows one of the user's projects in two ViewPager tabs, backed by a progress fragment and a
 * check-accept fragment. Tapping the title opens a popup that switches projects or binds a new
 * one. The project id, address and starting tab come from the launching Intent. The project list
 * is read from a per-user cache and also requested from "/project" under request code 1044. A
 * non-empty reply replaces and re-caches the list, while an empty or failed one clears the cache
 * and closes the activity. Switching or binding a project updates projectId, the title and the
 * saved current-project entry, then calls switchProject on both fragments.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import info.pelnono.master.AppConfig;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.MyFragmentPagerAdapter;
import info.pelnono.master.bean.Project;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.ui.activity.web.DefaultWebActivity;
import info.pelnono.master.ui.fragment.BindProjectFragment;
import info.pelnono.master.ui.fragment.CheckAcceptFragment;
import info.pelnono.master.ui.fragment.ProgressFragment;
import info.pelnono.master.utils.CacheHelper;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.UserUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.widget.ProjectItemPopupWindow;
import info.pelnono.master.widget.ProjectListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyProjectActivity extends NetWorkBaseActivity implements View.OnClickListener {

    public ProgressFragment progressFragment;
    CheckAcceptFragment checkAcceptFragment;

    /**
     * Current project id. It is 0 when the Intent carries no "id", and it is replaced whenever the
     * user switches or binds a project.
     */
    public long projectId;
    String address;
    TextView tv_locale, tv_check;
    ViewPager vPager;
    View view_line;
    View view_top;
    /**
     * Half the screen width, used as the tab width, the underline width and the underline's
     * translation step.
     */
    int one;
    List<Fragment> list = new ArrayList<>();
    /**
     * Index of the visible tab. It starts from the Intent, is updated by switchPage, and is saved
     * and restored with the instance state.
     */
    private int intoPage = 0;
    ProjectItemPopupWindow projectItemPopupWindow;

    /**
     * Holds the project list in a cache keyed by "ProjectList" plus the user id.
     */
    private CacheHelper<List<Project>> projectCacheHelper = new CacheHelper<List<Project>>();
    /**
     * Stays null until the cache callback or a 1044 reply assigns it. Whichever of the two runs
     * last decides its contents.
     */
    List<Project> projectList = null;
    private ProjectListPopupWindow projectListPopupWindow;
    /**
     * Backing list for the switch popup. It is rebuilt from projectList on every title tap, minus
     * the current project.
     */
    List<Project> switchProjectList = new ArrayList<>();

    @Override
    public void initObject(Bundle savedInstanceState) {
        MobclickAgent.onEvent(app, "into_myProject");
        address = getIntent().getStringExtra("address");
        projectId = getIntent().getLongExtra("id", 0L);
        intoPage = getIntent().getIntExtra("intoPage", 0);
        // The cache key includes the user id, so different accounts on one device do not share a
        // cached list.
        projectCacheHelper.openObject(
                "ProjectList" + UserUtil.readUser(app).getId(), new CacheHelper.CacheListener<List<Project>>() {
                    @Override
                    public void onRead(List<Project> object) {
                        projectList = object;
                    }
                });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_project;
    }

    @Override
    public void initView() {
        // The popup is dismissed before finishing so it does not outlive the activity's window.
        setBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (projectListPopupWindow != null
                        && projectListPopupWindow.isShowing()) {
                    projectListPopupWindow.dismiss();
                }
                finish();
            }
        });
        setImageTitle(R.drawable.selectphoto_close);
        // Without an address extra, the title falls back to a fixed label.
        if (TextUtils.isEmpty(address)) {
            setTitle("我家工地");
        } else {
            setTitle(address);
        }
        setRightImageViewOnClick1(R.drawable.wallet, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (projectListPopupWindow != null
                        && projectListPopupWindow.isShowing()) {
                    projectListPopupWindow.dismiss();
                }
                Intent intent = new Intent(MyProjectActivity.this, DefaultWebActivity.class);
                intent.putExtra("title", "工程款项");
                // Reads projectId at click time, so the page follows any switched project. For
                // example, id 42 gives AppConfig.URL_H5 + "/#/index/mine/42/payment".
                intent.putExtra("url", AppConfig.URL_H5 + "/#/index/mine/" + projectId + "/payment");
                startActivity(intent);
            }
        });
        tv_locale = (TextView) findViewById(R.id.tv_locale);
        tv_check = (TextView) findViewById(R.id.tv_check);
        vPager = (ViewPager) findViewById(R.id.vPager);
        view_line = findViewById(R.id.view_line);
        view_top = findViewById(R.id.view_top);
    }

    @Override
    public void initData() {
        // Starts the network refresh. initLine must run before the underline is translated below.
        getProjectList();
        initLine();
        progressFragment = new ProgressFragment();
        checkAcceptFragment = new CheckAcceptFragment();
        list.add(progressFragment);
        list.add(checkAcceptFragment);

        vPager.setAdapter(new MyFragmentPagerAdapter<Fragment>(getSupportFragmentManager(), list));

        // Applies the starting tab directly, because setCurrentItem does not fire onPageSelected
        // when the page is unchanged. For example, intoPage 1 on a 1080 px screen colors tv_check
        // and shifts the line by 540.
        switchPage(intoPage);
        vPager.setCurrentItem(intoPage);
        view_line.setTranslationX(one*intoPage);
    }

    private void initLine() {
        ViewGroup.LayoutParams lp = view_line.getLayoutParams();
        int screenW = DensityUtil.getScreenWidth(mActivity);
        one = screenW / 2;
        lp.width = one;
        view_line.setLayoutParams(lp);
    }

    @Override
    public void initListener() {
        vPager.setOnPageChangeListener(new MyPageChangeListener());
        tv_locale.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        setTitleOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its item listener are created once and reused. Only the data
                // passed to it is refreshed on each tap.
                if (projectListPopupWindow == null) {
                    projectListPopupWindow = new ProjectListPopupWindow(
                            MyProjectActivity.this, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> parent,
                                View view, int position,
                                long id) {
                            projectListPopupWindow.dismiss();
                            // 列表末尾的条目用于绑定新项目
                            if (position >= switchProjectList.size()) {
                                if (bindProjectFragment == null) {
                                    bindProjectFragment = new BindProjectFragment();
                                }
                                bindProjectFragment
                                        .show(getSupportFragmentManager(), "bindProjectFragment");
                            } else {
                                // Community and address are joined with no separator to form the
                                // new title.
                                address = switchProjectList.get(position).getInfo()
                                        .getCommunity()
                                        + switchProjectList.get(position).getInfo()
                                        .getAddress();
                                projectId = switchProjectList.get(position)
                                        .getId();
                                setTitle(address);
                                if (progressFragment != null) {
                                    progressFragment.switchProject();
                                }
                                if (checkAcceptFragment != null) {
                                    checkAcceptFragment.switchProject();
                                }
                                // Stores the chosen project under a per-user key as the current
                                // selection.
                                app.saveObject("CURRENT_SELECT_PROJECTNAME"
                                                + UserUtil.readUser(app).getId(),
                                        switchProjectList.get(position));
                            }
                        }
                    }, img_title);
                }
                switchProjectList.clear();
                // A null projectList leaves the switch list empty.
                if (projectList != null) {
                    switchProjectList.addAll(projectList);
                }

                // 当前项目不出现在切换列表中
                for (Project project : switchProjectList) {
                    // Only the first project with the current id is removed. The break right after
                    // remove is needed, because continuing a for-each loop after removing from the
                    // list throws ConcurrentModificationException.
                    if (project.getId() == projectId) {
                        switchProjectList.remove(project);
                        break;
                    }
                }
                projectListPopupWindow.bingData(switchProjectList);
                projectListPopupWindow.show(view_top);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Label taps only move the pager. Colors and intoPage follow through onPageSelected.
        switch (view.getId()) {
            case R.id.tv_locale:
                vPager.setCurrentItem(0);
                break;
            case R.id.tv_check:
                vPager.setCurrentItem(1);
                break;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // At rest on page 1 the offset is 0. Skipping that case keeps the line at `one`
            // instead of snapping it back to 0. When the pager spans the screen, half the offset
            // maps a full page swipe onto one tab width. For example, dragging from page 0 with a
            // 540 px offset on a 1080 px pager moves the line to 270.
            if (positionOffsetPixels == 0 && position == 1) {

            } else
                view_line.setTranslationX(positionOffsetPixels / 2);
        }

        @Override
        public void onPageSelected(int position) {

            // switchPage also records the tab in intoPage for state saving.
            switchPage(position);
        }
    }

    /**
     * Records the tab and highlights its label with text_title. Positions other than 0 and 1 only
     * update intoPage.
     */
    private void switchPage(int position) {
        intoPage=position;
        if (position == 0) {
            tv_locale.setTextColor(getResources().getColor(R.color.text_title));
            tv_check.setTextColor(getResources().getColor(R.color.text_dark));

        } else if (position == 1) {
            tv_locale.setTextColor(getResources().getColor(R.color.text_dark));
            tv_check.setTextColor(getResources().getColor(R.color.text_title));

        }
    }

    private void getProjectList() {
        // The NetHelper is created on demand with this activity as its callback. Request code 1044
        // routes the reply to doSuccess.
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        netHelper.getRequestPutHeader("/project", 1044);
    }

    @Override
    public void onBackPressed() {
        // While the popup is showing, Back closes it through destory instead of leaving the
        // activity.
        if (projectListPopupWindow != null
                && projectListPopupWindow.isShowing()) {
            projectListPopupWindow.destory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void doSuccess(int what, String result) {
        super.doSuccess(what, result);
        switch (what) {
            case 1044:
                try {
                    // If parsing throws, the trace is printed and projectList keeps its earlier
                    // value, either the cached list or null.
                    projectList = JSON.parseArray(result,
                            Project.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-empty list is cached again. A null or empty list clears the cache and
                // closes the activity, since there is no project to show.
                if (CollectionUtils.isNonempty(projectList)) {
                    projectCacheHelper.saveObject(
                            "ProjectList" + UserUtil.readUser(app).getId(),
                            projectList);
                } else {
                    projectCacheHelper.removeObject("ProjectList" + UserUtil.readUser(app).getId());
                    finish();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Created on demand from the switch popup. A successful bind dismisses it and sets it back to
     * null.
     */
    BindProjectFragment bindProjectFragment;
    @Override
    public void doError(int what, int errorCode, String errorMessage) {
        super.doError(what, errorCode, errorMessage);
    }

    /**
     * EventBus delivers this on the main thread. A non-null Project is treated as newly bound: it
     * is appended to the list, becomes the current project, makes both fragments reload, and is
     * saved as the current selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Project addProject) {
        if (addProject != null) {
            UIHelper.showToastShort(app, "绑定成功!");
            bindProjectFragment.dismiss();
            bindProjectFragment = null;
            if (projectList == null) {
                projectList = new ArrayList<>();
            }
            projectList.add(addProject);
            address = addProject.getInfo().getCommunity()
                    + addProject.getInfo().getAddress();
            projectId =addProject.getId();
            setTitle(address);
            if (progressFragment
                    != null) {
                progressFragment.switchProject();
            }
            if (checkAcceptFragment
                    != null) {
                checkAcceptFragment.switchProject();
            }


            app.saveObject("CURRENT_SELECT_PROJECTNAME"
                            + UserUtil.readUser(app).getId(),
                    addProject);
        }


    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The page is saved. A restore redraws the tabs and line using the line width recomputed
        // for the current screen.
        outState.putInt("intoPage", intoPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // The tab is re-applied directly, because setting the pager item alone does not recolor
        // the labels or move the line when the page is unchanged.
        intoPage = savedInstanceState.getInt("intoPage");
        switchPage(intoPage);
        vPager.setCurrentItem(intoPage);
        view_line.setTranslationX(one*intoPage);
        super.onRestoreInstanceState(savedInstanceState);
    }

}
