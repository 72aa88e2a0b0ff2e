/*
 * Lists the sources whose products are stored offline; each row shows the source's name and the
 * whole days since its last update. The host calls init once the view exists. init wires a row tap
 * to DownloadHelper.deleteDataSource and fills the list. updateList reloads dataSources from
 * KosherDatabase and installs a new adapter over it. The click handler looks rows up by position
 * in dataSources, so that field and the adapter must always refer to the same list.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.helpers.DownloadHelper;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.Date;
import java.util.List;

/**
 * The downloaded (offline) databases. A tapped row asks to remove that source's data; the host's
 * updateList then refreshes the list.
 */
public class DatabasesFragment extends ListFragment {
    /**
     * Backs both the adapter and the click handler's lookup by position. updateList reassigns it
     * in the same step as it replaces the adapter.
     */
    private List<DataSource> dataSources;
    private KosherDatabase kosherDatabase;
    private DownloadHelper downloadHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.countries, container, false);
    }

    /**
     * Needs the view, so it runs once the fragment is in its activity's layout.
     */
    public void init() {
        kosherDatabase = new KosherDatabase(getActivity());
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        downloadHelper = new DownloadHelper((BaseActionBarActivity) getActivity());
        getListView().setOnItemClickListener((parent, v, position, id) ->
                downloadHelper.deleteDataSource(dataSources.get(position)));
        updateList();
    }

    public void updateList() {
        dataSources = kosherDatabase.getDownloadedSources();
        // A new adapter is built on each refresh instead of notifying the old one, so the rows
        // always wrap the list that was just read.
        setListAdapter(new ArrayAdapter<DataSource>(getActivity(), R.layout.country_source, R.id.txtTitle, dataSources) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                DataSource item = getItem(position);
                ((TextView) view.findViewById(R.id.txtTitle)).setText(item.getName());
                // updated holds epoch milliseconds as text and must parse as a long. daysBetween
                // truncates, so an update 36 hours ago shows 1 day.
                int days = Helpers.daysBetween(new Date(), new Date(Long.parseLong(item.getUpdated())));
                ((TextView) view.findViewById(R.id.txtDate)).setText(String.format(getString(R.string.LastUpdated), days));
                return view;
            }
        });
    }
}
