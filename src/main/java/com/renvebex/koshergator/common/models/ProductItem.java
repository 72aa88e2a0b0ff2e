/*
 * Serializable product record that carries kosher, halal and gluten flags, catalog text fields, a
 * store list, a price and source details, mostly through plain getters and setters. Equality and
 * hashing depend on the product name, and on the brand when this side's brand is set. The database
 * id is parsed from the string id on first read and then cached. toJsonObject writes a subset of
 * the fields, with booleans as text and the price as an embedded JSON string. toString falls back
 * to a formatted text block when that serialization throws.
 */
package com.renvebex.koshergator.common.models;

import com.renvebex.koshergator.common.PriceItem;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ProductStatusCodes;
import com.renvebex.koshergator.common.constants.StoreItem;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductItem implements Serializable {

    private String id;
    private String brand = "";
    private String product = "";
    private String ean = "";
    private String symbol = "";
    private String type = "";
    private String category = "";
    private String passover = "";
    private String conditions = "";
    private String notes = "";
    private String address;
    private String phone;
    private String timeWork;
    private String url = "";
    private String shareUrl = "";
    private String imageUrl = "";
    /**
     * The status starts as WARNING until a setter replaces it.
     */
    private ProductStatusCodes productStatusCodes = ProductStatusCodes.WARNING;
    /**
     * The boxed flags start false, but their setters accept null. toJsonObject unboxes isNotKosher
     * and isNotHalal, so a null in either throws NullPointerException during serialization.
     */
    private Boolean isNotKosher = false;
    private Boolean isNotHalal = false;
    private Boolean isNotHipster = false;
    private Boolean isMatched = false;
    private boolean isFollowed = false;
    private float rating;
    private boolean isKosherPassover;
    private List<StoreItem> storeItems;
    /**
     * Unlike the other flags, checked has no default, so isChecked returns null until it is set.
     */
    private Boolean checked;
    private Boolean promoted = false;
    /**
     * Cached numeric form of id, filled on the first getDBId call while it is still null.
     */
    private Integer DBId;
    private PriceItem priceItem;
    private String translation;
    private DataSources dataSources;
    private String dataSourcesName;
    /**
     * Set only through the int constructor or setValue; it plays no part in equality or JSON
     * output.
     */
    private int value;
    private boolean hasGluten = false;
    private DataSource dataSource;
    private String hashKey;
    private String contact;

    public ProductItem() {
    }

    /**
     * Builds an item with only value set; every other field keeps its declared default.
     */
    public ProductItem(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ProductItem) {
            // Result starts true, so a null brand on this side skips the brand check. Otherwise
            // the brands must match exactly: brand "A" against brand "a" gives false.
            Boolean result = true;
            // Brand
            if (this.brand != null) {
                result = this.brand.equals(((ProductItem) object).brand);
            }
            // Product names are compared by calling equals on this side's product, so that product
            // must not be null here.
            return (this.product.equals(((ProductItem) object).product) && result);
        }
        return false;
    }

    /**
     * The product name alone: a null brand on this side matches any brand in equals.
     */
    @Override
    public int hashCode() {
        // Items that are equal always share a product name, so they also share this hash.
        return product != null ? product.hashCode() : 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        // A null brand reads back as an empty string, so callers and toJsonObject never get null
        // from this getter.
        if (this.brand == null)
            return "";
        return brand;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPassover() {
        return passover;
    }

    public void setPassover(String passover) {
        this.passover = passover;
    }

    public boolean isKosherPassover() {
        return isKosherPassover;
    }

    public void setKosherPassover(boolean kosherPassover) {
        isKosherPassover = kosherPassover;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public Boolean isChecked() {
        return checked;
    }

    public void setChecked(Boolean check) {
        this.checked = check;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTimeWork() {
        return timeWork;
    }

    public void setTimeWork(String timeWork) {
        this.timeWork = timeWork;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean isNotKosher() {
        return isNotKosher;
    }

    public void setIsNotKosher(Boolean notKosher) {
        isNotKosher = notKosher;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public DataSources getDataSources() {
        return dataSources;
    }

    public void setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;
    }

    public String getDataSourcesName() {
        return dataSourcesName;
    }

    public void setDataSourcesName(String dataSourcesName) {
        this.dataSourcesName = dataSourcesName;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isHasGluten() {
        return hasGluten;
    }

    public void setHasGluten(boolean hasGluten) {
        this.hasGluten = hasGluten;
    }

    public Integer getDBId() {
        // The id is parsed once and cached: id "42" yields 42 on the first call and the stored
        // value after that. A non-numeric id throws NumberFormatException, and a null id leaves
        // the result null.
        if (DBId == null && getId() != null)
            DBId = Integer.parseInt(getId());
        return DBId;
    }

    public void setDBId(Integer dBId) {
        // Setting a value here stops getDBId from deriving it from id, even if id changes later.
        DBId = dBId;
    }

    public Boolean isPromoted() {
        return promoted;
    }

    public void setPromoted(Boolean promoted) {
        this.promoted = promoted;
    }

    public PriceItem getPriceItem() {
        return priceItem;
    }

    public void setPriceItem(PriceItem priceItem) {
        this.priceItem = priceItem;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public Boolean isNotHipster() {
        return isNotHipster;
    }

    public void setIsNotHipster(Boolean notHipster) {
        isNotHipster = notHipster;
    }

    public String toString() {
        // toJsonObject is tried first, and only a JSONException from it leads to the formatted
        // fallback below.
        JSONObject object = null;
        try {
            object = toJsonObject();
        } catch (JSONException e) {}
        if (object != null)
            return object.toString();
        // The fallback lists the same fields as the JSON output and prints a missing price as the
        // word null. It still calls getDBId, which can throw on a non-numeric id.
        return String.format("{\nid: %s\nDBId: %s\nname: %s\nbrand: %s\ncategory: %s\nean: %s\nURL: %s\nimgUrl: %s\nconditions: %s\nsymbol: %s\nisNotKosher: %s\nisNotHalal: %s\nisKosherPassover: %s\nhasGluten: %s\nnotes: %s\nprice: %s\n}",
                getId(), getDBId(), getProduct(), getBrand(), getCategory(), getEan(), getUrl(), getImageUrl(), getConditions(), getSymbol(), isNotKosher(), isNotHalal(), isKosherPassover(), isHasGluten(), getNotes(), getPriceItem() != null ? getPriceItem().toString() : "null");
    }

    public JSONObject toJsonObject() throws JSONException {
        // Fields such as type, passover, address, phone, rating, shareUrl, the status and the
        // remaining flags are not written.
        JSONObject object = new JSONObject();
        // A missing id is written as an empty string and a missing DBId as 0, so both keys are
        // always present.
        object.put("id", getId() != null ? getId() : "");
        object.put("DBId", getDBId() != null ? getDBId() : 0);
        object.put("product", getProduct());
        object.put("brand", getBrand());
        object.put("category", getCategory());
        object.put("ean", getEan());
        object.put("URL", getUrl());
        object.put("imageUrl", getImageUrl());
        object.put("notes", getNotes());
        object.put("conditions", getConditions());
        object.put("symbol", getSymbol() != null ? getSymbol() : "");
        // Flags are written as the strings "true" and "false", not as JSON booleans.
        object.put("isNotKosher", isNotKosher() ? "true" : "false");
        object.put("isKosherPassover", isKosherPassover() ? "true" : "false");
        object.put("hasGluten", isHasGluten() ? "true" : "false");
        object.put("isNotHalal", isNotHalal() ? "true" : "false");
        // The price goes in as the text of its JSON object, not as a nested object, and as the
        // string "null" when absent.
        object.put("price", getPriceItem() != null ? getPriceItem().toJsonObject().toString() : "null");
        // The storeItems key is added only when the list is set; an empty list yields an empty
        // array.
        if (getStoreItems() != null) {
            JSONArray storeArray = new JSONArray();
            for (StoreItem store : getStoreItems()) {
                storeArray.put(store.toJsonObject());
            }
            object.put("storeItems", storeArray);
        }
        return object;
    }

    public Boolean isNotHalal() {
        return isNotHalal;
    }

    public void setIsNotHalal(Boolean notHalal) {
        isNotHalal = notHalal;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public ProductStatusCodes getProductStatusCodes() {
        return productStatusCodes;
    }

    public void setProductStatusCodes(ProductStatusCodes productStatusCodes) {
        this.productStatusCodes = productStatusCodes;
    }

    public List<StoreItem> getStoreItems() {
        return storeItems;
    }

    public void setStoreItems(List<StoreItem> storeItems) {
        this.storeItems = storeItems;
    }

    public Boolean getMatched() {
        return isMatched;
    }

    public void setMatched(Boolean matched) {
        isMatched = matched;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
