/*
 * Runs the main product search screen. The keyboard search action, a search-button press with
 * text, an autocomplete pick and pull-to-refresh each replace itemList with a new list, reset
 * pageNum to 0 and call performSearch. obtainAll reads the text and chooses the work: digits only
 * go to the barcode lookup, and other non-empty text is saved to history and sent either to the
 * online feed task or, when the loadOffline preference is on, to the local task. Scrolling near
 * the end repeats obtainAll with the next page. setList and setAdapter bind the results, a single
 * result is handed straight to the host activity, and finishProgress and finishProgressBarcode
 * fill in the no-data texts.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.AnalyticsApplication;
import com.renvebex.koshergator.common.android.ProductRequestActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.adapters.ProductListAdapter;
import com.renvebex.koshergator.common.android.adapters.ProductsAutoCompleteAdapter;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.db.HistoryDatabase;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.tasks.RetrieveBarCodeName;
import com.renvebex.koshergator.common.android.tasks.RetrieveKosherFeeds;
import com.renvebex.koshergator.common.android.tasks.RetrieveKosherFeedsLocal;
import com.renvebex.koshergator.common.android.tools.ClearableEditText;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.android.tools.InfiniteScrollListener;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

public class KosherListFragment extends BaseListFragment {

    private OnProductItemSelectedListener listener;
    public ListView lv;
    private ProductListAdapter rssadaptor;
    private Tracker mTracker;
    private SharedPreferences sharedPrefs;
    /**
     * Each fresh search assigns a new list here, and the task that obtainAll starts receives that
     * list. The adapter only sees the new list once setAdapter hands it over.
     */
    public ArrayList<ProductItem> itemList;
    private ClearableEditText searchInput;
    private Boolean textChangedByAutoComplete = false;

    private ArrayList<ProductItem> itemListPartial;
    private ArrayList<AsyncTask<String, String, String>> retrieveKosherFeedsList;
    public ImageLoader imageLoader;
    private TextView noDataText;
    private TextView noDataTextInfo;
    private Button noDataSearch;
    private ClearableEditText noDataTextInfoInput;
    private RelativeLayout noDataSearchWrapper;
    public LayoutInflater vi;
    private View view;
    /**
     * Tells setAdapter whether to build a new adapter or swap the data of the existing one.
     * setList sets it back to true.
     */
    private Boolean firstRun = true;
    public KosherListFragment kosherListFragment;
    /**
     * Zero-based page passed to the tasks. It is reset to 0 for every fresh search and otherwise
     * set by the scroll listener.
     */
    private int pageNum = 0;
    /**
     * Set back to true at the start of every obtainAll.
     */
    private Boolean networkState = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_kosherlist_overview, container, false);
        kosherListFragment = this;

        // The host must be a BaseActionBarActivity whose application is an AnalyticsApplication,
        // or these casts throw ClassCastException.
        final BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        imageLoader = new ImageLoader(view.getContext()); // for lazy list view image loading

        // for passover settings
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // The isPassoverEnabled preference is false when unset. setPassoverMode looks its view up
        // through the view field, so this call has to come after view is assigned above.
        boolean passoverModeEnabled = sharedPrefs.getBoolean("isPassoverEnabled", false);
        setPassoverMode(passoverModeEnabled);

        retrieveKosherFeedsList = new ArrayList<>();
        itemList = new ArrayList<>();
        itemListPartial = new ArrayList<>();
        noDataText = view.findViewById(R.id.noDataText);
        noDataTextInfo = view.findViewById(R.id.noDataTextInfo);
        noDataSearch = view.findViewById(R.id.noDataSearch);
        noDataTextInfoInput = view.findViewById(R.id.noDataTextInfoInput);
        noDataSearchWrapper = view.findViewById(R.id.noDataSearchWrapper);
        // The lambda reads searchInput only when clicked, by which time the assignment below has
        // run. finishProgressBarcode may later replace this listener.
        noDataSearch.setOnClickListener(v -> {
            String searchTextQuery = noDataTextInfoInput.getText().toString();
            searchInput.setText(searchTextQuery);
            performSearch();
        });

        offlineImage = view.findViewById(R.id.offlineImage);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new list and page 0 make the task started by performSearch fill an empty list
                // from the first page.
                itemList = new ArrayList<>();
                pageNum = 0;
                performSearch();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        rssadaptor = new ProductListAdapter(view.getContext(), R.layout.kosheritemview, itemList);

        setListAdapter(rssadaptor);

        lv = (ListView) view.findViewById(android.R.id.list);
        searchInput = view.findViewById(R.id.edtInput);

        searchInput.setOnTouchListener((v, motionEvent) -> {
            // The hint switches to the filter prompt only once results exist. Returning false lets
            // the touch still reach the field.
            if (itemList.size() > 0) {
                searchInput.setHint(R.string.ProductNameFilter);
            }
            return false;
        });
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                itemList = new ArrayList<>();
                pageNum = 0;
                performSearch();
                handled = true;
            }
            return handled;
        });

        ProductsAutoCompleteAdapter adapter = new ProductsAutoCompleteAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);
        searchInput.setAdapter(adapter);
        searchInput.setOnItemClickListener((parent, v, position, id) -> {
            // The chosen suggestion replaces the text before the search runs, so obtainAll reads
            // the selected wording.
            String currentItem = (String) parent.getItemAtPosition(position);
            searchInput.setText(currentItem);
            textChangedByAutoComplete = true;
            itemList = new ArrayList<>();
            pageNum = 0;

            performSearch();
        });

        ImageButton scanButton = view.findViewById(R.id.scan_image_button);
        scanButton.setOnClickListener(v -> activity.startBarcodeScaner());
        AppCompatImageButton searchButton = view.findViewById(R.id.search_image_button);
        searchButton.setOnClickListener(v -> {
            // An empty box makes this button do nothing, whereas the keyboard search action always
            // searches.
            if (searchInput.getText().toString().length() > 0) {
                itemList = new ArrayList<>();
                pageNum = 0;
                performSearch();
            }
        });

        setProgress(false);

        // A bundle containing the search query
        Bundle bundle = getArguments();
        // The fragment expects arguments. Missing keys default to "" and performSearch defaults to
        // false.
        String searchQuery = bundle.getString("searchQuery", "");
        String searchBARCODE = bundle.getString("searchBARCODE", "");

        if (!searchQuery.equals("")) {
            searchInput.setText(searchQuery);
        }
        // Called directly rather than through performSearch, so the refresh layout's visibility is
        // left unchanged. itemList is still the empty list built above and pageNum is 0.
        if (bundle.getBoolean("performSearch")) {
            obtainAll();
        }
        // A barcode argument replaces any searchQuery text. obtainAll then sends a digits-only
        // value to the barcode task.
        if (!searchBARCODE.equals("")) {
            searchInput.setText(searchBARCODE);
            obtainAll();
        }

        TextView t = (TextView) view.findViewById(R.id.askAuthorityLink);
        t.setOnClickListener(v -> startProductRequestActivity());

        ImageView img = (ImageView) view.findViewById(R.id.askAuthorityButton);
        img.setOnClickListener(v -> startProductRequestActivity());

        return view;
    }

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

    private void startProductRequestActivity() {
        Intent intent = new Intent(getActivity(), ProductRequestActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        setOffline();
        super.onResume();
    }


    /** A new search for the text, from page 0 into a new list, as for a scanned code. */
    public void setEditText(String text) {
        searchBarcode(text);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener serves row clicks, the auto-opening of a single result and updateTitle. A
        // host that lacks it fails here, at attach time.
        if (activity instanceof OnProductItemSelectedListener) {
            listener = (OnProductItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet MyListFragment.OnSearchQueryListener");
        }
    }

    @Override
    public void startTask() {
    }

    public void performSearch() {
        // Makes the refresh layout visible again, since finishProgress hides it when a search
        // returns nothing.
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        this.obtainAll();
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        // The row the adapter shows, which a new search's itemList does not hold until setAdapter.
        ProductItem productItem = (ProductItem) lv.getItemAtPosition(position);
        listener.onProductItemSelected(productItem);
        rssadaptor.notifyDataSetChanged();
        super.onListItemClick(lv, v, position, id);
    }

    public void obtainAll() {
        setNetworkState(true);
        setProgress(true);
        // The text is read at call time, so every caller sets searchInput before calling.
        String searchText = this.searchInput.getText().toString();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Search")
                .setLabel(searchText)
                .build());
        // Digits only are treated as a barcode
        if (searchText.matches("[0-9]+")) {
            new RetrieveBarCodeName(this, itemList, searchText, pageNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!searchText.equals("")) {
            HistoryDatabase historyDatabase = new HistoryDatabase(getContext());
            historyDatabase.addQuery(this.searchInput.getText().toString());

            BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
            activity.refreshAds(searchText);
            // The loadOffline preference is false when unset. It chooses between the paged online
            // task and the one-shot local task.
            if (!sharedPrefs.getBoolean("loadOffline", false)) {
                new RetrieveKosherFeeds(this, searchText, itemList, pageNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (pageNum == 0) {
                // The local task takes no page number: it serves the whole search at once.
                new RetrieveKosherFeedsLocal(this, searchText, itemList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // In offline mode a later page has nothing to fetch, so scrolling only stops the
                // progress indicator.
                setProgress(false);
            }
        }
    }

    public void searchBarcode(String barcodeValue) {
        this.searchInput.setText(barcodeValue);
        this.itemList = new ArrayList<>();
        this.pageNum = 0;
        this.performSearch();
    }

    public int getSyncListSize() {
        return retrieveKosherFeedsList.size();
    }

    public int getListSize() {
        return itemList.size();
    }

    @Override
    public void setNetworkState(Boolean state) {
        this.networkState = state;
    }

    public Boolean getNetworkState() {
        return this.networkState;
    }

    public void setAdapter() {
        // Does nothing while the fragment is not added to an activity.
        if (this.isAdded()) {
            int itemsCount = getListSize();
            itemListPartial = itemList;
            // The first run builds an adapter over itemList. Later runs hand the current itemList
            // to the existing adapter and request a new layout of the list.
            if (firstRun) {
                rssadaptor = new ProductListAdapter(view.getContext(), R.layout.kosheritemview, itemList);
                setListAdapter(rssadaptor);
            } else {
                rssadaptor.setObjects(itemList);
                rssadaptor.notifyDataSetChanged();
                lv.requestLayout();
            }
            firstRun = false;
            // A single result is opened directly
            if (itemsCount == 1) {
                ProductItem productItem = this.itemList.get(0);
                if (productItem != null) {
                    listener.onProductItemSelected(productItem);
                }
            }

        }
    }

    public void updateTitle(int itemsCount) {
        // The count is inserted as a string into the FoundNProducts format, so 12 becomes "12".
        listener.onSearchResult(String.format(getResources().getString(R.string.FoundNProducts), "" + itemsCount));
    }

    public void notifyDataSetChanged() {
        rssadaptor.notifyDataSetChanged();
    }

    public void finishProgress() {
        // An empty result hides the refresh layout and sets the general no-data message. Progress
        // stops in every case.
        if (this.getListSize() == 0 && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            noDataText.setText(R.string.noDataText);
        }
        setProgress(false);
    }

    /**
     * Runs finishProgress first, then overwrites the no-data texts with the barcode-specific ones,
     * whatever the list size.
     */
    public void finishProgressBarcode(String searchTextParsed) {
        this.finishProgress();
        noDataText.setText(R.string.noDataBarcodeText);
        noDataTextInfo.setText(R.string.noDataBarcodeTextInfo);
        noDataTextInfo.setVisibility(View.VISIBLE);

        // With parsed text available, the manual search box appears with an "Eg" hint, and this
        // click listener replaces the one set in onCreateView. An empty box falls back to the
        // parsed text, so input "" with parsed "cola" searches "cola".
        if (searchTextParsed != null) {
            noDataTextInfoInput.setHint(String.format("%s %s", getString(R.string.Eg), searchTextParsed));
            noDataSearchWrapper.setVisibility(View.VISIBLE);
            noDataSearch.setOnClickListener(v -> {
                String searchTextQuery = noDataTextInfoInput.getText().toString();
                if (searchTextQuery.equals("")) {
                    searchTextQuery = searchTextParsed;
                }
                searchInput.setText(searchTextQuery);
                performSearch();
            });
        }
    }

    /**
     * Records the current text in history, sets firstRun so that setAdapter builds a new adapter,
     * then makes the given list the current one.
     */
    public void setList(ArrayList<ProductItem> itemList) {
        HistoryDatabase historyDatabase = new HistoryDatabase(getContext());
        historyDatabase.addQuery(searchInput.getText().toString());
        this.firstRun = true;
        this.itemList = itemList;
        setAdapter();
    }

    public void setPassoverMode(boolean passoverModeEnabled) {
        // Looks the warning up through the view field, which onCreateView assigns before calling
        // this.
        TextView t = (TextView) view.findViewById(R.id.PassoverModeWarning);
        t.setVisibility(passoverModeEnabled ? View.VISIBLE : View.GONE);
    }
}
