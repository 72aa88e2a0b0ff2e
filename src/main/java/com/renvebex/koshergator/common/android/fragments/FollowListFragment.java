/*
 * Shows followed products as a paged, pull-to-refresh list. performSearch starts the refresh
 * spinner and a RetrieveFollowsListTask, which gets the shared itemList, this fragment and the
 * current pageNum. showResults then hides the list when it is empty, notifies the adapter and
 * stops the spinner. Scrolling near the end raises pageNum and searches again, and taps go to the
 * host activity's OnProductItemSelectedListener.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.ProductListAdapter;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.RetrieveFollowsListTask;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class FollowListFragment extends BaseListFragment implements AbstractFragment {

	private OnProductItemSelectedListener listener;
	private List<ProductItem> itemList;
	private ProductListAdapter productListAdapter;
	/**
	 * Page index handed to each task; 0 is the first page.
	 */
	private int pageNum = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
	    // A new list on each view creation, from the first page; the adapter and the tasks write
	    // into and read this same instance.
	    itemList = new ArrayList<ProductItem>();
	    pageNum = 0;

		View view = inflater.inflate(R.layout.fragment_follow_overview, container, false);
	    mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);
	    
		mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, 
				R.color.refresh_progress_2, R.color.refresh_progress_3);
	
	    productListAdapter = new ProductListAdapter(getActivity(), R.layout.store_itemview, itemList);
	    setListAdapter(productListAdapter);
	    
	    // Loads the first page right away.
	    performSearch();

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		// Set here because the list view exists only after view creation. loadMore stores the page
		// number from InfiniteScrollListener before starting the next fetch.
		getListView().setOnScrollListener(new InfiniteScrollListener(10) {
			 @Override
			 public void loadMore(int page, int totalItemsCount) {
				 
				 pageNum = page;
				 performSearch();				 
			 }
		});
	}

	public void onListItemClick(ListView l, View v, int position, long id) {

		// The position indexes itemList directly because the adapter is backed by this same list.
		ProductItem item = itemList.get(position);
		
		listener.onProductItemSelected(item);
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onAttach(Context activity) {
	    // Only an Activity host is checked. One that does not implement
	    // OnProductItemSelectedListener throws ClassCastException, and a non-Activity context
	    // leaves listener unset.
	    super.onAttach(activity);
	    
	    Activity mainActivity = null;
	    
	    if (activity instanceof Activity){
	    	mainActivity=(Activity) activity;
	    }
	    
	    if (mainActivity!=null){
	        if (mainActivity instanceof OnProductItemSelectedListener) {
	            listener = (OnProductItemSelectedListener) mainActivity;
	        } else {
	            throw new ClassCastException(mainActivity.toString()
	                    + " must implemenet MyListFragment.OnSearchQueryListener");
	        }
	    }
	    
	}

    public void performSearch(){
    	  	    	
    	progress(true);
    	
    	RetrieveFollowsListTask searcher = new RetrieveFollowsListTask(itemList, 
    			this, getContext(), pageNum);
    	searcher.execute();
    }
    
    public void progress(final Boolean status) {
    	// Posted to the refresh layout so the change runs from its UI message queue, whichever
    	// thread calls progress.
    	mSwipeRefreshLayout.post(new Runnable() {
		      @Override
		      public void run() {
		    	  setProgress(status);
		      }
	     });
    }
	 
    @Override
	public void setData(ProductItem item) {

	}

	@Override
	public void setData(DataSource item) {

	}

	@Override
	public void setStoreItem(StoreItem item) {

	}



	@Override
	public void showResults() {

		// An empty result hides the whole refresh layout, list included.
		if (itemList.size()==0) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }

        // The adapter reads itemList, so notifying it shows whatever the task added.
        productListAdapter.notifyDataSetChanged();

		progress(false);
	}

	@Override
	public void setCurrentURL(String URL) {
		
	}

}
