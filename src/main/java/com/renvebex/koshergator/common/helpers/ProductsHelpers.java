/*
 * Turns JSON responses into model objects. getList reads the "products" array and builds each
 * ProductItem through mapProductItem, and getShops reads the "shops" array into ShopItem objects
 * with an optional nested PriceItem. Nearly every field is copied only when its key is present, so
 * absent keys leave the model's defaults in place. JSONException is caught around the whole loop,
 * not per element, so one bad element ends parsing and the caller gets only the items built before
 * it.
 */
package com.renvebex.koshergator.common.helpers;

import com.renvebex.koshergator.common.PriceItem;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ProductStatusCodes;
import com.renvebex.koshergator.common.constants.ProductType;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsHelpers {

    /**
     * A null objectList returns an empty list, and a missing "products" key also returns an empty
     * list after the exception is printed.
     */
    public static List<ProductItem> getList(JSONObject objectList) {
        List<ProductItem> list = new ArrayList<>();
        if (objectList != null) {
            try {
                JSONArray jsonArray = objectList.getJSONArray("products");
                int jsonObjectCounter = jsonArray.length();
                for (int i = 0; i < jsonObjectCounter; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ProductItem productItem = mapProductItem(jsonObject);
                    list.add(productItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * JSON keys do not always match setter names: "name" feeds setProduct, "condition_type" feeds
     * setConditions, "isFollowed" feeds setFollowed and "is_matched" feeds setMatched. A key that
     * is present but cannot be read as the requested type throws JSONException to the caller.
     */
    public static ProductItem mapProductItem(JSONObject jsonObject) throws JSONException {
        ProductItem productItem = new ProductItem();
        if (jsonObject.has("name")) {
            productItem.setProduct(jsonObject.getString("name"));
        }
        if (jsonObject.has("brand")) {
            productItem.setBrand(jsonObject.getString("brand"));
        }
        if (jsonObject.has("condition_type")) {
            productItem.setConditions(jsonObject.getString("condition_type"));
        }
        if (jsonObject.has("category")) {
            productItem.setCategory(jsonObject.getString("category"));
        }
        // The source object is read twice. Its name and code go onto the product itself, and a
        // separate DataSource is built from code, name, country, url and productTypes. That
        // DataSource is attached whenever "source" exists, even when it holds none of those keys.
        if (jsonObject.has("source")) {
            JSONObject sourceOBJ = jsonObject.getJSONObject("source");

            if (sourceOBJ.has("name")) {
                productItem.setDataSourcesName(sourceOBJ.getString("name"));
            }

            if (sourceOBJ.has("code")) {
                // When fromSource returns null, the product's dataSources is left untouched.
                DataSources sourceCode = DataSources.fromSource(sourceOBJ.getString("code"));

                if (sourceCode != null) {
                    productItem.setDataSources(sourceCode);
                }
            }
            DataSource dataSource = new DataSource();
            if (sourceOBJ.has("code")) {
                dataSource.setCode(sourceOBJ.getString("code"));
            }

            if (sourceOBJ.has("name")) {
                dataSource.setName(sourceOBJ.getString("name"));
            }

            if (sourceOBJ.has("country")) {
                dataSource.setCountry(sourceOBJ.getString("country"));
            }

            if (sourceOBJ.has("url")) {
                dataSource.setUrl(sourceOBJ.getString("url"));
            }

            if (sourceOBJ.has("productTypes")) {
                JSONArray productTypesList = sourceOBJ.getJSONArray("productTypes");

                List<ProductType> productTypeArrayList = new ArrayList<>();
                // Entries that ProductType.fromSource returns null for are skipped, so the list
                // can be shorter than the JSON array, or empty.
                for (int countProdType = 0; countProdType < productTypesList.length(); countProdType++) {
                    ProductType productType = ProductType.fromSource(productTypesList.getString(countProdType));
                    if (productType != null) {
                        productTypeArrayList.add(productType);
                    }
                }
                dataSource.setProductTypeList(productTypeArrayList);
            }
            productItem.setDataSource(dataSource);
        }
        if (jsonObject.has("EAN")) {
            productItem.setEan(jsonObject.getString("EAN"));
        }
        if (jsonObject.has("isNotKosher")) {
            productItem.setIsNotKosher(jsonObject.getBoolean("isNotKosher"));
        }
        if (jsonObject.has("status_code")) {
            // Whatever fromSource returns, including null, is stored as is.
            productItem.setProductStatusCodes(ProductStatusCodes.fromSource(jsonObject.getString("status_code")));
        }
        if (jsonObject.has("hasGluten")) {
            productItem.setHasGluten(jsonObject.getBoolean("hasGluten"));
        }
        if (jsonObject.has("isNotHipster")) {
            productItem.setIsNotHipster(jsonObject.getBoolean("isNotHipster"));
        }
        if (jsonObject.has("isNotHalal")) {
            productItem.setIsNotHalal(jsonObject.getBoolean("isNotHalal"));
        }
        if (jsonObject.has("isFollowed")) {
            productItem.setFollowed(jsonObject.getBoolean("isFollowed"));
        }
        if (jsonObject.has("imageUrl")) {
            productItem.setImageUrl(jsonObject.getString("imageUrl"));
        }
        if (jsonObject.has("symbol")) {
            productItem.setSymbol(jsonObject.getString("symbol"));
        }
        if (jsonObject.has("url")) {
            productItem.setUrl(jsonObject.getString("url"));
        }
        if (jsonObject.has("share_url")) {
            productItem.setShareUrl(jsonObject.getString("share_url"));
        }

        if (jsonObject.has("type")) {
            productItem.setType(jsonObject.getString("type"));
        }
        if (jsonObject.has("id")) {
            productItem.setId(jsonObject.getString("id"));
        }
        if (jsonObject.has("notes")) {
            productItem.setNotes(jsonObject.getString("notes"));
        }
        if (jsonObject.has("rating")) {
            // Rating is read as a string and then parsed. A non-numeric value throws
            // NumberFormatException, which is unchecked, so it passes through getList's
            // JSONException handler to the caller.
            productItem.setRating(Float.parseFloat(jsonObject.getString("rating")));
        }
        if (jsonObject.has("promoted")) {
            productItem.setPromoted(jsonObject.getBoolean("promoted"));
        }

        if (jsonObject.has("is_matched")) {
            productItem.setMatched(jsonObject.getBoolean("is_matched"));
        }


        return productItem;
    }

    /**
     * There is no null check here, so a null objectList throws NullPointerException out of the
     * method. The returned list is an anonymous ArrayList subclass filled in its instance
     * initializer, so its runtime class is not ArrayList itself.
     */
    public static ArrayList<ShopItem> getShops(JSONObject objectList) {
        return new ArrayList<ShopItem>() {{
            try {
                JSONArray jsonArray = objectList.getJSONArray("shops");
                int jsonObjectCounter = jsonArray.length();

                for (int i = 0; i < jsonObjectCounter; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ShopItem shopItem = new ShopItem();

                    // Name is required: a shop without it throws, which ends the loop and keeps
                    // only the shops added before it.
                    shopItem.setName(jsonObject.getString("name"));

                    if (jsonObject.has("EAN")) {
                        shopItem.setEAN(jsonObject.getString("EAN"));
                    }

                    if (jsonObject.has("address")) {
                        shopItem.setAddress(jsonObject.getString("address"));
                    }

                    if (jsonObject.has("image")) {
                        shopItem.setImage(jsonObject.getString("image"));
                    }

                    // Price and priceCurrency are each optional and read as strings; the PriceItem
                    // is attached even when both are absent.
                    if (jsonObject.has("priceItem")) {
                        JSONObject priceItemJSON = jsonObject.getJSONObject("priceItem");

                        PriceItem priceItem = new PriceItem();
                        if (priceItemJSON.has("price")) {
                            priceItem.setPrice(priceItemJSON.getString("price"));
                        }

                        if (priceItemJSON.has("priceCurrency")) {
                            priceItem.setPriceCurrency(priceItemJSON.getString("priceCurrency"));
                        }

                        shopItem.setPriceItem(priceItem);
                    }

                    add(shopItem);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }};
    }
}
