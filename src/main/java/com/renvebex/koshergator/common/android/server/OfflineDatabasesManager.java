/*
 * Manages the offline databases already on the device. It hosts a DatabasesFragment, which it
 * initializes once on creation and refreshes when the base activity calls updateList. A toolbar
 * button returns, and another button opens OfflineDataManager to browse data by continent and
 * country. Splash's outdated-database notification leads here.
 */
package com.renvebex.koshergator.common.android.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.fragments.DatabasesFragment;
import com.renvebex.koshergator.common.android.helpers.Helpers;

public class OfflineDatabasesManager extends BaseActionBarActivity {
	
	private DatabasesFragment databasesFragment;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_databases);
        
        this.getIntent().getStringExtra("country");

		Toolbar toolbar = findViewById(R.id.action_bar);
		toolbar.setTitle(R.string.ManageOfflineDatabases);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineDatabasesManager.this.finish();
			}
		});
		Helpers.colorStatusBar(this, R.color.statusbar_background);

		// This button opens the continent and country browser on top of this screen.
		Button openOfflineDataManager = findViewById(R.id.openOfflineDataManager);
		openOfflineDataManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(view.getContext(), OfflineDataManager.class));
			}
		});
        
        // The fragment comes from the inflated layout, so init can only run after setContentView.
        databasesFragment = ((DatabasesFragment)getSupportFragmentManager().findFragmentById(R.id.databaseFragment));
        databasesFragment.init();
    }
    
    @Override
    public void updateList() {
    	// A refresh is only passed on while the fragment is attached.
    	if (databasesFragment.isAdded()) {
			databasesFragment.updateList();
    	}
    }
}
