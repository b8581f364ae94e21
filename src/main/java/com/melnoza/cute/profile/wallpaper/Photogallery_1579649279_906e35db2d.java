/*
 * Shows a grid of bundled photo assets and lets the user open one, set it as wallpaper or share
 * it. onCreate sizes square thumbnails from the display, builds a RecyclerView with
 * GalleryAdapter, and registers a receiver for wallpaper-change broadcasts; onDestroy unregisters
 * it. Each ThumbnailHolder reports taps back to this activity through onPhotoSelected, and builds
 * a context menu whose item id is the adapter position and whose group picks the action. A
 * wallpaper request may first go through the storage-permission flow, keeping the position in
 * pendingItemId until onRequestPermissionsResult. It then either streams the asset straight to
 * WallpaperManager or copies it to the public Pictures folder and offers it to an
 * ACTION_ATTACH_DATA chooser.
 */
package com.melnoza.cute.profile.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts both as the gallery screen and as the PhotoClickListener handed to every ThumbnailHolder,
 * so taps and context-menu choices all end up in this one instance.
 */
public class Photogallery_1579649279_906e35db2d extends AndromoActivity implements PhotoClickListener {
    /**
     * Assigned in onCreate only when the layout contains R.id.recycler; stays null otherwise, and
     * then no adapter is created either.
     */
    protected RecyclerView recycler;
    GalleryAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static nested adapter, so it reaches the activity only through the PhotoClickListener passed
     * in; it reads the outer static flags and menu group constants directly.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast needs every holder to come from onCreateViewHolder below, which only ever
            // creates ThumbnailHolder.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Builds the asset path from the index-file list, not from the list getPhotoPath
                // uses, so both string arrays must list their photos in the same order for a
                // position to mean the same photo.
                String path = "Photogallery_1579649279_906e35db2d/gallery_0/"
                        + photoFiles[i];
                ThumbnailCallback cb = new ThumbnailCallback(thumbnailHolder.thumbnail, path);
                // The tag is set before asking the cache, so a view whose bitmap was not cached at
                // bind time still carries the path of the image it should show.
                thumbnailHolder.thumbnail.setTag(path);
                // Returns a drawable at once on a cache hit; on a miss it returns null and the
                // callback made above is left with the view and path.
                BitmapDrawable bd = bitmapCache.getBitmap(path, cb);
                if (bd != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(bd);
                    // Clearing the tag on a direct hit means a non-null tag only remains on views
                    // still waiting for their bitmap.
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Reads the file-name array once here, so getItemCount and binding both work on that fixed
         * snapshot.
         */
        public GalleryAdapter(Context context, int thumbSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.bitmapCache = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(listArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // The item count is the length of the index-file array; an empty array gives an empty
            // grid.
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Every holder receives the same square size, which the activity computed so that
            // whole columns fill the screen width.
            return new ThumbnailHolder(v, thumbSize, clickListener);
        }

        /**
         * Wires one grid cell: a tap reports its position to the listener, and a long press builds
         * the wallpaper/share menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;
            public ThumbnailHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is only installed when at least one of the two actions
                // is enabled, so with both off a long press shows nothing.
                if (wallpaperAllowed || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a thumbSize by thumbSize square, overriding whatever
                    // the inflated layout declared.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(p);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition may be RecyclerView.NO_POSITION if the holder is not
                    // bound at that moment; the value is passed on unchanged.
                    int photoIndex = getAdapterPosition();
                    clickListener.onPhotoSelected(photoIndex);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, so onContextItemSelected can recover
                // the photo from item.getItemId() alone.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    // The group id, not the item id, tells onContextItemSelected which action was
                    // chosen.
                    menu.add(WALLPAPER_MENU_GROUP, index, 0,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(SHARE_MENU_GROUP, index, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }

        private BitmapCache bitmapCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Resource array of thumbnail file names read in the constructor; its order defines the
         * grid positions.
         */
        int listArrayId = R.array.Photogallery_1579649279_906e35db2d_photo_index_files;
        private final LayoutInflater inflater;
        private int thumbSize;
        private PhotoClickListener clickListener;
    }



    /**
     * Loaded once in onCreate from GalleryConfig while it still holds the -1 sentinel.
     */
    int configValue = -1;
    /**
     * Static, so its value is fixed when the class is first loaded and shared by all instances and
     * by the static holders.
     */
    private static boolean wallpaperAllowed = !FeatureFlags.isWallpaperBlocked();
    private static boolean shareEnabled = true;
    private static final int WALLPAPER_MENU_GROUP = 1;
    private static final int SHARE_MENU_GROUP = 3;
    /**
     * Holds the request code that the rationale dialog's OK button passes to requestPermissions;
     * it is set to STORAGE_REQUEST_CODE before the dialog can appear.
     */
    int permissionRequestCode;
    private static final int STORAGE_REQUEST_CODE = 2;
    /**
     * Photo position kept across the asynchronous permission request so onRequestPermissionsResult
     * knows which photo to set.
     */
    private int pendingItemId;
    private int lastIndex = -1;
    /**
     * One gate object shared by every instance of this activity, since the field is static.
     */
    private static AndromoActivity.ActivityGate adGate = new AndromoActivity.ActivityGate();
    @Override
    protected final boolean adsEnabled() {
        // Ad display is decided by the shared gate with the key "none" rather than by a fixed
        // value.
        return adGate.isAllowed(this, "none");
    }

    @Override
    public final String[] getActivityClassNames() {
        Resources res = getResources();
        // Supplies the list of activity class names from a shared resource array to the
        // superclass.
        return res.getStringArray(R.array.activity_000_classes);
    }
    @Override protected final String getActivityTitle() {
        return getString(R.string.Photogallery_1579649279_906e35db2d_activity_title);
    }

    /**
     * Maps a grid position to its asset path using the photo_files array; an empty entry yields ""
     * so callers can skip that photo.
     */
    private String getPhotoPath(int index) {
        Resources res = getResources();
        String[] photoFileArray = res.getStringArray(R.array.Photogallery_1579649279_906e35db2d_photo_files);
        // No bounds check: index must lie within the array, so a NO_POSITION value of -1 reaching
        // here would throw.
        String name = photoFileArray[index];
        if ("".equals(name)) {
            // Returns the literal "" itself, which is the exact string the callers compare against
            // with !=.
            return "";
        }
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append("Photogallery_1579649279_906e35db2d/gallery_0/");
        pathBuilder.append(name);
        return pathBuilder.toString();
    }

    @Override
    protected final void initContentView() {
        setContentView(R.layout.photo_index_main);
    }
    /**
     * Created with the activity and registered in onCreate; the same instance must be passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write, so the success toast only follows wallpaper
     * changes started from this screen.
     */
    private boolean wallpaperPending = false;
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // The broadcast arrives for any wallpaper change; without the flag check a change made
            // by another app would also show the toast.
            if (wallpaperPending) {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                // Cleared after one toast, so later unrelated wallpaper changes stay silent.
                wallpaperPending = false;
            }
        }
    }
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * Fixed at 1, so onCreate always picks the grid branch; 0 or any other value would give a
     * single-column linear list.
     */
    private int layoutMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the views are built and left registered until onDestroy, so a
        // wallpaper set while the activity is paused is still seen.
        registerReceiver(wallpaperSetReceiver, intentFilter);
        if (configValue == -1) {
            configValue = GalleryConfig.loadConfigValue(this);
        }
        setupActivity();
        recycler = findViewById(R.id.recycler);


        if (recycler != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Square thumbnails sized so that whole columns fill the screen width
            thumbnailSize = Math.min(display.getWidth() / 3,
                    display.getHeight() / 3);

            // Example: a 1920x1080 display gives min(640, 360) = 360 for the thumbnail size, and
            // 1920 / 360 = 5 columns by integer division.
            spanCount = display.getWidth() / thumbnailSize;

            // Rounds the column count up when the width is not an exact multiple: 5 < 5.33, so the
            // count becomes 6.
            if (spanCount < ((double) display.getWidth())/((double) thumbnailSize)) {
                spanCount++;
            }

            // Shrinks the thumbnail to fill the width exactly: 1920 / 6 = 320 px. On a 1080x1920
            // display, 1080 / 360 = 3 exactly, so the size stays 360.
            thumbnailSize = display.getWidth() / spanCount;

            recycler.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Uses the computed span count, so columns times thumbnailSize matches the
                    // display width up to the integer-division remainder.
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recycler.setLayoutManager(layoutManager);

            adapter = new GalleryAdapter(this, thumbnailSize, this);
            // Spacing decoration is only added for the grid mode; the linear mode gets none.
            if (layoutMode == 1) {
                recycler.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recycler.setAdapter(adapter);
        }
        LinearLayout contentAds = findViewById(R.id.contentAdLayout);
        // Content ads go into the contentAdLayout view; refreshAds repeats this same call after
        // the superclass refresh.
        AdBanner.show(this, contentAds, AdConfig.AdLocation.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(wallpaperSetReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();
        // Looks the layout up again on each refresh instead of keeping a reference from onCreate.
        LinearLayout contentAds = findViewById(R.id.contentAdLayout);
        AdBanner.show(this, contentAds, AdConfig.AdLocation.CONTENT);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The context menu uses the adapter position as the item id, so NO_POSITION comes from
        // an unbound holder and is handed to the superclass.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // The group id chooses the action: WALLPAPER_MENU_GROUP or SHARE_MENU_GROUP, plus an inert
        // group 2; any other group goes to the superclass.
        switch(item.getGroupId()) {
            case WALLPAPER_MENU_GROUP:
                if (wallpaperAllowed) {
                    // Both values are stored before any branch so the dialog listener and
                    // onRequestPermissionsResult can use them later.
                    permissionRequestCode = STORAGE_REQUEST_CODE;
                    pendingItemId = itemId;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            String message = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons; only the positive button starts
                            // the permission request, so Cancel just closes the dialog.
                            DialogInterface.OnClickListener dListener =
                                    new DialogInterface.OnClickListener()
                            {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(Photogallery_1579649279_906e35db2d.this,
                                                        new String[]{Manifest.permission
                                                                .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            }
                                        }
                                    };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(message);
                            builder.setPositiveButton(android.R.string.ok, dListener);
                            builder.setNegativeButton(android.R.string.cancel, dListener);
                            android.support.v7.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {

                            // No explanation needed, we can request the permission.

                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    STORAGE_REQUEST_CODE);

                            // The callback method gets the result of the request.
                        }
                    } else {
                        // Permission already granted, so the wallpaper is set at once with the
                        // stored position.
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            // Group 2 is consumed without any action and still returns true.
            case 2:
                break;
            case SHARE_MENU_GROUP:
                if (shareEnabled) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    // The item id is the adapter position, so it indexes the photo_files array
                    // directly.
                    String photoPath = getPhotoPath(itemId);
                    if (photoPath != "") {
                        StringBuilder providerPathBuilder = new StringBuilder();
                        // Prefixes the asset path with the content URI of the app's file asset
                        // provider, letting the receiving app read the asset through that
                        // provider.
                        providerPathBuilder.append("content://com.melnoza.cute.profile.wallpaper.provider.FileAssetProvider/");
                        providerPathBuilder.append(photoPath);
                        Uri uri = Uri.parse(providerPathBuilder.toString());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Wraps the send intent in a chooser titled with the share_using string.
                        shareIntent =
                                Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                    } else {
                        // An empty path means the photo has no file entry, so nothing is started.
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case STORAGE_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position stored when the menu item was chosen, since the result
                    // callback does not carry it; an empty grantResults array, as on a cancelled
                    // request, skips this.
                    setAsWallpaper(pendingItemId);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses between writing the asset straight to WallpaperManager and handing a copied file to
     * a system chooser.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperAllowed) {
            return;
        }
        // The direct path is taken only on platform versions below GINGERBREAD where
        // WallpaperSupport reports no intent support; every other case goes to the chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperSupport.supportsIntent()) {
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                InputStream is = null;
                WallpaperManager wpm;
                try {
                    // Set before setStream so the broadcast triggered by the write finds it true;
                    // reset on failure so a later unrelated change stays silent.
                    wallpaperPending = true;
                    AssetManager assets = getResources().getAssets();
                    is = assets.open(photoPath);
                    wpm = WallpaperManager.getInstance(this);
                    // setStream reads the whole asset stream; the finally block then closes it
                    // whether or not the write succeeded.
                    wpm.setStream(is);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            attachToWallpaperChooser(index);
        }
    }

    /**
     * Copies the photo into the public Pictures folder as wallpaper.png or a numbered variant,
     * looks up or creates its MediaStore entry, and offers that content URI to apps that accept
     * ACTION_ATTACH_DATA.
     */
    private void attachToWallpaperChooser(int index) {
        if (!wallpaperAllowed) {
            return;
        }
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            // Passing wallpaperAllowed, always true at this point, makes copyPhotoToPictures use
            // the "wallpaper" base name.
            Uri fileUri = copyPhotoToPictures(index, wallpaperAllowed);
            File file = new File(fileUri.getPath());
            // The chooser gets a MediaStore content URI rather than the file URI; a null result
            // means no entry was found or created, and nothing is started.
            Uri contentUri = findOrInsertMediaUri(this, file);

            if (contentUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Grants the chosen app read and write access to the content URI for this intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String title = getString(R.string.set_as_chooser_title);
                Intent chooser = Intent.createChooser(intent, title);
                // NEW_TASK starts the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    // When no activity accepts the chooser, a custom handler from WallpaperSupport
                    // takes priority over the direct write.
                    if (WallpaperSupport.hasCustomHandler()) {
                        WallpaperSupport.openCustomHandler(this);
                        return;
                    }
                    try {
                        if (photoPath != "") {
                            InputStream is = null;
                            WallpaperManager wpm;
                            try {
                                // Falls back to the same direct WallpaperManager write that
                                // setAsWallpaper uses on older versions, with the same
                                // pending-flag handling.
                                wallpaperPending = true;
                                AssetManager assets = getResources().getAssets();
                                is = assets.open(photoPath);
                                wpm = WallpaperManager.getInstance(this);
                                wpm.setStream(is);
                            } catch (IOException ioe) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            } finally {
                                try {
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (IOException ioe) {
                                }
                            }
                        }
                    } catch (NullPointerException fe) {

                    }
                }
            }
        }
    }

    /**
     * Returns the MediaStore image URI whose DATA column equals the file's absolute path,
     * inserting a new row if none exists; returns null when no row matches and the file is
     * missing.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Uri baseUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = android.provider.MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] args = new String[]{filePath};
        String[] cols = new String[]{android.provider.MediaStore.Images.ImageColumns._ID};
        // Only the _ID column is requested, and only the first matching row is used.
        Cursor cursor = resolver.query(baseUri, cols, selection, args, null);
        if (cursor != null && cursor.moveToFirst()) {
            int storedId = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns._ID));
            // Builds the item URI by appending the row id to EXTERNAL_CONTENT_URI, e.g. row 42
            // gives that base URI followed by "/42".
            Uri foundUri = Uri.withAppendedPath(baseUri, "" + storedId);
            cursor.close();
            return foundUri;
        }
        if (cursor != null) {
            cursor.close();
        }
        // A missing file is never inserted, so a failed copy cannot produce a MediaStore entry.
        if (!file.exists()) {
            return null;
        }
        ContentValues newValues = new ContentValues();
        newValues.put(android.provider.MediaStore.Images.ImageColumns.DATA, filePath);
        // The new row holds only the DATA path; the returned URI is whatever the resolver gives
        // back for the insert.
        Uri newUri = resolver.insert( android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                newValues);
        return newUri;
    }

    /**
     * isWallpaper only chooses the base name. With true, "b.png" is copied as wallpaper.png, or
     * wallpaper1.png when that already exists; with false, the asset name is kept. The returned
     * file URI is not null only when the path is not empty; a failed copy leaves no file there.
     */
    private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
        // Uses the photo_files entry, so a blank entry skips the copy and the method returns null.
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);

            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                // Takes the extension from the last dot onward, e.g. "b.png" gives ".png".
                String fileExtension = name.substring(name.lastIndexOf("."));

                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        fileExtension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        fileExtension = ".jpg";
                        name = "wallpaper";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        fileExtension = ".jpg";
                        name = "image";
                    }
                }

                File picturesDirectory;
                // On FROYO and later the folder sits under the platform's public Pictures
                // directory; older versions build the equivalent path by hand from the external
                // storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES),
                            (File.separator + "Cute Profile Wallpaper"));
                } else {
                    StringBuilder pathBuilder = new StringBuilder();
                    pathBuilder.append(Environment.getExternalStorageDirectory());
                    pathBuilder.append(File.separator);
                    pathBuilder.append("Pictures");
                    pathBuilder.append(File.separator);
                    pathBuilder.append("Cute Profile Wallpaper");
                    picturesDirectory = new File(pathBuilder.toString());
                }
                // mkdirs creates any missing parent folders; its boolean result is not checked.
                if (!picturesDirectory.exists()) {
                    picturesDirectory.mkdirs();
                }
                String destPath =
                        picturesDirectory.getAbsolutePath();
                if (destPath != null) {
                    destPath = uniqueFileUri(destPath, name, fileExtension);
                }
                Uri destUri = null;
                if (destPath != null) {
                    destUri = Uri.parse(destPath);
                }
                File destFile = null;
                if (destUri != null) {
                    destFile = new File(destUri.getPath());
                }
                if (destFile != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        AssetFileDescriptor assetFileDescriptor = null;

                        // openFd works only for assets stored uncompressed in the APK. A
                        // compressed one throws, the failure is shown, and destUri is still
                        // returned with no file written.
                        assetFileDescriptor = assets.openFd(photoPath);
                        copyAssetToFile(assetFileDescriptor, destFile);
                        // Asks the media scanner to index the new file so it shows up in
                        // galleries; findOrInsertMediaUri may still insert its own row when the
                        // scan has not finished.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file so the destination never holds a truncated
                        // image.
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    /**
     * Picks the first name not yet taken in dirPath, trying base+extension and then
     * base1+extension, base2+extension and so on, and returns it as a file URI string.
     */
    private static String uniqueFileUri(String dirPath, String baseName, String extension) {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(baseName);
        nameBuilder.append(extension);
        String newName = nameBuilder.toString();
        int suffix = 0;
        File dir = new File(dirPath);
        File newFile = new File(dir, newName);
        // Example: with wallpaper.png and wallpaper1.png present, the loop stops at suffix 2 and
        // picks wallpaper2.png.
        while (newFile.exists()) {
            suffix++;
            nameBuilder = new StringBuilder();
            nameBuilder.append(baseName);
            nameBuilder.append(suffix);
            nameBuilder.append(extension);
            newName = nameBuilder.toString();
            newFile = new File(dir, newName);
        }
        // Only the name is checked against the disk; the folder must already exist, and another
        // writer could still take the name before the copy.
        nameBuilder = new StringBuilder();
        nameBuilder.append("file");
        nameBuilder.append("://");
        nameBuilder.append(dirPath);
        nameBuilder.append(File.separator);
        nameBuilder.append(newName);
        return nameBuilder.toString();
    }

    /**
     * Copies the asset's bytes into destFile in 8 KiB chunks, closing both streams before
     * returning or rethrowing.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor,
                                        File destFile)
            throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 at end of stream; each pass writes only the len bytes actually read.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so copyPhotoToPictures can delete the partial file and show
            // the failure toast.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public final void onPhotoSelected(int index) {
        try {
            // The detail activity is looked up by name at run time; if that class cannot be found,
            // the catch below leaves the tap with no effect.
            Class<?> contentClass = Class.forName("com.melnoza.cute.profile.wallpaper.Photogallery_1579649279_906e35db2d_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing instance of the detail activity in the task instead of
            // stacking another on top of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped grid position under the "index_position"
            // extra.
            intent.putExtra("index_position", index);
            IntentLauncher.start(this, intent);
            return;
        }catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected final boolean isFullScreenMode() {
        // The gallery always runs with the system bars visible.
        return false;
    }

    @Override
    protected final String getScreenTitle() {
        // Fixed English title, not a string resource, so it is not localized like the activity
        // title.
        return "Photo Index";
    }
}
