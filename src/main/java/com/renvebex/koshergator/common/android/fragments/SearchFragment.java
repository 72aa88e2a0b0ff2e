/*
 * Front search screen: a query box whose typed text filters the stored search history shown as the
 * list, plus buttons for barcode scanning, searching and the app's other sections. Queries
 * submitted by the keyboard search action, the search button or a tapped history row all go to the
 * host through OnProductItemSelectedListener, which onAttach requires the host to implement.
 * historyData is the shared state: it is refilled from HistoryDatabase on each keystroke and on
 * resume, or replaced through showResults(String[]), and showResults wraps it in a fresh adapter.
 * Each navigation button logs an analytics event before it starts its activity.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.AlertActivity;
import com.renvebex.koshergator.common.android.AnalyticsApplication;
import com.renvebex.koshergator.common.android.ContinentsCountriesActivity;
import com.renvebex.koshergator.common.android.FollowActivity;
import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.ProductRequestActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.StoreListActivity;
import com.renvebex.koshergator.common.android.SymbolActivity;
import com.renvebex.koshergator.common.android.db.HistoryDatabase;
import com.renvebex.koshergator.common.android.listeners.OnProductItemSelectedListener;
import com.renvebex.koshergator.common.android.preferences.PreferencesV2;
import com.renvebex.koshergator.common.android.server.OfflineDataManager;
import com.renvebex.koshergator.common.android.tasks.RetrieveSuggestionTask;
import com.renvebex.koshergator.common.android.tools.ClearableEditText;

import java.util.concurrent.atomic.AtomicInteger;

public class SearchFragment extends BaseListFragment {

	/**
	 * Current list rows; onListItemClick indexes into this array by position, so it must be the
	 * same array the adapter was built from.
	 */
	private String[] historyData = new String[10];

	private OnProductItemSelectedListener listener;
	private HistoryDatabase historyDatabase;
	/**
	 * Counter seeded from the "search_number" preference when the view is created, and 0 when
	 * nothing is saved.
	 */
	private AtomicInteger searchNum;
	private Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_searchlist_overview,
				container, false);
		historyDatabase = new HistoryDatabase(this.getContext());

		// The host must be MainActivity or this cast fails, and its application must be an
		// AnalyticsApplication so that a tracker is available.
		MainActivity mainActivity = (MainActivity)getActivity();
		AnalyticsApplication application =
				(AnalyticsApplication) mainActivity.getApplication();
		mTracker = application.getDefaultTracker();
		// One screen-view hit is sent each time the view is created, not only the first time.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.pull_refresh_list);
		offlineImage = (AppCompatImageView)view
				.findViewById(R.id.offlineImage);
        final ClearableEditText searchQueryEdit = (ClearableEditText)view
                .findViewById(R.id.edtInput);
		searchQueryEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchQueryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					                      KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; any other action returns false so
				// that the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// The keyboard is hidden only while the view exists; the query is forwarded to
					// the listener either way.
					if (getView() != null) {
						InputMethodManager inputManager = (InputMethodManager) getView()
								.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								searchQueryEdit.getWindowToken(), 0);
					}
					listener.onSearchInput(
							searchQueryEdit.getText().toString());
					handled = true;
				}
				return handled;
			}
		});

        searchQueryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The whole current text, not just the changed part, is passed as the filter, and
                // the list is rebuilt on every keystroke.
                historyData = historyDatabase.getHistoryList(s
                        .toString());
                showResults();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		SharedPreferences prefs = view.getContext().getSharedPreferences(
				"koshergator", Context.MODE_PRIVATE);
		searchNum = new AtomicInteger(prefs.getInt("search_number", 0));

		AppCompatImageButton scanButton = (AppCompatImageButton) view
				.findViewById(R.id.scan_image_button);
        scanButton.setOnClickListener(v -> mainActivity.startBarcodeScaner());

		AppCompatImageButton searchButton = (AppCompatImageButton) view
				.findViewById(R.id.search_image_button);
		searchButton.setOnClickListener(v -> {
            // The search button forwards the query only when the text is not empty.
            if (searchQueryEdit.getText().toString().length() > 0) {
                listener.onSearchInput(
                        searchQueryEdit.getText().toString());
            }
        });

		setProgress(false);

		final RelativeLayout productRequestButton = (RelativeLayout) view.findViewById(R.id.product_request);
		final RelativeLayout kosherPlacesButton = (RelativeLayout) view.findViewById(R.id.kosher_places);
		final RelativeLayout kosherAlertsButton = (RelativeLayout) view.findViewById(R.id.kosher_alerts);
		final RelativeLayout kosherSymbolsButton = (RelativeLayout) view.findViewById(R.id.kosher_symbols);
		final RelativeLayout settingsButton = (RelativeLayout) view.findViewById(R.id.settings);
		final RelativeLayout offlineButton = (RelativeLayout) view.findViewById(R.id.offline);
		final RelativeLayout kosherFollowsButton = (RelativeLayout) view.findViewById(R.id.kosher_follows);
		final RelativeLayout kosherListsButton = (RelativeLayout) view.findViewById(R.id.kosher_lists);

		productRequestButton.setOnClickListener(v -> {
            // Every front-page button follows this pattern: it sends an event with category
            // "FrontPage button" and an action naming the target, then starts the target activity.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FrontPage button")
                    .setAction("ProductRequestActivity")
                    .build());
            Intent nextScreen = new Intent(v.getContext(), ProductRequestActivity.class);
            startActivity(nextScreen);
        });

		kosherPlacesButton.setOnClickListener(v -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FrontPage button")
                    .setAction("StoreListActivity")
                    .build());
            Intent nextScreen = new Intent(v.getContext(), StoreListActivity.class);
            startActivity(nextScreen);
        });

		kosherAlertsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("FrontPage button")
						.setAction("AlertActivity")
						.build());
				Intent nextScreen = new Intent(v.getContext(), AlertActivity.class);
				startActivity(nextScreen);
			}
		});

        kosherSymbolsButton.setOnClickListener(v -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FrontPage button")
                    .setAction("SymbolActivity")
                    .build());
            Intent nextScreen = new Intent(v.getContext(), SymbolActivity.class);
            startActivity(nextScreen);
        });

        settingsButton.setOnClickListener(v -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FrontPage button")
                    .setAction("PreferencesV2")
                    .build());
            Intent nextScreen = new Intent(v.getContext(), PreferencesV2.class);
            startActivity(nextScreen);
        });

        offlineButton.setOnClickListener(v -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FrontPage button")
                    .setAction("Offline")
                    .build());
            Intent nextScreen = new Intent(
                    v.getContext(), OfflineDataManager.class);
            startActivity(nextScreen);
        });

        kosherFollowsButton.setOnClickListener(v -> {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("FrontPage button")
                    .setAction("Follows")
                    .build());
            Intent nextScreen = new Intent(v.getContext(), FollowActivity.class);
            startActivity(nextScreen);
        });

		// The layout may not contain this button, so its listener is attached only when the view
		// is found.
		if (kosherListsButton != null) {
			kosherListsButton.setOnClickListener(v -> {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("FrontPage button")
                        .setAction("Lists")
                        .build());
                Intent nextScreen = new Intent(v.getContext(), ContinentsCountriesActivity.class);
                startActivity(nextScreen);
            });
		}
		return view;
	}

	private void doFloatingButtonAction() {
		Intent nextScreen = new Intent(getActivity(), ProductRequestActivity.class);
		startActivity(nextScreen);
	}

	@Override
	public void onResume() {
		setOffline();
		// History is reloaded from the database on every resume, so the list reflects stored
		// entries each time the screen comes back.
		historyData = historyDatabase.getHistoryArray();
		String defaultSource = this.getContext().getString(R.string.default_source);
		// Suggestions are fetched only when the history has fewer than ten entries and the
		// default_source string resource is empty. The task is given the current history array,
		// and the history is shown at once without waiting for it.
		if (historyData.length < 10 && defaultSource.equals("")) {

			RetrieveSuggestionTask suggestionTask = new RetrieveSuggestionTask(this, historyData);
			suggestionTask.execute();
		}
		showResults();
		super.onResume();
	}

	/**
	 * Replaces the rows with the array the caller supplies and redraws the list.
	 */
	public void showResults(String[] historyData) {
		this.historyData = historyData;
		showResults();
	}

	public void showResults() {

		// A null array leaves the previous adapter in place. Otherwise a new ArrayAdapter is set,
		// so later changes to an older array show only after this runs again.
		if (historyData != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this.getContext(), R.layout.history_list,
					historyData);
			setListAdapter(adapter);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a history row submits that entry as a new search.
		listener.onSearchInput(historyData[position]);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here makes sure listener is set before any search callback can use it.
		if (activity instanceof OnProductItemSelectedListener) {
			listener = (OnProductItemSelectedListener) activity;
		} else
			throw new ClassCastException(activity.toString()
					+ " must implemenet MyListFragment.OnSearchQueryListener");
	}
}
