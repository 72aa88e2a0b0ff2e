/*
 * Checks the offline-databases screen end to end: the app is launched once, one United Kingdom
 * source is given a date so it counts as downloaded, and that source is then removed through its
 * row and a confirmation dialog.
 */
package com.renvebex.koshergator.common.android.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.db.KosherDatabase;
import com.renvebex.koshergator.common.android.server.OfflineDatabasesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DatabasesFragmentTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aTappedDatabaseIsRemovedAfterConfirming() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        // Permissions are granted before the first launch so start-up is not held by a permission
        // request.
        AppHost.grantAll();
        host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        KosherDatabase db = new KosherDatabase(context);
        // Dating the first United Kingdom source is what makes the list below expect exactly one
        // row.
        db.setSourceDate(db.getSources("United Kingdom").get(0).getId());

        ListView list = host.start(new Intent(context, OfflineDatabasesManager.class)).findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // A null view with position 0 and id 0 is enough for the click to reach the list's item
        // handler, which opens the confirmation dialog.
        list.performItemClick(null, 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the removal finish before both the database and the adapter are checked.
        host.settle();

        assertEquals(0, db.getDownloadedSources().size());
        assertEquals(0, list.getAdapter().getCount());
    }
}
