/*
 * Wraps platform calls that need API 26: a one-shot vibration, a keyguard-dismiss request with an
 * empty callback, and the alarm notification channel. setChannel and notificationChannel share
 * CHANNEL_ID, so a builder tagged here posts to the channel created here.
 */
package compat;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;

/**
 * Calls that exist only from Android 8.0 (API 26) on; callers check the version first.
 */
public final class PlatformApis {

    /** The channel of the alarm notifications. */
    private static final String CHANNEL_ID = "alarms";

    private PlatformApis() {
    }

    public static VibrationEffect vibrationEffect() {
        // Lasts 1000 ms at the device's default strength; AlarmActivityTest expects the vibrator
        // to report these 1000 ms.
        return VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void requestDismissKeyguard(KeyguardManager keyguardManager, Activity activity) {
        // The callback overrides nothing, so the result of the dismiss request is not acted on.
        keyguardManager.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
        });
    }

    public static void setChannel(Notification.Builder builder) {
        builder.setChannelId(CHANNEL_ID);
    }

    public static NotificationChannel notificationChannel() {
        // High importance; a notification on this channel is only shown once the channel has been
        // registered with NotificationManager.
        return new NotificationChannel(CHANNEL_ID, "یادآور", NotificationManager.IMPORTANCE_HIGH);
    }
}
