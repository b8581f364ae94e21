/*
 * A hit returns a new drawable at once. A miss queues a decode on one background thread, and the
 * result comes back through the main looper, which is where the map is filled, so the map is
 * touched only on the main thread. A caller sets up its ThumbnailCallback before the call and
 * treats a null return as a pending load.
 */
package com.melnoza.cute.profile.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per process: decodes photos from the assets off the main thread and keeps each bitmap,
 * keyed by asset path, for the next call. Every view gets its own drawable of the shared bitmap.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    /** Read and written on the main thread only. */
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    /**
     * There is one thread, so decodes run one at a time in the order they were asked for.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapCache(Context context) {
        this.context = context;
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance does not hold on to the first
            // activity that asked.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once, else null; the photo is then decoded in the
     * background and handed to the callback on the main thread.
     */
    public BitmapDrawable getBitmap(final String assetPath, final ThumbnailCallback callback) {
        Bitmap cached = bitmaps.get(assetPath);
        if (cached != null) {
            return new BitmapDrawable(context.getResources(), cached);
        }
        // Two misses for the same path before the first decode lands each queue their own decode,
        // and each callback is called.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(assetPath);
                if (bitmap == null) {
                    // A failed decode posts nothing, so the callback is never called and the view
                    // keeps whatever it had.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The map is filled here just before the view gets its drawable, so a
                        // later call for this path is a hit.
                        bitmaps.put(assetPath, bitmap);
                        callback.onBitmapLoaded(new BitmapDrawable(context.getResources(), bitmap));
                    }
                });
            }
        });
        return null;
    }

    private Bitmap decode(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
