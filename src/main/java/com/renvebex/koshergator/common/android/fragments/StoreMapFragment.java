package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.listeners.OnStoreItemSelectedListener;
import com.renvebex.koshergator.common.android.maps.MapWrapperLayout;
import com.renvebex.koshergator.common.android.maps.OnInfoWindowElemTouchListener;
import com.renvebex.koshergator.common.android.tasks.RetrieveStoresListTask;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map of stores around the location held in storeItem. A long press or a camera move re-centres
 * the search there, and tapping a store's info window passes that store to the host activity's
 * listener.
 */
public class StoreMapFragment extends Fragment implements AbstractFragment,  GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    private OnStoreItemSelectedListener listener;
    private GoogleMap mMap;


    private List<StoreItem> itemList;
    private View rootView;
    private StoreItem storeItem;
    private SupportMapFragment mSupportMapFragment;

    private Marker marker;
    /**
     * Set when the camera starts moving and cleared on every idle, so only an idle that follows a
     * movement can start a new search.
     */
    private boolean cameraStartedMoving = false;
    /**
     * Created on the first showResults. Until then camera moves never start a search. The key is
     * the marker, so an info window click can find its store.
     */
    private HashMap<Marker, StoreItem> dataMarkerMap;

    /**
     * One info window view is shared by every marker. getInfoContents refills it for whichever
     * marker is shown.
     */
    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private OnInfoWindowElemTouchListener infoButtonListener;


    /**
     * Initialize the fragment
     *
     * @param inflater              Store a context to inflater
     * @param container             Container used to catch the layout
     * @param savedInstanceState    Here it is not used
     * @return View                 Object that catch the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map, container, false);

        // A new list per view. The search task receives this same list, and showResults draws
        // markers from it.
        itemList = new ArrayList<StoreItem>();
        return rootView;
    }


    /**
     * Called when the activity is first created. Adds the map fragment to the layout
     * if it has not been created yet.
     * @param savedInstanceState    Does not see to be used
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // The map fragment is created only once per instance, so later onActivityCreated calls do
        // not replace it.
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.mapview, mSupportMapFragment)
                    .commit();
        }
    }

    /**
     * Initiate the search for stores
     */
    @Override
    public void onResume() {
        super.onResume();
        // Once the map exists, each resume clears it and searches again. Otherwise onMapReady runs
        // setUpMap after the async request.
        if (mMap != null) {
            setUpMap();
        } else {
            setUpMapIfNeeded();
        }
    }


    /**
     * If the map is needed then request it asynchronously
     */
    private void setUpMapIfNeeded() {
        //Check if Google Play Services Available or not
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(rootView.getContext()) == ConnectionResult.SUCCESS && mMap == null) {
            // Without Play Services no map is requested, so no search runs.
            mSupportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Setup the map
     */
    private void setUpMap() {
        if (mMap != null) {
            mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    cameraStartedMoving = true;
                }
            });

            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    // Skipped before the first results are shown, so the opening camera animation
                    // alone does not start a second search.
                    if (cameraStartedMoving) {
                        if (dataMarkerMap != null) {
                            LatLng latLng = mMap.getCameraPosition().target;
                            // The location marker and storeItem follow the camera centre. Lat and
                            // lng are kept as strings, e.g. 40.71 becomes "40.71".
                            marker.setPosition(latLng);
                            storeItem.setLat("" + latLng.latitude);
                            storeItem.setLng("" + latLng.longitude);
                            performSearch();
                        }
                    }

                    cameraStartedMoving = false;
                }
            });

            // storeItem must be set, with numeric lat and lng, before this runs. parseDouble
            // throws on null or non-numeric text.
            Double latitude = Double.parseDouble(this.storeItem.getLat());
            Double longitude = Double.parseDouble(this.storeItem.getLng());

            // Removes every marker, including store markers, before the location marker is added
            // back.
            mMap.clear();

            // Add a marker at the current location
            marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title("my location")
                    .snippet(latitude + ", " + longitude)
                    .draggable(false)
            );

            Log.d("KOSHERGATOR-common", "Marker: " + marker);

            // Zoom 15.5, bearing 300 degrees, tilt 50 degrees. This animation fires the move and
            // idle listeners set above.
            changeCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(latitude.doubleValue(), longitude.doubleValue())) // Center Set
                            .zoom(15.5f) // Zoom
                            .bearing(300) // Orientation of the camera
                            .tilt(50) // Tilt of the camera to 50 degrees
                            .build()) // Creates a CameraPosition from the builder
            );

            performSearch();
        }
    }


    /**
     * Start a background process to find the store
     */

    private void performSearch() {
        progress(true);
        // Always page 0; results are drawn when the task calls showResults.
        new RetrieveStoresListTask(itemList, this, getContext(),0, this.storeItem).execute();
    }


    /**
     * Function to move the cursor
     */

    private void changeCamera(CameraUpdate update) {
        changeCamera(update, null);
    }


    /**
     * A null callback means no completion or cancel notice.
     */
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        mMap.animateCamera(update, callback);
    }

    public void progress(Boolean show){

    }


    /**
     * Set a listener for when you select a new item
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the context is not an Activity, listener stays null. An Activity that lacks the
        // interface fails here, at attach time.
        Activity activity = null;
        if (context instanceof Activity)
            activity = (Activity) context;

        if (activity != null) {
            if (!(activity instanceof OnStoreItemSelectedListener)) {
                throw new ClassCastException(activity.toString()
                        + " must implemenet MyListFragment.OnSearchQueryListener");
            }
            listener = (OnStoreItemSelectedListener) activity;
        }
    }

    @Override
    public void onInfoWindowClick(Marker mark) {
        Log.d("KOSHERGATOR-common", mark.toString());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setIndoorEnabled(true);
        mMap.setBuildingsEnabled(true);
        // Throws SecurityException unless location permission has already been granted.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                // The old location marker is removed and not re-added. storeItem is replaced by
                // one holding only lat and lng, and the search is centred on it.
                if (marker != null) {
                    marker.remove();
                }
                storeItem = new StoreItem() {
                    {
                        setLat("" + latLng.latitude);
                        setLng("" + latLng.longitude);
                    }
                };
                performSearch();
            }
        });

        // Offset is 39 + 20 = 59 dp, converted to pixels for the screen density.
        final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.map_relative_layout);
        // MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge
        mapWrapperLayout.init(mMap, getPixelsFromDp(rootView.getContext(), 39 + 20));

        // We want to reuse the info window for all the markers,
        // so let's create only one class member instance
        Bundle savedInstanceState = new Bundle();
        // Inflated without a parent because the map adapter, not a layout, displays it.
        this.infoWindow = (ViewGroup)getLayoutInflater(savedInstanceState).inflate(R.layout.infowindow, null);
        this.infoTitle = (TextView)infoWindow.findViewById(R.id.title);
        this.infoSnippet = (TextView)infoWindow.findViewById(R.id.snippet);

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {

                // The location marker is never put in dataMarkerMap, and before the first results
                // there is no map at all; either way the listener gets null.
                StoreItem marked = dataMarkerMap == null ? null : dataMarkerMap.get(marker);

                listener.onStoreItemSelected(marked);

            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default frame and makes the map call getInfoContents.
                return null;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker marker) {


                // Setting up the infoWindow with current's marker info
                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());

                // We must call this to set the current marker and infoWindow references
                // to the MapWrapperLayout
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                return infoWindow;
            }
        });
        // mMap was just assigned. setUpMap also runs from onResume once the map exists.
        if (mMap != null) {
            setUpMap();
        }
    }

    private static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 59 dp × 1.5 density = 88.5, plus 0.5 gives 89.
        return (int) (dp * scale + 0.5f);
    }


    @Override
    public void setData(DataSource data) {

    }

    @Override
    public void setData(ProductItem data) {

    }

    @Override
    public void setCurrentURL(String currentURL) {

    }

    @Override
    public void showResults(){
        if (dataMarkerMap == null) {
            dataMarkerMap = new HashMap<Marker, StoreItem>();
        }

        for (StoreItem store : itemList) {
            // check if the stores is already in the list or not
            if (!dataMarkerMap.containsValue(store)) {
                Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(store.getLat()), Double.parseDouble(store.getLng())))
                                .title(store.getName())
                                .snippet(store.getAddress())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.supermarket))
                );
                dataMarkerMap.put(marker, store);
            }
        }
    }

    @Override
    public void setStoreItem(StoreItem storeItem) {
        // Must be set before the map is ready or resumed, since setUpMap parses its coordinates.
        this.storeItem = storeItem;
    }
}
