package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.fragments.AbstractFragment;
import com.renvebex.koshergator.common.android.fragments.DetailFragment;
import com.renvebex.koshergator.common.android.fragments.FragmentObserver;
import com.renvebex.koshergator.common.android.fragments.RatingListFragment;
import com.renvebex.koshergator.common.android.fragments.ShopPricesListFragment;
import com.renvebex.koshergator.common.android.fragments.StoreProductListFragment;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * Tabs on the product screen: details, comments and where to buy. Every tab shows the same
 * product.
 */
public class ItemViewPagerAdapter extends FragmentStatePagerAdapter {
    private ProductItem productItem;
    private Context context;

    private FragmentObserver mObservers = new FragmentObserver();

    public ItemViewPagerAdapter(FragmentManager fm, Context context, ProductItem item) {
        super(fm);
        this.context = context;
        this.productItem = item;
    }

    public void updateFragments() {
        mObservers.notifyObservers();
    }

    @Override
    public int getCount() {
        // Must match the four cases in getItem and the four titles in getPageTitle.
        return 4;
    }

    @Override
    public Fragment getItem(int index) {
        // This default keeps item non-null for any index outside 0 to 3.
        AbstractFragment item = new DetailFragment();
        switch (index) {
            case 0:
                // product details tab
                item = new DetailFragment();
                break;

            case 1:
                // comments tab
                 item = new RatingListFragment();
                break;
            case 2:
                // where-to-buy tab
                item = new StoreProductListFragment();
                break;
            case 3:
                // shop prices tab
                item = new ShopPricesListFragment();
                break;
           
        }
        // Each tab gets the product through setData before it is handed to the pager, and a tab
        // that observes is told of updateFragments.
        item.setData(productItem);
        if (item instanceof Observer) mObservers.addObserver((Observer) item);

        // The cast needs every AbstractFragment created above to also be a Fragment.
        return (Fragment) item;
    }

    @Override
    public CharSequence getPageTitle(int index) {
        List<String> tabsNames = new ArrayList<>();
        tabsNames.add(context.getResources().getString(R.string.Details));
        tabsNames.add(context.getResources().getString(R.string.Comments));
        tabsNames.add(context.getResources().getString(R.string.WhereToBuy));
        tabsNames.add(context.getResources().getString(R.string.Prices));
        // Title order must match the fragment order in getItem.
        return tabsNames.get(index);
    }
}
