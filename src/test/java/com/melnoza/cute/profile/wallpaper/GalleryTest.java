/*
 * Starts the gallery activity fresh before each test. It checks that the grid shows one spaced
 * thumbnail per listed photo with that photo's decoded pixels, that a tap starts the viewer on the
 * tapped position, and that a late load leaves a recycled view alone.
 */
package com.melnoza.cute.profile.wallpaper;

import static com.melnoza.cute.profile.wallpaper.TestSupport.PHOTO_DIR;
import static com.melnoza.cute.profile.wallpaper.TestSupport.awaitPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes decoded bitmaps carry real pixels for the sameAs comparisons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private Photogallery_1579649279_906e35db2d gallery;
    private RecyclerView grid;

    @Before
    public void startGallery() {
        // visible() attaches the window, so the grid lays out and its children exist for the
        // checks below.
        gallery = Robolectric.buildActivity(Photogallery_1579649279_906e35db2d.class).setup().visible().get();
        grid = (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    @Test
    public void showsOneSpacedThumbnailPerPhotoWithItsBitmap() throws Exception {
        assertEquals("Cute Profile Wallpaper", gallery.getTitle());
        String[] files = gallery.getResources().getStringArray(R.array.Photogallery_1579649279_906e35db2d_photo_index_files);
        // This holds only while every thumbnail fits on screen, since the grid creates children
        // only for cells that are shown.
        assertEquals(files.length, grid.getChildCount());
        // 320 px wide, as onCreate computes: min(106, 156) = 106 gives 3.02 columns, so 4.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Thumbnails load in the background, so each one is waited for before its pixels are
            // compared.
            awaitPhoto(thumbnail);
            Bitmap photo = BitmapFactory.decodeStream(gallery.getAssets().open(PHOTO_DIR + files[i]));
            assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().sameAs(photo));
        }
        float density = gallery.getResources().getDisplayMetrics().density;
        // Two half-spaces meet between neighbouring cells, so the gap is the full 4 dp in pixels.
        assertEquals(Math.round(4 * density), grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        // The ad stand-in leaves the content ad area empty.
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        grid.getChildAt(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Photogallery_1579649279_906e35db2d_Content.class.getName(), started.getComponent().getClassName());
        // The tapped cell's position reaches the viewer as its starting index.
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aLoadForARecycledViewLeavesThatViewAsItIs() {
        ImageView recycled = new ImageView(gallery);
        // The view has since been given photo_2, while the load that finishes is for photo_1.
        recycled.setTag(PHOTO_DIR + "photo_2.jpg");

        new ThumbnailCallback(recycled, PHOTO_DIR + "photo_1.jpg")
                .onBitmapLoaded(new BitmapDrawable(gallery.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        // Neither the image nor the tag changes, so photo_2's own load can still land.
        assertNull(recycled.getDrawable());
        assertEquals(PHOTO_DIR + "photo_2.jpg", recycled.getTag());
    }
}
