/*
 * Shows a short preview of a designer's house cases inside DesignerHomeActivity. New instances
 * should come from initDate, which packs the case data and designer fields into the arguments
 * Bundle that initObject reads back. At most two cases are listed. When there are more, a "more"
 * row appears that opens DesignerHouseActivity with the designer's uuid and name.
 */
package info.pelnono.master.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import info.pelnono.master.R;
import info.pelnono.master.adapter.DesignerHouseAdapter;
import info.pelnono.master.bean.HouseCaseEntity;
import info.pelnono.master.bean.ManagerHouseCaseBean;
import info.pelnono.master.ui.activity.DesignerHomeActivity;
import info.pelnono.master.ui.activity.DesignerHouseActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 设计师

 */
public class DesignerHouseCaseFragment extends BaseFragment{

	DesignerHomeActivity activity;
	MyListView lv_designer_house_case;
	DesignerHouseAdapter adapter;
	ManagerHouseCaseBean data=new ManagerHouseCaseBean();
	LinearLayout ll_more_design;
	int type;
	String uuid;
	String avatar;
    String state;
	String name;//设计师名字

	@Override
	public void initObject() {
		activity=(DesignerHomeActivity)getActivity();
        // Requires arguments from initDate; the value read here replaces the field's initial empty
        // bean.
        data=(ManagerHouseCaseBean) getArguments().getSerializable("data");
        type = getArguments().getInt("type");
        uuid = getArguments().getString("uuid");
        avatar = getArguments().getString("avatar");
        state = getArguments().getString("state");
        name = getArguments().getString("name");
	}

    /**
     * Everything is stored in the arguments Bundle, so the values are still available when Android
     * recreates the fragment.
     */
    public static DesignerHouseCaseFragment initDate(int type,ManagerHouseCaseBean data,String uuid,String avatar,String state,String name) {
        DesignerHouseCaseFragment fragment = new DesignerHouseCaseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putString("avatar", avatar);
        bundle.putString("state", state);
        bundle.putSerializable("data", data);
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_designer_house,null);
		lv_designer_house_case=(MyListView) view.findViewById(R.id.lv_designer_house_case);
		ll_more_design=(LinearLayout)view.findViewById(R.id.ll_more_design);
		return view;

	}


	@Override
	public void initData() {
		//添加数据

		if(data.getResults().size()>2){
			List<HouseCaseEntity> list = new ArrayList<HouseCaseEntity>();
			for(int i=0;i<2;i++){
				list.add(data.getResults().get(i));
			}
			adapter = new DesignerHouseAdapter(app,list,activity,activity);
			ll_more_design.setVisibility(View.VISIBLE);
		}else{
			adapter = new DesignerHouseAdapter(app,data.getResults(),activity,activity);
			ll_more_design.setVisibility(View.GONE);
		}

		// MyListView is the list used here; the adapter holds at most two cases as set above.
		lv_designer_house_case.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		ll_more_design.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The "more" page receives only uuid and name; type, avatar, state and the loaded
                // cases are not passed on.
                Intent intent = new Intent(activity, DesignerHouseActivity.class);
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", name);
                startActivity(intent);
            }
		});
	}


}
