package com.renvebex.koshergator.common.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.functions.UserFunctions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreJobsATest {
    static void dump(String tag, Activity a) {
        System.out.println("== " + tag + " " + a.getClass().getSimpleName() + " " + AppHost.texts(a.getWindow().getDecorView()));
    }
    static void stack(AppHost host) {
        for (Object c : host.stack) System.out.println("== stack " + ((org.robolectric.android.controller.ActivityController<?>) c).get().getClass().getSimpleName());
    }

    @Test
    public void explore() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserFunctions users = new UserFunctions(context);
        JSONObject user = users.registerAnonUser().getJSONObject("success").getJSONObject("user");
        users.addUser(user.getString("name"), user.getString("email"), user.getString("uniqueId"));
        AppHost.setLocation(51.5741, -0.1960);
        AppHost.grantAll();
        File png = new File(context.getCacheDir(), "bars.png");
        BitMatrix bars = new MultiFormatWriter().encode("5033127000450", BarcodeFormat.EAN_13, 400, 200);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bars.getHeight(); y++)
            for (int x = 0; x < bars.getWidth(); x++)
                image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
        png.getParentFile().mkdirs();
        ImageIO.write(image, "png", png);
        System.setProperty("koshergator.camera.picture", png.getPath());
        android.content.pm.PackageInfo play = new android.content.pm.PackageInfo(); play.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(play);
        AppHost host = new AppHost();
        MainActivity main = (MainActivity) host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        dump("home", main);
        main.findViewById(R.id.scan_image_button).performClick();
        host.settle();
        System.clearProperty("koshergator.camera.picture");
        stack(host);
        ItemView item = host.first(ItemView.class);
        if (item != null) dump("scanned", item);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo(); ri.activityInfo.packageName = "com.google.zxing.client.android"; ri.activityInfo.name = "Scan";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), ri);
        item.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_barcode));
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(item).getNextStartedActivityForResult();
        System.out.println("== scan " + scan.intent + " " + scan.requestCode);
        shadowOf(item).callOnActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        host.settle();
        System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        dump("ean", item);
        // voice
        ResolveInfo vi = new ResolveInfo();
        vi.activityInfo = new ActivityInfo(); vi.activityInfo.packageName = "com.example.voice"; vi.activityInfo.name = "Voice";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), vi);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_voice));
        org.robolectric.shadows.ShadowActivity.IntentForResult voice = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("== voice " + voice);
        ArrayList<String> said = new ArrayList<>(); said.add("peanut butter");
        if (voice != null) shadowOf(main).callOnActivityResult(voice.requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        host.settle();
        stack(host);
        dump("voice", host.top());
        // follows
        main.findViewById(R.id.kosher_follows).performClick();
        host.settle();
        dump("follows", host.top());
        server.stop();
    }
}
