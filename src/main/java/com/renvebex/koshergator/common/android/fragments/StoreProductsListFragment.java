package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.ProductListAdapter;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.RetrieveProductsByStoreFeeds;
import com.renvebex.koshergator.common.android.tools.ClearableEditText;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Products sold by one store, filtered by the search text. Pages load through infinite scroll, and
 * pull-to-refresh repeats the current search.
 */
public class StoreProductsListFragment extends BaseListFragment implements AbstractFragment {

    private View view;

    private ProductListAdapter rssadaptor;
    private List<ProductItem> itemList;
    private ListView lv;
    private OnProductItemSelectedListener listener;
    /**
     * Public, and overwritten by the scroll listener with the page to load.
     */
    public int pageNum = 0;
    private StoreItem storeItem;
    private ClearableEditText searchFilterEdit;


    /**
     * Initialize the fragment
     *
     * @param inflater              Store a context to inflater
     * @param container             Container used to catch the layout
     * @param savedInstanceState    Here it is not used
     * @return View                 Object that catch the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_products_by_store_overview, container, false);
        offlineImage = (AppCompatImageView) this.view.findViewById(R.id.offlineImage);
        mSwipeRefreshLayout = (SwipeRefreshLayout) this.view.findViewById(R.id.pull_refresh_list);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts over at page 0 with a fresh list, as a new query does.
                pageNum = 0;
                itemList = new ArrayList<ProductItem>();
                performSearch();
            }
        });
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        searchFilterEdit = (ClearableEditText) this.view.findViewById(R.id.searchFilterEdit);
        searchFilterEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchFilterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Hiding the keyboard needs a window token, so it is skipped when the fragment
                    // has no view.
                    if (StoreProductsListFragment.this.getView() != null) {
                        InputMethodManager imm =
                                (InputMethodManager)
                                        StoreProductsListFragment.this.getView().getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(searchFilterEdit.getWindowToken(), 0);
                    }
                    // A new query restarts at page 0 with a fresh list. The adapter keeps the old
                    // list until setAdapter passes this one through setObjects.
                    StoreProductsListFragment.this.pageNum = 0;
                    StoreProductsListFragment.this.itemList = new ArrayList<ProductItem>();
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // On first creation itemList is still null here. The adapter receives the real list later
        // through setObjects in setAdapter.
        setListAdapter(rssadaptor = new ProductListAdapter(this.view.getContext(), R.layout.kosheritemview, itemList));
        itemList = new ArrayList<>();
        lv = (ListView) this.view.findViewById(android.R.id.list);
        // The first search starts before onActivityCreated attaches the scroll listener.
        performSearch();
        return this.view;
    }


    /**
     * When it's created across the activity this method set the view of list
     * Called when the activity is first created. This is as a result of attaching the fragment to
     * the activity.
     * @param savedInstanceState    Does not see to be used
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setOnScrollListener(new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pageNum = page;
                performSearch();
            }
        });
    }

    /**
     * Initialize the search topic using a background process
     */
    public void performSearch() {
        setProgress(true);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // storeItem must already be set. The thread pool executor lets this task run alongside
        // other AsyncTasks instead of waiting on the default serial one.
        new RetrieveProductsByStoreFeeds(StoreProductsListFragment.this, itemList, storeItem, searchFilterEdit.getText().toString(), pageNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int getListSize() {
        return itemList.size();
    }

    /**
     * Closes the progress dialog when finish the search
     */
    public void finishProgress() {
        // With no results the list container is hidden. performSearch makes it visible again.
        if (getListSize() == 0) {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setVisibility(View.GONE);
        }
        setProgress(false);
    }

    /**
     * Set a listener for when you select a new item
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity) context;

        if (activity != null) {
            if (!(activity instanceof OnProductItemSelectedListener)) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnProductItemSelectedListener");
            }
            listener = (OnProductItemSelectedListener) activity;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes itemList directly, so it must be the list the adapter shows.
        ProductItem productItem = itemList.get(position);
        listener.onProductItemSelected(productItem);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Set the items in the list adapter using the product list
     */
    public void setAdapter() {
        // if the fragment is still added to view then
        if (isAdded()) {
            rssadaptor.setObjects(itemList);
            rssadaptor.notifyDataSetChanged();
            lv.requestLayout();
        }
    }

    /**
     * Notify that the data has changed
     */
    public void notifyDataSetChanged() {
        // if the fragment is still added to view to it
        if (isAdded())
            rssadaptor.notifyDataSetChanged();
    }

    @Override
    public void setData(DataSource dataSource) {

    }

    @Override
    public void setData(ProductItem data) {

    }

    @Override
    public void setStoreItem(StoreItem storeItem) {
        this.storeItem = storeItem;
    }

    @Override
    public void setCurrentURL(String currentURL) {

    }

    @Override
    public void showResults() {

    }
}
