/*
 * Opens the URL passed as the "URL" intent extra inside a WebViewFragment, with the "TITLE" extra
 * as the toolbar title. The fragment is found in the layout and given the URL in onCreate.
 * onCreateOptionsMenu keeps the inflated menu so setRefreshActionButtonState can swap the refresh
 * item between its normal icon and a progress spinner.
 */
package com.renvebex.koshergator.common.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.WebViewFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

/**
 * Shows a web page with a title in the toolbar.
 */
public class WebSiteView extends BaseActionBarActivity {

	WebView webview = null;

	/**
	 * Taken from the "URL" extra and handed to the fragment; no null check here.
	 */
	String url;

	WebViewFragment webViewFragment;

	/**
	 * Set only once onCreateOptionsMenu runs, so refresh state changes made before then are
	 * dropped.
	 */
	Menu menuOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_websiteview);
		initLayout();

		String title = getIntent().getStringExtra("TITLE");
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
		toolbar.setTitle(title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Helpers.colorStatusBar(this, R.color.statusbar_background);

		// The layout must contain webFragment, since webViewFragment is used without a null check.
		url = getIntent().getStringExtra("URL");

		webViewFragment = (WebViewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.webFragment);

		webViewFragment.setCurrentURL(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.webview, menu);

		menuOptions = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing when the menu is not yet created or has no refresh_button item.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		if (menuOptions != null) {
			final MenuItem refreshItem = menuOptions
					.findItem(R.id.refresh_button);
			if (refreshItem != null) {
				if (refreshing) {
					LayoutInflater inflater = (LayoutInflater) this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A new progress view is inflated on every true call; passing false restores
					// the item's normal look by clearing its action view.
					FrameLayout progressView = (FrameLayout) inflater.inflate(
							R.layout.actionbar_indeterminate_progress, null);
					MenuItemCompat.setActionView(refreshItem, progressView);
				} else {
					MenuItemCompat.setActionView(refreshItem, null);
				}
			}
		}
	}
}
