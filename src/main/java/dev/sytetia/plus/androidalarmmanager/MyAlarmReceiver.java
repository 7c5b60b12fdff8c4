/*
 * Handles an alarm broadcast. It first queues the intent as work for AlarmService, then checks
 * whether today is one of the alarm's weekdays. If it is, it wakes the screen and either opens the
 * reminder screen or, on API 29 and up without overlay permission, posts a notification. The id,
 * sound, title and msg extras pass unchanged to the reminder screen, whose static lookups also
 * supply the notification text for low ids.
 */
package dev.sytetia.plus.androidalarmmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import compat.PlatformApis;

import java.util.Calendar;
import java.util.Random;

import jobs.JobEnqueuer;
import jobs.JobWorkService;

import org.json.JSONArray;
import org.json.JSONException;

public class MyAlarmReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, Intent intent) {
        ComponentName component = new ComponentName(context, AlarmService.class);
        if (intent == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        // Queue the alarm for processing by AlarmService
        synchronized (JobWorkService.LOCK) {
            // The enqueue runs under the job service's shared lock, with a fixed job id that is
            // checked before the intent is added.
            JobEnqueuer enqueuer = JobWorkService.getEnqueuer(context, component, true, 1984);
            enqueuer.checkJobId(1984);
            enqueuer.enqueue(intent);
        }
        // Starts true and becomes false once any entry matches today.
        boolean notToday = true;
        JSONArray dayWeek;
        try {
            dayWeek = new JSONArray(intent.getStringExtra("dayWeek"));
            // Calendar numbers Sunday as 1 through Friday as 6, and those match list entries
            // directly: on a Monday (2), an entry of 2 matches.
            for (int i = 0; i < dayWeek.length(); i++) {
                Calendar calendar = Calendar.getInstance();
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { // Saturday is 7 in Calendar but 0 in dayWeek
                    if (0 == dayWeek.getInt(i)) {
                        notToday = false;
                    }
                } else if (calendar.get(Calendar.DAY_OF_WEEK) == dayWeek.getInt(i)) {
                    notToday = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns before taking any wake lock or showing any alert when today is not listed. A
        // malformed list is logged and the flag keeps whatever value it had so far.
        if (notToday) return;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "AppName:tag");
        // The lock is held for at most 10 seconds and then releases itself.
        wakeLock.acquire(10000);
        // SDK above P means API 29 and up. There the code falls back to a notification when
        // drawing over other apps is not allowed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Settings.canDrawOverlays(context)) {
            int id = intent.getIntExtra("id", -1);
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("msg");
            // Ids above 20 show the alarm's own msg and title. Ids of 20 and below use the
            // built-in category texts, which all fall in the first band.
            if (id > 20) {
                showNotification(context, msg, title);
                return;
            }
            showNotification(context, AlarmActivity.getMessage(id), AlarmActivity.getTitle(id));
        } else {
            // NEW_TASK is required to start an activity from a receiver's context. Extras are
            // copied under the keys AlarmActivity reads, defaulting to -1 when absent.
            Intent intentAlarm = new Intent(context, AlarmActivity.class);
            intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intentAlarm.putExtra("id", intent.getIntExtra("id", -1));
            intentAlarm.putExtra("sound", intent.getIntExtra("sound", -1));
            intentAlarm.putExtra("title", intent.getStringExtra("title"));
            intentAlarm.putExtra("msg", intent.getStringExtra("msg"));
            context.startActivity(intentAlarm);
        }
    }

    /**
     * Builds an auto-cancelling big-text notification and registers its channel on API 26 and up.
     * It opens the main app screen at once, then posts the notification with a tap action leading
     * to the same screen.
     */
    public static void showNotification(Context context, String body, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notification = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large))
                .setStyle(new Notification.BigTextStyle().bigText(body));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlatformApis.setChannel(notification);
            NotificationChannel channel = PlatformApis.notificationChannel();
            notificationManager.createNotificationChannel(channel);
        }

        // This one intent is both started now and wrapped as the notification's tap action.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        notificationIntent.setComponent(new ComponentName(context, "ir.nanegha.impo.MainActivity"));
        context.startActivity(notificationIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setContentIntent(pendingIntent);
        Notification notify = notification.getNotification();

        notify.flags = Notification.FLAG_AUTO_CANCEL;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels any alarm scheduled with a matching pending intent.
        alarmManager.cancel(pendingIntent);

        // A random id from 0 to 999 lets repeated reminders usually stack; an equal id replaces
        // the earlier notification.
        notificationManager.notify(new Random().nextInt(1000), notification.build());
    }
}
