/*
 * Settings activity that shows a header list loaded from my_prefs_headers, opens region and option
 * fragments from it, and puts the framework layout under a toolbar. The framework's onCreate calls
 * setContentView, and this override builds the wrapper and sets mActionBar there, so onCreate may
 * only touch the toolbar after its super call. The headers are captured either in onBuildHeaders
 * or, when the list is restored from saved state, from the adapter passed to setListAdapter. They
 * are always displayed through MyPrefsHeaderAdapter, and isValidFragment limits which fragment
 * classes a header may launch.
 */
package com.renvebex.koshergator.common.android.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.Helpers;

import java.util.ArrayList;
import java.util.List;

public class PreferencesV2 extends PreferenceActivity {

    /**
     * Shared by onBuildHeaders and setListAdapter; it stays null until one of them fills it.
     */
    protected List<Header> mHeaders;

    private Toolbar mActionBar;

    private SharedPreferences sharedPrefs;

    public PreferencesV2() {
        super();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the class names listed here can be opened as fragments, and the framework rejects
        // any other, so a new region fragment must also be added to this list.
        return EuropePreferencesFragment.class.getName().equals(fragmentName) ||
                NorthAmericaPreferencesFragment.class.getName().equals(fragmentName) ||
                SouthAmericaPreferencesFragment.class.getName().equals(fragmentName) ||
                AsiaPreferencesFragment.class.getName().equals(fragmentName) ||
                AfricaPreferencesFragment.class.getName().equals(fragmentName) ||
                EAddsPreferencesFragment.class.getName().equals(fragmentName) ||
                MiddleEastPreferencesFragment.class.getName().equals(fragmentName) ||
                WorldwidePreferencesFragment.class.getName().equals(fragmentName) ||
                AustraliaPreferencesFragment.class.getName().equals(fragmentName) ||
                AfricaShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                AsiaShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                AustraliaShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                EuropeShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                MiddleEastShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                NorthAmericaShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                SouthAmericaShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                UserShopsPreferencesFragment.class.getName().equals(fragmentName) ||
                DefaultPreferencesFragment.class.getName().equals(fragmentName) ||
                SettingsPreferencesFragment.class.getName().equals(fragmentName) ||
                OfflinePreferencesFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helpers.colorStatusBar(this, R.color.statusbar_background);
        // mActionBar is non-null here only because super.onCreate has already run the
        // setContentView override below.
        mActionBar.setTitle(getTitle());

        sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
    }

    @Override
    public void setContentView(int layoutResID) {

        // Inflates the toolbar layout without attaching it; the throwaway LinearLayout only
        // supplies layout parameters for the inflated root.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings_activity, new LinearLayout(this), false);

        mActionBar = contentView.findViewById(R.id.action_bar);
        // The toolbar's navigation icon closes the whole activity rather than stepping back from a
        // fragment to the header list.
        mActionBar.setNavigationOnClickListener(view -> finish());

        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        // The framework's own layout is placed inside the wrapper, so its list and fragment views
        // sit below the toolbar.
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        // Makes the wrapper the entire window content in place of the layout the framework asked
        // for.
        getWindow().setContentView(contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Before the framework leaves a fragment, the title goes back to the settings string,
        // because an opened fragment may have changed it.
        setTitle(R.string.settings);
        if (getListAdapter() instanceof MyPrefsHeaderAdapter) {
            ((MyPrefsHeaderAdapter)getListAdapter()).resume();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.my_prefs_headers, target);
        // Keeping the framework's target list lets setListAdapter reuse these headers instead of
        // copying them back out of the adapter.
        mHeaders = target;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (mHeaders == null) {
            mHeaders = new ArrayList<Header>();
            // When the saved state provides the list of headers, onBuildHeaders is not called
            // Copy the list of Headers from the adapter, preserving their order
            for (int i = 0; i < adapter.getCount(); i++) {
                mHeaders.add((Header) adapter.getItem(i));
            }
        }
        // Whatever adapter the framework supplies is replaced, so the headers always show through
        // MyPrefsHeaderAdapter.
        super.setListAdapter(new MyPrefsHeaderAdapter(this, mHeaders));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the activity, the same as a tap on the toolbar's navigation icon.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
