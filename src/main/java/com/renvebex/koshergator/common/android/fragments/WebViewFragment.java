/*
 * Hosts a WebView that loads currentURL, which has a fallback address when none is given.
 * setData(ShopItem) must run before onCreateView, because getWebView loads the URL while the view
 * is being created. setCurrentURL reloads at once and so requires the WebView to exist. Page
 * progress is reported to the hosting activity, which must be a BaseActionBarActivity. The
 * remaining AbstractFragment methods are empty.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

public class WebViewFragment extends Fragment implements AbstractFragment {
	private View rootView;
	private WebView webview;
	private String currentURL;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Log.d("SwA", "WVF onCreateView");
		rootView = inflater.inflate(R.layout.websiteview, container, false);
		getWebView();
		return rootView;
	}

	void getWebView() {
		webview = rootView.findViewById(R.id.webView);

		webview.getSettings().setJavaScriptEnabled(true);
		// Replaces the WebView's default user agent with a fixed string for every request.
		webview.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");

		// The cast fails if the fragment is hosted by any other activity type. The progress and
		// error callbacks below use this reference.
		final BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, final int progress) {
				// Show progress while loading, hide it once the page is complete
				activity.setProgress(true);
				if (progress == 100)
				{
					activity.setProgress(false);
				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Loading the URL here and returning true keeps every clicked link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
				// Reports the certificate error in a snackbar. Both the action and the dismissal
				// call cancel on the handler, so the page with the error is not loaded.
				final Snackbar snackbar = Snackbar.make(webview, R.string.SSLerrorReported, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
				final View.OnClickListener proceedListener = new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						handler.cancel();
						snackbar.dismiss();
					}
				};
				snackbar.setAction(R.string.Yes, proceedListener).setCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(final Snackbar snackbar, final int event) {
						handler.cancel();
					}

					@Override
					public void onShown(final Snackbar snackbar) {
					}
				}).show();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				// Uses the older error callback, so only the error description text is shown to
				// the user.
				Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});

		webview.loadUrl(currentURL);
	}

	public void setData(final ShopItem shop) {
		if (shop.getUrl() != null)
			currentURL = shop.getUrl();
		else
			currentURL = "https://app.example";
	}

	@Override
	public void setStoreItem(StoreItem storeItem) {
	}

	@Override
	public void setData(DataSource dataSource) {

	}

	@Override
	public void setData(ProductItem productItem) {

	}

	@Override
	public void setCurrentURL(final String currentURL) {
		if (currentURL != null)
			this.currentURL = currentURL;
		else
			this.currentURL = "https://app.example";

		// Loads immediately, so calling this before onCreateView has created the WebView would
		// fail.
		webview.loadUrl(this.currentURL);
	}

	@Override
	public void showResults() {
	}
}
