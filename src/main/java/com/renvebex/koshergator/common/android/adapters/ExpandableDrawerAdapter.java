/*
 * Builds the navigation drawer as an expandable list. The groups are the main_nav_items strings,
 * and the children come from one string array per group. getChild and getChildrenCount find a
 * group's children by comparing its label, ignoring case, against six resource strings, so the
 * labels in main_nav_items must match those strings. Some child rows carry a switch tied to a key
 * in the default SharedPreferences: offline loading, image loading, Passover mode, and one key per
 * store type. A click writes the preference at once and, for some switches, calls back into the
 * hosting activity.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.renvebex.koshergator.common.android.MainActivity;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.baseactivities.BaseActionBarActivity;
import com.renvebex.koshergator.common.android.functions.UserFunctions;
import com.renvebex.koshergator.common.android.purchases.PurchaseActivity;
import com.renvebex.koshergator.common.android.tasks.CheckSubscriptionTask;
import com.renvebex.koshergator.common.constants.StoreType;

public class ExpandableDrawerAdapter extends BaseExpandableListAdapter {

	/**
	 * These are the group labels; their order sets group positions and ids.
	 */
	private String[] mainNavItems;
	private String[] offlineNavItems;
	private String[] listsNavItems;
	private String[] userNavItems;
	private String[] setingsNavItems;
	private String[] infoNavItems;
	/**
	 * Store type names as read at construction; getChild reads StoreType again instead of this
	 * field.
	 */
	private String [] storesTypeNavItems;
    private BaseActionBarActivity context;
	private UserFunctions userFunctions;
	private LayoutInflater mInflater;
	public  ExpandableDrawerAdapter(BaseActionBarActivity context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainNavItems = context.getResources().getStringArray(
				R.array.main_nav_items);
		this.listsNavItems = context.getResources().getStringArray(
				R.array.main_list_items);
		this.offlineNavItems = context.getResources().getStringArray(
				R.array.offline_nav_items);
		this.userNavItems = context.getResources().getStringArray(
				R.array.user_nav_items);
		this.setingsNavItems = context.getResources().getStringArray(
				R.array.settings_nav_items);
		this.infoNavItems = context.getResources().getStringArray(
				R.array.info_nav_items);

		this.storesTypeNavItems = StoreType.getStringValues();
		this.context = context;
		this.userFunctions = new UserFunctions(context);

	}

	@SuppressLint("ViewHolder")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Row views are reused, so the switch is hidden first. Only switch titles make it visible
		// again and set their own checked state and listener.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_child_list_item,
					null);
		}
		final String title = (String) getChild(groupPosition, childPosition);
		TextView textView = (TextView) convertView
				.findViewById(R.id.drawer_child_list_item_text);
		textView.setText(title);

		final SwitchCompat switchView = convertView
				.findViewById(R.id.drawer_child_list_item_switch);
        if (switchView != null) {
			switchView.setVisibility(View.GONE);

			// A switch appears for the three setting titles and for any title StoreType
			// recognises; matching ignores case.
			if (title
					.equalsIgnoreCase(convertView.getResources().getString(
							R.string.loadOffline)) || title
					.equalsIgnoreCase(convertView.getResources().getString(
							R.string.loadImages))
                    || title.equalsIgnoreCase(convertView.getResources().getString(
					R.string.PassoverMode))
					|| StoreType.hasStoreType(title)
                    ) {
				switchView.setVisibility(View.VISIBLE);

				// Every key below lives in the default SharedPreferences, and each click saves
				// with commit, which writes synchronously.
				final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(convertView.getContext());
				final SharedPreferences.Editor edit = sharedPreferences.edit();
                if (title
                        .equalsIgnoreCase(convertView.getResources().getString(
                                R.string.loadOffline))) {


					// This value is captured when the row is bound, and a non-subscriber's click
					// restores the switch to it.
					final boolean loadOffline = sharedPreferences.getBoolean("loadOffline", false);

					switchView.setChecked(loadOffline);
					switchView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    // Without a subscription, the click starts
                                    // CheckSubscriptionTask instead of saving. The switch is then
                                    // reset, because it has already toggled by the time onClick
                                    // runs.
                                    if (!userFunctions.isSubscribed())
                                    {
                                        new CheckSubscriptionTask(context, new PurchaseActivity(), Boolean.TRUE).execute(new Integer[0]);
										switchView.setChecked(loadOffline);

									}
                                    else {
                                        // After saving, setOffline is called through a cast of
                                        // context to MainActivity, so under any other host
                                        // activity this click throws ClassCastException.
                                        edit.putBoolean("loadOffline", switchView.isChecked());
                                        edit.commit();
										((MainActivity)context).setOffline();
                                    }

                                }
							});
				}
				if (title
						.equalsIgnoreCase(convertView.getResources().getString(
								R.string.loadImages))) {
					// Image loading defaults to on when the key has never been written, and a
					// click saves only.
					switchView.setChecked(sharedPreferences.getBoolean("loadImages",
									true));
					switchView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
                                    edit.putBoolean("loadImages",
                                            switchView.isChecked());
									edit.commit();
								}
							});
				}
				if (title
						.equalsIgnoreCase(convertView.getResources().getString(
								R.string.PassoverMode))) {
					// Passover mode defaults to off. A click saves the new state and passes it to
					// MainActivity.setPassoverMode, using the same cast.
					switchView.setChecked(sharedPreferences.getBoolean("isPassoverEnabled",
							false));
					switchView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									edit.putBoolean("isPassoverEnabled",
											switchView.isChecked());
									edit.commit();
									((MainActivity)context).setPassoverMode(switchView.isChecked());
								}
							});
				}
				// Each store type has its own key, "storeType" followed by the title, defaulting
				// to on; after saving, init runs again on the host activity.
				if (StoreType.hasStoreType(title)) {
					switchView.setChecked(sharedPreferences.getBoolean(
							"storeType" + title, true));
					switchView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									edit.putBoolean("storeType" + title,
											switchView.isChecked());
									edit.commit();
									context.init();
								}
							});
				}

			}
		}
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group is found by its label rather than its position, and a label matching none of
		// the six strings gives an empty child.
		String group = mainNavItems[groupPosition];
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.OfflineSetting))) {
			return offlineNavItems[childPosition];
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.kosher_lists))) {
			return listsNavItems[childPosition];
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.UserSettings))) {
			return userNavItems[childPosition];
		}

		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.settings))) {
			return setingsNavItems[childPosition];
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.info))) {
			{
				return infoNavItems[childPosition];
			}
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.StoreTypes))) {
			{
                // Children come from StoreType.getStringValues(), while getChildrenCount uses
                // StoreType.values().length, so both must have the same length.
                return StoreType.getStringValues()[childPosition];
			}
		}
		return "";
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This must resolve groups the same way getChild does, or the list will ask for children
		// that getChild cannot index.
		String group = mainNavItems[groupPosition];
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.OfflineSetting))) {
			return offlineNavItems.length;
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.kosher_lists))) {
			return listsNavItems.length;
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.UserSettings))) {
			return userNavItems.length;
		}

		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.settings))) {
			return setingsNavItems.length;
		}
		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.info))) {
			return infoNavItems.length;
		}

		if (group.equalsIgnoreCase(context.getResources().getString(
				R.string.StoreTypes))) {
            return StoreType.values().length;
		}
		// A group with an unmatched label reports no children.
		return 0;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return mainNavItems[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return mainNavItems.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, null);
		}
		TextView textView = convertView
				.findViewById(R.id.drawer_list_item_text);
		// After the label is set, the group is expanded while it is drawn, so the drawer always
		// shows all children and parent must be an ExpandableListView.
		textView.setText((String) getGroup(groupPosition));
		((ExpandableListView) parent).expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so they repeat across groups.
		return childPosition;
	}

}
