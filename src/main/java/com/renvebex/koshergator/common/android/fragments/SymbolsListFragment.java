/*
 * Shows a paged list of SymbolItems that a RetrieveSymbolsList task fetches on the thread-pool
 * executor. The task receives the shared itemList, this fragment, the current search pattern and
 * the page number. showResults and finishProgress refresh the adapter and stop the progress
 * indicator. An InfiniteScrollListener advances pageNum and fetches the next page.
 * performSearch(pattern) starts over with a new list, a new adapter and page 0. Taps on list items
 * go to the hosting activity, which must implement OnItemSelectedListener or onAttach throws.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.tasks.RetrieveSymbolsList;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class SymbolsListFragment extends BaseListFragment implements AbstractFragment {

	private View view;
	public LayoutInflater vi;
	public ArrayList<SymbolItem> itemList;
	public RSSListAdaptor rssadaptor;
	private SymbolsListFragment symbolsListFragment;
	private ProductItem productItem;
	public ImageLoader imageLoader;

	private OnItemSelectedListener listener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_alertlist_overview, container, false);
		// This self-reference is only set here, so performSearch called before onCreateView starts
		// no task and just clears the progress indicator.
		symbolsListFragment = this;
		imageLoader = new ImageLoader(view.getContext());
		itemList = new ArrayList<>();
		mSwipeRefreshLayout = view.findViewById(R.id.pull_refresh_list);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

		// The adapter wraps the same itemList instance the task fills, so new rows appear only
		// after notifyDataSetChanged is called.
		rssadaptor = new RSSListAdaptor(getActivity(), R.layout.symbol_itemview, itemList);
		setListAdapter(rssadaptor);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		performSearch();
		// The 10 is passed through to InfiniteScrollListener. Each loadMore call replaces pageNum
		// with the page number it reports and runs the search again with the current pattern.
		getListView().setOnScrollListener(new InfiniteScrollListener(10) {
			@Override
			public void loadMore(int page, int totalItemsCount) {
				pageNum = page;
				performSearch();
			}
		});
	}

	public void setData(ProductItem productItem) {
		this.productItem = productItem;
	}

	private int pageNum = 0;
	private String pattern = null;

	public void performSearch() {
		setProgress(true);
		if (symbolsListFragment != null)
			new RetrieveSymbolsList(itemList, symbolsListFragment, pattern, pageNum)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			setProgress(false);
	}

	public void performSearch(final String pattern) {
		// The adapter holds a reference to the old list, so a new search needs a new list and a
		// new adapter. Any task started earlier still writes into the replaced list, which is no
		// longer displayed.
		itemList = new ArrayList<SymbolItem>();
		rssadaptor = new RSSListAdaptor(getActivity(), R.layout.symbol_itemview, itemList);
		setListAdapter(rssadaptor);
		this.pattern = pattern;
		pageNum = 0;
		// Undoes the hiding done by finishProgress after an empty result.
		mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		performSearch();
	}

	@Override
	public void showResults() {
		// Refreshes the list only while the fragment has a view, but always clears the progress
		// indicator.
		if (getView() != null)
			rssadaptor.notifyDataSetChanged();
		setProgress(false);
	}

	public void notifyDataSetChanged() {
		if (isAdded())
			rssadaptor.notifyDataSetChanged();
	}

	public void finishProgress() {
		// An empty result hides the whole pull-to-refresh list. The null check covers calls that
		// arrive before onCreateView.
		if (getListSize() == 0 && mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}
		setProgress(false);
	}

	@Override
	public void setStoreItem(StoreItem storeItem) {
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Make sure that the hosting activity has implemented
		// the callback interface
		final Activity act = (activity instanceof Activity ? (Activity) activity : null);
		// A context that is not an Activity becomes null here, and null also fails the instanceof
		// test, so any host that does not implement the interface is rejected.
		if (!(act instanceof OnItemSelectedListener)) {
			throw new ClassCastException(act.toString() + " must implemenet MyListFragment.OnSearchQueryListener");
		}
		listener = (OnItemSelectedListener) act;
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// The position indexes itemList directly, which matches the adapter because both use the
		// same list.
		final SymbolItem item = itemList.get(position);
		listener.onRssItemSelected(item);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void setCurrentURL(final String currentURL) {
	}

	@Override
	public void setData(DataSource dataSource) {
	}

	public int getListSize() {
		return itemList.size();
	}

	// This is our list adapter.
	private class RSSListAdaptor extends ArrayAdapter<SymbolItem> {

		/**
		 * Holds the list passed to the constructor. Rows are therefore read from the caller's list
		 * rather than from a copy.
		 */
		private List<SymbolItem> objects = null;
		private int textViewResourceId;

		public RSSListAdaptor(Context context, int textViewResourceId, List<SymbolItem> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.textViewResourceId = textViewResourceId;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			return (objects != null ? objects.size() : 0);
		}

		@Override
		public SymbolItem getItem(final int position) {
			return (objects != null ? objects.get(position) : null);
		}

		@Override
		public long getItemId(final int position) {
			// Row ids are just positions, so they are not stable across changes to the list.
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(final int position, final View convertView, final ViewGroup parent) {

			View v = convertView;

			// First let's verify the convertView is not null
			if (v == null) {

				// This a new view we inflate the new layout
				vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates only when there is no recycled row; a recycled row keeps its old views,
				// which are overwritten below.
				v = vi.inflate(textViewResourceId, parent, false);
			}
			v.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
			// Now the view is definitely not null, so we can safely run the below code
			final TextView title = v.findViewById(R.id.txtTitle);
			final TextView description = v.findViewById(R.id.txtDescription);
			final ImageView img = v.findViewById(R.id.avatar);
			// Both an empty list and a null entry show the noData text with an empty description.
			// The image is not reset in those cases.
			if (objects.size() > 0) {
				final SymbolItem currentItem = objects.get(position);
				if (currentItem != null) {
					title.setText(currentItem.getName());
					// The second line shows the data source name, or is blank when the item has no
					// source.
					description.setText(currentItem.getDataSource() != null ? currentItem.getDataSource().getName() : "");
					imageLoader.DisplayImage(currentItem.getImgUrl(), img);
				} else {
					title.setText(getResources().getString(R.string.noData));
					description.setText("");
				}
			} else {
				title.setText(getResources().getString(R.string.noData));
				description.setText("");
			}

			return v;
		}
	}

	/**
	 * The hosting activity implements this; onRssItemSelected receives the tapped item.
	 */
	public interface OnItemSelectedListener {
		void onRssItemSelected(SymbolItem item);

		public Boolean isDetailActivityAttached();
	}
}
