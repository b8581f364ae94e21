/*
 * Holds one fixed switch, false here, and cannot be instantiated from outside.
 */
package com.melnoza.cute.profile.wallpaper;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    /** This app offers set-as-wallpaper, so the wallpaper entries show. */
    public static boolean isWallpaperBlocked() {
        return false;
    }
}
