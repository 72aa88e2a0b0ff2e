/*
 * Keeps the app's local SQLite store of kosher product lists, the data sources they come from,
 * shops, countries and per-source download times. Sources and shops are filed under countries
 * through country_id, and countries under continents through the continent column. Products carry
 * their source's id in source_id, and sources_update holds one timestamp per downloaded source.
 * addProducts replaces one source's products and rebuilds their full-text rows, which getProducts
 * then searches, while the read methods build DataSource, ShopSource and ProductItem objects by
 * cursor position; SQLiteOpenHelper drives onCreate and onUpgrade for the schema.
 */
package com.renvebex.koshergator.common.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ProductStatusCodes;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;
import com.renvebex.koshergator.common.models.ShopSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method opens the helper's database itself, so a caller only needs a Context. Readers
 * index cursor columns by position, so the column order in the CREATE statements and in the
 * upgrade steps matters.
 */
public class KosherDatabase extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade run with the old value, so each
     * schema change needs a matching version step there.
     */
    private static final int DATABASE_VERSION = 12;

    private static final String DATABASE_NAME = "koshergator";

    /**
     * Column names are shared across tables: id, name, url and country_id appear in several CREATE
     * statements, and source_id in products and sources_update holds a sources id as text.
     */
    public static final String KEY_ID = "id";

    public static final String KEY_NAME = "name";

    public static final String KEY_SOURCE = "source";

    public static final String KEY_URL = "url";

    public static final String KEY_EAN = "ean";

    public static final String KEY_BRAND = "brand";

    public static final String KEY_ISKOSHER = "isKosher";

    public static final String KEY_ISKOSHER_PASSOVER = "isKosherPassover";

    public static final String KEY_CONDITIONS = "conditions";

    public static final String KEY_SYMBOL = "symbol";

    public static final String KEY_CATEGORY = "category";

    public static final String KEY_IMAGE_URL = "image_url";

    public static final String KEY_NOTES = "notes";

    /**
     * Holds the System.currentTimeMillis() value written by setSourceDate, even though the column
     * is declared TEXT.
     */
    public static final String KEY_DATE = "date";

    public static final String KEY_COUNTRY_ID = "country_id";

    public static final String KEY_SOURCE_ID = "source_id";

    public static final String KEY_CONTINENT = "continent";

    public static final String KEY_NOGLUTEN = "noGluten";

    public static final String KEY_ISHIPSTER = "isHipster";

    public static final String KEY_CREATED_AT = "created_at";

    /**
     * A value of 1 lists a source in the country and source queries, and 0 hides it; addSource
     * writes it from a Boolean.
     */
    public static final String KEY_VISIBLE = "visible";


    public static final String TABLE_COUNTRIES = "countries";

    public static final String TABLE_PRODUCTS = "products";

    public static final String TABLE_SOURCES = "sources";

    public static final String TABLE_SHOPS_SOURCES = "shops_sources";

    public static final String TABLE_UPDATE_SOURCES = "sources_update";

    /**
     * Full-text index over product name, brand and category, whose docid is kept equal to the
     * products id so search hits can be joined back.
     */
    public static final String TABLE_PRODUCTS_FTS = "products_fts";

    private List<DataSource> downloadedSources;

    /**
     * Names the database koshergator at version 12; SQLiteOpenHelper opens, creates or upgrades it
     * on the first get...Database call.
     */
    public KosherDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // source is unique and is the key addSource upserts on; visible defaults to 1 so rows
        // inserted without it are shown.
        String CREATE_SOURCES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SOURCES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_SOURCE + " TEXT UNIQUE," + KEY_URL + " TEXT,"
                + KEY_VISIBLE + " INTEGER DEFAULT 1,"
                + KEY_COUNTRY_ID + " TEXT" + ")";
        db.execSQL(CREATE_SOURCES_TABLE);

        // Meant to hold one row per downloaded source; setSourceDate keeps that by updating before
        // inserting, not by a constraint.
        String CREATE_UPDATE_SOURCES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_UPDATE_SOURCES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " TEXT,"
                + KEY_SOURCE_ID + " TEXT" + ")";
        db.execSQL(CREATE_UPDATE_SOURCES_TABLE);

        // A fresh table has the order id, ean, name, brand, source_id, isKosher, conditions,
        // symbol, category, url, image_url, notes, noGluten, isHipster, isKosherPassover. The
        // upgrade steps append the last three in that same order, which getProductsByBarcode
        // relies on when it reads tp.* by index.
        String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_EAN + " TEXT,"
                + KEY_NAME + " TEXT," + KEY_BRAND + " TEXT,"
                + KEY_SOURCE_ID + " TEXT,"
                + KEY_ISKOSHER + " TEXT,"
                + KEY_CONDITIONS + " TEXT," + KEY_SYMBOL + " TEXT,"
                + KEY_CATEGORY + " TEXT," + KEY_URL + " TEXT,"
                + KEY_IMAGE_URL + " TEXT," + KEY_NOTES + " TEXT,"
                + KEY_NOGLUTEN + " TEXT,"
                + KEY_ISHIPSTER + " TEXT,"
                + KEY_ISKOSHER_PASSOVER + " TEXT"
                 + ")";

        db.execSQL(CREATE_PRODUCTS_TABLE);

        // The check uses the handle onCreate was given, since the helper is still opening the
        // database at this point; the search table is created only once.
        if (!isTableExists(TABLE_PRODUCTS_FTS, db)) {
            String CREATE_FTS_TABLE = "CREATE VIRTUAL TABLE " + TABLE_PRODUCTS_FTS + " USING fts3 (" +
                    "content='" + TABLE_PRODUCTS + "', name, brand, category )";
            db.execSQL(CREATE_FTS_TABLE);
        }

        // source is unique and is read back as the shop code by the ShopSource readers.
        String CREATE_SHOP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOPS_SOURCES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_SOURCE + " TEXT UNIQUE," + KEY_URL + " TEXT,"
                + KEY_COUNTRY_ID + " TEXT" + ")";
        db.execSQL(CREATE_SHOP_TABLE);

        // name is unique, matching the lookup addCountry does before it inserts.
        String CREATE_COUNTRIES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_COUNTRIES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT UNIQUE,"
                + KEY_CONTINENT + " TEXT" + ")";
        db.execSQL(CREATE_COUNTRIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each step runs when the upgrade spans its target version, so going from 7 to 12 runs all
        // five in order, while 10 to 12 runs only the last two. Errors are logged and the upgrade
        // goes on, so a column that already exists does not stop later steps.
        if (oldVersion <= 7 && newVersion >= 8) {
            String CREATE_NO_GLUTEN_FIELD = "ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + KEY_NOGLUTEN + " TEXT";
            try {
                db.execSQL(CREATE_NO_GLUTEN_FIELD);
            } catch (Exception e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }

        if (oldVersion <= 8 && newVersion >= 9) {
            String CREATE_HIPSTER_FIELD = "ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + KEY_ISHIPSTER + " TEXT";
            try {
                db.execSQL(CREATE_HIPSTER_FIELD);
            } catch (Exception e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }

        if (oldVersion <= 9 && newVersion >= 10) {
            String CREATE_KOSHER_PASSOVER_FIELD = "ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + KEY_ISKOSHER_PASSOVER + " TEXT";
            try {
                db.execSQL(CREATE_KOSHER_PASSOVER_FIELD);
            } catch (Exception e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }

        // The three search-table columns share one try block, so a failure on the first skips the
        // other two.
        if (oldVersion <= 10 && newVersion >= 11) {
            String CREATE_NO_GLUTEN_FIELD_FTS = "ALTER TABLE " + TABLE_PRODUCTS_FTS + " ADD COLUMN " + KEY_NOGLUTEN + " TEXT";
            String CREATE_KOSHER_PASSOVER_FIELD_FTS = "ALTER TABLE " + TABLE_PRODUCTS_FTS + " ADD COLUMN " + KEY_ISKOSHER_PASSOVER + " TEXT";
            String CREATE_HIPSTER_FIELD_FTS = "ALTER TABLE " + TABLE_PRODUCTS_FTS + " ADD COLUMN " + KEY_ISHIPSTER + " TEXT";
            try {
                db.execSQL(CREATE_NO_GLUTEN_FIELD_FTS);
                db.execSQL(CREATE_KOSHER_PASSOVER_FIELD_FTS);
                db.execSQL(CREATE_HIPSTER_FIELD_FTS);
            } catch (Exception e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }

        // Existing sources take visible = 1 from the default and stay listed after the upgrade.
        if (oldVersion <= 11 && newVersion >= 12) {
            String ADD_VISIBLE_FIELD = "ALTER TABLE " + TABLE_SOURCES + " ADD COLUMN " + KEY_VISIBLE + " INTEGER DEFAULT 1";
            try {
                db.execSQL(ADD_VISIBLE_FIELD);
            } catch (Exception e) {
                Log.e("KOSHERGATOR-common", e.getMessage());
            }
        }
    }

    /**
     * Replaces every product of one source. Old rows and their search rows are deleted first, so
     * re-importing the same source does not duplicate it.
     */
    public void addProducts(ArrayList<ProductItem> result, String sourceId) {
        SQLiteDatabase db = this.getWritableDatabase();


        Log.d("KOSHERGATOR-common", "deleting previous import");
        // Search rows must be deleted first: the subquery finds their docids through the product
        // rows, which the next statement removes.
        db.execSQL("DELETE FROM " + TABLE_PRODUCTS_FTS + " WHERE docid IN (SELECT " + KEY_ID + " FROM " + TABLE_PRODUCTS
                + " WHERE " + KEY_SOURCE_ID + " = ?)", new Object[]{String.valueOf(sourceId)});
        int rows = db.delete(TABLE_PRODUCTS, KEY_SOURCE_ID + "=?", new String[]{String.valueOf(sourceId)});
        Log.d("KOSHERGATOR-common", "deleted " + rows);


        for (int i = 0; i < result.size(); i++) {

            ProductItem product = result.get(i);
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, product.getProduct());
            values.put(KEY_EAN, product.getEan());
            values.put(KEY_BRAND, product.getBrand());
            values.put(KEY_CONDITIONS, product.getConditions());
            values.put(KEY_SYMBOL, product.getSymbol());
            values.put(KEY_CATEGORY, product.getCategory());
            values.put(KEY_URL, product.getUrl());
            values.put(KEY_IMAGE_URL, product.getImageUrl());
            values.put(KEY_SOURCE_ID, sourceId);
            // Flags go into TEXT columns, where SQLite keeps 1 and 0 as the text '1' and '0', so
            // the readers compare strings. isKosher, isHipster and noGluten invert the item's
            // negative flags; for example a product whose isHasGluten() is true is stored with
            // noGluten 0, while passover is stored as is.
            values.put(KEY_ISKOSHER, !product.isNotKosher() ? 1 : 0);
            values.put(KEY_ISKOSHER_PASSOVER, !product.isKosherPassover() ? 0 : 1);
            values.put(KEY_ISHIPSTER, !product.isNotHipster() ? 1 : 0);
            values.put(KEY_NOGLUTEN, !product.isHasGluten() ? 1 : 0);

            // Inserting Row
            db.insert(TABLE_PRODUCTS, null, values);
        }

        // Indexing runs after all inserts by copying from products, so each search row takes its
        // product's new id as docid without tracking insert results.
        String sql = "INSERT INTO " + TABLE_PRODUCTS_FTS + " (docid, " + KEY_NAME + ", " + KEY_BRAND + ", " + KEY_CATEGORY + ") "
                + "SELECT " + KEY_ID + "," + KEY_NAME + ", " + KEY_BRAND + ", " + KEY_CATEGORY
                + " FROM " + TABLE_PRODUCTS + " WHERE " + KEY_SOURCE_ID + " = ?";
        db.execSQL(sql, new Object[]{String.valueOf(sourceId)});

    }

    /**
     * Returns products of the given source whose name, brand or category match q in full-text
     * query syntax; the docid subquery links the search hits back to product ids.
     */
    public List<ProductItem> getProducts(String q, DataSource source) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Columns are listed explicitly, so the indexes below follow this SELECT order
        // (isKosherPassover at 6, noGluten at 13), not the table's physical order.
        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + "," + KEY_EAN + "," + KEY_NAME + "," + KEY_BRAND
                        + "," + KEY_SOURCE_ID + "," + KEY_ISKOSHER + "," + KEY_ISKOSHER_PASSOVER + "," + KEY_CONDITIONS + "," + KEY_SYMBOL + "," + KEY_CATEGORY
                        + "," + KEY_URL + "," + KEY_IMAGE_URL + "," + KEY_NOTES + "," + KEY_NOGLUTEN + "," + KEY_ISHIPSTER
                        + " FROM " + TABLE_PRODUCTS + " WHERE " + KEY_SOURCE_ID + " = ?"
                        + " AND " + KEY_ID
                        + " IN (SELECT docid FROM " + TABLE_PRODUCTS_FTS + " WHERE " + TABLE_PRODUCTS_FTS + " MATCH ?)",
                new String[]{String.valueOf(source.getId()), q}
        );
        List<ProductItem> products = new ArrayList<ProductItem>();

        while (cursor.moveToNext()) {
            ProductItem product = new ProductItem();
            product.setEan(cursor.getString(1));
            product.setProduct(cursor.getString(2));
            product.setBrand(cursor.getString(3));
            product.setIsNotKosher(cursor.getString(5).equals("0"));

            // The isKosher text picks the status: '0' gives STOP, '1' gives OK, and any other text
            // leaves WARNING.
            ProductStatusCodes statusCode = ProductStatusCodes.WARNING;
            if (cursor.getString(5).equals("0"))
                statusCode = ProductStatusCodes.STOP;
            if (cursor.getString(5).equals("1"))
                statusCode = ProductStatusCodes.OK;

            product.setIsNotKosher(cursor.getString(5).equals("0"));
            product.setProductStatusCodes(statusCode);
            // Rows imported before the passover column existed hold null and are read as not
            // kosher for passover.
            product.setKosherPassover(cursor.getString(6) == null ? false : cursor.getString(6).equals("1"));
            product.setConditions(cursor.getString(7));
            product.setSymbol(cursor.getString(8));
            product.setCategory(cursor.getString(9));
            product.setUrl(cursor.getString(10));
            product.setImageUrl(cursor.getString(11));
            product.setNotes(cursor.getString(12));
            // Only an explicit '0' in noGluten marks gluten, so a null from older rows reads as
            // gluten-free.
            product.setHasGluten("0".equals(cursor.getString(13)));
            // A null isHipster leaves the item's own default in place.
            if (cursor.getString(14) != null)
                product.setIsNotHipster(cursor.getString(14).equals("0"));

            // Source details come from the argument rather than the database, since every row
            // matched that source's id.
            product.setDataSourcesName(source.getName());
            product.setDataSources(DataSources.fromSource(source.getSource()));
            product.setDataSource(source);

            products.add(product);
        }
        cursor.close();

        return products;
    }

    /**
     * Matches eans ending in q, so q '12345' finds both '12345' and '0000012345'. Results span all
     * sources, and each row is joined to its source for a name and code.
     */
    public List<ProductItem> getProductsByBarcode(String q) {
        SQLiteDatabase db = this.getWritableDatabase();

        // tp.* is read by physical position: product columns fill 0 to 14, and the joined source
        // name and code follow at 15 and 16. A product whose source row is gone still appears,
        // with a null name and code from the LEFT JOIN.
        Cursor cursor = db.rawQuery("SELECT tp.*, ts." + KEY_NAME +
                        ", ts." + KEY_SOURCE + " FROM " + TABLE_PRODUCTS + " tp"
                        + " LEFT JOIN " + TABLE_SOURCES + " ts"
                        + " ON ts." + KEY_ID + " = tp." + KEY_SOURCE_ID
                        + " WHERE tp." + KEY_EAN + " LIKE ?",
                new String[]{"%" + q}
        );
        List<ProductItem> products = new ArrayList<ProductItem>();
        while (cursor.moveToNext()) {
            ProductItem product = new ProductItem();
            product.setEan(cursor.getString(1));
            product.setProduct(cursor.getString(2));
            product.setBrand(cursor.getString(3));
            product.setIsNotKosher(cursor.getString(5).equals("0"));
            product.setConditions(cursor.getString(6));
            product.setSymbol(cursor.getString(7));
            product.setCategory(cursor.getString(8));
            product.setUrl(cursor.getString(9));
            product.setImageUrl(cursor.getString(10));
            product.setNotes(cursor.getString(11));
            product.setHasGluten("0".equals(cursor.getString(12)));
            product.setIsNotHipster("0".equals(cursor.getString(13)));
            product.setKosherPassover("1".equals(cursor.getString(14)));
            product.setDataSourcesName(cursor.getString(15));
            product.setDataSources(DataSources.fromSource(cursor.getString(16)));

            products.add(product);
        }
        cursor.close();

        return products;
    }

    /**
     * Getting products Count
     */
    public int countProducts() {
        int count = 0;
        Cursor cursor = null;


        // Any failure, including a failed open, is logged and yields 0, so 0 does not prove the
        // table is empty.
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            String countQuery = "SELECT count(*) from " + TABLE_PRODUCTS;
            cursor = db.rawQuery(countQuery, null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d("KOSHERGATOR-common", e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Get-or-insert by name: an existing country returns its id and keeps its stored continent.
     * Otherwise the new row id is returned, or -1 if the insert fails.
     */
    public long addCountry(String name, String continent) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_COUNTRIES + " WHERE " + KEY_NAME + " = ?", new String[]{String.valueOf(name)});
        long id;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_CONTINENT, continent);

            // Inserting Row
            id = db.insert(TABLE_COUNTRIES, null, values);
        }
        return id;
    }

    /**
     * Upsert keyed by the unique source code: an existing row is overwritten with all five values
     * and keeps its id, else a new row is inserted and its row id returned.
     */
    public long addSource(String name, String source, String url, String countryId, Boolean visible) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_SOURCES + " WHERE " + KEY_SOURCE + " = ?", new String[]{String.valueOf(source)});
        long id;
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_SOURCE, source);
        values.put(KEY_URL, url);
        values.put(KEY_COUNTRY_ID, countryId);
        values.put(KEY_VISIBLE, visible ? 1 : 0);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            db.update(TABLE_SOURCES, values, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        } else {
            id = db.insert(TABLE_SOURCES, null, values);
        }
        return id;
    }

    /**
     * Unlike addSource, an existing shop with the same code is left unchanged and only its id is
     * returned.
     */
    public long addShopsSource(String name, String source, String url, String countryId) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_SHOPS_SOURCES + " WHERE " + KEY_SOURCE + " = ?", new String[]{String.valueOf(source)});
        long id;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_SOURCE, source);
            values.put(KEY_URL, url);
            values.put(KEY_COUNTRY_ID, countryId);

            // Inserting Row
            id = db.insert(TABLE_SHOPS_SOURCES, null, values);
        }

        cursor.close();
        return id;
    }

    /**
     * Builds continent to country name to sources, with GROUP BY giving each continent once.
     * Sources are matched on country_id equal to the country's id; hidden sources are included,
     * and no update date is set.
     */
    public Map<String, Map<String, ArrayList<DataSource>>> getSourceRegionsDB() {

        Map<String, Map<String, ArrayList<DataSource>>> regionList = new HashMap<String, Map<String, ArrayList<DataSource>>>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor regions = db.rawQuery("SELECT " + KEY_CONTINENT + " FROM " + TABLE_COUNTRIES + " GROUP BY " + KEY_CONTINENT, null);

        while (regions.moveToNext()) {
            Cursor cursorCountries = db.rawQuery("SELECT * FROM " + TABLE_COUNTRIES + " WHERE " + KEY_CONTINENT + " = '" + regions.getString(0) + "'", null);

            Map<String, ArrayList<DataSource>> countryList = new HashMap<String, ArrayList<DataSource>>();

            while (cursorCountries.moveToNext()) {
                Cursor cursorSources = db.rawQuery("SELECT * FROM " + TABLE_SOURCES + " WHERE " + KEY_COUNTRY_ID + " = " + cursorCountries.getString(0), null);

                ArrayList<DataSource> sourceList = new ArrayList<DataSource>();

                while (cursorSources.moveToNext()) {
                    DataSource src = new DataSource();
                    src.setId(cursorSources.getString(0));
                    src.setName(cursorSources.getString(1));
                    src.setSource(cursorSources.getString(2));
                    src.setUrl(cursorSources.getString(3));

                    sourceList.add(src);
                }
                // Countries are keyed by name (column 1), which is unique, so no two countries
                // share an entry.
                countryList.put(cursorCountries.getString(1), sourceList);
                cursorSources.close();
            }
            regionList.put(regions.getString(0), countryList);
            cursorCountries.close();
        }
        regions.close();
        return regionList;
    }


    /**
     * Returns, sorted by name, the continent's countries that have at least one visible source;
     * the joined query is used only for its row count.
     */
    public String[] getCountries(String continent) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_COUNTRIES + " WHERE " + KEY_CONTINENT + " = ? ORDER BY " + KEY_NAME, new String[]{String.valueOf(continent)});

        ArrayList<String> countries = new ArrayList<String>();

        while (cursor.moveToNext()) {
            Cursor source = db.rawQuery("SELECT ts.*, tsu.date FROM " + TABLE_SOURCES + " ts"
                    + " LEFT JOIN " + TABLE_COUNTRIES + " tc"
                    + " ON ts." + KEY_COUNTRY_ID + " = tc." + KEY_ID
                    + " LEFT JOIN " + TABLE_UPDATE_SOURCES + " tsu"
                    + " ON tsu." + KEY_SOURCE_ID + " = ts." + KEY_ID
                    + " WHERE ts." + KEY_COUNTRY_ID + " = " + cursor.getString(0)
                    + " AND ts." + KEY_VISIBLE + " = 1", null);
            if (source.getCount() > 0)
                countries.add(cursor.getString(1));
        }
        cursor.close();
        return countries.toArray(new String[0]);
    }

    /**
     * Maps each country name in the continent to its visible sources; a country without any still
     * maps to an empty list, unlike in getCountries.
     */
    public Map<String, ArrayList<DataSource>> getSourcesCountries(String continent) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_COUNTRIES + " WHERE " + KEY_CONTINENT + " = ?", new String[]{String.valueOf(continent)});

        Map<String, ArrayList<DataSource>> countries = new HashMap<String, ArrayList<DataSource>>();

        while (cursor.moveToNext()) {
            Cursor cursorSource = db.rawQuery("SELECT ts.*, tsu.date FROM " + TABLE_SOURCES + " ts"
                    + " LEFT JOIN " + TABLE_COUNTRIES + " tc"
                    + " ON ts." + KEY_COUNTRY_ID + " = tc." + KEY_ID
                    + " LEFT JOIN " + TABLE_UPDATE_SOURCES + " tsu"
                    + " ON tsu." + KEY_SOURCE_ID + " = ts." + KEY_ID
                    + " WHERE ts." + KEY_COUNTRY_ID + " = " + cursor.getString(0)
                    + " AND ts." + KEY_VISIBLE + " = 1", null);
            ArrayList<DataSource> sources = new ArrayList<DataSource>();
            while (cursorSource.moveToNext()) {
                DataSource src = new DataSource();
                src.setId(cursorSource.getString(0));
                src.setName(cursorSource.getString(1));
                src.setSource(cursorSource.getString(2));
                src.setUrl(cursorSource.getString(3));
                // Column 6 is tsu.date because ts.* spans six columns whichever order visible and
                // country_id took after upgrades; it is null when the source was never downloaded.
                src.setUpdated(cursorSource.getString(6));

                sources.add(src);
            }
            countries.put(cursor.getString(1), sources);
            cursorSource.close();
        }
        cursor.close();
        return countries;
    }

    /**
     * Finds visible sources by country name through the join; since the name test sits in WHERE,
     * sources with no matching country are left out.
     */
    public ArrayList<DataSource> getSources(String country) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorSource = db.rawQuery("SELECT ts.*, tsu.date FROM " + TABLE_SOURCES + " ts"
                + " LEFT JOIN " + TABLE_COUNTRIES + " tc"
                + " ON ts." + KEY_COUNTRY_ID + " = tc." + KEY_ID
                + " LEFT JOIN " + TABLE_UPDATE_SOURCES + " tsu"
                + " ON tsu." + KEY_SOURCE_ID + " = ts." + KEY_ID
                + " WHERE tc." + KEY_NAME + " = ?"
                + " AND ts." + KEY_VISIBLE + " = 1", new String[]{String.valueOf(country)});
        ArrayList<DataSource> sources = new ArrayList<DataSource>();
        while (cursorSource.moveToNext()) {
            DataSource src = new DataSource();
            src.setId(cursorSource.getString(0));
            src.setName(cursorSource.getString(1));
            src.setSource(cursorSource.getString(2));
            src.setUrl(cursorSource.getString(3));
            src.setUpdated(cursorSource.getString(6));

            sources.add(src);
        }
        cursorSource.close();
        return sources;
    }


    /**
     * Same country-to-list shape as getSourcesCountries, but over shops, and countries without
     * shops map to an empty list.
     */
    public Map<String, ArrayList<ShopSource>> getShopsSourcesCountries(String continent) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_COUNTRIES + " WHERE " + KEY_CONTINENT + " = ?", new String[]{String.valueOf(continent)});

        Map<String, ArrayList<ShopSource>> countries = new HashMap<String, ArrayList<ShopSource>>();

        while (cursor.moveToNext()) {
            Cursor cursorSource = db.rawQuery("SELECT * FROM " + TABLE_SHOPS_SOURCES + " WHERE " + KEY_COUNTRY_ID + " = " + cursor.getString(0), null);
            ArrayList<ShopSource> sources = new ArrayList<ShopSource>();
            while (cursorSource.moveToNext()) {
                ShopSource src = new ShopSource();
                // Ids are read as text and parsed into the int that ShopSource takes; the code
                // comes from the unique source column.
                src.setId(Integer.parseInt(cursorSource.getString(0)));
                src.setName(cursorSource.getString(1));
                src.setCode(cursorSource.getString(2));

                sources.add(src);
            }
            countries.put(cursor.getString(1), sources);
        }
        return countries;
    }

    /**
     * Every visible source across all countries, each with its last download time or null.
     */
    public ArrayList<DataSource> getAllSources() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorSource = db.rawQuery("SELECT ts.*, tsu.date FROM " + TABLE_SOURCES + " ts"
                + " LEFT JOIN " + TABLE_COUNTRIES + " tc"
                + " ON ts." + KEY_COUNTRY_ID + " = tc." + KEY_ID
                + " LEFT JOIN " + TABLE_UPDATE_SOURCES + " tsu"
                + " ON tsu." + KEY_SOURCE_ID + " = ts." + KEY_ID
                + " WHERE ts." + KEY_VISIBLE + " = 1", null);
        ArrayList<DataSource> sources = new ArrayList<DataSource>();
        while (cursorSource.moveToNext()) {
            DataSource src = new DataSource();
            src.setId(cursorSource.getString(0));
            src.setName(cursorSource.getString(1));
            src.setSource(cursorSource.getString(2));
            src.setUrl(cursorSource.getString(3));
            src.setUpdated(cursorSource.getString(6));
            sources.add(src);
        }
        cursorSource.close();
        return sources;
    }

    /**
     * Uses double-brace initialisation: the loop runs in an anonymous ArrayList's initialiser,
     * which is why the cursor is final, and it finishes before the cursor is closed below. The
     * visible flag does not apply to shops.
     */
    public ArrayList<ShopSource> getAllShopsSources() {
        SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursorSources = db.rawQuery("SELECT * FROM " + TABLE_SHOPS_SOURCES, null);

        ArrayList<ShopSource> shops = new ArrayList<ShopSource>() {{
            while (cursorSources.moveToNext()) {
                add(new ShopSource() {{
                    setId(Integer.parseInt(cursorSources.getString(0)));
                    setName(cursorSources.getString(1));
                    setCode(cursorSources.getString(2));
                }});
            }
        }};

        cursorSources.close();
        return shops;
    }

    /**
     * Clears only the source, shop and country lists; products, their search rows and download
     * times are kept.
     */
    public void resetTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SOURCES, null, null);
        db.delete(TABLE_SHOPS_SOURCES, null, null);
        db.delete(TABLE_COUNTRIES, null, null);
    }

    /**
     * Deletes every row of the named table, whose name goes straight into the statement.
     */
    public void resetTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    /**
     * Records now, in epoch milliseconds, as the download time of source id, updating the existing
     * row or inserting one, so each source keeps a single sources_update row.
     */
    public long setSourceDate(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_UPDATE_SOURCES + " WHERE " + KEY_SOURCE_ID + " = ?", new String[]{String.valueOf(id)});
        // The same value is written and returned, so a caller can show it without reading it back.
        long today = System.currentTimeMillis();
        if (cursor.moveToFirst()) {
            db.execSQL("UPDATE " + TABLE_UPDATE_SOURCES + " SET " + KEY_DATE + "=" + today + " WHERE " + KEY_SOURCE_ID + "=?", new Object[]{id});
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_DATE, today);
            values.put(KEY_SOURCE_ID, id);
            db.insert(TABLE_UPDATE_SOURCES, null, values);
        }
        cursor.close();
        return today;
    }

    /**
     * Looks in sqlite_master for any entry whose tbl_name matches. A null or closed handle falls
     * back to the helper's readable database; onCreate passes its own open handle instead.
     */
    public boolean isTableExists(String tableName, SQLiteDatabase db) {

        if (db == null || !db.isOpen()) {
            db = getReadableDatabase();
        }

        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * True when any recorded download time is older than the current local time moved back three
     * calendar days.
     */
    public boolean outdatedDatabaseExists() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -3);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_UPDATE_SOURCES
                + " WHERE " + KEY_DATE + " < " + calendar.getTimeInMillis(), null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Starts from the download log, so every downloaded source is listed, hidden ones included; a
     * log row whose source is gone yields a DataSource whose fields are null apart from its date.
     */
    public List<DataSource> getDownloadedSources() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT ts.*, tsu.date FROM " + TABLE_UPDATE_SOURCES + " tsu"
                + " LEFT JOIN " + TABLE_SOURCES + " ts"
                + " ON tsu." + KEY_SOURCE_ID + " = ts." + KEY_ID, null);
        ArrayList<DataSource> sources = new ArrayList<DataSource>();
        while (cursor.moveToNext()) {
            DataSource src = new DataSource();
            src.setId(cursor.getString(0));
            src.setName(cursor.getString(1));
            src.setSource(cursor.getString(2));
            src.setUrl(cursor.getString(3));
            src.setUpdated(cursor.getString(6));
            sources.add(src);
        }
        cursor.close();
        return sources;
    }

    /**
     * Removes a source's search rows, products and download time, in that order so the search
     * subquery can still find the product ids; the sources row itself stays, so the source is
     * still listed.
     */
    public void deleteDataSource(DataSource dataSource) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_PRODUCTS_FTS
                + "  WHERE docid IN " +
                " ( SELECT id FROM " + TABLE_PRODUCTS + " WHERE " + KEY_SOURCE_ID + " = ?)",
                new Object[]{String.valueOf(dataSource.getId())});

        db.delete(TABLE_PRODUCTS, KEY_SOURCE_ID + "=?", new String[]{String.valueOf(dataSource.getId())});
        db.delete(TABLE_UPDATE_SOURCES, KEY_SOURCE_ID + "=?", new String[]{String.valueOf(dataSource.getId())});

    }
}
