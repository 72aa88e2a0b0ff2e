/*
 * Base for list fragments that share a pull-to-refresh indicator and an offline-mode check.
 * Subclasses assign mSwipeRefreshLayout and offlineImage. setProgress drives the indicator.
 * setOffline reflects the "loadOffline" preference and, when offline mode is on and no products
 * are stored locally, offers to open the offline data manager.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.server.OfflineDataManager;

public class BaseListFragment extends ListFragment {
	public AppCompatImageView offlineImage;
	public SwipeRefreshLayout mSwipeRefreshLayout;

	public void setProgress(final Boolean status) {
		if(mSwipeRefreshLayout != null) {
			// Posting to the layout runs the change on its UI thread, so callers on background
			// threads can use this. While not refreshing, the layout is also disabled, so pull
			// gestures are ignored.
			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setEnabled(status);
					mSwipeRefreshLayout.setRefreshing(status);
				}
			});
		}
	}

	/**
	 * This hook and setNetworkState below do nothing in this class.
	 */
	public void startTask() {
	}

	public void setNetworkState(Boolean offline) {
		
	}
	public void setOffline() {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean offline = sharedPrefs.getBoolean("loadOffline", false);

		if(offlineImage != null)
			offlineImage.setVisibility((offline) ? View.VISIBLE : View.INVISIBLE);

		// The offer appears only when the local database holds no products and offline mode is
		// switched on.
		if(new KosherDatabase(getActivity()).countProducts() == 0) {
			if(offline) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.OfflineManager)
						.setMessage(R.string.offlineOffer)

						// Specifying a listener allows you to take an action before dismissing the dialog.
						// The dialog is automatically dismissed when a dialog button is clicked.
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(getActivity(), OfflineDataManager.class));
							}
						})

						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Declining turns offline mode off; commit writes synchronously,
								// so the preference is saved before the handler returns.
								SharedPreferences.Editor edit = sharedPrefs.edit();
								edit.putBoolean("loadOffline", false);
								edit.commit();
							}
						})
						.show();

			}
		}
	}
}
