/*
 * Lists the data sources stored for one country and starts downloading a source's database when
 * its row is tapped. setCountry does all the setup: it keeps the country and activity, opens
 * KosherDatabase, creates the download helpers, gets the analytics tracker, wires the row click
 * and loads the list. A tap marks the source as in progress so its row shows the in-progress text,
 * records an analytics event named after the source, and hands the source to DownloadHelper. Each
 * row shows a source's name and how many days ago it was last updated.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.AnalyticsApplication;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.helpers.DownloadHelper;
import com.renvebex.koshergator.common.android.helpers.DownloadHelperSupport;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.models.DataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CountryFragment extends ListFragment {
    public ListView lv;
    private RSSListAdaptor rssadaptor;
    private List<DataSource> dataSources = new ArrayList<DataSource>();
    private DataSource dataSource;
    private KosherDatabase kosherDatabase;
    private String country;
    private DownloadHelper downloadHelper;
    private DownloadHelperSupport downloadHelperSupport;
    private Context context;
    private CountryFragment countryFragment;
    private Tracker mTracker;

    /**
     * Uses getActivity and getListView, so it must be called once the fragment is attached and its
     * view exists. Calling it again repeats every step and replaces the helpers, listener and
     * adapter.
     */
    public void setCountry(String country) {
        this.country = country;
        countryFragment = this;
        context = getActivity();
        // The database is opened on the static MainActivity reference, not on this fragment's
        // context.
        kosherDatabase = new KosherDatabase(MainActivity.s_MainActivity);
        // The host activity must be a BaseActionBarActivity, or these casts throw
        // ClassCastException.
        downloadHelper = new DownloadHelper((BaseActionBarActivity) context);
        downloadHelperSupport = new DownloadHelperSupport((BaseActionBarActivity) context);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        // A screen-view hit is sent each time setCountry runs.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped source is kept in the field so that startDownloadTask can read it.
                dataSource = dataSources.get(position);
                // Setting the flag before notifyDataSetChanged makes the row redraw with the
                // in-progress text at once.
                dataSource.setInProgress(true);
                dataSources.set(position, dataSource);

                rssadaptor.notifyDataSetChanged();


                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Database download")
                        .setAction(dataSource.getSource())
                        .build());

                startDownloadTask();



            }
        });
        updateList();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; setCountry fills the list later.
        View view = inflater.inflate(R.layout.countries, null);


        return view;
    }

    /**
     * Reloads the sources from the database and installs a new adapter over the new list.
     */
    public void updateList() {
        dataSources = kosherDatabase.getSources(country);
        rssadaptor = new RSSListAdaptor(context,
                R.layout.country_source, dataSources);
        setListAdapter(rssadaptor);

    }

    /**
     * Starts downloading the database of the selected source
     */
    public void startDownloadTask() {
        // Uses the source stored by the most recent row tap.
        downloadHelper.startDownloadTask(dataSource);

    }

    /**
     * RSSListAdaptor handles how the views are created for each row
     */
    private class RSSListAdaptor extends ArrayAdapter<DataSource> {
        private List<DataSource> objects = null;

        public RSSListAdaptor(Context context, int textViewResourceId,
                              List<DataSource> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        @Override
        public int getCount() {
            return objects != null ? objects.size() : 0;
        }

        @Override
        public DataSource getItem(int position) {
            return objects != null ? objects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates a row only when no recycled view is available. Every field is set again
            // below because a recycled row still holds the previous source's values.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = vi.inflate(R.layout.country_source, null);
            }
            view.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));

            TextView itemTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView date = (TextView) view.findViewById(R.id.txtDate);


            // Set values for the row
            DataSource item = getItem(position);
            itemTitle.setText(item.getName());

            if (item.getUpdated() != null) {
                // The updated value is parsed as a string of epoch milliseconds; a non-numeric
                // value throws NumberFormatException here.
                Date convertedDate = new Date(Long.parseLong(item.getUpdated()));


                int daysDifference = Helpers.daysBetween(new Date(), convertedDate);


                String upd = String.format(getResources().getString(R.string.LastUpdated), daysDifference);
                // Ranges pick the text: zero or less reads as today, exactly one as yesterday, and
                // anything else keeps the formatted count. For example, 5 days gives the
                // LastUpdated text filled with 5.
                if (daysDifference <= 0)
                    upd = getResources().getString(R.string.LastUpdatedToday);
                if (daysDifference == 1)
                    upd = getResources().getString(R.string.LastUpdatedYesterday);

                date.setText(upd);

                // Reset to black first because a recycled row may still be red. More than three
                // days, such as 4, turns the text red.
                date.setTextColor(getResources().getColor(R.color.black));

                if (daysDifference > 3) {
                    date.setTextColor(getResources().getColor(R.color.red));
                }
            }
            else {
                date.setText(R.string.noData);
                date.setTextColor(getResources().getColor(R.color.gray));
            }

            // The in-progress text replaces the date text but keeps whichever color was chosen
            // above.
            if(item.isInProgress())
                date.setText(R.string.DownloadInProgressShort);

            return view;
        }
    }
}
