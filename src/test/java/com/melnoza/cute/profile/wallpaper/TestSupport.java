/*
 * Shared helpers for the Robolectric tests: waiting for background photo loads, driving long-press
 * menus, and reading asset or stream bytes for comparison.
 */
package com.melnoza.cute.profile.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;

final class TestSupport {
    static final String PHOTO_DIR = "Photogallery_1579649279_906e35db2d/gallery_0/";

    private TestSupport() {
    }

    /** Runs the main looper until BitmapCache's background load has put a photo on the view. */
    static void awaitPhoto(ImageView view) throws InterruptedException {
        // Runs at most 300 rounds of 10 ms, about 3 s. On timeout it returns quietly, and the
        // caller's next assertion fails instead.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            // The sleep gives the loader thread time to decode, and idle() then runs the posted
            // result on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPress(View view) {
        view.performLongClick();
        // The menu is taken to be the most recent dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog menu, String entry) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // An entry matches only when its toString() text equals the given one exactly.
            if (entry.equals(items.getItemAtPosition(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("No menu entry " + entry);
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    static byte[] asset(Context context, String file) throws IOException {
        return read(context.getAssets().open(PHOTO_DIR + file));
    }
}
