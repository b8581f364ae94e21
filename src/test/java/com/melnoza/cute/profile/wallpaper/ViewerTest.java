/*
 * Opens the viewer on the second photo before each test. It checks what the page shows and that a
 * synthesized left swipe moves to the third photo. It also checks that the captions menu item
 * hides and shows every page's caption and keeps that choice across recreation, and that the
 * photo's long-press menu lists its two entries in order.
 */
package com.melnoza.cute.profile.wallpaper;

import static com.melnoza.cute.profile.wallpaper.TestSupport.PHOTO_DIR;
import static com.melnoza.cute.profile.wallpaper.TestSupport.awaitPhoto;
import static com.melnoza.cute.profile.wallpaper.TestSupport.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    private ActivityController<Photogallery_1579649279_906e35db2d_Content> controller;
    private Photogallery_1579649279_906e35db2d_Content viewer;

    /** Opens the viewer as a tap on the gallery's second thumbnail does. */
    @Before
    public void openOnSecondPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photogallery_1579649279_906e35db2d_Content.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("index_position", 1);
        // The controller is kept so that a test can recreate the activity later.
        controller = Robolectric.buildActivity(Photogallery_1579649279_906e35db2d_Content.class, intent).setup().visible();
        viewer = controller.get();
    }

    private View page(int position) {
        // Returns the fragment's own view for that pager position, so that page must already have
        // been created.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhotoItWasOpenedOnAndASwipeShowsTheNext() throws Exception {
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Green", text(page(1), R.id.title));
        assertEquals("A green placeholder photo", text(page(1), R.id.caption));
        ImageView photo = (ImageView) page(1).findViewById(R.id.photo);
        awaitPhoto(photo);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(viewer.getAssets().open(PHOTO_DIR + "photo_2.jpg"))));

        // All events share one down time and are stamped 10 ms apart, so the swipe lasts 30 ms.
        long down = SystemClock.uptimeMillis();
        float y = viewer.pager.getHeight() / 2f;
        // The finger moves 250 px to the left, which carries the pager forward one page.
        float[] xs = {300, 250, 150, 50};
        for (int i = 0; i < xs.length; i++) {
            // The first event is DOWN, the last is UP, and the two between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            viewer.pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, xs[i], y, 0));
        }
        // Lets the pager finish settling on the new page.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals("Blue", text(page(2), R.id.title));
    }

    @Test
    public void captionsMenuHidesEveryCaptionAndTheChoiceSurvivesRecreation() {
        shadowOf(viewer).clickMenuItem(R.id.captions);
        // Pages 0 to 2 are all checked: the current page and one on each side.
        for (int i = 0; i < 3; i++) {
            assertEquals(false, page(i).findViewById(R.id.caption).isShown());
        }

        // Recreation rebuilds the fragments from their arguments, where the hidden choice was
        // recorded.
        controller.recreate();
        viewer = controller.get();
        for (int i = 0; i < 3; i++) {
            assertEquals(false, page(i).findViewById(R.id.caption).isShown());
        }

        // A second click turns the captions back on for every page.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        for (int i = 0; i < 3; i++) {
            assertEquals(true, page(i).findViewById(R.id.caption).isShown());
        }
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() {
        AlertDialog menu = longPress(page(1).findViewById(R.id.photo));

        // Exactly two entries appear, with wallpaper first and share second.
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Set as wallpaper", menu.getListView().getItemAtPosition(0).toString());
        assertEquals("Share", menu.getListView().getItemAtPosition(1).toString());
    }
}
