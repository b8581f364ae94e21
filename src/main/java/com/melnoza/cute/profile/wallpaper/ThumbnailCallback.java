/*
 * The view's tag links this class with PhotoViewerFragment: it holds the awaited path while a load
 * is pending and is null once a photo is set.
 */
package com.melnoza.cute.profile.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Applies a loaded photo to its view only while the view's tag still names that photo's path: a
 * view recycled to another photo in the meantime keeps the other photo.
 */
public final class ThumbnailCallback {
    private final ImageView view;
    private final String path;

    public ThumbnailCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onBitmapLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag keeps a second callback for the same path from setting the photo
            // again.
            view.setTag(null);
        }
    }
}
