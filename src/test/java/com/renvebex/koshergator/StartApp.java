package com.renvebex.koshergator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvebex.koshergator.common.android.db.KosherDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/**
 * The start (not a test; the test command does not run it): starts the replacement server, points the app at it,
 * launches the manifest's launcher activity as Android would, lets its tasks finish, then prints the texts of the
 * visible screen and saves a PNG of the window. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        String[] at = System.getProperty("koshergator.location", "40.7128,-74.0060").split(",");
        AppHost.setLocation(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        AppHost.grantAll();
        String uri = System.getProperty("koshergator.uri", "");
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        Activity screen = host.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        if (!uri.isEmpty()) {
            // a product link opened once the app has imported its sources
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
            link.setComponent(link.resolveActivity(context.getPackageManager()));
            screen = host.start(link);
        }
        System.out.println("== sources imported: " + new KosherDatabase(context).getAllSources().size());
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen.getWindow().getDecorView())) System.out.println(text);
        String png = System.getProperty("koshergator.png", "target/screen.png");
        AppHost.savePng(screen, png);
        System.out.println("== saved " + png);
        server.stop();
    }
}
