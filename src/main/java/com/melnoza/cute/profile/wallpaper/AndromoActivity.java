/*
 * Base for the app's screens: subclasses supply the theme, content, title and ad decision through
 * the hooks below. setupActivity() applies the first three in a fixed order, and onResume asks
 * adsEnabled() before each refreshAds() call.
 */
package com.melnoza.cute.profile.wallpaper;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of both screens: setupActivity() applies the theme, the content view and the title that
 * the hooks below give, and onResume refreshes the ads where adsEnabled() allows them.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Decides whether a screen shows ads; the ad setting "none" means no ads. */
    public static class ActivityGate {
        /**
         * A null setting counts as allowed, because only the exact string "none" turns ads off.
         */
        public boolean isAllowed(Activity activity, String adSetting) {
            return !"none".equals(adSetting);
        }
    }

    protected void setupActivity() {
        // The theme is set before initContentView() so that the views it inflates pick up that
        // theme.
        setTheme(getThemeResId());
        initContentView();
        setTitle(getActivityTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsEnabled()) {
            refreshAds();
        }
    }

    protected abstract boolean adsEnabled();

    public abstract String[] getActivityClassNames();

    protected abstract String getActivityTitle();

    protected abstract void initContentView();

    /**
     * Does nothing here, yet onResume still calls it whenever adsEnabled() is true.
     */
    public void refreshAds() {
    }

    protected boolean isFullScreenMode() {
        return false;
    }

    protected String getScreenTitle() {
        return getActivityTitle();
    }

    @Override
    public int getThemeResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected String getActivityType() {
        return "";
    }

    protected boolean hasContent() {
        return false;
    }
}
