/*
 * Shows the offline data for one country or region, taken from the "country" intent extra. That
 * extra becomes both the toolbar title and the value handed to the embedded CountryFragment. The
 * base activity calls updateList to refresh the fragment. Returning with RESULT_OK from a
 * REQUEST_LOGIN or request-code-9 activity restarts the fragment's download task.
 */
package com.renvebex.koshergator.common.android.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.CountryFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

public class OfflineCountriesManager extends BaseActionBarActivity {
	
	private CountryFragment countryFragment;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries);
        
        // The same string goes to the fragment below; when OfflineDataManager opens this screen it
        // holds a continent name.
        String country = this.getIntent().getStringExtra("country");
		Toolbar toolbar = findViewById(R.id.action_bar);
		toolbar.setTitle(country);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineCountriesManager.this.finish();
			}
		});
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        
        // The fragment is declared in the inflated layout, so it is found once setContentView has
        // run.
        countryFragment = (CountryFragment) getSupportFragmentManager().findFragmentById(R.id.countryFragment);
        countryFragment.setCountry(country);
    }
    
    @Override
    public void updateList() {
    	// A refresh that arrives while the fragment is not attached is dropped instead of reaching
    	// it.
    	if (countryFragment.isAdded()) {
			countryFragment.updateList();
    	}
    }
    
	/**
	 * Only a RESULT_OK for REQUEST_LOGIN or 9 restarts the download; every result, matched or not,
	 * still reaches super.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent results) {
		if (requestCode == Helpers.REQUEST_LOGIN &&
				resultCode == Activity.RESULT_OK) {
			if (countryFragment.isAdded()) {
				countryFragment.startDownloadTask();
			}
		}
		if (requestCode == 9 &&
				resultCode == Activity.RESULT_OK) {
			if (countryFragment.isAdded()) {
				countryFragment.startDownloadTask();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, results);
	}
}
