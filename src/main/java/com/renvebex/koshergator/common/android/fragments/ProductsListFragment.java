/*
 * Lists the products of one category or brand, page by page. The caller supplies a ProductItem
 * through setData and a mode string through setCurrentURL. onActivityCreated then loads the first
 * page and installs a scroll listener that requests later pages. Each request is a
 * GeneralQueryRequest built from the item and passed, with the shared itemList, to
 * RetrieveProductsListFeeds. setAdapter and notifyDataSetChanged refresh the list only while the
 * fragment is added, and a tapped row is passed to the host activity.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.ProductListAdapter;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.RetrieveProductsListFeeds;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.GeneralQueryRequest;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class ProductsListFragment extends BaseListFragment implements AbstractFragment {
    /**
     * Created in onCreateView and handed both to the adapter and to every feed task. It is not
     * reassigned anywhere else.
     */
    private List<ProductItem> itemList;
    private ProductListAdapter rssadaptor;

    private OnProductItemSelectedListener listener;
    private ListView lv;
    private ProductItem productItem;
    private View view;
    private String currentUrl;

    /**
     * Zero-based. performSearch sends pageNum + 1.
     */
    public int pageNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_kosherlist_selected, container, false);

        offlineImage = (AppCompatImageView) view.findViewById(R.id.offlineImage);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        itemList = new ArrayList<>();
        pageNum = 0;
        this.rssadaptor = new ProductListAdapter(view.getContext(), R.layout.kosheritemview, this.itemList);
        setListAdapter(rssadaptor);

        lv = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // productItem and currentUrl must already be set here, because performSearch dereferences
        // both.
        performSearch();

        getListView().setOnScrollListener(new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                pageNum = page;
                performSearch();
            }
        });
    }

    public void performSearch() {
        setProgress(true);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        GeneralQueryRequest query = new GeneralQueryRequest();
        // Mode "categories" searches by the item's category, and any other mode searches by its
        // brand. Example: pageNum 0 sends page 1, and a scroll callback with page 2 sends page 3.
        query.setPattern(currentUrl.equals("categories") ? productItem.getCategory() : productItem.getBrand());
        query.setPage(pageNum + 1);
        query.setDataSourceCode(productItem.getDataSource().getSource());

        // execute() runs the task on AsyncTask's default serial executor, not the thread pool used
        // by the other two list screens.
        new RetrieveProductsListFeeds(this, itemList, query, currentUrl).execute();
    }

    @Override
    public void setStoreItem(StoreItem store) {

    }

    @Override
    public void showResults(){

    }

    private int getListSize() {
        return this.itemList.size();
    }

    public void finishProgress() {
        // An empty result hides the refresh layout. Progress stops in both cases.
        if (this.getListSize() == 0 && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
        }
        setProgress(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the context is not an Activity, listener stays null.
        Activity activity = null;
        if (context instanceof Activity){
            activity = (Activity) context;
        }

        if (activity != null) {
            if (activity instanceof OnProductItemSelectedListener) {
                listener = (OnProductItemSelectedListener) activity;
            } else {
                throw new ClassCastException(activity.toString() + " must implement OnProductItemSelectedListener");
            }
        }
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // Reads itemList directly, which is the same list the adapter shows.
        ProductItem productItem = this.itemList.get(position);
        listener.onProductItemSelected(productItem);
        super.onListItemClick(lv, v, position, id);
    }

    public void setAdapter() {
        if (this.isAdded()) {
            // Hands the list to the adapter again and requests a new layout. This is skipped while
            // the fragment is not added.
            this.rssadaptor.setObjects(this.itemList);
            this.rssadaptor.notifyDataSetChanged();
            lv.requestLayout();
        }
    }

    public void notifyDataSetChanged() {
        if (this.isAdded()) {
            this.rssadaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(ProductItem productItem) {
        this.productItem = productItem;
    }

    @Override
    public void setData(DataSource data) {

    }

    @Override
    public void setCurrentURL(String currentURL) {
        this.currentUrl = currentURL;
    }
}
