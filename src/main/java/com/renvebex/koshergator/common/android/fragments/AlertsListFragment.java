/*
 * Shows a paged, pull-to-refresh list of alerts and hands a tapped alert to the host activity.
 * onCreateView builds the adapter over itemList and starts the first fetch. Scrolling near the end
 * sets pageNum from the scroll listener and fetches again, while performSearch with a pattern
 * restarts from page zero with a fresh list and adapter. Each fetch runs a RetrieveAlertsList task
 * on the thread pool with the current list, pattern and page, after switching the progress
 * indicator on. showResults, reachable directly or through update as an Observer, copies the new
 * items, refreshes the adapter and switches progress off.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.AlertListAdapter;
import com.renvebex.koshergator.common.android.models.AlertItem;
import com.renvebex.koshergator.common.android.tasks.RetrieveAlertsList;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AlertsListFragment extends BaseListFragment implements AbstractFragment, Observer {

    public AlertListAdapter rssadaptor;
    public ArrayList<AlertItem> itemList;
    public ArrayList<AlertItem> itemListPartial;
    /**
     * Zero-based page handed to the next fetch; loadMore overwrites it with the scroll listener's
     * page.
     */
    private int pageNum = 0;
    /**
     * Index in itemList up to which items have already been copied into itemListPartial.
     */
    private int lastPosition = 0;
    private OnItemSelectedListener listener;
    private ProductItem productItem;
    /**
     * Set in onCreateView; before that, performSearch starts no task.
     */
    private AlertsListFragment alertsListFragment;
    private View view;
    private String pattern;
    public ImageLoader imageLoader;
    private SharedPreferences sharedPrefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_alertlist_overview, container, false);
        alertsListFragment = this;

        imageLoader = new ImageLoader(view.getContext());
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());


        itemList = new ArrayList<>();
        itemListPartial = new ArrayList<>();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);


        // The adapter is backed by itemList itself, so items added to that list show up after
        // notifyDataSetChanged.
        rssadaptor = new AlertListAdapter(getActivity(), R.layout.alert_itemview, itemList);
        setListAdapter(rssadaptor);

        performSearch();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the fragment's created view, which exists by the time this callback
        // runs.
        getListView().setOnScrollListener(new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pageNum = page;
                performSearch();
            }
        });
    }


    @Override
    public void setData(ProductItem productItem) {
        this.productItem = productItem;

    }


    public void update(Observable observable, Object o) {
        showResults();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible fetches only while nothing is loaded, so no page is appended twice.
        if(isVisibleToUser && (itemList == null || itemList.isEmpty()))
            performSearch();
    }

    /**
     * Starts a new search by replacing the list and adapter and resetting the page to zero, so the
     * pattern's results are not appended to the old ones.
     */
    public void performSearch(String pattern) {
            itemList = new ArrayList<>();
            rssadaptor = new AlertListAdapter(getActivity(), R.layout.alert_itemview, itemList);
            setListAdapter(rssadaptor);
            this.pattern = pattern;
            pageNum = 0;
            performSearch();
    }

    private void performSearch() {
        setProgress(true);
        if(alertsListFragment != null) {
            // The task receives the list object itself, so it works on whichever itemList was
            // current at launch.
            new RetrieveAlertsList(itemList, alertsListFragment, pattern, pageNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Copies only the items added since the last call. For example, with lastPosition 20 and 35
     * items, indices 20 to 34 are copied and lastPosition becomes 35.
     */
    public void showResults() {
        // Without a view, the copy and the refresh are skipped, but the progress indicator is
        // still turned off.
        if(getView()!=null) {
            int listSize = getListSize();
            AlertItem item;
            for (int i = lastPosition; i < listSize; i++) {
                item = itemList.get(i);
                itemListPartial.add(item);
            }

            lastPosition = listSize;
            rssadaptor.notifyDataSetChanged();
        }

        setProgress(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnItemSelectedListener; any other activity fails at attach time
        // with a ClassCastException.
        if (!(activity instanceof OnItemSelectedListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.OnSearchQueryListener");
        }
        listener = (OnItemSelectedListener) activity;
    }

    public interface OnItemSelectedListener {
        Boolean isDetailActivityAttached();
        void onRssItemSelected(AlertItem item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes itemList directly because the adapter shows that same list.
        AlertItem item = itemList.get(position);
        listener.onRssItemSelected(item);
        super.onListItemClick(l, v, position, id);
    }

    public int getListSize() {
        return itemList.size();
    }

    /**
     * This and the other two interface methods below do nothing in this fragment.
     */
    @Override
    public void setCurrentURL(String URL) {
    }

    @Override
    public void setData(DataSource dataSource) {
    }

    @Override
    public void setStoreItem(StoreItem storeItem) {
    }


}
