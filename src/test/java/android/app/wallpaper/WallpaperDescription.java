// Test host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
// class in its method signatures, and android-all 15 (SDK 35) lacks it, so WallpaperManager could
// not be used in tests without this empty stand-in on the test class path.
package android.app.wallpaper;

/**
 * The class is empty because only its name has to resolve for those method signatures, so it needs
 * no members.
 */
public final class WallpaperDescription {
}
