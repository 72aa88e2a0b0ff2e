/*
 * Searches a local SQLite table of food additives by name or description and turns each matching
 * row into a ProductItem in the caller's results list. Only getData(String, ArrayList) does work.
 * It opens a readable database through ChaekHelper, builds a LIKE query, and turns each row's
 * numeric type codes into a label with the types array. Additives with code 3 get the STOP status.
 * The Context must be set before searching, because it is used both to open the database and to
 * load the NOTKOSHER string resource.
 */
package com.renvebex.koshergator.common.android.interfaces;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.chaeck.db.ChaekHelper;
import com.chaeck.db.Constants;
import com.renvebex.koshergator.common.ShopItem;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.constants.AlertItem;
import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.constants.ProductStatusCodes;
import com.renvebex.koshergator.common.constants.ProductType;
import com.renvebex.koshergator.common.constants.StoreItem;
import com.renvebex.koshergator.common.constants.SymbolItem;
import com.renvebex.koshergator.common.helpers.iHelpers;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;

public class retrieveEAdds implements iHelpers, Constants {

    /**
     * Set by the constructor; getData needs it to be non-null both to open the database and to
     * read the NOTKOSHER string.
     */
    public Context context=null;
    public retrieveEAdds(Context context) {
        this.context=context;
    }

    @Override
    public void crawlAlerts(ArrayList<AlertItem> results) {

    }

    @Override
    public void crawlStores(ArrayList<StoreItem> results) {

    }
    @Override
    public void crawlSymbols(ArrayList<SymbolItem> results) {

    }

    @Override
    public void getData(ArrayList<ProductItem> results) {

    }

    /**
     * Indexed by the numeric codes stored in eType1 and eType2, so code 2 gives "Not for
     * Passover". Index 0 is also the label used when a row has no type code.
     */
    String[] types = new String[]{"N/A", "Kosher all year", "Not for Passover", "Needs certificate"};

    @Override
    public void getData(String searchQuery, ArrayList<ProductItem> results) {
        Log.d("KOSHERGATOR-common", "Starting E-adds search");
        // A new ChaekHelper opens the database on each call to this method.
        SQLiteDatabase db =  new ChaekHelper(context).getReadableDatabase();
        // A null search query adds nothing to results.
        if (searchQuery!= null) {
            String sql = "SELECT * FROM EADDS WHERE ";
            // Matches the text anywhere in the field. sqlEscapeString wraps it in single quotes,
            // so a search query of E330 becomes '%E330%' in the query.
            String search = "%" + searchQuery + "%";
            // Escaping also doubles any single quote inside the query, so the search text cannot
            // end the SQL literal early.
            search = DatabaseUtils.sqlEscapeString(search);
            // Both columns are tested against the same escaped pattern, so a row matches when
            // either one contains the text.
            sql += "eName" + " LIKE " + search +
                    " OR " + "eDescription" + " LIKE " + search ;
            Cursor cr = null;
            try {
                cr = db.rawQuery(sql, null);
                // Each row is handled on its own; a row whose eName is empty adds nothing to
                // results.
                while (cr.moveToNext()) {

                    String additiveName = cr.getString(cr.getColumnIndex("eName"));
                    String additiveDescription = cr.getString(cr.getColumnIndex("eDescription"));
                    String additiveType1 = "";
                    // Null type and notes columns become empty strings, so the later equals and
                    // matches checks never receive null.
                    if(!cr.isNull(cr.getColumnIndex("eType1")))
                        additiveType1 = cr.getString(cr.getColumnIndex("eType1"));

                    String additiveType2 = "";
                    if(!cr.isNull(cr.getColumnIndex("eType2")))
                        additiveType2 = cr.getString(cr.getColumnIndex("eType2"));

                    String additiveNotes = "";
                    if(!cr.isNull(cr.getColumnIndex("eNotes")))
                        additiveNotes = cr.getString(cr.getColumnIndex("eNotes"));
                    cr.getString(cr.getColumnIndex("id"));

                    String totalType = "";
                    // For a row with eType1 = 1 and eType2 = 2, this sets the label to "Kosher all
                    // year", and the next step appends "/Not for Passover".
                    if(!additiveType1.equals("")){
                        totalType = types[Integer.parseInt(additiveType1)];
                    }

                    // The second code is appended only when it is a single digit; otherwise the
                    // label keeps just the first part.
                    if(additiveType2.matches("[0-9]")){
                        totalType+="/"+types[Integer.parseInt(additiveType2)];
                    }
                    // When neither code is present, the label falls back to types[0].
                    if(totalType.equals("")){
                        totalType = types[0];
                    }
                    if (!additiveName.equals("")) {
                        ProductItem productItem = new ProductItem();
                        productItem.setProduct(additiveName);
                        productItem.setType(totalType);
                        productItem.setBrand(additiveDescription); // not exactly a brand - its our second line description.

                        productItem.setNotes(additiveNotes);

                        // Conditions start out equal to the type label; the code 3 check and the
                        // eConditions column below may each replace them.
                        productItem.setConditions(totalType);
                        // Type 3 additives are flagged as not kosher and not halal.

                        productItem.setProductStatusCodes(ProductStatusCodes.OK);
                        // Both checks require the whole code string to be exactly 3. The type
                        // label itself still reads the types entry for that code.
                        if (additiveType1.matches("3") || additiveType2.equals("3")){

                            productItem.setIsNotKosher(true);
                            productItem.setIsNotHalal(true);
                            productItem.setConditions(context.getString(R.string.NOTKOSHER));
                            productItem.setProductStatusCodes(ProductStatusCodes.STOP);
                        }
                        // Conditions stored in the database override the ones set above.
                        if(!cr.isNull(cr.getColumnIndex("eConditions"))) {
                            String conditions = cr.getString(cr.getColumnIndex("eConditions"));
                            productItem.setConditions(conditions);
                        }

                        productItem.setDataSources(DataSources.EADDS);

                        // Each product gets its own DataSource, which names EADDS and lists
                        // KOSHER, GF and HALAL as its product types.
                        DataSource dataSource = new DataSource();
                        dataSource.setCode(DataSources.EADDS.toString());
                        dataSource.setName(DataSources.EADDS.getText());
                        ArrayList<ProductType> productTypes = new ArrayList<>();
                        productTypes.add(ProductType.KOSHER);
                        productTypes.add(ProductType.GF);
                        productTypes.add(ProductType.HALAL);
                        dataSource.setProductTypeList(productTypes);
                        productItem.setDataSource(dataSource);
                        results.add(productItem);

                    }

                }
            } catch (Exception e) {
                // A failure while reading rows is logged and ends the loop, and rows added before
                // the failure stay in results.
                Log.d("KOSHERGATOR-common",e.getMessage());
            } finally {
                // The cursor is closed whether or not reading failed.
                if (cr != null)
                    cr.close();
            }
            // Closed after the cursor, once every row has been copied into a ProductItem.
            db.close();
        }
    }

    @Override
    public void getData(String lattitude, String longitude, ArrayList<ShopItem> results) {

    }
}
