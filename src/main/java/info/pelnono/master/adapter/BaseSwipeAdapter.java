package info.pelnono.master.adapter;

import android.content.Context;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * BasicAdapter whose rows hold a SwipeLayout (id from getSwipeLayoutResourceId). Subclasses write
 * getView and register each row with mItemManger (initialize for a new row, updateConvertView for
 * a reused one), which keeps the open or closed state of each position. The manager takes only an
 * adapter that is a SwipeItemMangerInterface too, so the calls of that interface go to it.
 */
public abstract class BaseSwipeAdapter<T> extends BasicAdapter<T> implements SwipeAdapterInterface, SwipeItemMangerInterface {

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

    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
