/*
 * Static utilities for screens, images, the network, catalogues and JSON mapping, plus instance
 * methods that read sources from the local KosherDatabase. The static catalogues build continent →
 * country → source maps through the generic put, and getSourceRegions then places every enum
 * constant left over under WorldWide. getKosherList chooses an iHelpers fetcher from the source's
 * kind and the network state the caller passes in. Region lookups translate preference keys into
 * continent names through REGION_KEYS before querying the database. The location setters write to
 * the "koshergator" shared preferences, the same file SubscriptionFunctions writes to.
 */
package com.renvebex.koshergator.common.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvebex.koshergator.common.PriceItem;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.User;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.interfaces.retrieveBarcodeLocal;
import com.renvebex.koshergator.common.android.interfaces.retrieveEAdds;
import com.renvebex.koshergator.common.android.interfaces.retrieveGoogleShopsList;
import com.renvebex.koshergator.common.android.interfaces.retrieveProducts;
import com.renvebex.koshergator.common.android.interfaces.retrieveProductsLocal;
import com.renvebex.koshergator.common.android.functions.ServerFunctions;
import com.renvebex.koshergator.common.android.tools.JSONParser;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ShopSources;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;
import com.renvebex.koshergator.common.models.ShopSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.renvebex.koshergator.common.constants.DataSources.*;

/**
 * App-wide helpers. An instance reads the sources stored in the local database and hands out the
 * iHelpers that fetch products and shops.
 */
public class Helpers {

    // request codes; they differ from the literal codes the same onActivityResult methods test
    public static final int REQUEST_LOGIN = 101;
    public static final int REQUEST_LOGOUT = 102;
    public static final int REQUEST_BARCODE = 103;
    public static final int REQUEST_BARCODE_PRODUCT = 104;
    public static final int SEND_RATING = 105;
    public static final int PICTURE_RESULT = 106;
    public static final int REQUEST_ADD_PRICE = 107;

    /**
     * A rating just sent, shown once by the product details and then reset to 0.
     */
    public static float currentRating = 0;


    /**
     * The continent of each region preference key (see the regional preference screens).
     */
    private static final Map<String, String> REGION_KEYS = new HashMap<>();

    static {
        // The array alternates a preference key with its continent name, and the loop below reads
        // it in pairs, so the element count must stay even. For example,
        // "MIDDLE_EAST_SHOPS_SOURCES" maps to "Middle East", while the product key for the same
        // continent is spelled MIDDLEEAST_SOURCES.
        String[] pairs = {"AFRICA_SOURCES", "Africa", "ASIA_SOURCES", "Asia", "AUSTRALIA_SOURCES", "Australia",
                "EADDS_SOURCES", "E-adds", "EUROPE_SOURCES", "Europe", "MIDDLEEAST_SOURCES", "Middle East",
                "NORTH_AMERICA_SOURCES", "North America", "SOUTH_AMERICA_SOURCES", "South America",
                "WORLDWIDE_SOURCES", "WorldWide", "AFRICA_SHOPS_SOURCES", "Africa", "ASIA_SHOPS_SOURCES", "Asia",
                "AUSTRALIA_SHOPS_SOURCES", "Australia", "EUROPE_SHOPS_SOURCES", "Europe",
                "MIDDLE_EAST_SHOPS_SOURCES", "Middle East", "NORTH_AMERICA_SHOPS_SOURCES", "North America",
                "SOUTH_AMERICA_SHOPS_SOURCES", "South America", "USER_SHOPS_SOURCES", "Users shared"};
        for (int i = 0; i < pairs.length; i += 2)
            REGION_KEYS.put(pairs[i], pairs[i + 1]);
    }

    /**
     * The instance methods depend on this context for preferences, and it is also the context
     * handed to the fetchers that getKosherList creates.
     */
    private final Context context;
    /**
     * One database helper per Helpers instance, shared by every instance method that reads
     * sources.
     */
    private final KosherDatabase db;

    public Helpers(Context context) {
        this.context = context;
        this.db = new KosherDatabase(context);
    }

    public static void colorStatusBar(Activity activity, int colorRes) {
        // The setStatusBarColor call below takes effect only once the window draws the system bar
        // backgrounds, so this flag must be added first. The color resource is resolved against
        // the activity.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static boolean checkNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network rather than throwing.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // An active network that is still connecting also counts as down.
        return info != null && info.isConnected();
    }

    public static Double getDistanceKm(double lat1, double lng1, double lat2, double lng2) {
        // Delegates to the shared helper of the same name in the common helpers package.
        return com.renvebex.koshergator.common.helpers.Helpers.getDistanceKm(lat1, lng1, lat2, lng2);
    }

    public static Double convertKmToMi(Double km) {
        // Divides by 1.609344 km per mile, so 10 km gives about 6.21 mi; a null distance stays
        // null.
        return km == null ? null : km / 1.609344;
    }

    /**
     * Whole days from later back to earlier, e.g. (now, 36 hours ago) gives 1.
     */
    public static int daysBetween(Date later, Date earlier) {
        // Integer division truncates toward zero, so 47 hours gives 1. If later is actually before
        // earlier, the result is zero or negative.
        return (int) ((later.getTime() - earlier.getTime()) / (24L * 60 * 60 * 1000));
    }

    /**
     * Decodes an image scaled down by a power of two to about 1024 pixels on its shorter side.
     */
    public static Bitmap decodeFile(File file) throws IOException {
        // The first pass reads only the dimensions into bounds and allocates no pixel memory.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides stay at least 1024. For example, a
        // 4000×3000 image goes from 1 to 2 and then stops, because 4000/2/2 is 1000, below 1024.
        // The decoded bitmap is therefore 2000×1500.
        while (bounds.outWidth / options.inSampleSize / 2 >= 1024 && bounds.outHeight / options.inSampleSize / 2 >= 1024)
            options.inSampleSize *= 2;
        Bitmap bitmap;
        // The first stream has already been consumed, so a second one is opened for the real
        // decode.
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // BitmapFactory returns null instead of throwing when the data cannot be decoded; this
        // check turns that case into an IOException.
        if (bitmap == null)
            throw new IOException("not an image: " + file);
        return bitmap;
    }

    /**
     * ISO 4217 codes, sorted.
     */
    public static List<String> getAllCurrenciesArray() {
        List<String> codes = new ArrayList<>();
        // getAvailableCurrencies returns a Set with no defined order, so the codes are sorted
        // before they are returned.
        for (Currency currency : Currency.getAvailableCurrencies())
            codes.add(currency.getCurrencyCode());
        Collections.sort(codes);
        return codes;
    }

    public static File getCameraDir() {
        // The koshergator subfolder of the shared Pictures directory. This method does not create
        // the directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "koshergator");
    }

    /**
     * The one product photo; the camera screen names it photoKosherGator.
     */
    public static File getCameraFile() {
        return new File(getCameraDir(), "photoKosherGator.jpg");
    }

    /**
     * Built-in catalogue, used until the server's arrives: continent, then country, then sources.
     * Every source not placed in a country is under WorldWide; ALL, RANDOM, BARCODE and PROMOTED
     * are not sources.
     */
    public static Map<String, Map<String, ArrayList<DataSources>>> getSourceRegions() {
        // A LinkedHashMap, so iteration over continents and countries follows the order of the put
        // calls below.
        Map<String, Map<String, ArrayList<DataSources>>> regions = new LinkedHashMap<>();
        put(regions, "E-adds", "E-adds", EADDS, HALALEADDS);
        put(regions, "Europe", "United Kingdom", KLBD, MBD, KFKOSHER, SEPHARDIKASHRUTAUTHORITY, GLUTAFINUK, SIMPLYFREEUK,
                GLUTENFREESHOPUK, DOVESFARM, TESCO, AMAZON_UK, AMAZON_GLUTENFREE_UK, AMAZON_HIPSTER_UK);
        put(regions, "Europe", "France", KOSHERFRANCE, KOSHERSTRASBOURG, FRANCECONSUMERLIST, CHIOURIMCOM, AMAZON_FR,
                AMAZON_GLUTENFREE_FR, AMAZON_HIPSTER_FR);
        put(regions, "Europe", "Germany", KAHALADASSJISROEL, GERMANKOSHERLISTE, GERMANYKOSHERALCO, KOSHERGERMANYCHABAD,
                VAADHAKASCHRUTDE, GLUTENFREISUPERMARKTGERMANY, AMAZON_DE, AMAZON_GLUTENFREE_DE, AMAZON_HIPSTER_DE);
        put(regions, "Europe", "Switzerland", IKBADEN, IGBASEL, IRGBASEL, JBBERN, IKENDINGEN, CIGENEVE, CILausanneVaud,
                IGWinterthur, ICZuerich, IRGZuerich, SWISSJEWS);
        put(regions, "Europe", "Italy", MORASHAITALY, ITALYKOSHERALCO, ITALYKOSHER, ITALIANKOSHERGUIDE);
        put(regions, "Europe", "Netherlands", NIK);
        put(regions, "Europe", "Belgium", ELISHABELGIUM, HAGERKASHRUS);
        put(regions, "Europe", "Greece", CHABADGREECE);
        put(regions, "Europe", "Ukraine", UKRKOSHER, BIOMARKETUA);
        put(regions, "Europe", "Russia", KOSHERRUSSIA, KOSHERMOSCOW);
        put(regions, "Europe", "Poland", KOSHERPOLAND, BEZGLUTEN);
        put(regions, "Europe", "Estonia", KOSHERESTONIA);
        put(regions, "Europe", "Latvia", KOSHERIGA);
        put(regions, "Europe", "Hungary", CHABADHUNGARY);
        put(regions, "Europe", "Finland", KOSHERFINLAND, GLUTENFREEFINLAND);
        put(regions, "Europe", "Bulgaria", KOSHERBULGARIA);
        put(regions, "Europe", "Denmark", KOSHERDENMARK);
        put(regions, "Europe", "Austria", KOSHERAUSTRIA, IKGWIEN);
        put(regions, "Europe", "Norway", NORWAYLIST);
        put(regions, "Europe", "Spain", KOSHERSPAIN, KOSHERBARSELONACHABAD);
        put(regions, "Europe", "Portugal", KOSHERPORTUGAL);
        put(regions, "Europe", "Ireland", KOSHERIRELAND);
        put(regions, "Europe", "Sweden", KOSHERSWEDEN);
        put(regions, "Europe", "Croatia", KOSHERCROATIA);
        put(regions, "Europe", "Georgia", OLAMIGEORGIA);
        put(regions, "Europe", "Europe", KOSHEREUROPE, KOSHER4U);
        put(regions, "North America", "USA", CRC, STARK, KHV, KSAKOSHER, OUKOSHER, OUKOSHER_UKD, OUKOSHERPASSOVER, OKKOSHER,
                AGRICULTURENYGOV, CHK, OVKOSHER, KOSHER90210, METROKOSHER, KCOR, TRADERJOES, TJCANDIES, KOFK, KOSHERSTARBUCKS,
                DELAROSA613, KOSHERMIAMI, CAPITOLKASHRUTH, HARFORDKASHRUT, SUNRISEKOSHER, LVKSOHER, SCROLLK, QUEENSVAAD,
                EMEKBERACHA, RCCVAAD, KOSHERBOSTON, WALMART, OUGLUTENFREE, PCC, GLUTENFREEMALLUSA, VITACOSTUSA, AMAZON_US,
                AMAZON_GLUTENFREE_US, AMAZON_HIPSTER_US, IFANCA, MUSLIMCONSUMERGROUP);
        put(regions, "North America", "Canada", MONTREALKOSHER, COR, KOSHERCHECK, AMAZON_CA, AMAZON_GLUTENFREE_CA,
                AMAZON_HIPSTER_CA);
        put(regions, "North America", "Mexico", KOSHERMEXICO, KAKOSHERMEXICO, ONEKOSHERMEXICO);
        put(regions, "North America", "Panama", PANAMAKOSHER);
        put(regions, "North America", "Costa Rica", KOSHERCOSTARICA);
        put(regions, "North America", "Virgin Islands", KOSHERVIRGINISLANDS);
        put(regions, "South America", "Brazil", BDK, BKA);
        put(regions, "South America", "Venezuela", VENEZUELAKOSHER);
        put(regions, "South America", "Argentina", AJDUTKOSHER, UKKOSHER);
        put(regions, "South America", "Uruguay", KOSHERURUGUAY);
        put(regions, "South America", "Colombia", KOSHERCOLOMBIA);
        put(regions, "South America", "Chile", CHILEKOSHER);
        put(regions, "South America", "Peru", JEWISHCOMMUNITYPERU);
        put(regions, "Africa", "South Africa", SOUTHAFRICAKOSHER, SOUTHAFRICAKOSHERDRINKS);
        put(regions, "Middle East", "Israel", KOSHERCOIL, KOSHERSEARCHILALC, KOSHERSEARCHILBSNS, KOSHERSEARCHILPROD,
                RABBANUTIL, NIZAT, KOSHERWHERE, BARELIFE, EDENTEVA, BADATZ, HERBALIFEIL, MATZOTCARMEL);
        put(regions, "Asia", "Sri Lanka", CHABADSRILANKA);
        put(regions, "Asia", "Japan", CHABADJAPAN, AMAZON_JP, AMAZON_GLUTENFREE_JP, AMAZON_HIPSTER_JP);
        put(regions, "Asia", "Philippines", KOSHERPHILIPPINES);
        put(regions, "Australia", "Australia", KASHRUTAUSTRALIA, KOSHERAUSTRALIA, ITSKOSHERAUSTRALIA, JEWISHAUSTRALIA,
                GLUTENFREEEATINGDIRECTORYAUSTRALIA, ORGRAN);
        // These four constants are kept out of the WorldWide fill, together with every source
        // already placed in a country.
        List<DataSources> placed = new ArrayList<>(Arrays.asList(ALL, RANDOM, BARCODE, PROMOTED));
        for (Map<String, ArrayList<DataSources>> countries : regions.values())
            for (ArrayList<DataSources> sources : countries.values())
                placed.addAll(sources);
        // An enum constant that no put call above mentions ends up under WorldWide automatically,
        // so a new source is never silently dropped from this map.
        for (DataSources source : DataSources.values())
            if (!placed.contains(source))
                put(regions, "WorldWide", "WorldWide", source);
        return regions;
    }

    /**
     * Built-in shop catalogue: continent, then country, then shop sources.
     */
    public static Map<String, Map<String, ArrayList<ShopSources>>> getShopsSourceRegions() {
        // Unlike getSourceRegions, there is no WorldWide fill here: a shop source left out of
        // these calls appears nowhere in the map.
        Map<String, Map<String, ArrayList<ShopSources>>> regions = new LinkedHashMap<>();
        put(regions, "Users shared", "Users shared", ShopSources.USERSHOPS);
        put(regions, "North America", "USA", ShopSources.WALMARTSHOP, ShopSources.KMART, ShopSources.SEARS, ShopSources.AMAZON_US);
        put(regions, "North America", "Canada", ShopSources.AMAZON_CA);
        put(regions, "Europe", "United Kingdom", ShopSources.TESCO, ShopSources.ASDA, ShopSources.WAIROSE, ShopSources.LIDLGB,
                ShopSources.AMAZON_UK);
        put(regions, "Europe", "France", ShopSources.CARREFOURFRANCE, ShopSources.AUCHANFRANCE, ShopSources.LIDLFR,
                ShopSources.AMAZON_FR);
        put(regions, "Europe", "Germany", ShopSources.LIDLDE, ShopSources.AMAZON_DE);
        put(regions, "Europe", "Netherlands", ShopSources.COOPNETHERLAND, ShopSources.AHNETHERLAND, ShopSources.LIDLNL);
        put(regions, "Europe", "Switzerland", ShopSources.MIGROSSWITZERLAND, ShopSources.COOPSWITZERLAND);
        put(regions, "Europe", "Estonia", ShopSources.PRISMAESTONIA, ShopSources.MAXIMAEE);
        put(regions, "Europe", "Latvia", ShopSources.MAXIMALV);
        put(regions, "Europe", "Lithuania", ShopSources.MAXIMALT);
        put(regions, "Europe", "Denmark", ShopSources.LIDLDK, ShopSources.SPARDK);
        put(regions, "Europe", "Hungary", ShopSources.LIDLHU);
        put(regions, "Europe", "Ireland", ShopSources.LIDLIE);
        put(regions, "Europe", "Poland", ShopSources.LIDLPL);
        put(regions, "Europe", "Portugal", ShopSources.LIDLPT);
        put(regions, "Europe", "Slovenia", ShopSources.LIDLSI);
        put(regions, "Europe", "Spain", ShopSources.LIDLES);
        put(regions, "Europe", "Russia", ShopSources.AZBUKAVKUSA, ShopSources.METRORU, ShopSources.OKEYRU);
        put(regions, "Middle East", "Israel", ShopSources.SHUFERSALIL, ShopSources.RAMILEVYIL, ShopSources.MEGAIL);
        put(regions, "Africa", "South Africa", ShopSources.PICKNPAYSOUTHAFRICA);
        put(regions, "Asia", "Japan", ShopSources.AMAZON_JP);
        put(regions, "Australia", "Australia", ShopSources.COLES, ShopSources.WOOLWORTHONLINE);
        return regions;
    }

    /**
     * Creates the continent and country entries on first use and then appends to them. Two calls
     * for the same country therefore merge into one list, keeping any duplicates.
     */
    @SafeVarargs
    private static <T> void put(Map<String, Map<String, ArrayList<T>>> regions, String continent, String country, T... items) {
        Map<String, ArrayList<T>> countries = regions.get(continent);
        if (countries == null) {
            countries = new LinkedHashMap<>();
            regions.put(continent, countries);
        }
        ArrayList<T> list = countries.get(country);
        if (list == null) {
            list = new ArrayList<>();
            countries.put(country, list);
        }
        list.addAll(Arrays.asList(items));
    }

    /**
     * Built-in address of a source's site, used until the server's catalogue gives one.
     */
    public static String getSourceURL(DataSources dataSources) {
        return "https://" + dataSources.toString().toLowerCase(Locale.ROOT) + ".example";
    }

    public static String implodeProductTypes(String glue, List<String> productTypes) {
        // A null list gives an empty string. For example, glue ", " with [a, b] gives "a, b".
        return productTypes == null ? "" : TextUtils.join(glue, productTypes);
    }

    public static void installGoogleVoiceSearch(Activity activity) {
        // Does nothing when neither a store app nor a browser can open the page.
        Intent intent = showApp(activity, "com.google.android.googlequicksearchbox");
        if (intent != null)
            activity.startActivity(intent);
    }

    public static boolean isSpeechRecognitionActivityPresented(Activity activity) {
        // True when at least one installed activity handles the speech recognition intent.
        return !activity.getPackageManager()
                .queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
    }

    public static boolean isGooglePlayInstalled(Context context) {
        try {
            // com.android.vending is the Play Store's package name; NameNotFoundException means it
            // is not installed.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean listContains(ArrayList<DataSource> list, DataSource dataSource) {
        for (DataSource item : list) {
            // Compares source codes ignoring case. An item with a null code never matches, and
            // because equalsIgnoreCase(null) is false, an argument with a null code matches
            // nothing.
            if (item.getSource() != null && item.getSource().equalsIgnoreCase(dataSource.getSource()))
                return true;
        }
        return false;
    }

    public static boolean listContains(ArrayList<ShopSource> list, ShopSource shopSource) {
        for (ShopSource item : list) {
            // Follows the same rule as the DataSource overload, using shop codes.
            if (item.getCode() != null && item.getCode().equalsIgnoreCase(shopSource.getCode()))
                return true;
        }
        return false;
    }

    /**
     * The stores of a {"stores":[…]} reply; empty for no reply or a bad one.
     */
    public static List<StoreItem> mapStoresList(JSONObject json, Context context) {
        List<StoreItem> stores = new ArrayList<>();
        // A null reply or one without a "stores" key yields an empty list.
        if (json == null || !json.has("stores"))
            return stores;
        try {
            JSONArray array = json.getJSONArray("stores");
            for (int i = 0; i < array.length(); i++)
                stores.add(mapStoreItem(array.getJSONObject(i)));
        } catch (JSONException e) {
            Log.e("KOSHERGATOR-common", e.getMessage());
        }
        return stores;
    }

    /**
     * Missing text fields become null through optString's fallback. Rating and numRatings default
     * to 0, and the rating is narrowed to float. Both distances are set only when their keys are
     * present.
     */
    private static StoreItem mapStoreItem(JSONObject o) throws JSONException {
        StoreItem store = new StoreItem();
        store.setId(o.optString("id", null));
        store.setName(o.optString("name", null));
        store.setAddress(o.optString("address", null));
        store.setLat(o.optString("lat", null));
        store.setLng(o.optString("lng", null));
        store.setPhone(o.optString("phone", null));
        store.setEmail(o.optString("email", null));
        store.setWebsite(o.optString("website", null));
        store.setImageUrl(o.optString("imageUrl", null));
        store.setComment(o.optString("comment", null));
        store.setShareUrl(o.optString("shareUrl", null));
        store.setRating((float) o.optDouble("rating", 0));
        store.setNumRatings(o.optInt("numRatings", 0));
        store.setPromoted(o.optBoolean("promoted", false));
        if (o.has("distanceKm"))
            store.setDistanceKm(o.getDouble("distanceKm"));
        if (o.has("distance"))
            store.setDistance(o.getDouble("distance"));
        store.setProductTypeList(strings(o.optJSONArray("productTypeList")));
        store.setStoreTypeList(strings(o.optJSONArray("storeTypeList")));
        // Only the source's code, name and url are read, and the nested user keeps just its name.
        JSONObject source = o.optJSONObject("dataSource");
        if (source != null) {
            DataSource dataSource = new DataSource();
            dataSource.setCode(source.optString("code", null));
            dataSource.setName(source.optString("name", null));
            dataSource.setUrl(source.optString("url", null));
            store.setDataSource(dataSource);
        }
        JSONObject userObject = o.optJSONObject("user");
        if (userObject != null) {
            User user = new User();
            user.setName(userObject.optString("name", null));
            store.setUser(user);
        }
        return store;
    }

    /**
     * Returns null for a missing array, so the store's list stays null rather than empty.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        if (array == null)
            return null;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
        return list;
    }

    /**
     * Sends a price seen in a shop; true when the server accepted it.
     */
    public static boolean putShopPrice(User user, ProductItem productItem, ShopItem shopItem, PriceItem priceItem) {
        try {
            // If building any part of the request fails, the method returns false without
            // contacting the server.
            JSONObject request = new JSONObject();
            request.put("user", user.getJSONObjectWithUid());
            request.put("productItem", productItem.toJsonObject());
            request.put("shopItem", shopItem.toJsonObject());
            request.put("priceItem", priceItem.toJsonObject());
            JSONObject response = new JSONParser().getJSONFromUrl(ServerFunctions.shopPriceUrl, request);
            // A fresh parser is used for each call. Acceptance means only that the reply has a
            // "success" key.
            return response != null && response.has("success");
        } catch (JSONException e) {
            Log.e("KOSHERGATOR-common", e.getMessage());
            return false;
        }
    }

    /**
     * Opens the app's store page, or its web page without a store app; null when neither can be
     * shown.
     */
    public static Intent showApp(Activity activity, String packageName) {
        PackageManager manager = activity.getPackageManager();
        // Prefers the market: link that a store app handles. If none does, it falls back to the
        // web page, which needs a browser to resolve.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (market.resolveActivity(manager) != null)
            return market;
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        return web.resolveActivity(manager) != null ? web : null;
    }

    /**
     * Shows the message of a {"success":{"message":…}} or {"error":{"message":…}} reply.
     */
    public static void showMessage(JSONObject response, Activity activity) {
        String message = null;
        if (response != null) {
            // "success" is checked before "error", so a reply carrying both shows the success
            // message. A missing message falls back to the generic error string.
            JSONObject part = response.optJSONObject("success");
            if (part == null)
                part = response.optJSONObject("error");
            if (part != null)
                message = part.optString("message", null);
        }
        Toast.makeText(activity, message != null ? message : activity.getString(R.string.SomeThingWengWrong), Toast.LENGTH_LONG).show();
    }

    /**
     * Uploads an image as multipart field uploaded_file and returns the reply, the image's URL
     * ("NOT_SET" when the server kept none). "" when there is no file or the upload failed.
     */
    public static String uploadFile(String localPath, String url) {
        // A null path, or one that is not a regular file such as a directory, returns "" before
        // any network call.
        if (localPath == null || !new File(localPath).isFile())
            return "";
        File file = new File(localPath);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploaded_file", file.getName(), RequestBody.create(file, MediaType.parse("image/jpeg")))
                .build();
        // The URL is passed through JSONParser.route before the request is built.
        Request request = new Request.Builder().url(JSONParser.route(url)).post(body).build();
        // try-with-resources closes the response and its body. A new OkHttpClient is built for
        // each upload.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only a successful response with a body counts. Its text is trimmed, so stray
            // whitespace does not end up in the returned URL.
            return response.isSuccessful() && response.body() != null ? response.body().string().trim() : "";
        } catch (IOException e) {
            Log.e("KOSHERGATOR-common", "upload: " + e.getMessage());
            return "";
        }
    }

    public ArrayList<DataSource> getDataSources() {
        return db.getAllSources();
    }

    public ArrayList<ShopSource> getShopDataSources() {
        return db.getAllShopsSources();
    }

    /**
     * The fetcher for one kind of source: E-adds from their local table, barcodes and the
     * promoted products from the server (barcodes from the local database when offline), other
     * sources from the server or, offline, from their downloaded products. Null for promoted
     * products offline.
     */
    public iHelpers getKosherList(DataSource dataSource, Boolean networkState) {
        // The kind is looked up from the source's code. EADDS and BARCODE are checked first
        // because they do not follow the online/offline rule that applies to the other sources.
        DataSources kind = DataSources.fromSource(dataSource.getSource());
        if (kind == DataSources.EADDS)
            return new retrieveEAdds(context);
        // networkState is a Boolean that gets unboxed, so passing null throws
        // NullPointerException. Online, BARCODE passes kind.toString() rather than the
        // DataSource's own code.
        if (kind == DataSources.BARCODE)
            return networkState ? new retrieveProducts(context, kind.toString()) : new retrieveBarcodeLocal(context);
        if (networkState)
            return new retrieveProducts(context, dataSource.getSource());
        // For example, PROMOTED while offline returns null, so callers must check the result. Any
        // other source while offline reads its downloaded products.
        return kind == DataSources.PROMOTED ? null : new retrieveProductsLocal(dataSource, context);
    }

    /**
     * Shops near a position (getData(lat, lng, list)).
     */
    public iHelpers getShopsList() {
        // Needs no context; each call returns a new fetcher.
        return new retrieveGoogleShopsList();
    }

    /**
     * The sources of every country on a continent; null when the continent has none.
     */
    public ArrayList<DataSource> getSourcesByContinent(String continent) {
        ArrayList<DataSource> sources = new ArrayList<>();
        // Flattens the country map into one list, in the order of the map the database returns.
        for (ArrayList<DataSource> list : db.getSourcesCountries(continent).values())
            sources.addAll(list);
        // An empty result becomes null rather than an empty list, so callers must check for null.
        return sources.isEmpty() ? null : sources;
    }

    public ArrayList<ShopSource> getShopsSourcesByContinent(String continent) {
        ArrayList<ShopSource> sources = new ArrayList<>();
        for (ArrayList<ShopSource> list : db.getShopsSourcesCountries(continent).values())
            sources.addAll(list);
        // The same flattening for shop sources, again giving null when the continent has none.
        return sources.isEmpty() ? null : sources;
    }

    /**
     * Country to sources for a region, given by its continent name or its preference key.
     */
    public Map<String, ArrayList<DataSource>> getSourcesByRegion(String region) {
        // For example, both "EUROPE_SOURCES" and "Europe" end up querying Europe.
        return db.getSourcesCountries(continentOf(region));
    }

    public Map<String, ArrayList<ShopSource>> getShopsSourcesByRegionFromDb(String region) {
        return db.getShopsSourcesCountries(continentOf(region));
    }

    private static String continentOf(String region) {
        // Keys that are not in the table pass through unchanged, which is why a continent name
        // also works as its own key.
        String continent = REGION_KEYS.get(region);
        return continent != null ? continent : region;
    }

    /**
     * Stores the detected country and its continent, which RetrieveLocation compares with next
     * time.
     */
    public void setLocation(String country, String continent) {
        // commit writes synchronously, so the values are on disk when this method returns.
        context.getSharedPreferences("koshergator", Context.MODE_PRIVATE).edit()
                .putString("location", country)
                .putString("continent_location", continent)
                .commit();
    }

    /**
     * Stores the position with the device's time zone, which names the place when no country is
     * found.
     */
    public void setLocation(double lat, double lng, double alt) {
        SharedPreferences.Editor editor = context.getSharedPreferences("koshergator", Context.MODE_PRIVATE).edit();
        // The position is stored as floats, which keep about seven significant digits, on the
        // order of a metre at coordinate sizes like these.
        editor.putFloat("latitude", (float) lat);
        editor.putFloat("longitude", (float) lng);
        editor.putFloat("altitude", (float) alt);
        // The default zone's ID, for example Europe/Paris, as it stands at the moment of this
        // call.
        editor.putString("timezoneId", TimeZone.getDefault().getID());
        editor.commit();
    }
}
