/*
 * Shows a paged list of strings that background tasks fill in, with a search box that narrows it.
 * newSearch empties the shared list, resets the page counter, stores the filter and calls
 * performSearch. performSearch starts the filtered task when a search string is set and the
 * unfiltered one otherwise, and both get the same list, page, query and data source. Scrolling
 * near the end raises pageNum and fetches again into that list, and showResults refreshes the
 * adapter. Tapping a row opens ProductsListActivity with a ProductItem built from the tapped
 * string.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.ProductsListActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.ListAdapter;
import com.renvebex.koshergator.common.android.tasks.RetrieveProductsListSearchTask;
import com.renvebex.koshergator.common.android.tasks.RetrieveProductsListTask;
import com.renvebex.koshergator.common.android.tools.ClearableEditText;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.android.tools.Strings;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class KeyListFragment extends BaseListFragment implements AbstractFragment {

    /**
     * Shared with every task that performSearch starts and with each adapter built here. It is
     * cleared in place and never reassigned, so the tasks and the adapter always work on the same
     * object.
     */
    private List<String> list = new ArrayList<String>();
    private ListAdapter rssadaptor;
    private DataSource dataSource;
    private String query;
    private String search;
    private int pageNum;
    /**
     * Assigned only in onCreateView, so performSearch starts nothing before the view exists.
     */
    private KeyListFragment keyListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories_list_overview, container, false);
        keyListFragment = this;
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        rssadaptor = new ListAdapter(getActivity(), R.layout.country_source_list, list);
        final ClearableEditText searchInput =  view.findViewById(R.id.edtInput);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the input falls back to the unfiltered list
                if (!Strings.isNotEmpty(s.toString())) {
                    newSearch(null);
                }
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Only the keyboard's search action is consumed. Returning false for any other action
            // leaves it to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }

                newSearch(searchInput.getText().toString());
                handled = true;
            }
            return handled;
        });
        AppCompatImageButton imageButton = view.findViewById(R.id.search_image_button);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                newSearch(searchInput.getText().toString());
            }
        });
        setListAdapter(rssadaptor);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading waits until the fragment is reported visible; once a page is loaded, becoming
        // visible again fetches nothing.
        if (isVisibleToUser && list.isEmpty()) {
            performSearch();
        }
    }

    /**
     * Starts over from page 0. The list is emptied in place and a fresh adapter over it is bound
     * before the task starts. A null or empty query makes performSearch choose the unfiltered
     * task.
     */
    private void newSearch(String query) {
        list.clear();
        pageNum = 0;

        rssadaptor = new ListAdapter(getActivity(), R.layout.country_source_list, list);
        setListAdapter(rssadaptor);
        setSearch(query);
        performSearch();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped string goes into both category and brand, so the receiving screen finds it
        // whichever field it reads. The current query goes along as the QUERY extra.
        String category = list.get(position);
        ProductItem productItem = new ProductItem();
        productItem.setCategory(category);
        productItem.setBrand(category);
        productItem.setDataSource(dataSource);

        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        intent.putExtra("ProductItem", productItem);
        intent.putExtra("QUERY", query);
        startActivity(intent);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnScrollListener(new InfiniteScrollListener(10) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // The page number comes from InfiniteScrollListener. The next task runs with that
                // page, the same list and the current search.
                pageNum = page;
                performSearch();
            }
        });
    }

    public void performSearch(){
        if (keyListFragment != null) {
            setProgress(true);
            // Example: search "milk" starts the search task. A null or "" search starts the plain
            // list task for the query and data source.
            if (search != null && !search.equals("")) {
                new RetrieveProductsListSearchTask(list, keyListFragment, keyListFragment.getContext(), pageNum, query, search, dataSource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new RetrieveProductsListTask(list, keyListFragment, keyListFragment.getContext(), pageNum, query, dataSource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public void setCurrentURL(String query) {
        this.query = query;
    }

    @Override
    public void setData(ProductItem productItem) {
    }

    @Override
    public void setStoreItem(StoreItem store) {

    }

    @Override
    public void showResults() {
        if (getView() != null) {
            // An empty result hides the list view entirely. Progress is switched off even when the
            // view is already gone.
            getListView().setVisibility(getListSize() == 0 ? View.GONE : View.VISIBLE);
            rssadaptor.notifyDataSetChanged();
        }
        setProgress(false);
    }

    public int getListSize() {
        return list.size();
    }


    @Override
    public void setData(DataSource data) {
        dataSource = data;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
