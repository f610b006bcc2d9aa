/*
 * A dialog that fetches the template packages a manager or a designer offers, lets the user pick
 * one and posts the chosen TemplateProject on the default EventBus. The caller loads a MANAGER's
 * packages through asynLoadData and a DESIGNER's through asynLoadDesignerData. Both remember uuid
 * and usertype, so a tap on the error text can retry the same request. Replies come back to this
 * class as its NetHelper callback and switch the view between the spinner, the sized list and the
 * error text. Because those callbacks touch views built in onCreateDialog, the dialog must exist
 * before a reply arrives.
 */
package info.pelnono.master.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.pelnono.master.AppContext;
import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.ProductListAdapter;
import info.pelnono.master.bean.TemplateProject;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.utils.DensityUtil;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择预约管家的装修套餐
 */

public class SelectManageProductFragment extends DialogFragment implements NetInterface {
    ListView lv_list;
    TextView tv_next;
    TextView tv_error;
    ProgressBar progress_loading;
    ProductListAdapter productListAdapter;
    AppContext app =AppContext.getInstance();
    /**
     * Replaced by each parsed response; the click handlers read this field, so they always see the
     * latest list.
     */
    List<TemplateProject> templateProjects=new ArrayList<>();
    protected NetHelper netHelper;
    String uuid;
    String usertype;
    LinearLayout ll_list;
    TextView tv_prompt;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),
                R.style.ChangeNumDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_appointment_manage, null);
        tv_prompt= (TextView) view.findViewById(R.id.tv_prompt);
        ll_list= (LinearLayout) view.findViewById(R.id.ll_list);
        lv_list= (ListView) view.findViewById(R.id.lv_list);
        tv_next= (TextView) view.findViewById(R.id.tv_next);
        tv_error= (TextView) view.findViewById(R.id.tv_error);
        progress_loading= (ProgressBar) view.findViewById(R.id.progress_loading);
        productListAdapter=new ProductListAdapter(app,templateProjects);
        lv_list.setAdapter(productListAdapter);
        RelativeLayout.LayoutParams lp_ll= (RelativeLayout.LayoutParams) ll_list.getLayoutParams();
        // The list panel spans the screen width less 100dp, leaving that much as total margin.
        lp_ll.width= DensityUtil.getScreenWidth(getActivity())-DensityUtil.dipToPx(app,100);
        ll_list.setLayoutParams(lp_ll);
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry sends the request that matches the stored usertype; any other usertype
                // only shows the spinner.
                progress_loading.setVisibility(View.VISIBLE);
                lv_list.setVisibility(View.GONE);
                tv_error.setVisibility(View.GONE);
                if("DESIGNER".equals(usertype)){
                    asynLoadDesignerData(uuid,usertype);
                }else if("MANAGER".equals(usertype)){
                    asynLoadData(uuid,usertype);
                }
            }
        });
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_prompt.setVisibility(View.VISIBLE);
                // Shows the city the tapped package is limited to and marks that package as the
                // selection.
                tv_prompt.setText("( 仅适合"+templateProjects.get(position).getCity().getName()+" )");
                productListAdapter.setDefaultSelectPosition(position);
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A position of -1 means nothing has been picked yet.
                if(productListAdapter.getDefaultSelectPosition() == -1
                        ||!CollectionUtils.isNonempty(templateProjects)){
                    UIHelper.showToastShort(app,"请选择装修套餐!");
                }else if(templateProjects.get(productListAdapter.getDefaultSelectPosition()).isAppointed()
                       ){
                    UIHelper.showToastShort(app,"同一个套餐不需要重复预约哦");
                }else{
                    // The dialog closes before the selection is posted to subscribers.
                    dismiss();
                    EventBus.getDefault().post(templateProjects.get(productListAdapter.getDefaultSelectPosition()));
                }
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    public void asynLoadData(String uuid,String usertype){
        this.uuid=uuid;
        this.usertype=usertype;
        if (netHelper == null) {
            // The dialog itself is the callback target, so replies arrive in doSuccess and doError
            // here.
            netHelper = new NetHelper(app, this);
        }
        // Manager packages are answered under 1085.
        netHelper.getRequestPutHeader("/decorator/" + uuid + "/templateProject", 1085);
    }
    public void asynLoadDesignerData(String uuid,String usertype){
        this.uuid=uuid;
        this.usertype=usertype;
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
        // Designer packages are answered under 11166; doSuccess treats both codes the same way.
        netHelper.getRequestPutHeader("/designer/" + uuid + "/templateProject", 11166);
    }
    @Override
    public void doSuccess(int what, String response) {
        progress_loading.setVisibility(View.GONE);
        lv_list.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.GONE);
        try {
            // A parse failure jumps to the catch, leaving the list and prompt as they were.
            templateProjects= JSON.parseArray(response, TemplateProject.class);
            productListAdapter.resetData(templateProjects);
            if(CollectionUtils.isNonempty(templateProjects)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_list.getLayoutParams();
                // The list is sized to fit every row with 45dp per item plus 15dp between items,
                // so 3 packages give 3*45 + 2*15 = 165dp.
                layoutParams.height = DensityUtil.dipToPx(app, 45) * templateProjects.size() + DensityUtil.dipToPx(app, 15) * (templateProjects.size() - 1);
                lv_list.setLayoutParams(layoutParams);
            }
            // With exactly one package, its city note is shown without a tap; otherwise the note
            // is hidden until a row is picked.
            if(CollectionUtils.isNonempty(templateProjects)&&templateProjects.size()==1){
                tv_prompt.setVisibility(View.VISIBLE);
                tv_prompt.setText("( 仅适合"+templateProjects.get(0).getCity().getName()+" )");
            }else{
                tv_prompt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doError(int what, int code, String message) {
        progress_loading.setVisibility(View.GONE);
        lv_list.setVisibility(View.GONE);
        // The error text doubles as the retry button.
        tv_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void do406Code(int what, String message) {
        try {
            // The error body is parsed as JSON and its MESSAGE field is shown as a toast; a body
            // that fails to parse is only printed.
            JSONObject jsonObject = JSON.parseObject(message);
            UIHelper.showToastShort(app, jsonObject.getString("MESSAGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The fragment is added only when it is not already added, so repeated calls do not
            // add it twice. commitAllowingStateLoss lets this run even after the host has saved
            // its state.
            if (!isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
