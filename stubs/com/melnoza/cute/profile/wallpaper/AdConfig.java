// Stand-in for the ad network's configuration: the ad network is not rebuilt here.
package com.melnoza.cute.profile.wallpaper;

public final class AdConfig {
    private AdConfig() {
    }

    public enum AdLocation {
        CONTENT
    }
}
