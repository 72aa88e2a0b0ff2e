/*
 * Builds JSON request bodies for the service's endpoints and posts them through one shared
 * JSONParser. It returns the parsed reply or, for the raw downloads, an InputStream. Most methods
 * pass key/value pairs to request, which leaves out null values, so optional parameters simply
 * vanish from the body; withStore adds a storeItem object. The Google Places lookups go out as GET
 * URLs through getJSON. Replies pass through as the parser returns them, except in
 * saveSubscription and addStoresRating, which replace a null reply with an empty object.
 */
package com.renvebex.koshergator.common.android.functions;

import android.content.Context;

import com.renvebex.koshergator.common.Subscription;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.helpers.DatabaseHandler;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.constants.ErrorTypes;
import com.renvebex.koshergator.common.constants.PlatformType;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.GeneralQueryRequest;
import com.renvebex.koshergator.common.models.ProductItem;
import com.renvebex.koshergator.common.models.StoreRequest;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the service's product, store, rating, alert, symbol, source and subscription calls and the
 * Google Places calls. The no-argument constructor leaves context null, so checkRemoteSubscription
 * needs the Context constructor.
 */
public class ServerFunctions {
    /**
     * One parser per ServerFunctions instance, reused by every call made on it.
     */
    private JSONParser jsonParser = new JSONParser();
    private Context context;

    public static final String BASE_URL = "https://service.example";

    /**
     * These endpoint strings are public and static, so other classes can post to them directly
     * without an instance.
     */
    public static String productsUrlJson = BASE_URL + "/api/products/search";
    public static String productsUrlJsonBarcode = BASE_URL + "/api/products/barcode";
    // DownloadHelper posts to this one itself, through JSONParser.route
    public static String productsUrlAll = BASE_URL + "/api/products/all";
    public static String shopsUrlJson = BASE_URL + "/api/shops/prices";

    private static String sourcesURL = BASE_URL + "/api/sources";
    private static String subscriptionCheckURL = BASE_URL + "/api/subscription/check";
    private static String subscriptionSaveURL = BASE_URL + "/api/subscription/save";
    private static String productsDownloadURL = BASE_URL + "/api/products/download";
    private static String productsSourceURL = BASE_URL + "/api/products/source";
    private static String productsKeysURL = BASE_URL + "/api/products/keys";
    private static String productsListURL = BASE_URL + "/api/products/list";
    private static String storeProductsURL = BASE_URL + "/api/stores/products";
    private static String storesURL = BASE_URL + "/api/stores/list";
    private static String storesByProductURL = BASE_URL + "/api/stores/by-product";
    private static String storeRatingAddURL = BASE_URL + "/api/stores/rating/add";
    private static String storeRatingsURL = BASE_URL + "/api/stores/ratings";
    private static String ratingsURL = BASE_URL + "/api/ratings";
    private static String alertsURL = BASE_URL + "/api/alerts";
    private static String symbolsURL = BASE_URL + "/api/symbols";
    private static String suggestionsURL = BASE_URL + "/api/suggestions";
    private static String requestURL = BASE_URL + "/api/requests/add";
    /**
     * Base address for Google Places; getStoresListGoogle and getAutoCompleteGoogle append the API
     * path and query string to it.
     */
    private static String placesURL = "https://maps.googleapis.com/maps/api/place/";

    // Posted by AddStoresTask: {"user", "storeItems":[...]}; reply {"success":{"stores":[...]}}.
    public static final String storesAddUrl = BASE_URL + "/api/stores/add";
    // Posted by Helpers.putShopPrice: {"user", "productItem", "shopItem", "priceItem"}; reply {"success":...}.
    public static final String shopPriceUrl = BASE_URL + "/api/shops/price/put";
    // Cloud Vision: the images:annotate JSON ({"requests":[{"image":{"content":base64}}]}) or the image
    // itself; reply {"responses":[{"labelAnnotations":[{"description":name}]}]}, empty when nothing is found.
    public static final String cloudVisionUrl = BASE_URL + "/api/vision/annotate";
    // CamFind: post the image (multipart or raw), reply {"token"}; then GET camFindResultUrl + token,
    // reply {"status":"completed","name"} or {"status":"not found"}.
    public static final String camFindRequestUrl = BASE_URL + "/api/camfind/image_requests";
    public static final String camFindResultUrl = BASE_URL + "/api/camfind/image_responses/";

    public ServerFunctions() {
    }

    public ServerFunctions(Context context) {
        this.context = context;
    }

    /**
     * Maps the server's answer to an ErrorTypes value. No stored user gives AUTHENTICATION_ERROR
     * and no reply gives UNKNOWN_ERROR. Any "success" key gives SUCCESS, whatever its content.
     * Otherwise the result is the constant whose toString equals error.type, ignoring case.
     */
    public ErrorTypes checkRemoteSubscription() {
        // With the no-argument constructor, context is null, so the method reports an
        // authentication error without reading the database.
        User user = context != null ? new DatabaseHandler(context).getUser() : null;
        if (user == null)
            return ErrorTypes.AUTHENTICATION_ERROR;
        JSONObject json = jsonParser.getJSONFromUrl(subscriptionCheckURL, request("uniqueId", user.getUid()));
        if (json == null)
            return ErrorTypes.UNKNOWN_ERROR;
        if (json.has("success"))
            return ErrorTypes.SUCCESS;
        JSONObject error = json.optJSONObject("error");
        // If the error object is missing, every comparison is skipped. An error type that matches
        // no constant falls through to UNKNOWN_ERROR.
        for (ErrorTypes type : ErrorTypes.values())
            if (error != null && type.toString().equalsIgnoreCase(error.optString("type")))
                return type;
        return ErrorTypes.UNKNOWN_ERROR;
    }

    // never null
    public JSONObject saveSubscription(Subscription subscription, String uid) {
        // The body is {uniqueId, subscription:{subscriptionType, platform}}. The platform is
        // always Android's text, and a null type leaves only platform in the nested object.
        JSONObject json = jsonParser.getJSONFromUrl(subscriptionSaveURL, request("uniqueId", uid, "subscription",
                request("subscriptionType", subscription.getSubscriptionType() != null ? subscription.getSubscriptionType().getText() : null,
                        "platform", PlatformType.ANDROID.getText())));
        // Returning an empty object lets callers test keys with has or opt without checking for
        // null first.
        return json != null ? json : new JSONObject();
    }

    public InputStream getSourcesIS() {
        return open(sourcesURL, null);
    }

    /**
     * POSTs {source} and hands back the raw reply stream; the caller reads it and is responsible
     * for closing it.
     */
    public InputStream downloadProductsInputStream(String source) {
        return open(productsDownloadURL, request("source", source));
    }

    public JSONObject getProducts(String source, String pattern) {
        return jsonParser.getJSONFromUrl(productsSourceURL, request("source", source, "search", pattern));
    }

    /**
     * Uses the same endpoint as the pattern search, but sends the user object instead of a search
     * string. If building the user part fails, the failure is only logged and the request goes out
     * without it.
     */
    public JSONObject getProducts(String source, User user) {
        JSONObject json = request("source", source);
        try {
            json.put("user", user.getJSONObjectWithUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParser.getJSONFromUrl(productsSourceURL, json);
    }

    /**
     * A listing is a search with a null search text, which request then leaves out of the body.
     */
    public JSONObject getProductsList(DataSource dataSource, String query, int page) {
        return getProductsSearchList(dataSource, null, query, page);
    }

    /**
     * Sends the source's code as dataSourceCode, the query kind as type, and the page number. A
     * null search is omitted from the body.
     */
    public JSONObject getProductsSearchList(DataSource dataSource, String search, String query, int page) {
        return jsonParser.getJSONFromUrl(productsKeysURL,
                request("dataSourceCode", dataSource.getSource(), "type", query, "search", search, "page", page));
    }

    /**
     * Starts from the request's own JSON and adds type and page to it. A failed put is only
     * logged, and the body is sent without those keys.
     */
    public JSONObject getProductsListSelect(GeneralQueryRequest request, String query, int page) {
        JSONObject json = request.toJsonObject();
        try {
            json.put("type", query);
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParser.getJSONFromUrl(productsListURL, json);
    }

    public JSONObject getProductsByStoreList(StoreItem storeItem, String search, int page) {
        return jsonParser.getJSONFromUrl(storeProductsURL, withStore(request("search", search, "page", page), storeItem));
    }

    /**
     * A null or empty source sends an empty sources array, and a null product leaves out
     * productItem. The product part carries only product, brand and ean.
     */
    public JSONObject getShops(String source, ProductItem productItem) {
        JSONArray sources = new JSONArray();
        if (source != null && !source.equals(""))
            sources.put(source);
        JSONObject item = productItem == null ? null
                : request("product", productItem.getProduct(), "brand", productItem.getBrand(), "ean", productItem.getEan());
        return jsonParser.getJSONFromUrl(shopsUrlJson, request("sources", sources, "productItem", item));
    }

    public JSONObject getStoresList(StoreItem storeItem, int page) {
        return getStoresByProductList(storeItem, null, page);
    }

    /**
     * Chooses the endpoint by whether a product is given: with none it lists stores, and with one
     * it asks for the stores that carry it. Both endpoints receive the same StoreRequest JSON.
     */
    public JSONObject getStoresByProductList(StoreItem storeItem, ProductItem productItem, int page) {
        StoreRequest request = new StoreRequest();
        request.setStoreItem(storeItem);
        request.setProductItem(productItem);
        request.setPage(page);
        return jsonParser.getJSONFromUrl(productItem == null ? storesURL : storesByProductURL, request.toJsonObject());
    }

    // never null
    public JSONObject addStoresRating(JSONObject data) {
        JSONObject json = jsonParser.getJSONFromUrl(storeRatingAddURL, data);
        return json != null ? json : new JSONObject();
    }

    public JSONObject getStoreRatingList(StoreItem storeItem, int page) {
        return jsonParser.getJSONFromUrl(storeRatingsURL, withStore(request("page", page), storeItem));
    }

    public JSONObject getRatings(String productId, int page) {
        return jsonParser.getJSONFromUrl(ratingsURL, request("productId", productId, "page", page));
    }

    public JSONObject getAlerts(String pattern, int page) {
        return jsonParser.getJSONFromUrl(alertsURL, request("pattern", pattern, "page", page));
    }

    public JSONObject getSymbols(int page) {
        return getSymbols(null, page);
    }

    public JSONObject getSymbols(String pattern, int page) {
        return jsonParser.getJSONFromUrl(symbolsURL, request("pattern", pattern, "page", page));
    }

    public JSONObject getSuggestions() {
        return jsonParser.getJSONFromUrl(suggestionsURL, new JSONObject());
    }

    public JSONObject requestProduct(JSONObject data) {
        return jsonParser.getJSONFromUrl(requestURL, data);
    }

    /**
     * Requests places within a 1000 m radius of the store's lat and lng, which are inserted as
     * they are returned, without encoding. The request is a GET.
     */
    public JSONObject getStoresListGoogle(StoreItem storeItem) {
        return getJSON(placesURL + "nearbysearch/json?location=" + storeItem.getLat() + "," + storeItem.getLng()
                + "&radius=1000&key=YOUR_GOOGLE_API_KEY");
    }

    public JSONObject getAutoCompleteGoogle(String text) {
        try {
            // The typed text is URL-encoded. UTF-8 is a charset every Java runtime must support,
            // so the catch branch does not run in practice.
            return getJSON(placesURL + "autocomplete/json?input=" + URLEncoder.encode(text, "UTF-8") + "&key=YOUR_GOOGLE_API_KEY");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    // key, value, key, value...; a null value leaves its key out
    private JSONObject request(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Reads the arguments two at a time as key and value. For example, request("source",
            // "x", "search", null) gives {"source":"x"}, because putOpt skips null values. An odd
            // number of arguments throws ArrayIndexOutOfBoundsException on the last key, and a key
            // that is not a String throws ClassCastException; neither is caught here.
            for (int i = 0; i < keyValues.length; i += 2)
                json.putOpt((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the store to the given object and returns that same object, so the call can wrap a
     * request(...) call inline.
     */
    private JSONObject withStore(JSONObject json, StoreItem storeItem) {
        try {
            json.put("storeItem", storeItem.toJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A plain GET with no body and no content type, used for the Google Places URLs.
     */
    private JSONObject getJSON(String url) {
        return jsonParser.read(url, null, null);
    }

    // GET, or POST of a JSON body; null on failure
    private InputStream open(String url, JSONObject body) {
        // A JSON body is sent as UTF-8 text under a JSON content type.
        return JSONParser.open(url, "application/json; charset=utf-8", body == null ? null : body.toString());
    }
}
