/*
 * Fetches nearby places from the Google Places nearby-search XML endpoint for a given latitude and
 * longitude. Each result element becomes a ShopItem carrying its distance from the query point,
 * and then the whole results list is sorted by that distance. Only the three-argument getData does
 * work: it builds the request URL, routes it through JSONParser.route, downloads and parses the
 * XML with Jsoup, and hands the list to the inner DistanceComparator.
 */
package com.renvebex.koshergator.common.android.interfaces;

import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.helpers.Helpers;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.ProductItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
        Looks up shops near a location through the Google Places API,
        sorted by distance.
         */
public class retrieveGoogleShopsList implements iHelpers {
    /**
     * An extra no-argument overload that is not part of the interface; its body is empty.
     */
    public void crawlAlerts(){

    }
    @Override
    public void crawlAlerts(ArrayList<AlertItem> results){

    }

    @Override
    public void crawlStores(ArrayList<StoreItem> results){

    }

    public void crawlSymbols(ArrayList<SymbolItem> results){

    }

    @Override
    public void getData(String barcode, ArrayList<ProductItem> results) {

    }

    @Override
    public void getData(ArrayList<ProductItem> results) {

    }
    @Override
    public void getData(String lattitude, String longitude,ArrayList<ShopItem> results){
        /*  get all website data  */
        String url= "https://maps.googleapis.com/maps/api/place/nearbysearch/xml?key="+"YOUR_GOOGLE_MAPS_API_KEY"+"&location=";
        // The pipes separate the requested place types; they are percent-encoded as %7C just
        // before the request is sent.
        url+=lattitude+","+longitude+"&radius=1000&rankedby=distance&types=grocery_or_supermarket|synagogue|shopping_mall|food";

        Document doc = null;
        Elements tmpResults = null;

        try {
            // If the download or parse fails, doc stays null and the method returns without
            // touching results.
            doc = Jsoup.connect(JSONParser.route(url).replace("|", "%7C")).get();
        }  catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            System.out.println(e.getMessage().toString());
            e.printStackTrace();
        }
        if(doc != null) {

            // Each result element describes one place in the response.
            tmpResults = doc.select("result");
            for (Element result : tmpResults) {
                // Reparsing this element's markup limits the selectors below to this place's own
                // fields.
                Document child = Jsoup.parse(result.outerHtml());
                ShopItem shop = new ShopItem();
                shop.setName(child.select("name").text());
                shop.setAddress(child.select("vicinity").text());
                shop.setLattitude(child.select("lat").text());
                shop.setLongitude(child.select("lng").text());
                // All four coordinates are parsed as doubles, so a result with empty lat or lng
                // text throws NumberFormatException out of the method.
                shop.setDistanceKm(Helpers.getDistanceKm(Double.parseDouble(lattitude), Double.parseDouble(longitude),
                        Double.parseDouble(shop.getLattitude()), Double.parseDouble(shop.getLongitude())));
                // The photo URL is built only when the place has a photo reference; otherwise the
                // image stays unset.
                if(child.select("photo_reference").hasText())
                    shop.setImage("https://maps.googleapis.com/maps/api/place/photo?maxwidth=400&photoreference="+child.select("photo_reference").text()+"&key=YOUR_GOOGLE_MAPS_API_KEY");
                results.add(shop);


            }

            // The sort covers the entire results list, including any entries the caller added
            // before this call.
            Collections.sort(results,new DistanceComparator());
        }


    }


    /* Compares shops by distance from the given location */
    public class DistanceComparator implements Comparator<ShopItem>
    {
        @Override
        public int compare(ShopItem acc1, ShopItem acc2) {
            // Returns -1, 0 or 1 by comparing the two distances as doubles, which gives
            // nearest-first order; for example, a shop at 0.4 km sorts before one at 1.2 km.
            return acc1.getDistanceKm().doubleValue()<acc2.getDistanceKm().doubleValue()? -1: acc1.getDistanceKm().doubleValue()==acc2.getDistanceKm().doubleValue()? 0 : 1;
        }
    }


}
