package com.renvebex.koshergator.common.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.R;
import com.renvebex.koshergator.common.android.StoreListActivity;
import com.renvebex.koshergator.common.android.shopping.AddStoreActivity;
import com.renvebex.koshergator.common.constants.StoreItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddStoresTaskTest {
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void aNewStoreWithNoTypeIsSavedAtItsTypedAddressAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        AppHost.setLocation(51.5741, -0.1960);
        AppHost.grantAll();
        AppHost host = new AppHost();
        Activity add = host.start(new Intent(context, AddStoreActivity.class));
        add.findViewById(R.id.fab).performClick();
        assertEquals(context.getString(R.string.PleaseSelectPlace), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A nearby place picked from the list gives the new store its location.
        ((Spinner) add.findViewById(R.id.shopName)).setSelection(1);
        host.settle();
        assertEquals("Golders Deli", ((EditText) add.findViewById(R.id.storeName)).getText().toString());
        ((EditText) add.findViewById(R.id.storeName)).setText("Sderot Falafel");
        ((EditText) add.findViewById(R.id.storeAddress)).setText("22 Chamberlayne Rd, London NW10");
        add.findViewById(R.id.fab).performClick();
        host.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The store stands where the geocoder puts its address: in London, far from Golders Deli.
        AppHost.setLocation(51.5074, -0.1278);
        Activity stores = host.start(new Intent(context, StoreListActivity.class));
        assertEquals("Sderot Falafel", ((StoreItem) ((ListView) stores.findViewById(android.R.id.list)).getAdapter().getItem(0)).getName());
    }

    @Test
    public void withoutTheLocationPermissionAPhotographedStoreIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.logIn();
        AppHost.grantAll();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.aimCameraAt("5012345001012");
        AppHost host = new AppHost();
        Activity add = host.start(new Intent(context, AddStoreActivity.class));
        try {
            host.takePhoto(add.findViewById(R.id.productImageWrapper));
        } finally {
            System.clearProperty("koshergator.camera.picture");
        }
        ((EditText) add.findViewById(R.id.storeName)).setText("Sderot Falafel");
        ((EditText) add.findViewById(R.id.storeAddress)).setText("22 Chamberlayne Rd, London NW10");
        add.findViewById(R.id.fab).performClick();
        host.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
