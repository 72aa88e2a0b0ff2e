/*
 * Supplies the two pages of a data-source screen, a categories list at position 0 and a brands
 * list at position 1, each given the same DataSource. The FragmentStatePagerAdapter base calls
 * getItem whenever a page must be built and may destroy and rebuild pages, so each call creates a
 * new fragment. getCount and getPageTitle both fix the page count at two.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.fragments.CategoriesListFragment;
import com.renvebex.koshergator.common.android.fragments.FragmentObserver;
import com.renvebex.koshergator.common.android.fragments.KeyListFragment;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.ArrayList;

public class SourceListPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private DataSource dataSource;

    private FragmentObserver mObservers = new FragmentObserver();

    public SourceListPagerAdapter(FragmentManager fm, Context context, DataSource dataSource) {
        super(fm);
        this.context = context;
        this.dataSource = dataSource;

    }

    @Override
    public Fragment getItem(int i) {
        // KeyListFragment is the default and serves position 1; position 0 replaces it with a
        // CategoriesListFragment.
        AbstractFragment abstractFragment = new KeyListFragment();
        switch (i) {
            case 0:
                //categories
                abstractFragment = new CategoriesListFragment();
                // These URL keys tell each fragment which list to show.
                abstractFragment.setCurrentURL("categories");
                break;

            case 1:
                //brands
                abstractFragment.setCurrentURL("brands");
                break;
        }

        abstractFragment.setData(dataSource);

        return (Fragment) abstractFragment;
    }


    public void updateFragments(){
        // Notifies the observers currently registered with mObservers.
        mObservers.notifyObservers();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        ArrayList<CharSequence> arrayList= new ArrayList<CharSequence>();
        arrayList.add(context.getResources().getString(R.string.Categories));
        arrayList.add(context.getResources().getString(R.string.Brands));
        // Titles are indexed by position, so a position above 1 throws IndexOutOfBoundsException.
        return arrayList.get(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
