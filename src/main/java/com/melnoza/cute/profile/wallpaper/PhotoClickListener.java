/*
 * Callback for a chosen photo, which is identified by its position in the list.
 */
package com.melnoza.cute.profile.wallpaper;

public interface PhotoClickListener {
    void onPhotoSelected(int index);
}
