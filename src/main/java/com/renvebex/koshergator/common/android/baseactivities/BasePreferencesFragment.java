/*
 * Builds a settings screen of per-source on/off switches for one region, with a master switch in
 * the toolbar managed by CountryEnabler. onActivityCreated registers for preference changes,
 * builds the hierarchy from shop sources or product sources depending on the region source key,
 * adds or reuses the toolbar switch, then syncs the switches. Every CustomSwitchPreference created
 * is kept in customSwitchPreferences so updateSettings can set them all, and a change to the
 * preference named by getRegionSource makes all switches follow the master. getRegion and
 * getRegionSource supply the title and that key; they return empty strings here and are public so
 * a subclass can replace them.
 */
package com.renvebex.koshergator.common.android.baseactivities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.preferences.CountryEnabler;
import com.renvebex.koshergator.common.android.tools.CustomSwitchPreference;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ShopSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BasePreferencesFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected static final String REGION = "";
	protected static final String REGION_SOURCES = "";
	/**
	 * Created in onActivityCreated; onResume, onPause and updateSettings all use it afterwards.
	 */
	private CountryEnabler mCountryEnabler;
	Activity activity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		settings.registerOnSharedPreferenceChangeListener(this);
		// Must run before updateSettings, which iterates the switches this call collects.
		setPreferenceScreen(createPreferenceHierarchy(getRegion()));
		activity = getActivity();
		// The toolbar belongs to the host activity; reusing a view tagged switchTop avoids adding
		// a second switch when the fragment is created again in the same activity.
		final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
		toolbar.setTitle(getRegion());
		SwitchCompat switchBar = (SwitchCompat) toolbar.findViewWithTag("switchTop");
		// Back navigation removes the added switch and restores the settings title, leaving the
		// toolbar as the parent screen expects.
		toolbar.setNavigationOnClickListener(v -> {
			SwitchCompat switchCompat = (SwitchCompat) toolbar.findViewWithTag("switchTop");
			if(switchCompat != null) {
				toolbar.removeView(switchCompat);
				toolbar.setTitle(R.string.settings);

			}
			activity.onBackPressed();
		});
		if (switchBar == null) {
			switchBar = new SwitchCompat(activity);
			switchBar.setTag("switchTop");
			toolbar.addView(switchBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}
		mCountryEnabler = new CountryEnabler(getActivity(), switchBar, getRegionSource());
		updateSettings(false);
	}

	/**
	 * Filled while the hierarchy is built; field initialisers run at construction, so the list
	 * exists before onActivityCreated.
	 */
	private List<CustomSwitchPreference> customSwitchPreferences = new ArrayList<CustomSwitchPreference>();

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads stored switch values each time the screen returns.
		mCountryEnabler.resume();
		updateSettings(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mCountryEnabler.pause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * All top-level preferences are enabled first. Each switch then gets its state: with the
	 * master off every switch is unchecked; with it on and onChange false, each shows its stored
	 * value, defaulting to true; with onChange true, each is checked regardless of stored values.
	 * For example, turning the master on checks every source switch.
	 */
	public void updateSettings(Boolean onChange) {
		boolean state = mCountryEnabler.isSwitchOn();
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++i) {
			Preference preference = getPreferenceScreen().getPreference(i);
			preference.setEnabled(true);
		}

		for (CustomSwitchPreference preference : customSwitchPreferences) {
			Boolean switchState = state;
			if (state && !onChange)
				switchState = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(preference.getKey(),
						state);
			preference.setChecked(switchState);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Only the master key reacts, passing true so switches mirror the master instead of their
		// stored values.
		if (key.equals(getRegionSource())) {
			updateSettings(true);
		}
	}

	/**
	 * Keys containing _SHOPS_ anywhere use shop sources; all other keys use product data sources.
	 */
	private PreferenceScreen createPreferenceHierarchy(String region) {
		// Shop regions and product regions are built from different sources
		if(getRegionSource().matches(".*_SHOPS_.*"))
			return createPreferenceHierarchyShops(region);
		else
			return createPreferenceHierarchyProducts(region);


	}

	private PreferenceScreen createPreferenceHierarchyProducts(String region) {
		PreferenceCategory cat;
		// country_prefs supplies the prefsCountries screen that becomes the root.
		addPreferencesFromResource(R.xml.country_prefs);
		PreferenceScreen root = (PreferenceScreen) getPreferenceManager().findPreference("prefsCountries");

		Map<String, ArrayList<DataSource>> sources = new Helpers(getActivity()).getSourcesByRegion(region);
		for (Map.Entry<String, ArrayList<DataSource>> entry : sources.entrySet()) {
			DataSource source;
			CustomSwitchPreference mSwitch;
			cat = new PreferenceCategory(getActivity());
			cat.setTitle(entry.getKey());
			ArrayList<DataSource> sourceValues = entry.getValue();
			// A group with no sources gets no category.
			if (sourceValues.size() > 0) {
				root.addPreference(cat);
				Iterator<DataSource> iterator = sourceValues.iterator();
				while (iterator.hasNext()) {
					source = iterator.next();

					mSwitch = new CustomSwitchPreference(getActivity());

					// Each switch is keyed by the source id, which is the key updateSettings reads
					// its stored state from.
					mSwitch.setKey(source.getSource());
					mSwitch.setTitle(source.getName());
					customSwitchPreferences.add(mSwitch);
					cat.addPreference(mSwitch);
				}
			}
		}

		return root;
	}

	private PreferenceScreen createPreferenceHierarchyShops(String region) {
		PreferenceCategory cat;
		addPreferencesFromResource(R.xml.country_prefs);
		PreferenceScreen root = (PreferenceScreen) getPreferenceManager().findPreference("prefsCountries");

		Map<String, ArrayList<ShopSource>> shopsSources = new Helpers(getActivity())
				.getShopsSourcesByRegionFromDb(region);
		// A null map yields the bare root with no switches.
		if(shopsSources != null) {
			for (Map.Entry<String, ArrayList<ShopSource>> entry : shopsSources.entrySet()) {
				ShopSource source;
				CustomSwitchPreference mSwitch;
				cat = new PreferenceCategory(getActivity());
				cat.setTitle(entry.getKey());
				// Unlike the product path, the category is added even when its list is empty.
				root.addPreference(cat);
				List<ShopSource> list = entry.getValue();
				// Sorts the map's own list in place by name, so switches appear alphabetically.
				Collections.sort(list, new Comparator<ShopSource>() {
					@Override
					public int compare(ShopSource shopSource, ShopSource shopSource2) {
						return shopSource.getName().compareTo(shopSource2.getName());
					}
				});
				Iterator<ShopSource> iterator = list.iterator();
				while (iterator.hasNext()) {
					source = iterator.next();

					mSwitch = new CustomSwitchPreference(getActivity());

					// Shop switches are keyed by shop code rather than source id.
					mSwitch.setKey(source.getCode());
					mSwitch.setTitle(source.getName());
					customSwitchPreferences.add(mSwitch);
					cat.addPreference(mSwitch);
				}
			}
		}

		return root;
	}

	/**
	 * Region used for the source lookup and the toolbar title.
	 */
	public String getRegion() {
		return "";
	}

	/**
	 * Preference key of the master switch, also used to choose shop or product sources.
	 */
	public String getRegionSource() {
		return "";
	}
}
