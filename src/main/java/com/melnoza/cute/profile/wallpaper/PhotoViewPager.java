/*
 * A ViewPager with one extra public field for touch state and nothing else changed.
 */
package com.melnoza.cute.profile.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The viewer's pager, made from layout photo_main. */
public class PhotoViewPager extends ViewPager {
    /** Touch state kept for the current page; the viewer clears it when a page is selected. */
    public MotionEvent touchState;

    /**
     * Layout inflation calls the constructor that takes a context and attributes.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
