/*
 * Shows a designer's projects as a grid inside DesignerHomeActivity, capped at six cells, with a
 * "more" row when there are more projects. The static initDate factory packs the project bean and
 * the designer's uuid, avatar, state and name into the argument Bundle. initObject unpacks them,
 * initView binds the grid and the two rows, initData builds the adapter, and initListener wires
 * the clicks. initData and the listeners read fields filled by initObject and initView, so both
 * must have run first. Tapping a cell opens that project's home page, and tapping the more row
 * opens the full project list for the same designer.
 */
package info.pelnono.master.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import info.pelnono.master.R;
import info.pelnono.master.adapter.ProjectGridAdapter;
import info.pelnono.master.bean.ManagerHorizonBean;
import info.pelnono.master.bean.ManagerProjectBean;
import info.pelnono.master.bean.MangerProjectResultsBean;
import info.pelnono.master.ui.activity.DesignerHomeActivity;
import info.pelnono.master.ui.activity.ManagerProjectActivity;
import info.pelnono.master.ui.activity.ProjectHomePageActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class DesignerProjectFragment extends BaseFragment {

    List<ManagerHorizonBean> listData = new ArrayList<>();

    DesignerHomeActivity activity;

    MyGridView grid_project_designer;

    ProjectGridAdapter projectGridAdapterD;

    ManagerProjectBean data = new ManagerProjectBean();

    int type;

    String uuid;
    String avatar;

    String state;

    LinearLayout ll_more_design;
    LinearLayout rl_ismore;
    String name;



    @Override
    public void initObject() {
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than DesignerHomeActivity.
        activity = (DesignerHomeActivity) getActivity();
        // These keys are the ones written by initDate; a fragment built with the plain constructor
        // has no arguments, so getArguments() returns null and these reads throw.
        data = (ManagerProjectBean) getArguments().getSerializable("data");
        type = getArguments().getInt("type");
        uuid = getArguments().getString("uuid");
        avatar = getArguments().getString("avatar");
        state = getArguments().getString("state");
        name = getArguments().getString("name");

    }


    /**
     * Building through this factory keeps the values in the fragment arguments, which Android
     * restores when it recreates the fragment; a constructor with parameters would lose them.
     */
    public static DesignerProjectFragment initDate(int type, ManagerProjectBean designerProjectBeans, String uuid, String avatar, String state, String name) {
        DesignerProjectFragment designerProjectFragment = new DesignerProjectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putString("avatar", avatar);
        bundle.putString("state", state);
        bundle.putSerializable("data", designerProjectBeans);
        bundle.putString("name", name);
        designerProjectFragment.setArguments(bundle);
        return designerProjectFragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_designer_project, null);
        grid_project_designer = (MyGridView) view.findViewById(R.id.grid_project_designer);
        ll_more_design = (LinearLayout) view.findViewById(R.id.ll_more_design);
        rl_ismore = (LinearLayout) view.findViewById(R.id.rl_ismore);
        return view;
    }

    @Override
    public void initData() {
        // Worked example: with 9 results, the first 6 are copied into a new list for the grid and
        // the more row is shown; with 6 or fewer, the full list is passed as is and the row is
        // hidden.
        if (data.getResults().size() > 6) {
            List<MangerProjectResultsBean> date = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                date.add(data.getResults().get(i));
            }
            projectGridAdapterD = new ProjectGridAdapter(app, date, activity);
            ll_more_design.setVisibility(View.VISIBLE);
        } else {
            projectGridAdapterD = new ProjectGridAdapter(app, data.getResults(), activity);
            ll_more_design.setVisibility(View.GONE);
        }
        grid_project_designer.setAdapter(projectGridAdapterD);
    }

    @Override
    public void initListener() {
        grid_project_designer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ProjectHomePageActivity.class);
                // The position is looked up in the full results list, which matches the grid
                // because the capped list holds the first six results in the same order; grid cell
                // 3 is index 3 in both lists.
                intent.putExtra("projectId",data.getResults().get(position).getId());
                activity.startActivity(intent);
            }
        });
        rl_ismore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ManagerProjectActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", name);
                intent.putExtra("avatar", avatar);
                intent.putExtra("state", state);
                // The user type is fixed to "DESIGNER" for this screen, while the other extras are
                // the values passed to initDate.
                intent.putExtra("usertype", "DESIGNER");
                startActivity(intent);
            }
        });
    }

}
