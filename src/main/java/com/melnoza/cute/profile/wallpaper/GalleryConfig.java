/*
 * Gives a fixed value without reading the context, so any context, even null, works.
 */
package com.melnoza.cute.profile.wallpaper;

import android.content.Context;

public final class GalleryConfig {
    private GalleryConfig() {
    }

    /** The gallery has one configuration: the default, 0. */
    public static int loadConfigValue(Context context) {
        return 0;
    }
}
