/*
 * Covers set-as-wallpaper from both screens. With storage permission granted, the viewer copies
 * the current photo into a Pictures folder named after the app and starts an ATTACH_DATA chooser.
 * Without it, the gallery requests the permission and goes on only when the result is granted.
 * When a rationale is due, a dialog gates the request. When nothing can take the chooser, the
 * wallpaper is set directly and a toast confirms it after the change broadcast.
 */
package com.melnoza.cute.profile.wallpaper;

import static com.melnoza.cute.profile.wallpaper.TestSupport.asset;
import static com.melnoza.cute.profile.wallpaper.TestSupport.choose;
import static com.melnoza.cute.profile.wallpaper.TestSupport.longPress;
import static com.melnoza.cute.profile.wallpaper.TestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Index 1 puts photo_2 on screen, so the copies below must match that asset.
     */
    private Photogallery_1579649279_906e35db2d_Content openViewerOnSecondPhoto() {
        Intent intent = new Intent(app, Photogallery_1579649279_906e35db2d_Content.class).putExtra("index_position", 1);
        return Robolectric.buildActivity(Photogallery_1579649279_906e35db2d_Content.class, intent).setup().visible().get();
    }

    private RecyclerView openGalleryGrid() {
        return (RecyclerView) Robolectric.buildActivity(Photogallery_1579649279_906e35db2d.class)
                .setup().visible().get().findViewById(R.id.recycler);
    }

    /** The ATTACH_DATA chooser that the activity started, on a content URI with both grants. */
    private static void assertSetAsChooserStarted(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The photo is handed over as a content URI.
        assertEquals(ContentResolver.SCHEME_CONTENT, attach.getData().getScheme());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with both flags checks that the read grant and the write grant are each set.
        assertEquals(grants, attach.getFlags() & grants);
    }

    @Test
    public void viewerCopiesThePhotoToPicturesAndOffersItToSetAs() throws Exception {
        // The permission is granted before the viewer opens, so no permission request gets in the
        // way.
        shadowOf(app).grantPermissions(STORAGE);
        Photogallery_1579649279_906e35db2d_Content viewer = openViewerOnSecondPhoto();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Cute Profile Wallpaper");

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset(viewer, "photo_2.jpg"), read(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        assertSetAsChooserStarted(viewer);

        choose(longPress(viewer.pagerAdapter.fragmentRefs.get(1).get().getView().findViewById(R.id.photo)),
                "Set as wallpaper");
        // With wallpaper.jpg already there, the second copy goes to wallpaper1.jpg instead of
        // replacing it.
        assertArrayEquals(asset(viewer, "photo_2.jpg"), read(new FileInputStream(new File(folder, "wallpaper1.jpg"))));
        assertSetAsChooserStarted(viewer);
    }

    @Test
    public void galleryAsksForStorageAndGoesOnOnlyWhenGranted() {
        RecyclerView grid = openGalleryGrid();
        Activity gallery = (Activity) grid.getContext();

        // Without the permission, choosing the entry only asks for it.
        choose(longPress(grid.getChildAt(0)), "Set as wallpaper");
        PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Clears earlier starts so that the null check below sees only what the permission result
        // causes.
        shadowOf(gallery).clearNextStartedActivities();

        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result starts no chooser.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The shadow application grants the permission too, so a permission check made after the
        // result also passes.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result goes on to the chooser.
        assertSetAsChooserStarted(gallery);
    }

    /** Clicks a button of the rationale dialog; the dialog hands the click on through the main looper. */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleDialogRequestsOnOkAndNothingOnCancel() {
        // Makes both screens show their rationale dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        Photogallery_1579649279_906e35db2d_Content viewer = openViewerOnSecondPhoto();
        assertRationaleGatesTheRequest(viewer, () -> shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));

        RecyclerView grid = openGalleryGrid();
        assertRationaleGatesTheRequest((Activity) grid.getContext(),
                () -> choose(longPress(grid.getChildAt(0)), "Set as wallpaper"));
    }

    /**
     * Each run opens a fresh rationale: Cancel must request nothing, and only OK goes on to the
     * storage request.
     */
    private static void assertRationaleGatesTheRequest(Activity screen, Runnable askForWallpaper) {
        askForWallpaper.run();
        click(DialogInterface.BUTTON_NEGATIVE);
        // Null means that no request has been made at all on this screen.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        askForWallpaper.run();
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withNoActivityForTheChooserTheWallpaperIsSetDirectlyAndConfirmed() {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that no activity resolves fails, which
        // sends the viewer down its WallpaperManager route.
        shadowOf(app).checkActivities(true);
        Photogallery_1579649279_906e35db2d_Content viewer = openViewerOnSecondPhoto();

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The system wallpaper now holds a bitmap, so the direct set happened.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The confirmation waits for the wallpaper-changed broadcast, so the test sends it and
        // runs the looper to deliver it.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
