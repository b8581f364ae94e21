/*
 * Every check here answers false and openCustomHandler does nothing, so a caller that checks first
 * never reaches a platform-specific route.
 */
package com.melnoza.cute.profile.wallpaper;

import android.app.Activity;

/**
 * Platform-specific wallpaper paths. No device this app targets has one, so the screens use the
 * ATTACH_DATA chooser and fall back to WallpaperManager.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean supportsIntent() {
        return false;
    }

    public static boolean hasCustomHandler() {
        return false;
    }

    public static void openCustomHandler(Activity activity) {
    }
}
