/*
 * Binds delivery addresses to swipeable list rows, each with edit and delete actions and a select
 * mark. Rows reuse a ViewHolder kept in the view's tag, and mItemManger from BaseSwipeAdapter is
 * told whether each row is new or recycled. The row that matches the address passed at
 * construction shows the selected image. Edit and delete taps go to the OnAddressListencer with
 * the row position.
 */
package info.pelnono.master.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.pelnono.master.R;
import info.pelnono.master.bean.goods.DelivertAddress;

import java.util.List;

public class DelivertAddressAdapter extends BaseSwipeAdapter<DelivertAddress> {
    LayoutInflater mInflater;
    /**
     * Holds only the holder of the most recently bound row; each bind sets it before using it.
     */
    ViewHolder viewHolder = null;
    private OnAddressListencer onAddressListencer;
    private DelivertAddress selectAddress;

    public DelivertAddressAdapter(Context context, List<DelivertAddress> list, DelivertAddress selectAddress) {
        super(context, list);
        mInflater = LayoutInflater.from(context);
        this.selectAddress = selectAddress;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row returns the same id: the swipe layout inside the row layout.
        return R.id.swipe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.deliveryaddress_lv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            viewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(viewHolder);
            // New rows are initialised with the swipe manager, and recycled ones are updated with
            // their new position.
            mItemManger.initialize(convertView, position);
        } else {
            mItemManger.updateConvertView(convertView, position);
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tags are refreshed on each bind so the tap handlers below read the current position.
        viewHolder.ll_edit.setTag(position);
        viewHolder.ll_delete.setTag(position);

        DelivertAddress address = list.get(position);
        viewHolder.tv_name.setText(address.getName());
        // Province and city must be non-null here, and their names are joined with no separator.
        viewHolder.tv_address.setText(address.getProvince().getName() + address.getCity().getName() + address.getAddress());
        viewHolder.tv_phone.setText(address.getMobile());
        // The selected mark needs id, name, street address, mobile and city id all to match, so a
        // copy of the same address with any of these changed shows as unselected. The name,
        // address and mobile of selectAddress must be non-null.
        if (selectAddress != null && selectAddress.getId() == address.getId() && selectAddress.getName().equals(address.getName()) && selectAddress.getAddress().equals(address.getAddress()) && selectAddress.getMobile().equals(address.getMobile()) && selectAddress.getCity().getId() == address.getCity().getId()) {
            viewHolder.img_select.setImageResource(R.drawable.onselect);
        } else {
            viewHolder.img_select.setImageResource(R.drawable.unselect);
        }

        viewHolder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddressListencer != null) {
                    onAddressListencer.edit((Integer) v.getTag());
                }
            }
        });
        viewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddressListencer != null) {
                    onAddressListencer.delete((Integer) v.getTag());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_edit, ll_delete;
        TextView tv_name, tv_address, tv_phone;
        ImageView img_select;
    }

    /**
     * With no listener set, edit and delete taps are ignored.
     */
    public void setOnAddressListencer(OnAddressListencer onAddressListencer) {
        this.onAddressListencer = onAddressListencer;
    }

    public interface OnAddressListencer {
        void edit(int position);

        void delete(int position);
    }
}
