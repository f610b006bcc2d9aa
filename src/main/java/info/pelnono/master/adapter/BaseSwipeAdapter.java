package info.pelnono.master.adapter;

import android.content.Context;

import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;

import java.util.List;

/**
 * BasicAdapter whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId). Subclasses write
 * getView and register each row with mItemManger (initialize for a new row, updateConvertView for
 * a reused one), which keeps the open or closed state of each position.
 */
public abstract class BaseSwipeAdapter<T> extends BasicAdapter<T> implements SwipeAdapterInterface {

    protected SwipeItemAdapterMangerImpl mItemManger = new SwipeItemAdapterMangerImpl(this);

    public BaseSwipeAdapter(Context context, List<T> list) {
        super(context, list);
    }

    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }
}
