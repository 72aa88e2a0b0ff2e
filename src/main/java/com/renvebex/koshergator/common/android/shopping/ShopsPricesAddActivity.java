/*
 * Records a price for one product, given in the "ProductItem" intent extra, at a nearby shop
 * chosen from a spinner. onCreate reads the GPS position and starts RetrieveShopsList with it and
 * the shared itemList, or shows the location settings alert when there is no fix. setShopsList
 * builds the spinner adapter from the shop names, while each row is drawn from itemList at the
 * same position. The send button validates the price, remembers the chosen currency in the
 * "koshergator" preferences and starts PutShopsPrice; Result then sets the activity result and
 * always closes the screen.
 */
package com.renvebex.koshergator.common.android.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvebex.koshergator.common.PriceItem;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.helpers.GPSTracker;
import com.renvebex.koshergator.common.android.helpers.Helpers;
import com.renvebex.koshergator.common.android.tasks.PutShopsPrice;
import com.renvebex.koshergator.common.android.tasks.RetrieveShopsList;
import com.renvebex.koshergator.common.android.tools.ImageLoader;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class ShopsPricesAddActivity extends Activity{

    /**
     * Self reference for the anonymous click listener, where this would mean the listener.
     */
    ShopsPricesAddActivity shopsPricesAddActivity;


    /**
     * Filled by RetrieveShopsList and read by the spinner listener and the row adapter by
     * position.
     */
    public ArrayList<ShopItem> itemList;
    public ImageLoader imageLoader;

    private EditText price;
    /**
     * Stays null until the spinner reports a selection, and is passed to PutShopsPrice as it is.
     */
    private ShopItem shopItem;
    private ProductItem productItem;
    private Spinner shopName;
    public LayoutInflater vi;
    private Spinner priceCurrency;

    private Helpers helpers;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_add);

        shopsPricesAddActivity = this;
        imageLoader = new ImageLoader(this);
        itemList = new ArrayList<>();
        // create class object
        GPSTracker gps = new GPSTracker(this);

        // check if GPS enabled
        if (gps.canGetLocation()){

            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            // Coordinates are passed as text, e.g. 52.37 becomes "52.37".
            String lat = String.valueOf(latitude);
            String lon = String.valueOf(longitude);
            new RetrieveShopsList(this, lat, lon, itemList).execute();

        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
        // Private preferences file that remembers the last currency used.
        final SharedPreferences sp = this.getSharedPreferences("koshergator", Context.MODE_PRIVATE);
        helpers = new Helpers(this);

        // The extra is required: brand and product are read from it immediately.
        productItem = (ProductItem) getIntent().getSerializableExtra("ProductItem");
        TextView productName = (TextView) findViewById(R.id.txtTitle);
        productName.setText(productItem.getBrand() + ", " + productItem.getProduct());
		/* the shop list */
        shopName = (Spinner)this.findViewById(R.id.shopName);
        shopName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shopItem = itemList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //the price
        price = (EditText)this.findViewById(R.id.price);


        // Falls back to "EUR" when no currency has been saved yet.
        final String selectedCurrency = sp.getString("selectedCurrency", "EUR");
        final SharedPreferences.Editor editor = sp.edit();
        //the price currency
        priceCurrency = (Spinner)this.findViewById(R.id.priceCurrency);

        //fill the currencys
        final List<String> currencies = Helpers.getAllCurrenciesArray();

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, currencies);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceCurrency.setAdapter(adapter);
        // Posted so the saved currency is selected after the spinner has its adapter and layout.
        priceCurrency.post(new Runnable() {
            @Override
            public void run() {
                priceCurrency.setSelection(currencies.indexOf(selectedCurrency));
            }
        });

        // find the button
        final Button buttonSend = (Button)findViewById(R.id.sendData);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks sending while the price text is empty; the currency check compares the
                // selected item's text with "".
                if (price.getText().toString().equals("")||String.valueOf(priceCurrency.getSelectedItem()).equals("")){
                    Toast.makeText(getBaseContext(),"Fill all fields", Toast.LENGTH_SHORT).show();
                    return;
                }
                PriceItem priceItem = new PriceItem();
                priceItem.setPrice(price.getText().toString());
                priceItem.setPriceCurrency(String.valueOf(priceCurrency.getSelectedItem()));
                // commit writes at once, so the next time the screen opens this currency is
                // preselected.
                editor.putString("selectedCurrency", priceItem.getPriceCurrency());
                editor.commit();

				/* add price */
                new PutShopsPrice(shopsPricesAddActivity, productItem, shopItem, priceItem).execute();
            }
        });
    }

    /**
     * Titles come from itemList in order, so title index i and shop index i always refer to the
     * same shop.
     */
    public void setShopsList(){
        List<String> titleList = new ArrayList<>();

        for (ShopItem shopItem : itemList){
            titleList.add(shopItem.getName());
        }

        RSSListAdaptor rssAdaptor = new RSSListAdaptor(this,
                R.layout.shopitemview, R.id.txtTitle, titleList);

        shopName.setAdapter(rssAdaptor);
    }

    /**
     * Spinner adapter whose size follows the titles list but whose rows are drawn from itemList.
     */
    private class RSSListAdaptor extends ArrayAdapter<String> {

        private List<String> objects = null;
        ShopItem data = null;

        public RSSListAdaptor(Context context,
                              int resource,
                              int textViewResourceId,
                              List<String> objects ) {
            super( context, resource, textViewResourceId, objects );
            this.objects = objects;
        }

        @Override
        public int getCount() {
            // Zero rows when the titles list is null.
            return null != objects ? objects.size() : 0;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @SuppressWarnings("deprecation")
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.shopitemview, parent, false);
            }
            // Set up the text
            view.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDescription);
            TextView distance = (TextView) view.findViewById(R.id.txtDistance);
            ImageView image = (ImageView) view.findViewById(R.id.avatar);

            // With an empty itemList the row is returned untouched, still showing whatever it last
            // held.
            if (itemList.size()>0) {// Get the current item from ListViewItem
                data = itemList.get(position);
                if (data != null) {
                    if (data.getName() != null){
                        txtTitle.setText(Html.fromHtml(data.getName()));
                        if (data.getDistanceKm()!= null){
                            distance.setVisibility(View.VISIBLE);
                            // "%.2g" keeps two significant digits and "%n" puts "km" on the next
                            // line, e.g. 3.456 becomes "3.5" then "km ".
                            distance.setText(String.format("%.2g%nkm ", data.getDistanceKm()));
                        } else distance.setText("");
                        // Cleared before appending, so a reused row never keeps the previous
                        // shop's address.
                        txtDesc.setText("");
                        if (data.getAddress() != null){
                            txtDesc.append(Html.fromHtml(data.getAddress()));
                        }
                        if (data.getImage() != null) {
                            // Shops without an image get the grey logo instead, which also
                            // overwrites a reused row's old picture.
                            imageLoader.DisplayImage(data.getImage(), image);
                        } else {
                            image.setImageResource(R.drawable.logo_gray);
                        }

                    } else {
                        txtTitle.setText(getResources().getString(R.string.noData));
                        txtDesc.setText("");
                    }
                } else {
                    txtTitle.setText(getResources().getString(R.string.noData));
                    txtDesc.setText("");
                }
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED from the flag, and closes the screen in both cases.
     */
    public void Result(final boolean result) {
        Intent data = new Intent();
        if (result) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

}
