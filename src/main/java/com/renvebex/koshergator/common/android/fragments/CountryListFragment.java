package com.renvebex.koshergator.common.android.fragments;

import android.content.Intent;

import com.renvebex.koshergator.common.android.SourceListActivity;
import com.renvebex.koshergator.common.models.DataSource;

/**
 * The sources of one country for browsing: a tapped row opens the source's lists instead of
 * downloading it.
 */
public class CountryListFragment extends CountryFragment {

    @Override
    public void setCountry(String country) {
        super.setCountry(country);
        lv.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(getActivity(), SourceListActivity.class);
            intent.putExtra("DataSource", (DataSource) getListAdapter().getItem(position));
            startActivity(intent);
        });
    }
}
