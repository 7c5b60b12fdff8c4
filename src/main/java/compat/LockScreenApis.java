/*
 * Lets an activity appear over the lock screen and switch the screen on, each setter called with
 * true.
 */
package compat;

import android.app.Activity;

/**
 * Lock-screen calls that exist from Android 8.1 (API 27).
 */
public final class LockScreenApis {

    private LockScreenApis() {
    }

    public static void setShowWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void setTurnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
