/*
 * Lists continents through ContinentsFragment and shows the chosen one's countries in a
 * CountryFragment. When the layout holds both fragments, the choice updates that fragment in
 * place; otherwise it opens OfflineCountriesManager. Selections arrive through onRssItemSelected.
 * List refreshes and login results go to the country fragment, handled the same way as in
 * OfflineCountriesManager.
 */
package com.renvebex.koshergator.common.android.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.ContinentsFragment;
import com.renvebex.koshergator.common.android.fragments.CountryFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

public class OfflineDataManager extends BaseActionBarActivity implements ContinentsFragment.OnItemSelectedListener  {
	
	CountryFragment countryFragment;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continents);

		Toolbar toolbar = findViewById(R.id.action_bar);
		toolbar.setTitle(R.string.OfflineManager);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineDataManager.this.finish();
			}
		});
        Helpers.colorStatusBar(this, R.color.statusbar_background);
		// This lookup can give null in a layout without a country pane, which is why
		// onRssItemSelected checks it.
		countryFragment = (CountryFragment) getSupportFragmentManager().findFragmentById(R.id.countryFragment);
    }
    
    @Override
    public void updateList() {
    	// The refresh is skipped while the fragment is not attached.
    	if (countryFragment.isAdded()) {
			countryFragment.updateList();
    	}
    }
    
	public void onActivityResult(int requestCode, int resultCode, Intent results) {
		// A RESULT_OK for REQUEST_LOGIN or 9 restarts the fragment's download, and super still
		// receives every result.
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
	
	@Override
	public void onRssItemSelected(String continent) {
		// In the two-pane case the fragment is updated in place. Otherwise the continent name
		// travels as the "country" extra, which OfflineCountriesManager uses as its title and
		// fragment value.
		if (countryFragment != null && countryFragment.isInLayout()) {
			countryFragment.setCountry(continent);
		} else {
	        Intent intent = new Intent(this, OfflineCountriesManager.class); 
	        intent.putExtra("country", continent);
	        startActivity(intent);
		}
	}	
}
