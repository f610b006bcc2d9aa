/*
 * Base lifecycle for the app's fragments: onCreate runs initObject and then joins the default
 * EventBus, onCreateView builds the view, and onDestroy closes any open request and leaves the
 * bus. Network replies come in through NetInterface, and each default handler closes the host
 * activity's load dialog. An override that skips super leaves that dialog open unless it closes it
 * itself.
 */
package info.pelnono.master.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.AppContext;
import info.pelnono.master.UIHelper;
import info.pelnono.master.ui.activity.base.BaseActivity;
import info.pelnono.master.utils.net.NetHelper;
import info.pelnono.master.utils.net.NetInterface;
import info.pelnono.master.widget.MultiStateView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the screens' fragments. initObject runs once in onCreate; initView, initData and
 * initListener run each time the view is made. Like NetWorkBaseActivity it answers NetHelper:
 * the default handlers close the host's load dialog.
 */
public abstract class BaseFragment extends Fragment implements NetInterface {

    public AppContext app = AppContext.getInstance();
    /**
     * Null until asynLoadData runs, which is why onDestroy checks it before closing the request.
     */
    public NetHelper netHelper;
    public MultiStateView multiStateView;

    public abstract void initObject();

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData();

    public abstract void initListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initObject runs before registration, so whatever it sets up is ready before the first
        // event can be delivered.
        initObject();
        // initObject may have registered already
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // this fragment has no @Subscribe method
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData and initListener run after initView, so they can use the views it found.
        View view = initView(inflater);
        initData();
        initListener();
        return view;
    }

    /**
     * The helper is made lazily, so repeated calls share one NetHelper bound to this fragment as
     * its NetInterface.
     */
    public void asynLoadData() {
        if (netHelper == null) {
            netHelper = new NetHelper(app, this);
        }
    }

    @Override
    public void doSuccess(int what, String result) {
        dismissHostDialog();
    }

    @Override
    public void doError(int what, int code, String message) {
        dismissHostDialog();
    }

    /**
     * Shows the error state and the server's "MESSAGE".
     */
    @Override
    public void do406Code(int what, String message) {
        dismissHostDialog();
        // The state changes before parsing, so it still applies when message is null or not JSON.
        // In that case the exception is only printed and no toast appears.
        try {
            if (multiStateView != null) {
                multiStateView.setViewState(1);
            }
            UIHelper.showToastShort(app, JSON.parseObject(message).getString("MESSAGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissHostDialog() {
        // getActivity is null once the fragment is detached. The instanceof test is then false and
        // nothing happens, just as with a host that is not a BaseActivity.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoadDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (netHelper != null) {
            netHelper.closeRequest();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
