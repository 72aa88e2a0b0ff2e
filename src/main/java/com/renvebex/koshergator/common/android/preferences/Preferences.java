package com.renvebex.koshergator.common.android.preferences;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tools.CustomSwitchPreference;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ShopSources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Preferences extends PreferenceActivity {

    public final static String KEY_SOURCES = "key_sources";
    public static final String KEY_SOURCES_PS = "filterShow";
    public static final String KEY_SOURCES_SHOPS = "shopsShow";

    public static final String DEFAULT_SEPARATOR =  "\u0001\u0007\u001D\u0007\u0001";

    private PreferenceScreen root;

    private Toolbar mActionBar;

    private String key;

    private SharedPreferences sharedPrefs;

    private Helpers helpers;

    public Preferences() {
        super();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return EuropePreferencesFragment.class.getName().equals(fragmentName);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar.setTitle(getTitle());

        sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        helpers = new Helpers(this);

        setPreferenceScreen(createPreferenceHierarchy());

        String preference = getIntent().getStringExtra("openPreference");
        if (preference != null)
            openPreference(preference);
    }

    @Override
    public void setContentView(int layoutResID) {

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings_activity, new LinearLayout(this), false);

        mActionBar = contentView.findViewById(R.id.action_bar);
        mActionBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        getWindow().setContentView(contentView);
    }


    private PreferenceScreen createPreferenceHierarchy() {

        addPreferencesFromResource(R.xml.preferences);

        if(root == null)
            root = (PreferenceScreen) this.getPreferenceManager().findPreference("prefs");
        PreferenceCategory psCategory = (PreferenceCategory) root.findPreference(KEY_SOURCES_PS);
        Map<String, Map<String, ArrayList<DataSources>>> allSources = Helpers.getSourceRegions();
        for(Map.Entry<String, Map<String, ArrayList<DataSources>>> entry: allSources.entrySet() ) {
            Log.d("KOSHERGATOR-common", entry.getKey().toString().replace(" ",""));
            PreferenceScreen countryPS = (PreferenceScreen) psCategory.findPreference(entry.getKey().toString().replace(" ",""));
            countryPS.setTitle(entry.getKey().toString());
            psCategory.addPreference(countryPS);
            for(Map.Entry<String, ArrayList<DataSources>> publEntry: allSources.get(entry.getKey()).entrySet() ) {
                PreferenceCategory publCategory = new PreferenceCategory(this);
                publCategory.setTitle(publEntry.getKey().toString());
                countryPS.addPreference(publCategory);
                ArrayList<DataSources> sources = publEntry.getValue();
                Collections.sort(sources, new Comparator<DataSources>() {
                    @Override
                    public int compare(DataSources lhs, DataSources rhs) {
                        return lhs.getText().compareTo(rhs.getText());
                    }
                });
                for (DataSources source : sources) {
                    // Build the features
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        CustomSwitchPreference feature = new CustomSwitchPreference(this);
                        feature.setKey(source.toString());
                        feature.setTitle(source.getText());
                        publCategory.addPreference(feature);
                    } else {
                        CheckBoxPreference feature = new CheckBoxPreference(this);
                        feature.setKey(source.toString());
                        feature.setTitle(source.getText());
                        publCategory.addPreference(feature);
                    }
                }
            }
        }
        PreferenceCategory ssCategory = (PreferenceCategory) root.findPreference(KEY_SOURCES_SHOPS);
        Map<String, Map<String, ArrayList<ShopSources>>> allShopsSources = Helpers.getShopsSourceRegions();
        for(Map.Entry<String, Map<String, ArrayList<ShopSources>>> entry: allShopsSources.entrySet() ) {
            Log.d("KOSHERGATOR-common", entry.getKey().toString().replace(" ", ""));
            PreferenceScreen countryPS = (PreferenceScreen) ssCategory.findPreference(entry.getKey().toString().replace(" ", ""));
            countryPS.setTitle(entry.getKey().toString());
            ssCategory.addPreference(countryPS);
            for(Map.Entry<String, ArrayList<ShopSources>> publEntry: allShopsSources.get(entry.getKey()).entrySet() ) {
                PreferenceCategory publCategory = new PreferenceCategory(this);
                publCategory.setTitle(publEntry.getKey().toString());
                countryPS.addPreference(publCategory);
                ArrayList<ShopSources> shops = publEntry.getValue();
                Collections.sort(shops, new Comparator<ShopSources>() {
                    @Override
                    public int compare(ShopSources lhs, ShopSources rhs) {
                        return lhs.getText().compareTo(rhs.getText());
                    }
                });
                for (ShopSources shop : shops) {
                    // Build the features
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        CustomSwitchPreference feature = new CustomSwitchPreference(this);
                        feature.setKey(shop.toString());
                        feature.setTitle(shop.getText());
                        feature.setDefaultValue(true);
                        publCategory.addPreference(feature);
                    } else {
                        CheckBoxPreference feature = new CheckBoxPreference(this);
                        feature.setKey(shop.toString());
                        feature.setTitle(shop.getText());
                        feature.setDefaultValue(true);
                        publCategory.addPreference(feature);
                    }
                }
            }
        }
        return root;
    }

    // When showing the Preference Headers and the config screens launched from them,
    // the activity title is set according on what config screen shown.  We need to reset
    // the title when going back to the Preference Headers
    @Override
    protected void onResume() {
        super.onResume();
        setTitle("Settings");
        if (getListAdapter() instanceof MyPrefsHeaderAdapter) {

            ((MyPrefsHeaderAdapter)getListAdapter()).resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getListAdapter() instanceof MyPrefsHeaderAdapter) {
            ((MyPrefsHeaderAdapter)getListAdapter()).pause();
        }
    }

    private Boolean listContains(List<String> list, String q) {
        for (String s : list) {
            if (s.trim().contains(q)) {
                return true;
            }
        }
        return false;
    }

    private PreferenceScreen findPreferenceScreenForPreference(String key, PreferenceScreen root) {
        if (root == null)
            root = this.getPreferenceScreen();

        Adapter ai = root.getRootAdapter();
        for (int j = 0; j < ai.getCount(); j++) {
            String prefKey = ((Preference)ai.getItem(j)).getKey();
            if (prefKey != null && prefKey.equals(key))
                return root;
            else if (ai.getItem(j).getClass().equals(PreferenceScreen.class)) {
                PreferenceScreen result = findPreferenceScreenForPreference(key, (PreferenceScreen)ai.getItem(j));
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    private void onPreferenceClose() {
        if(key != null && !key.equalsIgnoreCase(""))
        {
            finish();
        }
    }

    public void openPreference(String preference)
    {
        PreferenceScreen pfs =  findPreferenceScreenForPreference(preference, null);
        if(pfs != null)  // preference screen on first level returns null
        {
            pfs.onItemClick(null, null, findPreference(preference).getOrder(), 0);
        }
    }

    public static String join(Iterable<?> pColl, String separator) {
        Iterator<?> oIter;
        if (pColl == null || (!(oIter = pColl.iterator()).hasNext()))
            return "";
        StringBuilder oBuilder = new StringBuilder(String.valueOf(oIter.next()));
        while (oIter.hasNext())
            oBuilder.append(separator).append(oIter.next());
        return oBuilder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
