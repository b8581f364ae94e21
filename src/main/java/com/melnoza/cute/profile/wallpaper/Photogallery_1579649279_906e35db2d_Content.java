/*
 * Shows a swipeable gallery of photos that ship as app assets, with one PhotoViewerFragment per
 * page, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * onCreate builds a PhotoPagerAdapter that maps each position to an asset path and keeps weak
 * references to live fragments, so a caption toggle can also reach pages that are not current.
 * Sharing copies the asset into internal storage and passes a FileProvider URI to a chooser.
 * Setting the wallpaper starts with a storage-permission check. It then either copies the asset to
 * the public Pictures folder and sends an ATTACH_DATA chooser, or streams the asset to
 * WallpaperManager, and a broadcast receiver confirms the change while wallpaperSetPending is set.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1579649279_906e35db2d_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so every instance of this activity shares one gate; adsEnabled passes it this
	 * activity and the fixed key "none".
	 */
	private static AndromoActivity.ActivityGate adGate = new AndromoActivity.ActivityGate();

	@Override
	protected final boolean adsEnabled() {
		return adGate.isAllowed(this, "none");
	}

	@Override
	public final int getThemeResId() {
		// Only the two unpinned detail themes are swapped for their pinned counterparts; any other
		// theme id from the base class is returned unchanged.
		int themeId = super.getThemeResId();

		// Use the pinned variant of the detail theme.
		if (themeId == com.melnoza.cute.profile.wallpaper.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			themeId = com.melnoza.cute.profile.wallpaper.R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (themeId == com.melnoza.cute.profile.wallpaper.R.style.DetailOverrides_UnpinnedNoImage) {
			themeId = com.melnoza.cute.profile.wallpaper.R.style.DetailOverrides_PinnedNoImage;
		}

		return themeId;
	}

	@Override
	protected final String getActivityType() {
		return "Photo";
	}

	@Override
	protected final boolean hasContent() {
		return true;
	}

	@Override
	public final String[] getActivityClassNames() {
		// The class names come from a string array resource, not from code, so changing them needs
		// no edit here.
		return getResources().getStringArray(com.melnoza.cute.profile.wallpaper.R.array.activity_000_classes);
	}
	
	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	// Local setup
	private BitmapCache bitmapCache;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
	 */
	private boolean honorIntentIndex = true;
	/**
	 * Read once when the instance is constructed; it gates the wallpaper menu item, the
	 * context-menu entry, applyWallpaper and setWallpaperViaIntent.
	 */
	private boolean wallpaperAllowed = !FeatureFlags.isWallpaperBlocked();
	private boolean shareAllowed = true;
	/**
	 * Serves both as the starting caption state and as the switch that decides whether the
	 * captions menu item is kept in onCreateOptionsMenu.
	 */
	private boolean captionsDefault = true;
	private boolean captionsVisible = captionsDefault;
	
	// Content
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int pendingIndex = -1;

	// The request code used to ask for external storage permissions.
	private int permissionRequestCode;


	@Override
	protected final String getActivityTitle() {
		return getString(com.melnoza.cute.profile.wallpaper.R.string.Photogallery_1579649279_906e35db2d_activity_title);
	}

	@Override
	protected final void initContentView() {
		// Setup the initial content view.
		setContentView(com.melnoza.cute.profile.wallpaper.R.layout.photo_main);
	}

	// Content
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position; the references are weak so the map does not keep destroyed
		 * fragments alive, and the captions toggle walks this map to update pages other than the
		 * current one.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			// The page count is the length of the photo_files array; getItem indexes the titles
			// and captions arrays by the same position, so those arrays must be at least this
			// long.
			return getResources().getStringArray(com.melnoza.cute.profile.wallpaper.R.array.Photogallery_1579649279_906e35db2d_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources res = getResources();
			if (res == null) {
				return null;
			}

			String[] files = res.getStringArray(com.melnoza.cute.profile.wallpaper.R.array.Photogallery_1579649279_906e35db2d_photo_files);
			String[] titles = res.getStringArray(com.melnoza.cute.profile.wallpaper.R.array.Photogallery_1579649279_906e35db2d_photo_titles);
			String[] captions = res.getStringArray(com.melnoza.cute.profile.wallpaper.R.array.Photogallery_1579649279_906e35db2d_photo_captions);

			if (files == null || titles == null || captions == null) {
				return null;
			}

			// For example, the entry "cat.jpg" becomes
			// "Photogallery_1579649279_906e35db2d/gallery_0/cat.jpg", the same path getPhotoPath
			// builds, so viewing, sharing and setting wallpaper all open the same asset.
			String path = "Photogallery_1579649279_906e35db2d/gallery_0/" + files[position];
			// Each fragment gets the caption state that holds when it is created; later toggles
			// reach it through setCaptionVisible instead.
			return PhotoViewerFragment.newInstance(
					path,
					titles[position],
					captions[position],
					captionsVisible,
                    bitmapCache);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the reference is cleared and the map entry stays; instantiateItem replaces it
			// when the page comes back.
			WeakReference<Fragment> f = fragmentRefs.get(position);
			if (f != null) {
				f.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter returns the fragment it already holds for this position,
			// or calls getItem to make one, and updateFragment relies on this to get a page's
			// fragment.
			Object object = super.instantiateItem(container, position);
			if (object != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) object;
				WeakReference<Fragment> r = fragmentRefs.get(position);
				if (r != null) {
					r.clear();
				}

				// The old reference is cleared first, so each position maps to at most one live
				// reference.
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return object;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActivity();

		// A saved state missing the "CaptionState" key falls back to true rather than to
		// captionsDefault.
		if (savedInstanceState != null) {
			// Restore activity state, in particular whether captions are being displayed.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			// First-time instantiation; initialize to default caption state.
			captionsVisible = captionsDefault;
		}

		// Setup the bitmap loader
		bitmapCache = BitmapCache.getInstance(this);
		
		// Setup the receiver for checking when WallpaperManager has applied our wallpaper.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver is live for the
		// activity's whole lifetime; keep the two calls paired.
		registerReceiver(wallpaperChangeReceiver, filter);

		// Setup the view pager and adapter.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		// The adapter is attached only after bitmapCache and captionsVisible are set, because
		// getItem passes both to each new fragment.
		pager = findViewById(com.melnoza.cute.profile.wallpaper.R.id.pager);
		// Converts 16 dp to pixels for this screen; for example, a density of 2.0 gives a 32-pixel
		// gap between pages.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		// This activity receives page events so it can keep caption visibility in step on the
		// pages being shown.
		pager.setOnPageChangeListener(this);

        // Start the view pager at the position indicated by the click we used to launch this
        // activity.
		if (honorIntentIndex) {
			Bundle b = getIntent().getExtras();
			// Both missing extras and a missing key give -1, which leaves the pager on its first
			// page.
			int position = b != null ? b.getInt("index_position", -1) : -1;

			if (position != -1) {
				// No smooth scroll, so the tapped photo appears at once instead of sliding past
				// the pages before it.
				pager.setCurrentItem(position, false);
			}
		}
		
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// refreshAds repeats this call to redraw the banner in the same layout.
		AdBanner.show(this,contentAdLayout, AdConfig.AdLocation.CONTENT);
	}

	/*
	 * Receiver that listens for the WALLPAPER_CHANGED intent. A confirmation is
	 * only shown if the wallpaperSetPending member variable has been set further down.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only the direct WallpaperManager path sets the flag, and clearing it here means one
			// request produces at most one toast.
			if (wallpaperSetPending) {
				Toast toast = Toast.makeText(context, com.melnoza.cute.profile.wallpaper.R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG);
				toast.show();
				wallpaperSetPending = false;
			}
		}
	}
	/**
	 * Created when the instance is constructed, so the receiver is not null when onCreate
	 * registers it.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set true just before setStream, and set false when setting fails or once the change
	 * broadcast arrives.
	 */
	private boolean wallpaperSetPending = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBanner.show(this,contentAdLayout, AdConfig.AdLocation.CONTENT);
	}

	/**
	 * Copies the asset into the app's internal files directory under the current time in
	 * milliseconds plus the asset's extension, for example "12345.jpg", and shares it through the
	 * package's ".provider" FileProvider authority. Returns null when sharing is off, the path is
	 * empty or any step throws.
	 */
	private Intent createShareIntent(int position) {
		if (!shareAllowed) {
			return null;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");

		String filename = getPhotoPath(position);
		if (filename != "") {
			// The extension keeps its dot: "cat.png" gives ".png".
			String extension = filename.substring(filename.lastIndexOf("."));
			String shareFilename = System.currentTimeMillis() + extension;
			File shareFileObj = new File(getFilesDir(), shareFilename);
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				in = getAssets().open(filename);
				byte[] buff = new byte[1024];
				int read = 0;
				fos = new FileOutputStream(shareFileObj);
				// The copy stops at the first read that returns 0 or -1.
				while ((read = in.read(buff, 0, buff.length)) > 0) {
					fos.write(buff, 0, read);
				}
				// The finally block closes both streams again, which covers the path where an
				// exception skips these lines.
				fos.close();
				in.close();

				Uri u = FileProvider.getUriForFile(
					getApplicationContext(),
					getPackageName() + ".provider",
					shareFileObj);

				// The read grant lets the receiving app open the content URI without holding its
				// own storage permission.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} catch (Exception e) {
				// Any failure, including a FileProvider path that is not configured, yields null,
				// so callers launch nothing.
				return null;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			return null;
		}

		return intent;
	}

	/**
	 * Wraps the share intent in a chooser titled with share_using; a null from createShareIntent
	 * passes through unchanged.
	 */
	private Intent createShareChooser(int position) {
		if (!shareAllowed) {
			return null;
		}

		Intent shareIntent = createShareIntent(position);
		if (shareIntent != null) {
			return Intent.createChooser(
					shareIntent,
					getString(com.melnoza.cute.profile.wallpaper.R.string.share_using));
		} else {
			return null;
		}
	}

	/**
	 * Returns the empty string for a position outside the array or for a blank entry, and callers
	 * treat the empty string as meaning no photo.
	 */
	private String getPhotoPath(int position) {
		String[] files = getResources().getStringArray(com.melnoza.cute.profile.wallpaper.R.array.Photogallery_1579649279_906e35db2d_photo_files);
		String filename = "";
		if (position >= 0 && position < files.length) {
			if (!"".equals(files[position])) {
				filename = "Photogallery_1579649279_906e35db2d/gallery_0/" + files[position];
			}
		}
		return filename;
	}

	private void updateFragment(int fragmentIdx, boolean visible, boolean animate) {
		// Indexes out of range, such as position + 1 on the last page, are ignored.
		if (fragmentIdx >= 0 && fragmentIdx < pagerAdapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, fragmentIdx);
			if (f != null) {
				f.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While scrolling, this page and the next can both be on screen, so both get the current
		// caption state without animation.
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Reset the pager's touch state.
		pager.touchState = null;
		// Applies the caption state to the newly selected page.
		updateFragment(position, captionsVisible, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.melnoza.cute.profile.wallpaper.R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions item is removed only when captions default to off, and the wallpaper
			// item only when wallpaper is blocked.
			if (!captionsDefault) {
				menu.removeItem(com.melnoza.cute.profile.wallpaper.R.id.captions);
			}
			if (!wallpaperAllowed) {
				menu.removeItem(com.melnoza.cute.profile.wallpaper.R.id.set_as_wallpaper);
			}
		}

		if (shareAllowed) {
			// Manually add a share for the current photo.
			MenuItem item = menu.add(
					Menu.NONE,
					com.melnoza.cute.profile.wallpaper.R.id.share,
					Menu.NONE,
					com.melnoza.cute.profile.wallpaper.R.string.options_menu_share);
            if (item != null) {
                // The share item is added in code rather than in the menu resource, and it is
                // pinned to the action bar with its own icon.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case com.melnoza.cute.profile.wallpaper.R.id.captions:
				// Toggle captions on all existing pages.
				captionsVisible = !captionsVisible;
				int currentPosition = pager.getCurrentItem();
				updateFragment(currentPosition, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); ++i) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment f = (PhotoViewerFragment) fragment;
					// The current page is skipped because it was already updated with animation
					// above.
					if (i != currentPosition && f != null) {
						f.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
			case com.melnoza.cute.profile.wallpaper.R.id.share:
				Intent shareChooser = createShareChooser(pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			case com.melnoza.cute.profile.wallpaper.R.id.set_as_wallpaper:
				// The permission check calls applyWallpaper directly when storage permission is
				// already granted.
				requestStoragePermission();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void requestStoragePermission() {
		permissionRequestCode = 2;
		// There are three outcomes: if permission is granted, the wallpaper is applied; if a
		// rationale is needed, a dialog asks first; otherwise the system prompt appears. The last
		// two finish in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show a dialog explaining why we need this permission.
				showConfirmDialog(getString(com.melnoza.cute.profile.wallpaper.R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								// The Cancel button shares this listener and does nothing.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(
											Photogallery_1579649279_906e35db2d_Content.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
								}
							}
						});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		} else {
			// We have permission to save the media.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	private void showConfirmDialog(String msg,
	                               DialogInterface.OnClickListener buttonClickListener) {
		// Both buttons share one listener, which tells them apart by the which argument.
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, buttonClickListener)
				.setNegativeButton(android.R.string.cancel, buttonClickListener)
				.create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// We can proceed to save the bitmap.
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(com.melnoza.cute.profile.wallpaper.R.string.photo_context_menu_title);

		if (wallpaperAllowed) {
			// Every item gets id 0, so onContextItemSelected tells the actions apart by group: 1
			// sets the wallpaper and 3 shares.
			menu.add(1, 0, 0, com.melnoza.cute.profile.wallpaper.R.string.photo_context_menu_wallpaper);
		}

		if (shareAllowed) {
			menu.add(3, 0, 0, com.melnoza.cute.profile.wallpaper.R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentPosition = pager.getCurrentItem();
		// Guards against a pager with no current page before any action runs.
		if (currentPosition == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperAllowed) {
					requestStoragePermission();
				}
				return true;
			// onCreateContextMenu here adds no group 2 item; an item in that group is consumed
			// without any action.
			case 2:
				// No-op.
				return true;
			case 3:
				if (shareAllowed) {
					Intent intent = createShareChooser(currentPosition);
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void applyWallpaper(final int pos) {
		if (!wallpaperAllowed) {
			return;
		}

		// Devices at GINGERBREAD or later, or those where WallpaperSupport.supportsIntent() is
		// true, use the chooser route; the rest stream the asset straight to WallpaperManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
			WallpaperSupport.supportsIntent()) {
			setWallpaperViaIntent(pos);
		} else {
			String filename = getPhotoPath(pos);
			if (filename != "") {
				InputStream ims = null;
				try {
					// The flag is set before setStream, so the receiver sees it when the system
					// broadcasts the change.
					wallpaperSetPending = true;
					ims = this.getResources().getAssets().open(filename);
					WallpaperManager.getInstance(this).setStream(ims);
				} catch (IOException e) {
					// Reset so that a later, unrelated wallpaper change shows no success toast.
					wallpaperSetPending = false;
					Toast toast = Toast.makeText(this, com.melnoza.cute.profile.wallpaper.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
					toast.show();
				} finally {
					try {
						if (ims != null) {
							ims.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Copies the asset to the public Pictures folder, looks up or creates its MediaStore entry,
	 * and offers an ATTACH_DATA chooser for it. If no activity can handle the chooser, it falls
	 * back to WallpaperSupport's custom handler or to a direct WallpaperManager stream.
	 */
	private void setWallpaperViaIntent(int pos) {
		// Don't propagate if we're not allowed to set the wallpaper.
		if (!wallpaperAllowed) {
			return;
		}

		String filename = getPhotoPath(pos);
		if (filename != "") {
			Uri localFileUri = prepareWallpaperFile(pos, wallpaperAllowed);
			Uri intentUri = getMediaStoreUri(this, new File(localFileUri.getPath()));

			if (intentUri != null) {
				// Go through a generic Intent rather than the WallpaperManager flow.

				// Use the MIME informational type in addition to data field; but the most important
				// is the data field.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(intentUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				// Grants read and write access to whichever app handles the MediaStore URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				Intent chooserIntent = Intent.createChooser(
						intent, getString(com.melnoza.cute.profile.wallpaper.R.string.set_as_chooser_title));
				// NEW_TASK starts the chooser in a task of its own.
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					startActivity(chooserIntent);
				} catch (ActivityNotFoundException e) {
					// Try the platform-specific wallpaper handler first.
					if (WallpaperSupport.hasCustomHandler()) {
						WallpaperSupport.openCustomHandler(this);
					} else {
						// Fall back to setting the wallpaper directly.
						try {
							// This follows the same direct path as applyWallpaper's branch for
							// older devices, including the pending flag and the failure toast.
							if (filename != "") {
								InputStream ims = null;
								try {
									wallpaperSetPending = true;
									ims = this.getResources().getAssets().open(filename);
									WallpaperManager.getInstance(this).setStream(ims);
								} catch (IOException ex) {
									wallpaperSetPending = false;
									Toast toast = Toast.makeText(this,
											com.melnoza.cute.profile.wallpaper.R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG);
									toast.show();
								} finally {
									try {
										if (ims != null) {
											ims.close();
										}
									} catch (IOException ex) {
									}
								}
							}
						} catch (NullPointerException ex) {
						}
					}
				}
			}
		}
	}

	/*
	 * Helper method which gets the appropriate MediaStore entry for a
	 * previously-loaded local file.  It's useful so that we can work with
	 * various Intents which API wise need the data to reside in the MediaStore.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {
		// Looks for an image row whose DATA column equals this path; a match returns the base URI
		// with the row id appended, for example ".../images/media/42". With no match and an
		// existing file, it inserts a row and returns the new URI; with a missing file, it returns
		// null.
		String path = file.getAbsolutePath();

		// Get a new Uri for the media store
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
				baseUri,
				new String[]{MediaStore.Images.ImageColumns._ID},
				MediaStore.Images.ImageColumns.DATA + "=? ",
				new String[]{path}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(baseUri, String.valueOf(id));
		}
		// Closes the cursor on the path where no row was found.
		if (cursor != null) {
			cursor.close();
		}
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DATA, path);
			return resolver.insert(baseUri, values);
		} else {
			return null;
		}
	}

	/**
	 * Keeps the asset's extension and uses the name hint "wallpaper" for wallpaper copies; for
	 * example, ".../gallery_0/cat.png" is saved as wallpaper.png, or as wallpaper1.png when that
	 * name is already taken.
	 */
	private Uri prepareWallpaperFile(int position, boolean isWallpaper) {
		String filename = getPhotoPath(position);
		if (filename != "") {
			// The asset path is parsed as a URI only to take its last path segment, the bare file
			// name.
			Uri asset = Uri.parse(filename);
			if (asset == null) {
				return null;
			}
			String assetFilename = asset.getLastPathSegment();
			File saveFile = null;
			String uniqueUri = null;
			String assetExtension = assetFilename.substring(assetFilename.lastIndexOf("."));
			String nameHint;
			String extensionHint;

			// The only caller shown passes wallpaperAllowed after returning early when it is
			// false, so this branch is the one taken.
			if (isWallpaper) {
				if (assetFilename != null && !"".equals(assetFilename)) {
					extensionHint = assetFilename.substring(assetFilename.lastIndexOf("."));
					nameHint = "wallpaper";
				} else {
					nameHint = "wallpaper";
					extensionHint = ".jpg";
				}
			} else {
				if (assetFilename == null || "".equals(assetFilename)) {
					nameHint = "image";
					extensionHint = ".jpg";
				} else {
					extensionHint = assetExtension;
					nameHint = assetFilename;
				}
			}

			// Get the destination directory to place the file at.
			File baseDir;
			// Both branches give ".../Pictures/Cute Profile Wallpaper"; FROYO and later ask the
			// platform for the public Pictures folder, and older versions build it by hand under
			// the root of external storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				baseDir = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						File.separator + "Cute Profile Wallpaper");
			} else {
				baseDir = new File(
						Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cute Profile Wallpaper");
			}

			if (!baseDir.exists()) {
				// Creates any missing parent folders too.
				baseDir.mkdirs();
			}

			String path = baseDir.getAbsolutePath();
			if (path != null) {
				uniqueUri = uniqueFileUri(path, nameHint, extensionHint);
			}
			Uri destination = uniqueUri != null ? Uri.parse(uniqueUri) : null;
			if (destination != null) {
				saveFile = new File(destination.getPath());
			}

			// Perform the copy.
			if (saveFile != null) {
				try {
					AssetManager assets = getResources().getAssets();
					// openFd throws for assets stored compressed in the package, and that
					// IOException lands in the catch below.
					AssetFileDescriptor fd = assets.openFd(filename);
					copyStream(fd, saveFile);
					// Notify the MediaStore scanner that a file has been added, so that
					// we may retrieve an updated content URI for it.
					Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination);
					sendBroadcast(updateIntent);
				} catch (IOException e) {
					e.printStackTrace();
					// Removes any partial file so that no half-written image is left for the
					// MediaStore lookup.
					saveFile.delete();
					Toast.makeText(this, com.melnoza.cute.profile.wallpaper.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			// A failed copy is shown and its partial file deleted, so the caller finds no file and
			// launches nothing.
			return destination;
		} else {
			return null;
		}
	}

	private static String uniqueFileUri(String localDirPath, String fileName, String fileExt) {
		String queryName = fileName + fileExt;
		File file = new File(localDirPath, queryName);
		// Keep retrying till no collision.
		int i = 0;
		while (file.exists()) {
			i++;
			queryName = fileName + i + fileExt;
			file = new File(localDirPath, queryName);
		}
		return "file://" + localDirPath + File.separator + queryName;
	}

	private static void copyStream(AssetFileDescriptor src, File dest) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			// Copies in 8 KB chunks until read returns -1; any IOException is logged and rethrown
			// to prepareWallpaperFile.
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(src.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(dest));

			int bytesRead;
			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed whether or not the copy failed, and an error while closing
			// is also logged and rethrown.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// State persistence
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the same "CaptionState" key that onCreate and onRestoreInstanceState
			// read.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same saved value that onCreate already read, defaulting to true when the
			// key is missing.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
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
}
