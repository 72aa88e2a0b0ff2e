/*
 * Tests the local database directly, using a new instance for each test with one source added in a
 * field initializer. One test imports the same product twice and expects one row both by name and
 * by part of its barcode. The other inserts rows by SQL into products and products_fts without the
 * later columns. It expects both lookups to find those rows.
 */
package com.renvebex.koshergator.common.android.db;

import static org.junit.Assert.assertEquals;

import com.renvebex.koshergator.common.constants.DataSources;
import com.renvebex.koshergator.common.models.DataSource;
import com.renvebex.koshergator.common.models.ProductItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KosherDatabaseTest {
    private final KosherDatabase db = new KosherDatabase(RuntimeEnvironment.getApplication());
    /**
     * Field initializers run in order, so db exists by the time source() runs.
     */
    private final DataSource klbd = source();

    private DataSource source() {
        db.addSource(DataSources.KLBD.getText(), "KLBD", "https://klbd.example", "1", true);
        // get(0) expects the source just added to be listed first, which holds when the database
        // starts empty.
        return db.getAllSources().get(0);
    }

    @Test
    public void aSourceImportedTwiceIsFoundOnceByNameAndByBarcode() {
        ProductItem biscuits = new ProductItem();
        biscuits.setProduct("Rich Tea Biscuits");
        biscuits.setEan("5012345009999");
        ArrayList<ProductItem> download = new ArrayList<>();
        download.add(biscuits);
        db.addProducts(download, klbd.getId());
        // The same list is imported twice, and the assertions below expect no duplicate row.
        db.addProducts(download, klbd.getId());

        assertEquals(1, db.getProducts("biscuits", klbd).size());
        // "12345009999" is the tail of the stored "5012345009999", so the lookup must match part
        // of a barcode.
        List<ProductItem> found = db.getProductsByBarcode("12345009999");
        assertEquals(1, found.size());
        assertEquals("5012345009999", found.get(0).getEan());
        assertEquals(DataSources.KLBD, found.get(0).getDataSources());
    }

    @Test
    public void productsKeptFromBeforeTheLaterColumnsAreFound() {
        // Only the listed columns are filled, as in rows written before the later columns existed;
        // every other column keeps its default or NULL.
        db.getWritableDatabase().execSQL("INSERT INTO products (id, ean, name, source_id, isKosher) VALUES (7, '5012345007777', 'Oat Biscuits', ?, '1')",
                new Object[]{klbd.getId()});
        // The full-text row uses docid 7, the same as the products id.
        db.getWritableDatabase().execSQL("INSERT INTO products_fts (docid, name) VALUES (7, 'Oat Biscuits')");

        assertEquals("Oat Biscuits", db.getProducts("biscuits", klbd).get(0).getProduct());
        // "7777" is the last four digits of the stored EAN.
        assertEquals("Oat Biscuits", db.getProductsByBarcode("7777").get(0).getProduct());
    }
}
