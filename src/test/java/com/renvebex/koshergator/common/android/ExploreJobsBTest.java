package com.renvebex.koshergator.common.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvebex.koshergator.AppHost;
import com.renvebex.koshergator.common.android.fragments.StoreMapFragment;
import com.renvebex.koshergator.common.android.functions.UserFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreJobsBTest {
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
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
        AppHost host = new AppHost();
        long t = System.currentTimeMillis();
        Thread dump = new Thread(() -> { try { Thread.sleep(6000); } catch (InterruptedException e) { return; }
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                if (!e.getKey().getName().contains("AsyncTask") && !e.getKey().getName().contains("main")) continue;
                System.out.println("== THREAD " + e.getKey().getName());
                for (StackTraceElement el : e.getValue()) System.out.println("     " + el);
            } });
        dump.start();
        Activity stores = host.start(new Intent(context, StoreListActivity.class));
        System.out.println("== top " + stores + " " + (System.currentTimeMillis() - t));
        ListView list = stores.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("== row " + list.getAdapter().getItem(i));
        ViewPager pager = stores.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        host.settle();
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) stores).getSupportFragmentManager().getFragments()) {
            System.out.println("== frag " + f);
            if (f instanceof StoreMapFragment) {
                Object map = get(f, "mMap");
                System.out.println("== map " + map);
                if (map != null) for (Object m : (List<?>) get(map, "markers")) System.out.println("== marker " + ((com.google.android.gms.maps.model.Marker) m).getTitle());
            }
        }
        System.out.println("== t " + (System.currentTimeMillis() - t));
        pager.setCurrentItem(0);
        host.settle();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.settle();
        Activity store = host.top();
        store.findViewById(R.id.linkToRatings).performClick();
        host.settle();
        Activity rating = host.top();
        System.out.println("== rating " + rating + " " + AppHost.texts(rating.getWindow().getDecorView()));
        rating.findViewById(R.id.sendData).performClick();
        host.settle();
        System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.commentEd)).setText("Great challah");
        rating.findViewById(R.id.sendData).performClick();
        host.settle();
        System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("== rating " + AppHost.texts(rating.getWindow().getDecorView()));
        System.out.println("== t " + (System.currentTimeMillis() - t));
        server.stop();
    }
}
