/*
 * Starts the given intent from the given activity and passes it on unchanged.
 */
package com.melnoza.cute.profile.wallpaper;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {
    private IntentLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
