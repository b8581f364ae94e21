/*
 * Checks the share routes: the viewer's menu item, and the long-press menu in both the viewer and
 * the gallery. Each check reads back, through the content resolver, the bytes behind the URI that
 * the started chooser carries and compares them with the asset. It also covers a viewer whose
 * files folder cannot be written and a request for an asset that does not exist.
 */
package com.melnoza.cute.profile.wallpaper;

import static com.melnoza.cute.profile.wallpaper.TestSupport.PHOTO_DIR;
import static com.melnoza.cute.profile.wallpaper.TestSupport.asset;
import static com.melnoza.cute.profile.wallpaper.TestSupport.choose;
import static com.melnoza.cute.profile.wallpaper.TestSupport.longPress;
import static com.melnoza.cute.profile.wallpaper.TestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The content URI of the photo that the started chooser hands to ACTION_SEND. */
    private static Uri sharedStream(Activity activity) {
        // Takes the next started activity off the shadow's queue, so two calls in a row see two
        // different starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The photo travels as EXTRA_STREAM and must be a content URI, not a file one.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        return stream;
    }

    @Test
    public void viewerSharesACopyThroughTheFileProvider() throws Exception {
        // Opening on index 1 puts photo_2 on the current page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photogallery_1579649279_906e35db2d_Content.class)
                .putExtra("index_position", 1);
        Photogallery_1579649279_906e35db2d_Content viewer =
                Robolectric.buildActivity(Photogallery_1579649279_906e35db2d_Content.class, intent).setup().visible().get();

        ContentResolver resolver = viewer.getContentResolver();

        shadowOf(viewer).clickMenuItem(R.id.share);
        assertArrayEquals(asset(viewer, "photo_2.jpg"), read(resolver.openInputStream(sharedStream(viewer))));

        // The same share again, this time from the long-press menu of page 1's photo.
        choose(longPress(viewer.pagerAdapter.fragmentRefs.get(1).get().getView().findViewById(R.id.photo)), "Share");
        assertArrayEquals(asset(viewer, "photo_2.jpg"), read(resolver.openInputStream(sharedStream(viewer))));
    }

    @Test
    public void viewerStartsNothingWhenTheCopyCannotBeWritten() throws Exception {
        Photogallery_1579649279_906e35db2d_Content viewer =
                Robolectric.buildActivity(Photogallery_1579649279_906e35db2d_Content.class).setup().visible().get();
        File files = viewer.getFilesDir();
        // Swaps the files folder for a plain file so that nothing can be written beneath it, and
        // the assertion makes sure the swap happened.
        assertTrue(files.delete() && files.createNewFile());

        shadowOf(viewer).clickMenuItem(R.id.share);
        // A failed copy must start no chooser at all.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void gallerySharesTheAssetThroughFileAssetProvider() throws Exception {
        Photogallery_1579649279_906e35db2d gallery =
                Robolectric.buildActivity(Photogallery_1579649279_906e35db2d.class).setup().visible().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);

        // The third cell is long-pressed, so photo_3 is the expected share.
        choose(longPress(grid.getChildAt(2)), "Share");

        Uri stream = sharedStream(gallery);
        assertArrayEquals(asset(gallery, "photo_3.jpg"), read(gallery.getContentResolver().openInputStream(stream)));
        // The type comes from FileAssetProvider.getType, which guesses it from the .jpg name.
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
    }

    @Test
    public void fileAssetProviderRefusesAPathThatIsNoAsset() throws Exception {
        // The authority names FileAssetProvider and the path lies in the photo folder, so only the
        // missing file causes the failure.
        Uri missing = Uri.parse("content://com.melnoza.cute.profile.wallpaper.provider.FileAssetProvider/"
                + PHOTO_DIR + "missing.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(missing);
            // Reached only if the open succeeds.
            fail("opened " + missing);
        } catch (FileNotFoundException expected) {
        }
    }
}
