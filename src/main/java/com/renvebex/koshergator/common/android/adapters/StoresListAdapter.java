/*
 * Renders StoreItems for both a list and a spinner dropdown, since getView and getDropDownView
 * share getCustomView. Each item becomes an ad row when its name is "ads", a web-based ad row when
 * it is "booking", or otherwise a store row inflated from layoutViewResourceId. The showMiles
 * preference is read once in the constructor and sets the distance unit for every store row.
 * getCount, getItem and getCustomView all read the objects list given at construction.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreType;

import java.util.List;

public class StoresListAdapter extends ArrayAdapter<StoreItem>{
	private ImageLoader imageLoader;

	private List<StoreItem> objects = null;
	/**
	 * layoutViewResourceId is the store-row layout that getCustomView inflates for ordinary items.
	 */
	private int textViewResourceId, layoutViewResourceId;
	/**
	 * False means kilometers; the stored "showMiles" preference overrides this default in the
	 * constructor.
	 */
	private boolean showMiles = false; //show in kilometers
	private Context context;

	public StoresListAdapter(Context ctx, int layoutViewResourceId, int textViewResourceId, List<StoreItem> objects) {
		super(ctx, layoutViewResourceId, textViewResourceId, objects);
		this.objects = objects;
		this.context = ctx;
		this.textViewResourceId = textViewResourceId;
		this.layoutViewResourceId = layoutViewResourceId;
		this.imageLoader = new ImageLoader(ctx);

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		showMiles = mPrefs.getBoolean("showMiles", false);
	}



	// Return the size of this adapter
	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	// Return the data item at specified position in this adapter dataset
	@Override
	public StoreItem getItem(int position) {
		return objects != null ?  objects.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	private View getCustomView(int position, View convertView, ViewGroup parent) {

		// An empty list returns convertView as given, which may be null.
		if (objects.size() > 0) 
		{
			StoreItem myObject = objects.get(position);
			if (null != myObject){

				// The names "ads" and "booking" mark placeholder items that become ad rows instead
				// of store rows.
				if (myObject.getName().equals("ads")){
					//this is ads
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.ads_layout, parent, false);

					AdView adView = (AdView)convertView.findViewById(R.id.adView);
					if (null != adView){
						// The item's comment becomes the first keyword, followed by every keyword
						// in ads_keywords, whereas the product list picks a single random keyword.
						AdRequest.Builder adrb = new AdRequest.Builder().addKeyword(myObject.getComment());
						String[] keywords = context.getResources().getStringArray(R.array.ads_keywords);
						for (String word: keywords) { adrb.addKeyword(word); }

						adView.loadAd(adrb.build());						
					}

					Button cancellAds = (Button)convertView.findViewById(R.id.cancel_ads);
					if (null != cancellAds){
						cancellAds.setVisibility(View.GONE);
					}
				}
				else if (myObject.getName().equals("booking")){
					//this is ads
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.ads_amazon_layout, parent, false);

					WebView adView = convertView.findViewById(R.id.ads_webview);
					// The ad page runs with JavaScript enabled, and the request carries the
					// store's lat and lng as query parameters.
					adView.getSettings().setJavaScriptEnabled(true);
					adView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
					adView.loadUrl("https://app.placeholder.example/ads_places.php?lat="+myObject.getLat()+"&lng="+myObject.getLng());
				}
				else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflating with the parent and false takes layout parameters from the parent
					// without attaching, leaving the list to attach the returned view.
					convertView = inflater.inflate(layoutViewResourceId, parent, false);
					convertView.setDrawingCacheBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
					
					TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
					TextView txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
					TextView txtCertified = (TextView) convertView.findViewById(R.id.txtCertified);
					TextView txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
					TextView txtTypeKosher = (TextView) convertView.findViewById(R.id.txtTypeKosher);
					RelativeLayout avatarWrapper = (RelativeLayout) convertView.findViewById(R.id.avatarWrapper);
					ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.avatar);

					txtTitle.setText(myObject.getName()!= null ? myObject.getName() : "");
					txtDescription.setText(myObject.getAddress() != null ? myObject.getAddress() : "");	

					// Distance is shown only when an address exists, with two decimals: 1.234
					// becomes "1.23 km", or "1.23 mi" when showMiles is on. String.format uses the
					// default locale, so the separator may be a comma.
					if (myObject.getAddress() != null){
                        if (showMiles){
                            txtDistance.setText(String.format("%.2f mi", myObject.getDistance()));
                        } else {
                            txtDistance.setText(String.format("%.2f km", myObject.getDistanceKm()));
                        }
                    }
					else
						txtDistance.setText("");



					// Items without an address hide the avatar, its wrapper and the description,
					// giving a compact row.
					if (null != myObject.getAddress()){
							imgAvatar.setVisibility(View.VISIBLE);
							txtDescription.setVisibility(View.VISIBLE);
							avatarWrapper.setVisibility(View.VISIBLE);
							imageLoader.DisplayImage(myObject.getImageUrl(), imgAvatar);
					}
					else {
							imgAvatar.setVisibility(View.GONE);
							txtDescription.setVisibility(View.GONE);
							avatarWrapper.setVisibility(View.GONE);
					}

					if (null!= myObject.getProductTypeList()){
						// The badge shows OK when the store's product types include this app's
						// product_type string and STOP otherwise; without a list it becomes
						// INVISIBLE, which still keeps its space, unlike GONE.
						if (myObject.getProductTypeList().contains(getContext().getString(R.string.product_type))){
							txtTypeKosher.setText(context.getString(R.string.condition_OK));
							txtTypeKosher.setBackgroundResource(R.drawable.search_result_condition_ok);
						} else {
							txtTypeKosher.setText(context.getString(R.string.condition_STOP));
							txtTypeKosher.setBackgroundResource(R.drawable.search_result_condition_stop);
						}
					}
					else {
						txtTypeKosher.setVisibility(View.INVISIBLE);
					}

					int backgroundColorResourceId = (myObject.isPromoted()) ? R.color.yellow : R.color.white;
					convertView.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorResourceId));

					// Shows the data source's name, or blank when the store has none.
					if(myObject.getDataSource()!= null){
						txtCertified.setText(myObject.getDataSource().getName());
					}
					else {
						txtCertified.setText("");
					}


					List<String> storeTypes = myObject.getStoreTypeList();
					// Adds one chip per store type to store_types; because the row is freshly
					// inflated on each call, chips from earlier bindings never pile up.
					if (null != storeTypes && storeTypes.size() > 0){
						LinearLayout store_types = (LinearLayout)convertView.findViewById(R.id.store_types);
						for (String storeType: storeTypes){
							TextView textView = new TextView(convertView.getContext());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(2, 2, 2, 2);
							textView.setLayoutParams(layoutParams);

							int rounded_corner = R.drawable.rounded_corner_gray_background;

							// Types are compared case-insensitively: bakery, cafe and restaurant
							// get blue, supermarket, shop and butcher get red, and any other type
							// stays gray.
							if (storeType.equalsIgnoreCase(StoreType.BAKERY.toString()) ||
									storeType.equalsIgnoreCase(StoreType.CAFE.toString()) ||
									storeType.equalsIgnoreCase(StoreType.RESTAURANT.toString())){
								rounded_corner = R.drawable.rounded_corner_blue_background;
							} else if (storeType.equalsIgnoreCase(StoreType.SUPERMARKET.toString()) ||
									storeType.equalsIgnoreCase(StoreType.SHOP.toString()) ||
									storeType.equalsIgnoreCase(StoreType.BUTCHER.toString())){
								rounded_corner = R.drawable.rounded_corner_red_background;
							}

							textView.setBackgroundResource(rounded_corner);
							textView.setPadding(12, 0, 12, 5);
							textView.setTextColor(convertView.getResources().getColor(R.color.white));
							// Chip text is always shown in lowercase, whatever the stored case.
							textView.setText(storeType.toLowerCase());

							store_types.addView(textView);
						}
					}
				}
			}
		} 

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when items are inserted or removed.
		return position;
	}

}
