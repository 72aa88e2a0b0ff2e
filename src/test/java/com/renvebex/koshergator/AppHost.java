package com.renvebex.koshergator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.renvebex.koshergator.common.android.functions.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.ReplacementServer;

/**
 * Plays the part of Android's activity manager under Robolectric: starts the activities and services that the
 * app asks for, hands results back, and waits for the app's background tasks. Used by the start and the tests.
 */
public class AppHost {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** Any activity reads Robolectric's one list of started activities. */
    private final Activity anchor = Robolectric.buildActivity(Activity.class).get();

    /** The phone has the barcode scanner apps that Settings offers: their stand-ins, for their scan actions. */
    public AppHost() {
        install("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
        install("la.droid.qr", "la.droid.qr.scan");
    }

    private void install(String packageName, String action) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName scanner = new ComponentName(packageName, packageName + ".Scanner");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
    }

    /** Runs the replacement server around each test: {@code @Rule public final ExternalResource server = AppHost.server();} */
    public static ExternalResource server() {
        return new ExternalResource() {
            private ReplacementServer server;

            @Override
            protected void before() {
                server = ReplacementServer.start();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** Signs up an anonymous user on the server and keeps it as the logged-in user, as Login does. */
    public static JSONObject logIn() throws JSONException {
        UserFunctions users = new UserFunctions(RuntimeEnvironment.getApplication());
        JSONObject user = users.registerAnonUser().getJSONObject("success").getJSONObject("user");
        users.addUser(user.getString("name"), user.getString("email"), user.getString("uniqueId"));
        return user;
    }

    /** Writes a picture of the barcode, as a camera would take it. */
    public static void photographBarcode(String ean, java.io.File file) throws Exception {
        com.google.zxing.common.BitMatrix bars = new com.google.zxing.MultiFormatWriter().encode(ean, com.google.zxing.BarcodeFormat.EAN_13, 400, 200);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(bars.getWidth(), bars.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bars.getHeight(); y++)
            for (int x = 0; x < bars.getWidth(); x++)
                image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "png", file);
    }

    /** The camera and the scanners see a pack with this barcode (koshergator.camera.picture), until the caller clears it. */
    public static void aimCameraAt(String ean) throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), ean + ".png");
        photographBarcode(ean, picture);
        System.setProperty("koshergator.camera.picture", picture.getPath());
    }

    /** Puts the device at the given place, with the GPS and network providers on. */
    public static void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    public static void grantAll() {
        ShadowApplication sa = shadowOf((Application) RuntimeEnvironment.getApplication());
        sa.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
    }

    public Activity start(Intent intent) {
        launch(intent, -1, null);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the app's tasks until nothing is left to do, launching what was started. */
    public void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = launchStarted() | finishFinished() | startServices() | tasksRunning();
            quiet = busy ? 0 : quiet + 1;
            try { Thread.sleep(busy ? 20 : 60); } catch (InterruptedException ignored) { }
        }
    }

    private static boolean tasksRunning() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    private boolean launchStarted() {
        boolean any = false;
        org.robolectric.shadows.ShadowActivity.IntentForResult ir;
        // Robolectric records each start twice, with and without its request code: the first list serves.
        while ((ir = shadowOf(anchor).getNextStartedActivityForResult()) != null)
            any |= launch(ir.intent, ir.requestCode, top());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return any;
    }

    @SuppressWarnings("unchecked")
    private boolean launch(Intent intent, int requestCode, Activity caller) {
        ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        if (cn == null) return false;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (caller != null && requestCode >= 0) results.put(c, new Object[]{caller, requestCode});
            ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (under != null) under.pause();
            stack.add(c);
            c.setup();
            if (under != null) under.stop();
            return true;
        } catch (ClassNotFoundException e) {
            return false; // an app that only a test names
        }
    }

    private final java.util.Map<ActivityController<? extends Activity>, Object[]> results = new java.util.HashMap<>();

    private boolean finishFinished() {
        boolean any = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            if (!a.isFinishing()) continue;
            // The top screen pauses, the one under it comes back (with the result) and resumes, then the top one goes.
            boolean top = c == stack.get(stack.size() - 1);
            stack.remove(c);
            ActivityController<? extends Activity> under = top && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
            if (top) c.pause();
            if (under != null) under.restart();
            Object[] r = results.remove(c);
            if (r != null) {
                shadowOf((Activity) r[0]).callOnActivityResult((Integer) r[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (under != null) under.resume();
            if (top) c.stop();
            c.destroy();
            any = true;
        }
        return any;
    }

    private boolean startServices() {
        boolean any = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i).create().startCommand(0, 1);
                any = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return any;
    }

    /** Picks a messaging app in the activity's share menu item; returns the text handed to it. */
    public static String share(Activity activity, int itemId) {
        android.content.pm.ResolveInfo messages = new android.content.pm.ResolveInfo();
        messages.nonLocalizedLabel = "Messages";
        messages.activityInfo = new android.content.pm.ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Share";
        messages.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) activity.findViewById(com.renvebex.koshergator.common.android.R.id.action_bar)).getMenu().findItem(itemId);
        org.robolectric.fakes.RoboSubMenu apps = new org.robolectric.fakes.RoboSubMenu();
        androidx.core.view.MenuItemCompat.getActionProvider(item).onPrepareSubMenu(apps);
        ((org.robolectric.fakes.RoboMenuItem) apps.getItem(0)).click();
        return shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens the camera screen with the view, and takes the photo there. */
    public void takePhoto(View opener) {
        opener.performClick();
        settle();
        top().findViewById(com.renvebex.koshergator.common.android.R.id.record_button).performClick();
        settle();
    }

    /** Presses Back until the given screen is on top again. */
    public void backTo(Activity screen) {
        while (top() != screen) {
            top().onBackPressed();
            settle();
        }
    }

    /** The first live activity of a class on the stack. */
    public <T extends Activity> T first(Class<T> type) {
        for (ActivityController<? extends Activity> c : stack)
            if (type.isInstance(c.get())) return type.cast(c.get());
        return null;
    }

    /** The texts of the views that are shown on the top screen. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Binds the row of an expandable list that shows the text (its group expanded) and, when asked, taps it. */
    public static View expandableRow(android.widget.ExpandableListView list, String text, boolean tap) {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (text.equals(adapter.getChild(g, c))) {
                    list.expandGroup(g);
                    View row = adapter.getChildView(g, c, false, null, list);
                    if (tap) list.performItemClick(row, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(g, c)), adapter.getChildId(g, c));
                    return row;
                }
        return null;
    }

    public static void savePng(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
