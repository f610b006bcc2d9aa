/*
 * Embeds a horizontally scrolling row of ManagerHorizonBean items in ManagerHomePageActivity. The
 * initDate factory stores the list and the type, uuid, avatar and state values in the argument
 * Bundle, and initObject reads them back. initView binds the scroll view, and initData resets the
 * scroll to the start and hands it a ManagerHorizontalAdapter built from those values. No
 * listeners are set here.
 */
package info.pelnono.master.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import info.pelnono.master.R;
import info.pelnono.master.adapter.ManagerHorizontalAdapter;
import info.pelnono.master.bean.ManagerHorizonBean;
import info.pelnono.master.ui.activity.ManagerHomePageActivity;
import info.pelnono.master.ui.fragment.base.BaseFragment;
import info.pelnono.master.widget.MyHorizontalScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HorizontalManagerFragment extends BaseFragment {

    List<ManagerHorizonBean> listData = new ArrayList<>();

    ManagerHomePageActivity activity;

    MyHorizontalScrollView hsv_s;

    ManagerHorizontalAdapter managerHorizontalAdapter;

    int type;

    String uuid;
    String avatar;

    String state;



    @Override
    public void initObject() {
        activity = (ManagerHomePageActivity) getActivity();
        // The unchecked cast returns whatever list initDate stored; initDate itself casts to
        // Serializable, so passing it a list type that is not Serializable throws
        // ClassCastException there.
        listData = (List<ManagerHorizonBean>) getArguments().getSerializable("listData");
        type = getArguments().getInt("type");
        uuid = getArguments().getString("uuid");
        avatar = getArguments().getString("avatar");
        state = getArguments().getString("state");

    }


    /**
     * Use this factory so the values survive fragment recreation in the arguments Bundle.
     */
    public static HorizontalManagerFragment initDate(int type, List<ManagerHorizonBean> listData, String uuid, String avatar, String state) {
        HorizontalManagerFragment listFragment = new HorizontalManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("uuid", uuid);
        bundle.putString("avatar", avatar);
        bundle.putString("state", state);
        bundle.putSerializable("listData", (Serializable) listData);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_home_project, null);
        hsv_s = (MyHorizontalScrollView) view.findViewById(R.id.hsv_s);
        return view;
    }

    @Override
    public void initData() {
        // Scrolling to 0,0 before binding makes the row start at its first item each time data is
        // bound.
        hsv_s.smoothScrollTo(0, 0);
        // activity is null when the fragment was not attached during initObject; the adapter is
        // then skipped and the scroll view is left empty.
        if (activity != null) {
            managerHorizontalAdapter = new ManagerHorizontalAdapter(activity, listData, type, uuid, activity, avatar, state);
            hsv_s.initDatas(managerHorizontalAdapter);
        }
    }

    @Override
    public void initListener() {

    }

}
