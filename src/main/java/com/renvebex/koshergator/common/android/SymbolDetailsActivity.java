/*
 * Shows one kosher symbol full screen and offers a share action for it. The symbol comes from the
 * "SymbolItem" intent extra on first start and from saved instance state after recreation, with
 * onSaveInstanceState writing it back under the same key. onCreate hands it to the layout's detail
 * fragment, and onCreateOptionsMenu builds a plain-text share message from it, so the symbol must
 * be set before the menu is created.
 */
package com.renvebex.koshergator.common.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.SymbolDetailsFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.constants.SymbolItem;

public class SymbolDetailsActivity extends BaseActionBarActivity {

	/**
	 * Set in onCreate and saved across recreation; the share menu dereferences it.
	 */
	private SymbolItem symbolItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_symbol_details);

		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);

		toolbar.setTitle(this.getTitle());
		toolbar.setNavigationOnClickListener(view -> finish());
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		Helpers.colorStatusBar(this, R.color.statusbar_background);

		if (savedInstanceState == null) {
			// Fresh start: the intent must carry extras, or getExtras returns null here.
			symbolItem = (SymbolItem) getIntent().getExtras().getSerializable("SymbolItem");
		} else {
			// Recreated: read back from the bundle written by onSaveInstanceState, not from the
			// intent.
			symbolItem = (SymbolItem) savedInstanceState
					.getSerializable("SymbolItem");
		}

		SymbolDetailsFragment fragment = (SymbolDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.detailFragment);
		// The fragment may be absent from the layout, in which case the symbol is kept only in
		// this activity.
		if (fragment != null) {
			fragment.setSymbolItem(symbolItem);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("SymbolItem", symbolItem);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.item_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_item_share);
		ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The text is the found-symbol string, the symbol name, then the product URL with
		// "/symbol/?symbol_id=" and the id; for id 42 the link ends in "symbol_id=42", followed by
		// " @" and the twitter_id string.
		intent.putExtra(
				Intent.EXTRA_TEXT,
				String.format(
						"%s %s %s @"
								+ getResources()
								.getString(R.string.twitter_id),
						getResources().getString(R.string.FoundSymbol),
						symbolItem.getName(),
						getResources().getString(R.string.ProductUrl)
								+ "/symbol/?symbol_id="
								+ symbolItem.getId()));

		// The share intent is fixed when the menu is built; a different symbol needs a new menu.
		myShareActionProvider.setShareIntent(intent);

		return true;
	}
}
