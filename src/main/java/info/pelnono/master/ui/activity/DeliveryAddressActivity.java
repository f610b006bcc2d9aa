/*
 * Shows the user's delivery addresses and hands the tapped one back through the default EventBus
 * before closing. The list is fetched with request code 1057. doSuccess replaces list_data with
 * the parsed array, passes it to the adapter and switches the MultiStateView to content (0) or
 * empty (2); doError shows state 1. The adapter's edit and delete callbacks either open
 * AddAddressActivity with the chosen address or show a confirm dialog. That dialog sends a delete
 * request (1063), and a successful delete reloads the whole list. Any non-null String event also
 * reloads the list with the loading dialog shown.
 */
package info.pelnono.master.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import info.pelnono.master.R;
import info.pelnono.master.UIHelper;
import info.pelnono.master.adapter.DelivertAddressAdapter;
import info.pelnono.master.bean.goods.DelivertAddress;
import info.pelnono.master.ui.activity.base.NetWorkBaseActivity;
import info.pelnono.master.utils.CollectionUtils;
import info.pelnono.master.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeliveryAddressActivity extends NetWorkBaseActivity
{
    ListView lv_address;
    DelivertAddressAdapter mAdapter;
    MaterialDialog materialDialog;
    List<DelivertAddress> list_data = new ArrayList<>();
    /**
     * Filled from the "selectAddress" extra and given to the adapter; getSerializableExtra yields
     * null when that extra is absent, so null is a valid value here.
     */
    private DelivertAddress selectAddress = null;
    // 当前待删除地址的位置（对话框会被复用）
    int deletePosition;

    @Override
    public void initObject(Bundle savedInstanceState)
    {
        selectAddress = (DelivertAddress) getIntent().getSerializableExtra("selectAddress");
    }

    @Override
    public int getLayout()
    {
        return R.layout.activity_deliveryaddress;
    }

    @Override
    public void initView()
    {
        setBack();
        setTitle("选择收货地址");
        setRightTextViewOnClick("新增", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No extra is attached, unlike the edit path which passes "address".
                startActivity(new Intent(DeliveryAddressActivity.this, AddAddressActivity.class));
            }
        });

        multiStateView = (MultiStateView) findViewById(R.id.multiStateView);

        lv_address = (ListView) findViewById(R.id.lv_address);
        // The empty header shifts ListView positions by one, which is why the item click looks the
        // row up through parent.getAdapter() rather than list_data.
        lv_address.addHeaderView(new View(this));

    }

    @Override
    public void initData()
    {
        // The adapter receives the current list_data instance, but doSuccess later assigns a new
        // list to list_data, so the adapter only sees fresh data through resetData.
        mAdapter = new DelivertAddressAdapter(app, list_data, selectAddress);

        lv_address.setAdapter(mAdapter);

        asynLoadData();

    }

    @Override
    public void initListener()
    {
        super.initListener();

        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // parent.getAdapter() is the header-aware wrapper, so position 1 maps to the first
                // address, not the second.
                DelivertAddress delivertAddress = (DelivertAddress) parent.getAdapter().getItem(position);
                // The DelivertAddress object itself is the event, so any subscriber taking that
                // type receives the choice.
                EventBus.getDefault().post(delivertAddress);
                finish();
            }
        });
        mAdapter.setOnAddressListencer(new DelivertAddressAdapter.OnAddressListencer()
        {
            @Override
            public void edit(final int position)
            {
                // Open rows are closed first, and the editor is started 300 ms later on a new
                // Handler.
                mAdapter.closeAllItems();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(DeliveryAddressActivity.this, AddAddressActivity.class);
                        intent.putExtra("address", list_data.get(position));
                        startActivity(intent);
                    }
                }, 300);
            }

            @Override
            public void delete(final int position)
            {
                mAdapter.closeAllItems();
                // Stored in a field because the dialog is built once and reused; its confirm
                // listener reads deletePosition at click time, so it always targets the latest
                // row.
                deletePosition = position;
                if (materialDialog == null)
                {
                    materialDialog = new MaterialDialog(DeliveryAddressActivity.this)
                            .setTitle("提示")
                            .setMessage("确认要删除该地址么?")
                            .setPositiveButton("确定", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    materialDialog.dismiss();
                                    loadDialog.show();
                                    // Sends a DELETE for "/address/<id>", e.g. id 7 gives
                                    // "/address/7"; the result comes back to doSuccess or doError
                                    // with what 1063.
                                    netHelper.deleteRequestPutHeader("/address/" + list_data.get(deletePosition).getId(), 1063);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    materialDialog.dismiss();
                                }
                            });
                }
                materialDialog.show();
            }
        });
    }

    @Override
    public void asynLoadData()
    {
        super.asynLoadData();
        // Code 1057 is what routes the reply to the list branch of doSuccess and doError.
        netHelper.getRequestPutHeader("/address", 1057);
    }

    @Override
    public void doSuccess(int what, String response)
    {
        switch (what)
        {
            case 1057:
                // The base doSuccess is called only in this branch, not for the delete reply.
                super.doSuccess(what, response);
                list_data = JSON.parseArray(response, DelivertAddress.class);

                // Emptiness is decided by CollectionUtils.isNonempty on the newly parsed list; in
                // the empty case the adapter is not reset.
                if (CollectionUtils.isNonempty(list_data))
                {
                    multiStateView.setViewState(0);
                    mAdapter.resetData(list_data);
                }
                else
                {
                    multiStateView.setViewState(2);
                }
                break;

            case 1063:
                // A successful delete refetches the full list rather than removing the row
                // locally.
                asynLoadData();
                break;
        }

    }

    @Override
    public void doError(int what, int code, String message)
    {
        super.doError(what, code, message);
        switch (what)
        {
            case 1057:
                multiStateView.setViewState(1);
                break;

            case 1063:
                UIHelper.showToastShort(app, "删除失败,请稍后重试!");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String type)
    {
        // The string's content is not checked; any non-null value triggers a reload.
        if (type != null)
        {
            loadDialog.show();
            asynLoadData();
        }
    }

}
