/*
 * Supplies the two pages of one store screen, its details at position 0 and its product list at
 * position 1, each given the same StoreItem. The FragmentStatePagerAdapter base calls getItem to
 * build a fragment whenever a page is needed, and getCount and getPageTitle fix the page count at
 * two.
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
import com.renvebex.koshergator.common.android.fragments.StoreDetailsFragment;
import com.renvebex.koshergator.common.android.fragments.StoreProductsListFragment;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.util.ArrayList;

public class StoreItemPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private StoreItem storeItem;

    private FragmentObserver mObservers = new FragmentObserver();

    public StoreItemPagerAdapter(FragmentManager fm, Context context, StoreItem storeItem) {
        super(fm);
        this.context = context;
        this.storeItem = storeItem;

    }

    @Override
    public Fragment getItem(int i) {
        // Clears every observer each time a page fragment is built, so updateFragments reaches
        // only observers added after the latest getItem call.
        mObservers.deleteObservers();
        // DetailFragment is only the default; both positions 0 and 1 replace it, so it is used
        // only for a position outside that range.
        AbstractFragment abstractFragment = new DetailFragment();
        switch (i) {
            case 0:
                //details
                abstractFragment = new StoreDetailsFragment();
                break;

            case 1:
                //products list
                abstractFragment = new StoreProductsListFragment();
                break;
        }

        // Both pages receive the same StoreItem instance.
        abstractFragment.setStoreItem(storeItem);

        return (Fragment) abstractFragment;
    }


    public void updateFragments(){
        mObservers.notifyObservers();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        ArrayList<CharSequence> arrayList= new ArrayList<CharSequence>();
        arrayList.add(context.getResources().getString(R.string.Details));
        arrayList.add(context.getResources().getString(R.string.Products));
        // Titles are indexed by position, so a position above 1 throws IndexOutOfBoundsException.
        return arrayList.get(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
