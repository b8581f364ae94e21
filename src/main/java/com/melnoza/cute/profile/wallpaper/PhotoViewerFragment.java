/*
 * newInstance packs the page's data into the arguments and hands the cache over directly.
 * onCreateView builds the page from those arguments and starts the photo load with the view's tag
 * set to its path, so ThumbnailCallback can match it later. setCaptionVisible records the choice
 * in the arguments before touching any view, so the choice outlives the view. onDestroyView drops
 * the view reference, so while no view exists only the arguments change.
 */
package com.melnoza.cute.profile.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the viewer: the photo, with its title and caption below it. */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /** Kept in the arguments, so that a page restored after recreation shows the last state. */
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    private BitmapCache bitmapCache;
    private View captionArea;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so it is lost when the system rebuilds the
        // fragment, and onCreateView fetches it again then.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) page.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionArea = page.findViewById(R.id.caption_area);
        // The first show has no animation. A missing flag reads as false, which hides the caption.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);

        // A page that the pager restores after recreation was not handed a cache.
        if (bitmapCache == null) {
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_ASSET_PATH);
        ImageView photo = page.findViewById(R.id.photo);
        // The tag is set before the load starts, so a callback that comes back later finds its own
        // path on the view.
        photo.setTag(path);
        BitmapDrawable bd = bitmapCache.getBitmap(path, new ThumbnailCallback(photo, path));
        if (bd != null) {
            photo.setImageDrawable(bd);
            // A cache hit schedules no callback, so the tag is cleared here to mark the view as
            // filled.
            photo.setTag(null);
        }
        // A long-press on the photo opens the viewer's menu: wallpaper and share.
        registerForContextMenu(photo);
        return page;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionArea == null) {
            return;
        }
        if (animate) {
            // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(300);
            captionArea.startAnimation(fade);
        }
        captionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionArea = null;
    }
}
