/*
 * Supplies a two-page ViewPager with store fragments: page 0 shows a list and page 1 a map, and
 * each is handed the StoreItem given to the constructor. The pager drives it through getCount,
 * getItem and getPageTitle, and getItem builds a new fragment on every call. updateFragments
 * notifies whatever observers are registered on the shared FragmentObserver, which getItem clears
 * each time it builds a page.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.fragments.DetailFragment;
import com.renvebex.koshergator.common.android.fragments.FragmentObserver;
import com.renvebex.koshergator.common.android.fragments.StoreListFragment;
import com.renvebex.koshergator.common.android.fragments.StoreMapFragment;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class StoresListPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Observer hub used by updateFragments; getItem empties it whenever a page is built.
     */
    private FragmentObserver mObservers = new FragmentObserver();
    private StoreItem storeItem;

    public StoresListPagerAdapter(FragmentManager fm, Context context, StoreItem storeItem) {
        super(fm);
        this.context = context;
        this.storeItem = storeItem;
    }

    @Override
    public Fragment getItem(int position) {
        mObservers.deleteObservers();
        AbstractFragment fragment;
        // Positions beyond 1 fall to DetailFragment, though getCount keeps the pager to positions
        // 0 and 1.
        switch (position) {
            case 0:
                fragment = new StoreListFragment();
                break;
            case 1:
                fragment = new StoreMapFragment();
                break;
            default:
                fragment = new DetailFragment();
                break;
        }

        // Every page gets the constructor's StoreItem before the cast back to Fragment, so the
        // pager receives a configured page.
        fragment.setStoreItem(storeItem);
        return (Fragment) fragment;
    }

    public void updateFragments() {
        mObservers.notifyObservers();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are rebuilt from string resources on each call; position must be 0 or 1, matching
        // getCount, or get throws IndexOutOfBoundsException.
        List<String> titles = new ArrayList<>();
        titles.add(context.getResources().getString(R.string.StoresList));
        titles.add(context.getResources().getString(R.string.StoresMap));
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at two pages, list and map, so position 2 is never requested.
        return 2;
    }
}
