/*
 * Renders PreferenceActivity headers as list rows in one of three layouts chosen by getHeaderType:
 * a category title, an icon with title, or an icon with title and switch. For switch rows, getView
 * hands the SwitchCompat to getSwitch. getSwitch maps the header id to a region's REGION_SOURCES
 * key and builds a CountryEnabler that binds the switch to that preference. Each enabler's initial
 * state goes into switchEnabledMap and the enabler waits in countryEnablers until resume syncs it
 * and empties the queue. pause does nothing.
 */
package com.renvebex.koshergator.common.android.preferences;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.renvebex.koshergator.common.android.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyPrefsHeaderAdapter extends ArrayAdapter<Header> {

    /**
     * Layout codes returned by getHeaderType and switched on in getView; they are not reported to
     * the list as view types.
     */
    protected static final int HEADER_TYPE_CATEGORY = 0;
    protected static final int HEADER_TYPE_NORMAL = 1;
    private static final int HEADER_TYPE_SWITCH = 2;

    protected Context context;
    /**
     * Both maps are keyed by header id. countryEnablers holds enablers waiting for the next resume.
     */
    private Map<Integer, Boolean> switchEnabledMap = new HashMap<Integer, Boolean>();
    /**
     * An entry is replaced whenever the same header row is drawn again, so there is at most one
     * enabler per header id.
     */
    private Map<Integer, CountryEnabler> countryEnablers = new HashMap<Integer, CountryEnabler>();

    protected LayoutInflater mInflater;

    public MyPrefsHeaderAdapter(Context context, List<Header> objects) {
        super(context, 0, objects);
        this.context = context;
        // The inflater is fetched once here and reused for every row.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Header header = getItem(position);
        // The layout depends only on the header's fields, so the same header always gets the same
        // kind of row.
        int headerType = getHeaderType(header);
        // convertView is not used: each call inflates a new row, so each redraw of a switch row
        // also builds a new CountryEnabler.
        View view = null;

        switch (headerType) {
            case HEADER_TYPE_CATEGORY:
                view = mInflater.inflate(R.layout.preference_header_category,
                        parent, false);
                final TextView titleCat = (TextView) view
                        .findViewById(R.id.title);
                // getTitle resolves the header's title resource or its literal title text.
                titleCat.setText(header.getTitle(getContext().getResources()));
                break;

            case HEADER_TYPE_SWITCH:

                view = mInflater.inflate(R.layout.preference_header_switch_item,
                        parent, false);

                final ImageView iconSwitch = (ImageView) view
                        .findViewById(R.id.icon);
                final TextView titleSwitch = (TextView) view
                        .findViewById(R.id.title);
                final SwitchCompat uiSwitch = (SwitchCompat) view
                        .findViewById(R.id.switchWidget);
                // Switch and normal rows take the icon straight from header.iconRes; category rows
                // show no icon.
                iconSwitch.setImageResource(header.iconRes);
                titleSwitch.setText(header.getTitle(getContext().getResources()));

                // The returned enabler is not kept here, because getSwitch has already stored it
                // in countryEnablers under the header id.
                getSwitch((int)header.id, uiSwitch);

                break;

            case HEADER_TYPE_NORMAL:
                view = mInflater.inflate(R.layout.preference_header_item, parent,
                        false);
                final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                final TextView title = (TextView) view.findViewById(R.id.title);

                icon.setImageResource(header.iconRes);
                title.setText(header.getTitle(getContext().getResources()));
                break;
        }

        // view stays null only for a type outside the three cases, and getHeaderType returns none.
        return view;
    }

    /**
     * The header id is compared against R.id values.
     */
    private CountryEnabler getSwitch(int headerId, SwitchCompat uiSwitch) {
        // Stays null when the id matches none of the nine region ids; isSwitchOn below then
        // throws, so every header with a summary must carry one of these ids.
        CountryEnabler countryEnabler = null;
        // Each branch passes the matching region fragment's REGION_SOURCES, so the switch and the
        // region's source updates share one preference key.
        if (headerId == R.id.europe_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, EuropePreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.eadds_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, EAddsPreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.africa_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, AfricaPreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.asia_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, AsiaPreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.australia_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, AustraliaPreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.middleeast_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, MiddleEastPreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.south_america_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, SouthAmericaPreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.worldwide_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, WorldwidePreferencesFragment.REGION_SOURCES);
        } else if (headerId == R.id.north_america_settings) {
            countryEnabler = new CountryEnabler(context, uiSwitch, NorthAmericaPreferencesFragment.REGION_SOURCES);
        }
        // Reads the stored preference for the tag, where an unset value counts as on.
        boolean switchAvailable = countryEnabler.isSwitchOn();
        switchEnabledMap.put(headerId, switchAvailable);
        // Keyed by header id, so drawing a row again overwrites its waiting enabler instead of
        // adding another.
        countryEnablers.put(headerId, countryEnabler);
        return countryEnabler;
    }

    /**
     * Determines the layout for each header: a category without fragment or
     * intent, a switch item when a summary is set, otherwise a normal item.
     */
    public int getHeaderType(Header header) {

        // The checks run in order. A header with a fragment and a summary is a switch row, and one
        // with neither fragment nor intent is a category even if it has a summary.
        if (header.fragment == null && header.intent == null) {
            return HEADER_TYPE_CATEGORY;
        } else if (header.summary != null){
            return HEADER_TYPE_SWITCH;
        } else {
            return HEADER_TYPE_NORMAL;
        }
    }

    /**
     * Syncs each waiting enabler's switch from preferences, reattaches its listener and removes
     * it, so a second resume with no getView in between does nothing; switchEnabledMap is left
     * unchanged.
     */
    public void resume() {
        Iterator<Map.Entry<Integer, CountryEnabler>> itr = countryEnablers.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, CountryEnabler> entry = itr.next();
            entry.getValue().resume();
            // Removing through the iterator empties the map during iteration without a
            // ConcurrentModificationException.
            itr.remove();
        }
    }

    /**
     * Has no body, so enablers keep their listeners attached while the host is paused.
     */
    public void pause() {
    }
}
