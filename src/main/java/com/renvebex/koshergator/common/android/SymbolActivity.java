/*
 * Lists kosher symbols in SymbolsListFragment and shows one chosen symbol either in a detail
 * fragment on the same screen or in SymbolDetailsActivity. Whether a detailFragment exists in the
 * loaded layout decides which, so one activity serves both single-pane and two-pane layouts. The
 * toolbar search box drives the list fragment: a submitted query is passed to performSearch, and
 * closing the box passes null.
 */
package com.renvebex.koshergator.common.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.SymbolDetailsFragment;
import com.renvebex.koshergator.common.android.fragments.SymbolsListFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.SymbolItem;

public class SymbolActivity extends BaseActionBarActivity implements
		SymbolsListFragment.OnItemSelectedListener {
	/**
	 * The search menu item, kept from onCreateOptionsMenu.
	 */
	private MenuItem menuItem;
	/**
	 * Looked up once in onCreate; the search listeners check it for null before use.
	 */
	private SymbolsListFragment symbolsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symbols);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
		Helpers.colorStatusBar(this, R.color.statusbar_background);

		toolbar.setTitle(this.getTitle());
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setSupportActionBar(toolbar);
		symbolsListFragment = (SymbolsListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.listFragment);
		Helpers.colorStatusBar(this, R.color.statusbar_background);

		initAds();
	}

	@Override
	public void onRssItemSelected(SymbolItem symbolItem) {
		// Present only in layouts that include a detailFragment.
		SymbolDetailsFragment fragment = (SymbolDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.detailFragment);
		if (fragment != null) {
			fragment.setSymbolItem(symbolItem);
		} else {
			// Single-pane case: the symbol travels to SymbolDetailsActivity as the "SymbolItem"
			// extra, the key that activity reads.
			Intent intent = new Intent(SymbolActivity.this,
					SymbolDetailsActivity.class);
			intent.putExtra("SymbolItem", symbolItem);
			this.startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.symbols_menu, menu);

		menuItem = menu.findItem(R.id.action_search);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryHint(getResources().getString(R.string.SearchSymbols));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String newText) {
				if (symbolsListFragment != null) {
					symbolsListFragment.performSearch(newText);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false with no search here means the list only changes on submit, not
				// while typing.
				return false;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				if (symbolsListFragment != null) {
					// Null is passed when the search box closes, as opposed to a query string on
					// submit.
					symbolsListFragment.performSearch(null);
				}
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Boolean isDetailActivityAttached() {
		return null;
	}
}
