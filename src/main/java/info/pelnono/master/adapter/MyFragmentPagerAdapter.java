/*
 * Pages through a fixed list of fragments handed in by the caller, returning the list's size and
 * its items cast to Fragment. The list is typed T, so each element must be a Fragment at run time
 * or getItem throws ClassCastException. The one-argument constructor sets no list.
 */
package info.pelnono.master.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentPagerAdapter<T> extends FragmentPagerAdapter {
    private List<T> fragmentsList;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MyFragmentPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        fragmentsList = fragments;
    }

    @Override
    public int getCount() {
        return fragmentsList.size();
    }

    @Override
    public Fragment getItem(int position) {

        return (Fragment) fragmentsList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the framework default, which reports every item as unchanged, so pages are not
        // recreated when the data set changes.
        return super.getItemPosition(object);
    }
}
