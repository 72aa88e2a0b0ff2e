/*
 * Loads images for views without blocking the UI thread. DisplayImage records which URL each view
 * last asked for and serves a cache hit at once; otherwise it clears the view and hands the
 * download to a shared four-thread pool. The decoded bitmap is cached and posted back to the main
 * thread, where it is set only if the view still wants that URL. The cache and the pool are static
 * and shared by all loaders, while each loader has its own wanted map.
 */
package com.renvebex.koshergator.common.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.renvebex.koshergator.common.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs on background threads into image views, scaled down to about
 * requiredSize pixels and kept in a memory cache. A view that was handed another URL meanwhile
 * (a recycled list row) keeps that one. "drawable/icon" shows the app icon.
 */
public class ImageLoader {
    /**
     * The cache is measured in bytes: one eighth of the maximum heap, capped at Integer.MAX_VALUE,
     * with each entry counted by its bitmap's byte count.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Weak keys let a view that is no longer referenced elsewhere be collected without being
     * removed here.
     */
    private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int requiredSize;

    public ImageLoader(Context context) {
        this(context, 100);
    }

    public ImageLoader(Context context, int requiredSize) {
        this.requiredSize = requiredSize;
    }

    public void DisplayImage(String url, ImageView imageView) {
        // String.valueOf turns a null url into "null", so a null request still replaces this
        // view's earlier URL and a late download for that URL is not shown.
        wanted.put(imageView, String.valueOf(url));
        if ("drawable/icon".equals(url)) {
            imageView.setImageResource(R.drawable.icon);
            return;
        }
        Bitmap bitmap = url == null ? null : cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The view is cleared first so a recycled row does not keep showing its previous image
        // while the new one loads.
        imageView.setImageDrawable(null);
        if (url == null) return;
        executor.execute(() -> {
            Bitmap loaded = load(url);
            if (loaded != null) cache.put(url, loaded);
            handler.post(() -> {
                if (loaded != null && url.equals(wanted.get(imageView))) imageView.setImageBitmap(loaded);
            });
        });
    }

    private Bitmap load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(JSONParser.route(url)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            // The sample size doubles while both halved sides still reach requiredSize: a 1000x800
            // image with requiredSize 100 gets scale 8 and decodes at 125x100, because at 16 the
            // height would be 50.
            while (options.outWidth / (scale * 2) >= requiredSize && options.outHeight / (scale * 2) >= requiredSize) {
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception | OutOfMemoryError e) {
            Log.e("ImageLoader", "Could not load " + url, e);
            return null;
        }
    }
}
