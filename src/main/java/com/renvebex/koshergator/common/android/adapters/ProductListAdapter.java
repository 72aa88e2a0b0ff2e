/*
 * Renders each ProductItem of a search-result list as one of three row kinds: an ad row when the
 * product text is "ads", a header row when it equals the MatchResults or RelevantResults string,
 * or a full product row otherwise. The items live in objects, which getCount, getItem and getView
 * read, and which treat null as an empty list. The loadImages preference is read once in the
 * constructor and applies to every product row. getView inflates a new row for each non-null item,
 * so convertView comes back unchanged only when the list is empty or the item is null.
 */
package com.renvebex.koshergator.common.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.ProductType;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.List;
import java.util.Random;

public class ProductListAdapter extends ArrayAdapter<ProductItem> {
	private final ImageLoader imageLoader;
	/**
	 * Backing list for getCount, getItem and getView; setObjects replaces it without touching the
	 * list handed to the ArrayAdapter superclass.
	 */
	private List<ProductItem> objects = null;
	private Boolean showImages = true;
	
	
	public ProductListAdapter(Context context, int textViewResourceId,
			List<ProductItem> objects) {
		super(context, textViewResourceId, objects);
		 this.objects = objects;
		 SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		 // Read only here, so a later change to the preference affects only adapters built
		 // afterwards; when false, every product row shows the gray logo instead of a loaded
		 // image.
		 showImages = mPrefs.getBoolean("loadImages", true);
		 imageLoader = new ImageLoader(context);
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do so for the list to redraw with the
	 * new items.
	 */
	public void setObjects(List<ProductItem> objects){
		this.objects = objects;
	}
	
	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public ProductItem getItem(int position) {
		return objects != null ?  objects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// An empty list returns convertView as given, which may be null.
		if (objects.size() > 0) 
			{
				ProductItem myObject = getItem(position);
				if (null != myObject){					
					// Items whose product text is exactly "ads" are placeholders in the result
					// list and become an ad row instead of a product row.
					if (myObject.getProduct().equals("ads")){
						//this is ads
						LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						row = inflater.inflate(R.layout.ads_layout, null);
						
						AdView adView = (AdView)row.findViewById(R.id.adView);
						if (null != adView){
							AdRequest.Builder adrb = new AdRequest.Builder();
							String[] keywords = getContext().getResources().getStringArray(R.array.ads_keywords);
					        // One keyword is picked at random per ad row; for example, with five
					        // keywords nextInt(5) yields an index from 0 to 4. The array must not
					        // be empty, since nextInt(0) throws.
					        adrb.addKeyword(keywords[new Random().nextInt(keywords.length)]);
							
							adView.loadAd(adrb.build());
						}
						Button cancellAds = (Button)row.findViewById(R.id.cancel_ads);
						if (null != cancellAds){
							// Ad rows inside the list never show the cancel button.
							cancellAds.setVisibility(View.GONE);
						}
					}
					else {
						// Header rows are recognised only by comparing the product text with two
						// string resources, so a product whose name equals either text is also
						// drawn as a header.
						if (myObject.getProduct().equals(getContext().getResources().getString(R.string.MatchResults)) ||
								myObject.getProduct().equals(getContext().getResources().getString(R.string.RelevantResults))){
							//this is match parcents
							LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							row = inflater.inflate(R.layout.relevant_results_list_item, null);
							((TextView)row.findViewById(R.id.relevant_results_list_item_text)).setText(myObject.getProduct());
						} else 	{
							LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							row = inflater.inflate(R.layout.kosheritemview, null);
		
							row.setDrawingCacheBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
							LinearLayout kosherItemLayout = (LinearLayout) row.findViewById(R.id.kosherItemLayout);
		
							TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
							TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
							TextView txtSource = (TextView) row.findViewById(R.id.txtSource);
							TextView txtPrice = (TextView) row.findViewById(R.id.txtPrice);
							ImageView imgAvatar = (ImageView) row.findViewById(R.id.avatar);
							RatingBar ratingBar = (RatingBar)row.findViewById(R.id.ratingBar);
		
							if (null != myObject.getProduct()){
								
								// Matched products get the highlight color on title and
								// description and a bold title; the rest get a black, normal
								// title.
								if (myObject.getMatched()) {
									
									txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.reaction_color_selected));
									txtDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.reaction_color_selected));
									txtTitle.setTypeface(null, Typeface.BOLD);
								} else {									
									txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
									txtTitle.setTypeface(null, Typeface.NORMAL);
								}
								// Product, data-source and brand text are parsed as HTML, so
								// markup in them is rendered rather than shown literally.
								txtTitle.setText(Html.fromHtml(myObject.getProduct()));
		
								// Cleared first, then filled with the data source's HTML text when
								// present, else with the plain data-source name.
								txtSource.setText("");
								if (myObject.getDataSources() != null)
									txtSource.append(Html.fromHtml(myObject.getDataSources().getText()));
								else
									txtSource.append(myObject.getDataSourcesName());

								txtDescription.setText("");
								if (myObject.getBrand() != null) {
									txtDescription.append(Html.fromHtml(myObject.getBrand()));
								}
		
								if (myObject.getConditions() != null) {
									Html.fromHtml(myObject.getConditions()).toString();
								}
								
								TextView txtTypeKosher = (TextView) row.findViewById(R.id.txtTypeKosher);
								// The badge starts as OK; the product_type resource decides which
								// of the two blocks below may change it, and if it matches
								// neither, the badge keeps this background and its layout text.
								txtTypeKosher.setBackgroundResource(R.drawable.search_result_condition_ok);

								if (getContext().getString(R.string.product_type).equals(ProductType.KOSHER.toString())) {
									String condition = getContext().getText(R.string.condition_OK).toString();
									
									// Only WARNING and STOP change the badge; any other status
									// code keeps the OK text and background.
									switch (myObject.getProductStatusCodes()) {
										case WARNING:
											txtTypeKosher.setBackgroundResource(R.drawable.search_result_condition_warning);
											condition = getContext().getText(R.string.condition_WARNING).toString();
											break;
										case STOP: 
											txtTypeKosher.setBackgroundResource(R.drawable.search_result_condition_stop);
											condition = getContext().getText(R.string.condition_STOP).toString();
											break;
										default : break;
		
									}
		
									txtTypeKosher.setText(condition);
								}
		
								if (getContext().getString(R.string.product_type).equals(ProductType.GF.toString())) {
									String condition = getContext().getText(R.string.condition_OK).toString();
									
									// In GF mode the only check is gluten: true shows the STOP
									// badge and text, false keeps OK.
									if (myObject.isHasGluten() ){
										txtTypeKosher.setBackgroundResource(R.drawable.search_result_condition_stop);
										condition = getContext().getText(R.string.condition_STOP).toString();
									}
									txtTypeKosher.setText(condition);
								}
		
								// Check for valid image url
								if (null != myObject.getImageUrl() && myObject.getImageUrl().startsWith("http") && showImages){
									imageLoader.DisplayImage(myObject.getImageUrl(), imgAvatar);
								}
								else
								{
									imgAvatar.setImageResource(R.drawable.logo_gray);
								}
		
								if (null != ratingBar){
									ratingBar.setRating(myObject.getRating());
								}
								
								if (null != txtPrice){
									
									// A price is shown only if it contains at least one digit; for
									// example "12.90" is shown with its currency after a space,
									// while "N/A" or "" hides the field.
									if (null != myObject.getPriceItem() && null != myObject.getPriceItem().getPrice() && myObject.getPriceItem().getPrice().matches(".*[0-9].*")){
										txtPrice.setVisibility(View.VISIBLE);
										txtPrice.setText(myObject.getPriceItem().getPrice());
										if (null != myObject.getPriceItem().getPriceCurrency())
											txtPrice.append(" "+myObject.getPriceItem().getPriceCurrency());
									}
									else
									{
										txtPrice.setText("");
										txtPrice.setVisibility(View.GONE);
									}
								}
								
								// Promoted items get a yellow background, all others white.
								int backgroundColorResourceId = (myObject.isPromoted()) ? R.color.yellow : R.color.white;
								row.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorResourceId));
							}
						}
					}
				}
			}
			
		return row;
	}
}
