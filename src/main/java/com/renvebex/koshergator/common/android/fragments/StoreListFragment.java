/*
 * Shows a paged list of stores and lets the user add a store. onCreateView resets itemList and
 * pageNum, binds StoresListAdapter to that same list and starts the first RetrieveStoresListTask;
 * the scroll listener sets pageNum and starts further tasks on the same list. showResults
 * refreshes the adapter and, once per instance, offers to add a store when the first item's
 * distance exceeds 10. Taps and additions go to the host activity, which must implement
 * OnStoreItemSelectedListener.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.StoresListAdapter;
import com.renvebex.koshergator.common.android.listeners.OnStoreItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.RetrieveStoresListTask;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class StoreListFragment extends BaseListFragment implements AbstractFragment {

    private OnStoreItemSelectedListener listener;
    private StoresListAdapter storesListAdapter;
    /**
     * Shared with the adapter and each retrieval task, so task results appear after
     * notifyDataSetChanged, and ListView positions index it directly.
     */
    public List<StoreItem> itemList;
    public ImageView buttonAdd;
    public ImageView buttonAddMessage;
    public TextView textAdd;
    /**
     * Page sent by the next performSearch; 0 on each new view, then set from the scroll listener.
     */
    public int pageNum = 0;
    private boolean showMiles = false;
    /**
     * Not reset in onCreateView, so the distance prompt appears once per fragment instance, even
     * across view rebuilds.
     */
    private boolean firstTime = true;
    public StoreItem storeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_storelist_overview, container, false);
        // Read once per view creation; it picks the unit of the distance message.
        showMiles = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showMiles", false);

        itemList = new ArrayList<>();
        pageNum = 0;
        mSwipeRefreshLayout = (SwipeRefreshLayout)  rootView.findViewById(R.id.pull_refresh_list);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        storesListAdapter = new StoresListAdapter(getActivity(), R.layout.store_itemview, R.id.txtTitle, itemList);
        setListAdapter(storesListAdapter);

        RelativeLayout addNewItemLayout = (RelativeLayout)rootView.findViewById(R.id.kosher_places);
        addNewItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewStore();
            }
        });

        buttonAdd = (ImageView) rootView.findViewById(R.id.buttonAdd);
        buttonAddMessage = (ImageView)rootView.findViewById(R.id.buttonAddMessage);
        buttonAddMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewStore();
            }
        });

        textAdd = (TextView) rootView.findViewById(R.id.textAdd);

        performSearch();

        return rootView;
    }

    private void addNewStore() {
        listener.onStoreItemAdd(storeItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();
        // Set after the list view exists; loadMore stores the page it is given and starts another
        // search using the same itemList.
        listView.setOnScrollListener(new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pageNum = page;
                performSearch();
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StoreItem si = itemList.get(position);
        listener.onStoreItemSelected(si);
        super.onListItemClick(l,v,position,id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;
        // A non-Activity context leaves listener null; an Activity without the interface fails at
        // once with ClassCastException.
        if (context instanceof Activity) {
            activity = (Activity)context;
        }

        if (activity != null)
        {
            if (activity instanceof OnStoreItemSelectedListener)
                listener = (OnStoreItemSelectedListener) activity;
            else
                throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.OnSearchQueryListener");
        }
    }

    public void performSearch() {

        // The refresh layout is shown again because showResults hides it when a search returns no
        // items.
        setProgress(true);

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        RetrieveStoresListTask task = new RetrieveStoresListTask(itemList, this, getContext(), pageNum, storeItem);
        task.execute();
    }

    @Override
    public void showResults() {
        storesListAdapter.notifyDataSetChanged();
        setProgress(false);

        if (itemList.size() == 0)
            mSwipeRefreshLayout.setVisibility(View.GONE);

        // The threshold uses getDistance whatever the unit; with showMiles false the message uses
        // getDistanceKm, e.g. a getDistance of 12 prompts with the km value. isAdded guards
        // getString and getActivity when a result arrives after detach.
        if (itemList.size() > 0 && (itemList.get(0).getDistance() > 10) && firstTime && isAdded())
        {
            String msg = String.format(getString(R.string.NearestPlaceIsInMiles), itemList.get(0).getDistance());
            if (!showMiles)
                msg = String.format(getString(R.string.NearestPlaceIsInKm), itemList.get(0).getDistanceKm());

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage(msg);

            // Yes goes to the same add flow as the add buttons; No only closes the dialog.
            alertDialog.setPositiveButton(R.string.Yes, (dialog, which) -> addNewStore());

            alertDialog.setNegativeButton(R.string.No, (dialog, which) -> {
            });
            alertDialog.show();

            firstTime = false;
        }
    }

    @Override
    public void setData(DataSource dataSource) {

    }

    @Override
    public void setData(ProductItem productItem) {

    }

    @Override
    public void setStoreItem(StoreItem storeItem) {
        // Passed to each retrieval task and to onStoreItemAdd; it must be set before onCreateView
        // for the first search to use it.
        this.storeItem = storeItem;
    }

    @Override
    public void setCurrentURL(String url) {
    }
}
