/*
 * Searches shop prices for one product and shows them as a list that can be filtered in place by
 * shop name. onCreateView builds the screen, wires the search box and runs a first search for the
 * product from the arguments or from setData. performSearch attaches an adapter to a fresh
 * itemList and hands that same list, the location and the product to a RetrieveShopsPricesList
 * task. update, as an Observer, and the task path both lead to showResults, which refreshes the
 * adapter, stops the progress indicator and shows a no-prices dialog once the list is empty.
 * Typing filters itemList into itemListPartial, and the search key starts a new search.
 */
package com.renvebex.koshergator.common.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.AnalyticsApplication;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.tasks.RetrieveShopsPricesList;
import com.renvebex.koshergator.common.android.tools.ClearableEditText;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ShopPricesListFragment extends BaseListFragment implements AbstractFragment, Observer {
    // Log tag
    private static final String TAG = "KOSHERGATOR-common";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter currently attached to the list; a new one is made on every search and every
     * filter keystroke, and showResults notifies whichever is current.
     */
    private RSSListAdaptor rssadaptor;
    /**
     * Full results of the latest search; performSearch replaces it with a new instance that the
     * adapter wraps and the task receives.
     */
    public ArrayList<ShopItem> itemList;
    public LayoutInflater vi;
    public ListView lv;
    /**
     * Set in onCreateView; performSearch passes it to the task as the fragment to report back to.
     */
    private ShopPricesListFragment shopPricesListFragment;
    // CheckBox 'Don't ask again'
    private CheckBox dontShowAgain;
    /**
     * Loaded in showResults and read again by the dialog's OK listener to save the choice.
     */
    private SharedPreferences settings;
    private ProductItem productItem;
    private SharedPreferences sharedPrefs;
    private String editText;
    private ClearableEditText searchInput;
    /**
     * Rows shown while filtering; when the filter text is empty it is the same object as itemList,
     * not a copy.
     */
    private ArrayList<ShopItem> itemListPartial;
    private TextView txtTotal;
    private ImageLoader imageLoader;
    private Boolean showImages;
    private View view;
    /**
     * Activity captured in onCreateView, used later for the location lookup and for preferences in
     * showResults.
     */
    private Activity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because performSearch and the text watcher take their context from it.
        view = inflater.inflate(R.layout.fragment_shoplist_overview, container, false);


        Tracker mTracker = ((AnalyticsApplication) getActivity().getApplication()).getDefaultTracker();
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        context = getActivity();

        shopPricesListFragment=this;
        imageLoader = new ImageLoader(view.getContext());
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // Defaults to true, so images load unless the user turned the preference off.
        showImages=sharedPrefs.getBoolean("loadImages", true);
        itemList = new ArrayList<ShopItem>();

        // The arguments may carry a ProductItem under "ProductItem"; without it productItem keeps
        // any value from setData, and if that is null the final performSearch does nothing.
        Bundle bundle = this.getArguments();
        if(bundle!=null)
            productItem= (ProductItem) bundle.getSerializable("ProductItem");
        itemListPartial=new ArrayList<>();

        txtTotal= (TextView)view.findViewById(R.id.txtTotal);

        searchInput = (ClearableEditText)view.findViewById(R.id.edtInput);
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hint changes only once results exist; returning false lets the touch go on
                // to the normal focus and cursor handling.
                if(itemList.size()>0)
                    searchInput.setHint(R.string.ProductNameFilter);
                return false;
            }
        });
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Sets TextWatcher listener (when user enter ENTER key fetches new products)
        // that will search and find the results in the saved results...
        //To turn the ENTER key into a "Search" button
        //Define a searchInput.OnEditorActionListener
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other actions return false and get default
                // handling.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    final String text = v.getText().toString();
                    // Builds a product from the raw text through an instance initializer: typing
                    // "milk" gives product and id "milk" with empty brand and EAN.
                    productItem=new ProductItem(){{
                        setProduct(text);
                        setBrand("");
                        setEan("");
                        setId(text);
                    }};
                    // Emptied; typing rebuilds it from the new search's itemList.
                    itemListPartial=new ArrayList<>();

                    txtTotal.setText("");
                    performSearch(productItem);

                    // The user hit search on the keyboard.
                    handled= true;
                }
                return handled;
            }
        });
        //Also define a TextWatchter that just searches the current list in-place
        searchInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length()>0){
                    // Each keystroke filters the whole of itemList, so a filter that matched
                    // nothing widens again when characters are deleted.
                    if(itemList.size()>0){
                        itemListPartial=new ArrayList<>();
                        for(int i=0; i<itemList.size(); i++){
                            ShopItem item=itemList.get(i);
                            // Case-insensitive substring match, e.g. filter "bar" keeps a shop
                            // named "Barkan" because "barkan" contains "bar".
                            if(item.getName().toLowerCase().contains(s.toString().toLowerCase()))
                                itemListPartial.add(item);
                        }

                        // A new adapter is needed because itemListPartial is a new list object on
                        // each keystroke.
                        rssadaptor = new RSSListAdaptor(view.getContext(), R.layout.shopprices_itemview, itemListPartial);
                        setListAdapter(rssadaptor);
                    }
                }else{
                    // Empty text shows the full list again without copying it.
                    itemListPartial = itemList;
                    rssadaptor = new RSSListAdaptor(view.getContext(), R.layout.shopprices_itemview, itemListPartial);
                    setListAdapter(rssadaptor);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Swipe layout-ing...
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_list);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        // Enable filtering for the searchInput:
        lv=(ListView)view.findViewById(android.R.id.list);
        lv.setTextFilterEnabled(true);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view,
                                           int pos, long id) {
                // Returning false leaves the long click unconsumed.
                ShopItem item = itemList.get(pos);
                return false;
            }
        });
        // First search runs with whatever product was set; a null product leaves the list empty
        // and no task starts.
        performSearch(productItem);
        return view;
    }

    @Override
    public void setData(ProductItem product) {
        // Only stores the product; it is searched when onCreateView or a later performSearch runs
        // with it.
        this.productItem=product;
    }
    @Override
    public void setData(DataSource store) {}
    @Override
    public void setStoreItem(final StoreItem storeItem) {}
    @Override
    public void setCurrentURL(String editText) {
        return;
    }

    /**
     * Callbacks a host can implement to receive a selected shop item and to say whether a detail
     * activity is attached.
     */
    public interface OnItemSelectedListener {
        public void onRssItemSelected(ShopItem item);
        public Boolean isDetailActivityAttached();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification from an observed object just refreshes the display.
        showResults();
    }

    public void setEditText(String txt){
        this.editText=txt;
        // setText fires the TextWatcher, so the list is filtered to txt; searchInput exists only
        // after onCreateView.
        searchInput.setText(txt);
    }

    public void performSearch(ProductItem product){
        // A null product leaves the current list, adapter and progress state unchanged.
        if(product!=null){
            // A fresh list keeps earlier results out, and attaching the adapter before the task
            // starts lets showResults refresh exactly this list.
            itemList = new ArrayList<ShopItem>();
            rssadaptor = new RSSListAdaptor(view.getContext(), R.layout.shopprices_itemview, itemList);
            this.setListAdapter(rssadaptor);
            setProgress(true);
            this.productItem=product;
            GPSTracker gpsTracker = new GPSTracker(context);
            String lat = "";
            String lon = "";
            // Coordinates become strings by concatenation, e.g. latitude 32.08 gives "32.08";
            // without a location both are sent as "0".
            if(gpsTracker.canGetLocation()){
                lat = lat + gpsTracker.getLatitude();
                lon = lon+gpsTracker.getLongitude();
            }else{
                lat = "0";
                lon = "0";
            }
            // The task receives the same itemList instance the adapter wraps.
            RetrieveShopsPricesList task=new RetrieveShopsPricesList(shopPricesListFragment,lat,lon,product,itemList);
            task.execute();
        }
    }

    @Override
    public void showResults(){
        // Skip when the fragment has no view (yet or anymore)
        if(getView()!=null)
        {
            rssadaptor.notifyDataSetChanged();
            setProgress(false);
            // The size checked is the full itemList, not the filtered rows, and the dialog needs
            // an attached activity.
            if(getActivity()!=null && getListSize()==0){
                settings = PreferenceManager.getDefaultSharedPreferences(context);
                // A stored true suppresses the dialog; the default false means it shows until the
                // user opts out.
                final Boolean shouldShowNoticeAgain = settings.getBoolean("noShopPricesWarning", false);
                Log.d(TAG,"max:"+shouldShowNoticeAgain);
                if(!shouldShowNoticeAgain){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
                    LayoutInflater layoutInflater = LayoutInflater.from(getView().getContext());
                    View v = layoutInflater.inflate(R.layout.checkbox, null);
                    dontShowAgain = (CheckBox) v.findViewById(R.id.skip);
                    builder.setView(v);
                    builder.setTitle(getString(R.string.NoPricesForProductForNowTitle));
                    builder.setMessage(R.string.NoPricesForProductForNowContent);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = settings.edit();
                            // Only the OK button saves: checked stops the dialog for good,
                            // unchecked stores false so it appears again; closing it any other way
                            // saves nothing.
                            editor.putBoolean("noShopPricesWarning", dontShowAgain.isChecked());
                            editor.commit();
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();

                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ShopItem item = itemList.get(position);
        super.onListItemClick(l, v, position, id);
    }

    public int getListSize() {
        // Counts the full result list, whatever filter is applied.
        return this.itemList.size();
    }

    /**
     * Keeps its own reference to the list so getCount and getItem reflect changes to that list
     * after notifyDataSetChanged.
     */
    private class RSSListAdaptor extends ArrayAdapter<ShopItem> {
        private List<ShopItem> objects = null;
        public RSSListAdaptor(Context context, int textViewResourceId,
                              List<ShopItem> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return (null != objects ? objects.size() : 0);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public ShopItem getItem(int position) {
            return (null != objects ? objects.get(position) : null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when none is passed in.
            View row = convertView;

            if (row == null) {
                vi = (LayoutInflater)getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                row = vi.inflate(R.layout.shopprices_itemview, parent, false);
            }
            row.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
            TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            TextView txtDescription = (TextView) row.findViewById(R.id.txtDescription);
            TextView txtPrice= (TextView) row.findViewById(R.id.txtPrice);
            TextView txtDate = (TextView) row.findViewById(R.id.txtDate);
            TextView txtDistance = (TextView) row.findViewById(R.id.txtDistance);
            final ImageView avatar = (ImageView) row.findViewById(R.id.avatar);

            // An empty list shows the noData title instead of shop details.
            if(objects.size() > 0) {
                ShopItem item = objects.get(position);
                if(item != null) {
                    if(item.getName() != null) {
                        txtTitle.setText(Html.fromHtml(item.getName()));
                        txtDescription.setText("");
                        if(item.getAddress() != null) {
                            txtDescription.append(Html.fromHtml(item.getAddress()));
                        }
                        txtDistance.setText("");
                        // "%.2g" keeps two significant digits and "%n" breaks the line, so 3.456
                        // km shows as "3.5" above "km ".
                        if(item.getDistanceKm() != null){
                            txtDistance.setText(String.format("%.2g%nkm ",item.getDistanceKm()));
                        }
                        // A promotion replaces the distance text in the same field.
                        if(item.getPromotion() != null){
                            txtDistance.setText(item.getPromotion());
                        }
                        // The placeholder is set explicitly because a recycled row may still hold
                        // another shop's image.
                        if(item.getImage() != null && showImages){
                            imageLoader.DisplayImage(item.getImage(), avatar);
                        }else{
                            avatar.setImageResource(R.drawable.ic_image_camera_alt);
                        }

                        // Price and date are shown or hidden together, and visibility is reset
                        // both ways because rows are recycled.
                        if(item.getPriceItem()!=null){
                            txtPrice.setVisibility(View.VISIBLE);
                            if(item.getPriceItem() != null)
                                txtPrice.setText(item.getPriceItem().getPrice() + " " + item.getPriceItem().getPriceCurrency());
                            txtDate.setVisibility(View.VISIBLE);
                            txtDate.setText(item.getPriceItem().getDateTime());
                        } else {
                            txtPrice.setVisibility(View.GONE);
                            txtDate.setVisibility(View.GONE);
                        }

                    } else {
                        // A shop without a name gets the noData title and an empty description.
                        txtTitle.setText(getResources().getString(R.string.noData));
                        txtDescription.setText("");
                    }
                } else {
                    txtTitle.setText(getResources().getString(R.string.noData));
                    txtDescription.setText("");
                }
            } else {
                txtTitle.setText(getResources().getString(R.string.noData));
                txtDescription.setText("");
            }
            return row;
        }
    }
}
