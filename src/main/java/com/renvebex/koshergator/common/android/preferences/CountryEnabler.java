/*
 * Binds one on/off switch to a boolean preference named by a region tag. When the switch changes,
 * it copies the new value to the preference of each source Helpers returns for that region.
 * setSwitch, called by the constructor, sets the switch from the stored value, which defaults to
 * true. onCheckedChanged stores the new state, then updates shop sources when the tag contains
 * "_SHOPS_" and data sources otherwise. pause detaches the listener, and resume reattaches it and
 * syncs the switch again.
 */
package com.renvebex.koshergator.common.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ShopSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class CountryEnabler implements CompoundButton.OnCheckedChangeListener{
    protected final Context mContext;
    private SwitchCompat mSwitch;
    /**
     * Names both the switch's own preference and the region whose sources are updated.
     */
    private String mTag = "";
    private Boolean isTopSwitch = false;
    /**
     * Default shared preferences, loaded once in the constructor and used for every read and
     * write.
     */
    private SharedPreferences prefs;

    public CountryEnabler(Context context, SwitchCompat switchCompat, String tag) {
        this.mContext = context;
        mTag = tag;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setSwitch(switchCompat, mTag);
    }

    /**
     * switchCompat must not be null, because the listener is attached to it directly.
     */
    public void setSwitch(SwitchCompat switchCompat, String tag) {
        if(switchCompat != null && switchCompat.getTag() != null && switchCompat.getTag().equals("switchTop")) {
            isTopSwitch = true;
        } else {
            isTopSwitch = false;
        }
        mTag = tag;
        // Passing the switch already held only updates the tag; the checked state is not synced
        // again.
        if (mSwitch == switchCompat) {
            return;
        }
        // Detaching the old switch stops its toggles from writing under this enabler's tag.
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(null);
        }
        mSwitch = switchCompat;
        mSwitch.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked, so a change here reaches onCheckedChanged.
        // The switch is not pressed there and the stored value equals the new state, so nothing is
        // written.
        mSwitch.setChecked(isSwitchOn());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Defaulting to isChecked makes a missing preference count as matching. A write happens
        // only for a user press or a mismatch. For example, stored false with the switch set to
        // true in code writes true and enables every source of the region.
        Boolean actualPref = prefs.getBoolean(mTag, isChecked);
        if (mSwitch.isPressed() || (actualPref != isChecked)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(mTag, isChecked);
            // commit writes synchronously, so the switch's value is stored before the sources are
            // updated.
            editor.commit();
            // "EUROPE_SHOPS_SOURCES" takes the shop path and "EUROPE_SOURCES" the data-source
            // path; either method receives the whole tag as its region argument.
            if (mTag.contains("_SHOPS_")) {
                setShopsSourcesEnabled(mTag, isChecked);
            } else
                setSourcesEnabled(mTag, isChecked);
        }
    }

    /**
     * Sets the preference named by each ShopSource code to status, across every group in the map
     * from Helpers; a null map writes nothing.
     */
    private void setShopsSourcesEnabled(String region, boolean status) {
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ArrayList<ShopSource>> map = new Helpers(mContext).getShopsSourcesByRegionFromDb(region);
        if (map != null) {
            Iterator iterator = map.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<ShopSource>> pair = (Map.Entry<String, ArrayList<ShopSource>>) iterator.next();
                ArrayList<ShopSource> sources = pair.getValue();
                for (ShopSource s : sources) {
                    // A code listed in several groups is written once per listing with the same
                    // value, so the result is the same.
                    editor.putBoolean(s.getCode(), status);
                }
            }
            editor.commit();
        }
    }

    /**
     * Same as the shop variant, but each preference is named by DataSource.getSource() and the map
     * comes from getSourcesByRegion.
     */
    public void setSourcesEnabled(String tag, Boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        Map<String, ArrayList<DataSource>> map = new Helpers(mContext).getSourcesByRegion(tag);
        if (map != null) {
            Iterator iterator = map.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<DataSource>> pair = (Map.Entry<String, ArrayList<DataSource>>) iterator.next();
                ArrayList<DataSource> sources = pair.getValue();
                for (DataSource s : sources) {
                    editor.putBoolean(s.getSource(), enabled);
                }
            }
            editor.commit();
        }
    }

    /**
     * true is the default, so a region whose switch was never toggled reads as enabled.
     */
    public boolean isSwitchOn() {
        return prefs.getBoolean(mTag, true);
    }

    /**
     * Syncs the switch from preferences after the listener is reattached; as in setSwitch, this
     * sync writes nothing.
     */
    public void resume() {
        mSwitch.setOnCheckedChangeListener(this);
        mSwitch.setChecked(isSwitchOn());
    }

    /**
     * With the listener removed, the switch can change while paused without touching preferences.
     */
    public void pause() {
        mSwitch.setOnCheckedChangeListener(null);
    }

    public void hideSwitch() {
        mSwitch.setVisibility(View.GONE);
    }

}
