/*
 * Shows one product's details. onCreateView reads the ProductItem from the fragment arguments,
 * sends analytics and wires the follow row. onActivityCreated then hands that item to setText,
 * which fills every row, starts the follow-status lookup and sets up the header padding and
 * initial scroll. The follow row either starts a PutFollowTask or offers the login screen. Through
 * the AbstractFragment methods, setData can swap the item and showResults redraws the follow
 * indicator, while a pending rating is shared with the rating screen through the static
 * Helpers.currentRating.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.android.AnalyticsApplication;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.StoreProductsAddActivity;
import com.renvebex.koshergator.common.android.WebSiteView;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.login.Login;
import com.renvebex.koshergator.common.android.rating.RatingActivity;
import com.renvebex.koshergator.common.android.tasks.PutFollowTask;
import com.renvebex.koshergator.common.android.tasks.RetrieveFollowTask;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.ProductType;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.Calendar;

public class DetailFragment extends Fragment implements AbstractFragment {

	private View view;
	private ProductItem productItem;
	/**
	 * Height of the itemView header frame, captured on the first global layout; both heights stay
	 * 0 until then and decide the initial scroll position.
	 */
	private int viewHeight=0;
	/**
	 * Height of innerView measured in that same layout pass, before its top padding is set.
	 */
	private int innerViewHeight=0;	
	/**
	 * Host activity captured in setText; the click handlers start screens through it, and the
	 * rating screens report their results to it rather than to this fragment.
	 */
	private Activity context;
	/**
	 * Analytics tracker, assigned only when the arguments carry a product.
	 */
	private Tracker mTracker;
	/**
	 * Follow indicator; showResults hides it for followed items and skips its work while this is
	 * still null.
	 */
	private View stroke;
	private TextView productFollowText;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.itemview, container, false);
		
		Bundle args = getArguments();
        if (args != null) {
        	// The key "ProductItem" must match the one the caller put in the arguments; without
        	// arguments productItem stays null, and setText then stops after its lookups.
        	productItem = (ProductItem)args.getSerializable("ProductItem");
        }
        
        // Analytics go out only for a real product: a screen view plus an "Open product" event
        // whose action is the item's toString.
        if (productItem != null) {
        	AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Open product")
                    .setAction(productItem.toString())
                    .build());
        }

		RelativeLayout productFollowButton = (RelativeLayout)view.findViewById(R.id.product_follow);		
		productFollowButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	doFloatingButtonAction();
	        }
	    });

	 	stroke = view.findViewById(R.id.stroke); 

		productFollowText = (TextView)view.findViewById(R.id.product_follow_text); 
		
		return  view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setText runs here, once the view exists and getActivity and getContext are available,
		// and before super is called.
		setText(productItem);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Login state comes from the local DatabaseHandler. A logged-in user gets a PutFollowTask for
	 * the current item with this fragment passed along; anyone else gets a yes/no dialog offering
	 * the login screen.
	 */
	private void doFloatingButtonAction() {
		
		DatabaseHandler db = new DatabaseHandler(getActivity());
	
		if (db.isLoggedIn()) {
			new PutFollowTask(getActivity(), getProductItem(), this).execute();
		} else {
		    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		    dialog.setMessage(R.string.NeedToLogin);
		    dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
		    {
		       @Override
		       public void onClick(DialogInterface dialogInterface, int which)
		       {
		          //open login screen, then back to this screen
		          Intent i = new Intent(getActivity(), Login.class);
		          // Started from the fragment itself with REQUEST_LOGIN, unlike the rating screens
		          // below, which go through the activity.
		          startActivityForResult(i, Helpers.REQUEST_LOGIN);
		       }
		    });
		    dialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialogInterface, int which) {
						return;
			       }
			    });
		    dialog.show();
		}
	}
	
	private ProductItem getProductItem() {
		return productItem;
	}

	/**
	 * The follow-status lookup starts first, and every view is looked up before the null check. As
	 * a result, even a null item still gets its lookup and the WebView encoding.
	 */
	public void setText(final ProductItem data) {
		
		RetrieveFollowTask retrieveTask = new RetrieveFollowTask(data, this, getContext());
		retrieveTask.execute();
		
		context=getActivity();
		
		ImageLoader imgLoader = new ImageLoader(view.getContext(),1000);
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		

		// Images load by default when the preference was never saved.
		Boolean loadImages = sharedPrefs.getBoolean("loadImages", true);

		LinearLayout txtEANLabel = (LinearLayout) view.findViewById(R.id.txtEANLabel);
		LinearLayout txtSymbolLabel = (LinearLayout) view.findViewById(R.id.txtSymbolLabel);
		LinearLayout txtDescriptionLabel = (LinearLayout) view.findViewById(R.id.txtDescriptionLabel);
		LinearLayout txtSourceLabel = (LinearLayout) view.findViewById(R.id.txtSourceLabel);
		LinearLayout txtInformationLabel = (LinearLayout) view.findViewById(R.id.txtInformationLabel);
		LinearLayout txtProductWebLabel = (LinearLayout) view.findViewById(R.id.txtProductWebLabel);
		RelativeLayout conditionWrapper  = (RelativeLayout) view.findViewById(R.id.conditionWrapper); 
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		TextView txtEAN = (TextView) view.findViewById(R.id.txtEAN);
		TextView txtSymbol = (TextView) view.findViewById(R.id.txtSymbol);
		TextView txtSource = (TextView) view.findViewById(R.id.txtSource);
		final LinearLayout innerView = (LinearLayout) view.findViewById(R.id.innerView);
		TextView txtTypeKosher = (TextView) view.findViewById(R.id.txtTypeKosher);
		TextView txtInformation = (TextView) view.findViewById(R.id.txtInformation);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		TextView txtProductWeb = (TextView) view.findViewById(R.id.txtProductWeb);
		WebView notesWeb = (WebView) view.findViewById(R.id.notesWeb);
		notesWeb.getSettings().setDefaultTextEncodingName("utf-8");		

		if(data == null) return;

		// The product name may carry HTML markup, so it is rendered through Html.fromHtml.
		txtTitle.setText(Html.fromHtml(data.getProduct()));
		
		// The source row has three cases. A single DataSource opens its URL in WebSiteView, and a
		// DataSources set opens the URL built by Helpers.getSourceURL. Otherwise only the plain
		// source name is shown, with no click handler.
		if (data.getDataSource() != null) {

			final DataSource dataSource = data.getDataSource();
			
			final String url = dataSource.getUrl();
			
			txtSource.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	//show link in a new window
					Intent i = new Intent(context, WebSiteView.class);
					i.putExtra("URL", url);
					i.putExtra("TITLE", data.getDataSource().getName());
					startActivity(i);        	
		        }
		    });
			txtSource.setPaintFlags(txtSource.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			txtSource.setText(Html.fromHtml(data.getDataSource().getName()));

			Calendar cal = Calendar.getInstance();

			// cal now lies three days in the past and is the cutoff for stale data.
			cal.add(Calendar.DATE, -3);
			
			// if the local data is older than three days, show how many days it is outdated
			if (dataSource.getUpdated() != null 
					&& Long.parseLong(dataSource.getUpdated()) < cal.getTimeInMillis()) {
				
				Long currentTime = cal.getTimeInMillis();
				// getUpdated is parsed as epoch milliseconds, since it is compared with Calendar
				// time.
				Long timeToShow = Long.parseLong(dataSource.getUpdated());
				// Days are counted from the cutoff, not from now, and truncated. For example, data
				// updated 5.5 days ago gives 2.5 days past the cutoff, which shows as 2.
				int outdatedDays = (int) ((currentTime - timeToShow) / DateUtils.DAY_IN_MILLIS);
	        			        	
				txtSource.append(" (" + 
						String.format(getResources().getString(R.string.outdatedLocalDataSource), 
								outdatedDays + "") + ")");
			}

		} else if (data.getDataSources() != null) {
			
			final String url = Helpers.getSourceURL(data.getDataSources());
			
			txtSource.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	//show link in a new window
		        	Log.d("KOSHERGATOR-common", url);
					Intent i = new Intent(context, WebSiteView.class);
					i.putExtra("URL", url);
					i.putExtra("TITLE", data.getDataSources().getText());
					startActivity(i);        	
		        }
		    });
			txtSource.setPaintFlags(txtSource.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			txtSource.setText(data.getDataSources().getText());
		} else {
			txtSource.setText(data.getDataSourcesName());
		}
		
		// The brand goes in the description row; a null or empty brand hides both label and value.
		if (data.getBrand() != null && !data.getBrand().equalsIgnoreCase("")) {
			txtDescriptionLabel.setVisibility(View.VISIBLE);
			txtDescription.setText(data.getBrand());
		} else {
			txtDescriptionLabel.setVisibility(View.GONE);
			txtDescription.setVisibility(View.GONE);
		}
				
		// Besides null and empty, the literal text "null" in any case counts as no EAN.
		if (data.getEan() != null && !data.getEan().equalsIgnoreCase("null") && !data.getEan().equalsIgnoreCase("")) {
			txtEAN.setText(data.getEan());
			txtEANLabel.setVisibility(View.VISIBLE);
		} else {
			txtEANLabel.setVisibility(View.GONE);
			txtEAN.setVisibility(View.GONE);		
		}

		// Cleared first because the conditions and translation lines are appended below.
		txtInformation.setText("");
				
		// There is no else branch, so without a symbol the label keeps the visibility the layout
		// gives it.
		if (data.getSymbol() != null && !data.getSymbol().equalsIgnoreCase("")) {
			txtSymbolLabel.setVisibility(View.VISIBLE);
			txtSymbol.setText(data.getSymbol());
		} 
		
		// Conditions count only if they contain a Latin letter; (?s) lets the dot match newlines,
		// so multi-line text is checked whole. For example, "123" is skipped, while "45\nParve" is
		// shown.
		if (data.getConditions() != null && data.getConditions().matches("(?s).*[A-Za-z].*")) {
			txtInformation.append(getText(R.string.Description)+": " + data.getConditions() + "\n");
		} 

		if (data.getTranslation() != null && !data.getTranslation().equalsIgnoreCase("")) {
			txtInformation.append(getText(R.string.Translation)+": " + data.getTranslation() + "\n");
		} 

		if (data.getNotes() != null && !data.getNotes().equalsIgnoreCase("")) {
			// The notes go into a WebView as HTML, so each newline becomes <br> to keep the line
			// breaks.
			notesWeb.loadData(data.getNotes().replaceAll("[\\n]", "<br>"), 
							  "text/html; charset=utf-8", "utf-8");
		} 

		// Helpers.currentRating holds a rating picked on the bar before RatingActivity opened. It
		// is applied once to this item and reset to 0, so a later item does not inherit it.
		if (Helpers.currentRating > 0) {
			data.setRating(Helpers.currentRating);
			Helpers.currentRating = 0;
		}
		
		ratingBar.setRating(data.getRating());		
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			        @Override
			        public void onRatingChanged(RatingBar ratingBar, float rating, boolean isUser) {
			            // Called when the user swipes the RatingBar
							if (isUser) {
								// Only user swipes react. setRating calls from code, including
								// this reset to 0, report isUser false and are ignored here.
								ratingBar.setRating(0);
								Log.d("KOSHERGATOR-common",String.format("Rating: %s", rating));  
								Helpers.currentRating = rating;
								Intent i = new Intent(context, RatingActivity.class);
								i.putExtra("ProductItem", data);
								i.putExtra("Rating", rating);			
								// Started from the host activity, so the SEND_RATING result goes
								// to the activity.
								context.startActivityForResult(i, Helpers.SEND_RATING);	
							}
			        }
			    });

		RelativeLayout product_rate = (RelativeLayout) view.findViewById(R.id.product_rate);

		// Unlike the bar, this path opens the rating screen without a preset rating.
		product_rate.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//get current rate from user and upload
	        	
			    Intent i = new Intent(context, RatingActivity.class);
				i.putExtra("ProductItem", data);				
				context.startActivityForResult(i, Helpers.SEND_RATING);	
	        }
	    });
		
		RelativeLayout priceWrapper = (RelativeLayout) view.findViewById(R.id.price_wrapper);
		
		// The price row appears only with a price containing at least one digit and a product URL
		// to open. Otherwise its visibility stays as the layout sets it.
		if (data.getPriceItem() != null &&
				data.getPriceItem().getPrice() != null && 
				data.getUrl() != null && 
				data.getPriceItem().getPrice().matches(".*[0-9].*")) {
			
			priceWrapper.setVisibility(View.VISIBLE);
			
			TextView priceText = (TextView) view.findViewById(R.id.price);
			TextView priceCurrency = (TextView) view.findViewById(R.id.priceCurrency);
			priceText.setText(data.getPriceItem().getPrice());

					
			// A missing currency shows as blank.
			priceCurrency.setText((data.getPriceItem().getPriceCurrency() != null) ? data.getPriceItem().getPriceCurrency() : "");
			
			priceWrapper.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					// Logs a "Buy button" event, then opens the product URL in an external
					// browser.
					mTracker.send(new HitBuilders.EventBuilder()
					        .setCategory("Buy button")
					        .setAction(productItem.toString())
					        .build());	        	
		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl()));
		        	startActivity(browserIntent);
		        }
		    });
			
		}

		RelativeLayout kosherPlaces = (RelativeLayout) view.findViewById(R.id.kosher_places);
		kosherPlaces.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
			    Intent i = new Intent(context, StoreProductsAddActivity.class);
				i.putExtra("ProductItem", data);				
				// Started from the host activity, so its result goes there.
				context.startActivityForResult(i, 25);	
	        }
	    });


		// The status text defaults to the Kosher string and is replaced by the conditions with
		// HTML stripped when they exist. The branches below choose the wording by the product_type
		// resource, which is compared with the ProductType names.
		String txtKosherString = getString(R.string.Kosher);
		if (data.getConditions() != null) {
        	txtKosherString = Html.fromHtml(data.getConditions()).toString();
		}
		if (getContext().getString(R.string.product_type).equals(ProductType.KOSHER.toString())) {
			// For KOSHER, STOP forces a red background and the NOTKOSHER text. WARNING keeps the
			// text but turns the background yellow, and other codes leave the background alone.
			// Empty text falls back to Kosher.
			switch(data.getProductStatusCodes()) {
			case STOP:
				conditionWrapper.setBackgroundResource(R.color.conditionRedBackground);
				txtKosherString = getContext().getText(R.string.NOTKOSHER).toString();
				break;
			case WARNING:
				conditionWrapper.setBackgroundResource(R.color.conditionYellowBackground);
				break;
			}
			txtTypeKosher.setText(txtKosherString.equals("") ? getString(R.string.Kosher) : txtKosherString);
		}
		
		if (getContext().getString(R.string.product_type).equals(ProductType.HALAL.toString())) {
        	// For HALAL, a not-halal item gets Haram on red; otherwise the conditions text is
        	// shown, or Halal when that is empty.
        	if (data.isNotHalal()) {
        		txtKosherString = getContext().getString(R.string.Haram);
				conditionWrapper.setBackgroundResource(R.color.conditionRedBackground);
			}
			txtTypeKosher.setText(txtKosherString.equals("") ? getString(R.string.Halal) : txtKosherString);
		}
		
		if (getContext().getString(R.string.product_type).equals(ProductType.GF.toString())) {
			// The gluten-free type ignores the conditions: the text is GlutenFree unless the item
			// has gluten, in which case it is FORBIDDEN on red.
			txtKosherString = getContext().getString(R.string.GlutenFree);
			if (data.isHasGluten()) {
				txtKosherString = getContext().getString(R.string.FORBIDDEN);
				conditionWrapper.setBackgroundResource(R.color.conditionRedBackground);
			}
			txtTypeKosher.setText(txtKosherString);
		}
		
		// Falls back to the bundled icon path when there is no image URL or image loading is
		// turned off.
		if (data.getImageUrl() == null || !loadImages) {
			imgLoader.DisplayImage("drawable/icon", imageView);
		} else {
			imgLoader.DisplayImage(data.getImageUrl(),imageView);
		}

		final FrameLayout itemView = (FrameLayout) view.findViewById(R.id.itemView);

		// Runs once. It records the header and content heights, pushes innerView down by the
		// header height so the content starts below it, then unregisters. The removal method was
		// renamed in Jelly Bean, hence the version check.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			  @Override public void onGlobalLayout() {
			    viewHeight = itemView.getHeight();
				// Read before setPadding, so innerViewHeight does not include the new padding.
				innerViewHeight = innerView.getHeight();
				// add padding so full screen scroller works OK...
				innerView.setPadding(0,viewHeight, 0, 0);
			    
			    ViewTreeObserver obs = view.getViewTreeObserver();
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			       obs.removeOnGlobalLayoutListener(this);
			    } else {
			       obs.removeGlobalOnLayoutListener(this);
			    }
			  }
			});


		final ScrollView scrollview = ((ScrollView) view.findViewById(R.id.ScrollView));
		// Stays registered and repeats on every layout of the ScrollView, and post defers the
		// scroll until that layout is done. If the content is at least as tall as the header, it
		// scrolls halfway into the header (header 800, content 1200 gives scrollTo 400); otherwise
		// it scrolls to the bottom.
		scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        scrollview.post(new Runnable() { 
		            public void run() { 
		            	if (innerViewHeight >= viewHeight) {
		            		scrollview.scrollTo(0, viewHeight/2);
		            	} else {
		            		scrollview.fullScroll(ScrollView.FOCUS_DOWN);
		            	}
		            } 
		        });
		    }
		});   
		// Without a URL, both the link and its label are hidden.
		if (data.getUrl() != null && !data.getUrl().equalsIgnoreCase("")) {
			
			txtProductWeb.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	//show link in a new window
		        	Log.d("KOSHERGATOR-common", data.getUrl());
					Intent i = new Intent(context, WebSiteView.class);
					i.putExtra("URL", data.getUrl());
					i.putExtra("TITLE", data.getProduct());
					startActivity(i);        	
		        }
		    });
			txtProductWeb.setPaintFlags(txtProductWeb.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			txtProductWeb.setText(Html.fromHtml(data.getUrl()));
		} else {
    		txtProductWeb.setVisibility(View.GONE);
    		txtProductWebLabel.setVisibility(View.GONE);			
		}

		
	}

	@Override
	public void setData(final ProductItem item) {
		
		// A null item keeps the current one.
		if (item != null) {
			productItem = item;
		}
	}

	/**
	 * This screen uses no data source, store item or URL, so these interface methods do nothing.
	 */
	@Override
	public void setData(final DataSource item) {}


	@Override
	public void setStoreItem(StoreItem item) {}

	/**
	 * Redraws the follow row from productItem.isFollowed: followed items hide the stroke and read
	 * as in the user's list.
	 */
	@Override
	public void showResults() {
		
		// check if this item follows
		if (productItem == null || stroke == null)  {
			return;
		}

		if (productItem.isFollowed()) {
			stroke.setVisibility(View.INVISIBLE);
			productFollowText.setText(R.string.myList); 		
		} else {
			stroke.setVisibility(View.VISIBLE); 
			productFollowText.setText(R.string.kosherNotFollows);
		}
	}

	@Override
	public void setCurrentURL(String URL) {
		
	}
	
}
