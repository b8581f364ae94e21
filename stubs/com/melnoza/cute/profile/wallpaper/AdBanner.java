// Stand-in for the ad network's banner: the ad network is not rebuilt here, and with no network
// configured the ad area stays empty.
package com.melnoza.cute.profile.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
    private AdBanner() {
    }

    public static void show(Activity activity, LinearLayout layout, AdConfig.AdLocation location) {
    }
}
