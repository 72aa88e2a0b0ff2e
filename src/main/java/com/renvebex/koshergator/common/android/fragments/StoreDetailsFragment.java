/*
 * Builds a detail screen for one StoreItem: onCreateView fills text, type chips, rating and the
 * condition banner from the item, and wires taps to the dialer, a mail chooser, an in-app web view
 * and the rating screen. The map is handled apart from the layout: onResume adds a child
 * SupportMapFragment once and requests the GoogleMap asynchronously, and onMapReady stores it and
 * calls setUpMap to place the marker and camera. Two one-shot layout listeners measure the header
 * and content, pad the content below the header, then set the first scroll position. The item must
 * be set, through the "StoreItem" argument or setStoreItem, before the view is created.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.WebSiteView;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.maps.MapWrapperLayout;
import com.renvebex.koshergator.common.android.shopping.StoreRatingActivity;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.ProductType;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.StoreType;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

public class StoreDetailsFragment extends Fragment implements AbstractFragment, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Every click listener reads this field at click time, so a later setStoreItem changes what
     * they send, though not the text already shown.
     */
    private StoreItem storeItem;
    private View view;
    /**
     * Null until onMapReady runs; onResume uses it to choose between redrawing the marker and
     * requesting the map.
     */
    private GoogleMap mMap;
    /**
     * Inflated once in onMapReady and reused for every info window; infoTitle and infoSnippet
     * point into it.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    /**
     * Created on the first onResume and kept for the fragment's lifetime, so later resumes don't
     * add a second map.
     */
    private SupportMapFragment mSupportMapFragment;

    /**
     * Both heights are written by the itemView layout listener and read by the scroll runnable,
     * and stay 0 until the first layout pass.
     */
    private int viewHeight = 0;
    private int innerViewHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        view = inflater.inflate(R.layout.activity_storeview, container, false);
        Bundle bundle = this.getArguments();
        // A bundle wins over setStoreItem: when one exists its "StoreItem" entry replaces the
        // field, and a missing key leaves it null. With neither source, storeItem is null and the
        // first getter below throws NullPointerException.
        if (bundle != null)
        {
            storeItem = (StoreItem)bundle.getSerializable("StoreItem");
        }

        ImageLoader mImageLoader = new ImageLoader(getContext(), 1000);
        ImageView img = (ImageView) view.findViewById(R.id.productImage);
        mImageLoader.DisplayImage(storeItem.getImageUrl(), img);

        TextView txtRatings = (TextView) view.findViewById(R.id.linkToRatings);
        txtRatings.setPaintFlags(txtRatings.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The count is passed to the format string as text; with 0 ratings the "be first" string
        // is shown instead of the count.
        String numofRatings = String.format(getString(R.string.NumberOfRatings), storeItem.getNumRatings() + "");
        txtRatings.setText( (storeItem.getNumRatings() == 0) ? getString(R.string.ZeroRatingsBeFirst) : numofRatings);
        txtRatings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StoreRatingActivity.class);
                // The rating is zeroed on the shared item before it is put in the intent, so the
                // rating screen receives 0 rather than the value shown in the bar.
                storeItem.setRating(0.0f);
                intent.putExtra("StoreItem", storeItem);
                startActivityForResult(intent, Helpers.SEND_RATING);
            }
        });

        TextView textView;
        textView = (TextView) view.findViewById(R.id.txtName);
        textView.setText(storeItem.getName());
        textView = (TextView) view.findViewById(R.id.txtAddress);
        textView.setText(storeItem.getAddress());
        textView = (TextView) view.findViewById(R.id.txtPhone);
        LinearLayout txtPhoneLabel = (LinearLayout) view.findViewById(R.id.txtPhoneLabel);
        // Each contact row (phone, email, website) is hidden as a whole when its value is null or
        // empty, and then gets no tap handler.
        if (storeItem.getPhone() == null || storeItem.getPhone().equals(""))
                txtPhoneLabel.setVisibility(View.GONE);
        else {
            textView.setText(storeItem.getPhone());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + storeItem.getPhone()));
                    startActivity(callIntent);
                }
            });
            textView.setPaintFlags(textView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        }

        textView = (TextView) view.findViewById(R.id.txtEmail);
        LinearLayout txtEmailLabel = (LinearLayout) view.findViewById(R.id.txtEmailLabel);
        if (storeItem.getEmail() == null || storeItem.getEmail().equals(""))
            txtEmailLabel.setVisibility(View.GONE);
        else {
            textView.setText(storeItem.getEmail());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    // EXTRA_EMAIL takes an array of recipients, here holding just the store's
                    // address.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{storeItem.getEmail()});
                    getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
            });
            textView.setPaintFlags(textView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        }

        textView = (TextView) view.findViewById(R.id.txtWebsite);
        LinearLayout txtWebsiteLabel = (LinearLayout) view.findViewById(R.id.txtWebsiteLabel);
        if (storeItem.getWebsite() == null || storeItem.getWebsite().equals(""))
            txtWebsiteLabel.setVisibility(View.GONE);
        else {
            textView.setText(storeItem.getWebsite());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebSiteView.class);
                    intent.putExtra("URL", "http://" + storeItem.getWebsite());
                    intent.putExtra("TITLE", storeItem.getName());
                    startActivity(intent);
                }
            });
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        textView = (TextView) view.findViewById(R.id.txtStatus);
        String result = Helpers.implodeProductTypes(", ", storeItem.getProductTypeList());
        textView.setText(result);

        // One chip per store type, matched case-insensitively against the toString() of the
        // StoreType constants: bakery, cafe and restaurant get blue, supermarket, shop and butcher
        // red, anything else gray, and the label is lowercased.
        if (storeItem.getStoreTypeList() != null && storeItem.getStoreTypeList().size() > 0)
        {
            LinearLayout swipeView = (LinearLayout) view.findViewById(R.id.store_types);
            for (String storeType : storeItem.getStoreTypeList()) {
                //Create the text views
                TextView etv = new TextView(this.view.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // These margins and the padding below are raw pixels, not dp, so chips look
                // smaller on denser screens.
                lp.setMargins(2, 2, 2, 2);
                etv.setLayoutParams(lp);
                int bck = R.drawable.rounded_corner_gray_background;
                if (storeType.equalsIgnoreCase(StoreType.BAKERY.toString()) || storeType.equalsIgnoreCase(StoreType.CAFE.toString()) || storeType.equalsIgnoreCase(StoreType.RESTAURANT.toString()))
                    bck = R.drawable.rounded_corner_blue_background;
                else if (storeType.equalsIgnoreCase(StoreType.SUPERMARKET.toString()) || storeType.equalsIgnoreCase(StoreType.SHOP.toString()) || storeType.equalsIgnoreCase(StoreType.BUTCHER.toString()))
                    bck = R.drawable.rounded_corner_red_background;

                etv.setBackgroundResource(bck);
                etv.setPadding(12, 0, 12, 5);
                etv.setTextColor(this.view.getResources().getColor(R.color.white));
                etv.setText(storeType.toLowerCase());
                swipeView.addView(etv);
            }
        }

        WebView webView = (WebView)view.findViewById(R.id.txtComment);
        if (storeItem.getComment() == null || storeItem.getComment().equals("")) {
            LinearLayout commentWrapper = (LinearLayout) view.findViewById(R.id.commentWrapper);
            commentWrapper.setVisibility(View.GONE);
        }
        else
        {
            // The charset is given in both the MIME type and the encoding argument so non-ASCII
            // text in the HTML comment is decoded correctly.
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            String html = (storeItem.getComment() != null) ? storeItem.getComment() : getString(R.string.NoComment);
            webView.loadData(html, "text/html; charset=utf-8", "utf-8");
        }

        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingBar);
        ratingbar.setRating(storeItem.getRating());
        // The listener is attached after setRating, so filling in the stored value does not open
        // the rating screen; any later change, whether from the user or from code, does, carrying
        // the new value in the item.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingbar, float rating, boolean fromUser) {
                Intent intent = new Intent(getActivity(), StoreRatingActivity.class);
                storeItem.setRating(rating);
                intent.putExtra("StoreItem", storeItem);
                startActivityForResult(intent, Helpers.SEND_RATING);
            }
        });

        RelativeLayout conditionWrapper = view.findViewById(R.id.conditionWrapper);
        TextView txtConditionTypeKosher = (TextView)view.findViewById(R.id.txtTypeKosher);
        // R.string.product_type picks which condition is checked; if the store's product types
        // contain it, the banner uses conditionBackground with the positive label, otherwise
        // conditionRedBackground with the negative one, e.g. a KOSHER value shows Kosher or
        // NOTKOSHER.
        if (storeItem.getProductTypeList().contains(getString(R.string.product_type)))
        {
            conditionWrapper.setBackgroundResource(R.color.conditionBackground);
            if (getString(R.string.product_type).equals(ProductType.KOSHER.toString()))
                txtConditionTypeKosher.setText(R.string.Kosher);
            if (getString(R.string.product_type).equals(ProductType.GF.toString()))
                txtConditionTypeKosher.setText(R.string.GlutenFree);
        }
        else {
            conditionWrapper.setBackgroundResource(R.color.conditionRedBackground);
            if (getString(R.string.product_type).equals(ProductType.KOSHER.toString()))
                txtConditionTypeKosher.setText(R.string.NOTKOSHER);
            if (getString(R.string.product_type).equals(ProductType.GF.toString()))
                txtConditionTypeKosher.setText(R.string.NotGlutenFree);
        }

        FrameLayout itemView = (FrameLayout) view.findViewById(R.id.itemView);
        final LinearLayout innerView = (LinearLayout) view.findViewById(R.id.innerView);
        // Runs on the first layout pass, then removes itself: it records both heights and pads
        // innerView's top by itemView's height so the details start just below it. innerViewHeight
        // is taken before that padding is added, and the version branch picks the removal method
        // each API level provides.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = itemView.getHeight();
                innerViewHeight = innerView.getHeight();
                innerView.setPadding(0, viewHeight, 0, 0);
                ViewTreeObserver vto = itemView.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });

        final ScrollView scrollview = ((ScrollView) view.findViewById(R.id.ScrollView));
        // Like the itemView listener, this one removes itself, so the scroll is applied once and
        // a later layout pass leaves the user's position alone. post() defers it until that pass
        // has finished.
        scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollview.post(new Runnable() {
                    public void run() {
                        // With content at least as tall as itemView, it scrolls to 100 px short of
                        // where the padded content begins, leaving that much of itemView in view,
                        // e.g. heights 600 and 900 give scrollTo(0, 500); otherwise it scrolls to
                        // the bottom. Had the heights not been measured yet, both would be 0 and
                        // scrollTo(0, -100) would run.
                        if (innerViewHeight >= viewHeight)
                            scrollview.scrollTo(0, viewHeight -100);
                        else
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child manager ties the map fragment to this fragment's lifecycle rather than the
        // activity's.
        FragmentManager fm = getChildFragmentManager();
        // The map fragment is created once per instance of this fragment. It goes into the child
        // manager, which puts it back into the container whenever this fragment's view is rebuilt.
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.mapview, mSupportMapFragment).commit();
        }

        // Once the map exists, each resume just redraws it; otherwise a map request is made and
        // onMapReady later calls setUpMap.
        if (mMap != null)
            setUpMap();
        else
            setUpMapIfNeeded();
    }

    /**
     * Requests the map only when Google Play services report SUCCESS; on any other result nothing
     * happens and the container stays without a map.
     */
    private void setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS)
        {
            if (mMap == null) {
                mSupportMapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Clearing first means repeated calls from onResume leave a single marker. Coordinates are
     * strings: parseDouble throws NumberFormatException for non-numeric text and
     * NullPointerException for null. A null address makes the snippet show the coordinates, e.g.
     * "1.5, 2.5".
     */
    private void setUpMap() {

        if (mMap != null) {
            Double lat = Double.parseDouble(storeItem.getLat());
            Double lng = Double.parseDouble(storeItem.getLng());

            mMap.clear();
            mMap.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .title(storeItem.getName())
                            .snippet((storeItem.getAddress() != null) ? storeItem.getAddress() : lat + ", " + lng)
                            .draggable(false)
            );

            // The camera is rotated and tilted around the store, and animateCamera moves there
            // gradually instead of jumping.
            final CameraPosition position =
                    new CameraPosition.Builder().target(
                            new LatLng(lat, lng))
                            .zoom(15.5f)
                            .bearing(300F) // Set the bearing to 300 degrees
                            .tilt(50F) // Set the tilt to 50 degrees
                            .build(); // Creates a CameraPosition from the builder

            changeCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /*
     * Animates the camera with the given update.
     */
    private void changeCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * A null callback gives no completion or cancel notification; mMap must be non-null, which
     * setUpMap checks before calling.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback)
    {
            mMap.animateCamera(update, callback);
    }


    @Override
    public void showResults() {
    }

    @Override
    public void setData(DataSource dataSource) {

    }

    @Override
    public void setData(ProductItem productItem) {

    }

    @Override
    public void setStoreItem(StoreItem storeItem) {
        // Shown on screen only when set before onCreateView with no arguments bundle; after the
        // view exists it changes only what the click listeners send.
        this.storeItem = storeItem;
    }

    @Override
    public void setCurrentURL(String url) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only logs the tapped marker's string form.
        Log.d("KOSHERGATOR-common", marker.toString());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setIndoorEnabled(true);
            mMap.setBuildingsEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            /*Making Custom InfoWindow start*/
            LayoutInflater inflater = getLayoutInflater(getArguments());
            // Inflated with a null parent, so layout params from the XML root are not applied.
            infoWindow = (ViewGroup) inflater.inflate(R.layout.infowindow, null);
            infoTitle = (TextView) infoWindow.findViewById(R.id.title);
            infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);

            final MapWrapperLayout mapWrapperLayout = view.findViewById(R.id.map_relative_layout);

            // Returning null from getInfoWindow keeps the map's default frame and asks
            // getInfoContents for the inner view. Each call refills the shared infoWindow with the
            // marker's title and snippet and hands both to the wrapper layout before returning it.
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    infoTitle.setText(marker.getTitle());
                    infoSnippet.setText(marker.getSnippet());
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    return infoWindow;
                }
            });
            /*Making Custom InfoWindow end*/

            if (mMap != null)
                setUpMap();
    }
}
