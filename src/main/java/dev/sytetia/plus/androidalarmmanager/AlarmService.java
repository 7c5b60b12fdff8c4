/*
 * Turns one alarm request into an AlarmManager registration that, when it fires, broadcasts to
 * MyAlarmReceiver with the id, sound, texts, weekdays, callback handle and params as extras. When
 * rescheduleOnReboot is set, scheduleAlarm first saves the full request as JSON in shared
 * preferences under a per-code key, adds the code to a stored id set and enables
 * RebootBroadcastReceiver, which AlarmsTest shows setting future stored alarms again at boot.
 * persistentAlarmsLock guards the read-copy-write of that id set.
 */
package dev.sytetia.plus.androidalarmmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import jobs.JobWorkService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets alarms that MyAlarmReceiver receives, stores those that survive a reboot, and receives
 * every alarm that MyAlarmReceiver queues.
 */
public class AlarmService extends JobWorkService {

    /**
     * Held around the read-copy-write of the stored id set, so two concurrent calls cannot each
     * read the old set and drop the other's id.
     */
    public static final Object persistentAlarmsLock = new Object();

    /**
     * Preferences key of one stored alarm's JSON: request code 5 gives persistent_alarm_5, while
     * the id set holds the same code as the string "5".
     */
    public static String getPersistentAlarmKey(int requestCode) {
        return "persistent_alarm_" + requestCode;
    }

    public static void scheduleAlarm(Context context, int requestCode, int sound, String title, String msg,
                                     String dayWeek, boolean alarmClock, boolean allowWhileIdle, boolean repeating,
                                     boolean exact, boolean wakeup, long startMillis, long intervalMillis,
                                     boolean rescheduleOnReboot, long callbackHandle, JSONObject params) {
        // A JSONException skips only the storing; the alarm is still registered below, it just
        // cannot be restored after a reboot.
        if (rescheduleOnReboot) {
            try {
                JSONObject alarm = new JSONObject()
                        .put("sound", sound).put("title", title).put("msg", msg).put("dayWeek", dayWeek)
                        .put("alarmClock", alarmClock).put("allowWhileIdle", allowWhileIdle)
                        .put("repeating", repeating).put("exact", exact).put("wakeup", wakeup)
                        .put("startMillis", startMillis).put("intervalMillis", intervalMillis)
                        .put("callbackHandle", callbackHandle).put("params", params);
                synchronized (persistentAlarmsLock) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "dev.sytetia.plus.android_alarm_manager_plugin", Context.MODE_PRIVATE);
                    // The set returned by getStringSet must not be changed in place, so it is
                    // copied; a missing set starts empty. Adding a code already present leaves the
                    // set as it was, and its JSON is overwritten.
                    Set<String> ids = new HashSet<>(prefs.getStringSet("persistent_alarm_ids", new HashSet<>()));
                    ids.add(Integer.toString(requestCode));
                    // The JSON and the id set go in one edit, so they are written together; apply
                    // writes in the background.
                    prefs.edit()
                            .putString(getPersistentAlarmKey(requestCode), alarm.toString())
                            .putStringSet("persistent_alarm_ids", ids)
                            .apply();
                    // Enabling the boot receiver is what lets stored alarms be set again after a
                    // restart.
                    RebootBroadcastReceiver.setComponentEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                }
            } catch (JSONException e) {
                Log.e("AlarmService", "Alarm " + requestCode + " could not be stored.", e);
            }
        }

        // params goes as its JSON text, or as a null extra when absent; the boolean flags and
        // times are not passed on to the receiver.
        Intent alarm = new Intent(context, MyAlarmReceiver.class)
                .putExtra("id", requestCode)
                .putExtra("sound", sound)
                .putExtra("title", title)
                .putExtra("msg", msg)
                .putExtra("dayWeek", dayWeek)
                .putExtra("callbackHandle", callbackHandle)
                .putExtra("params", params == null ? null : params.toString());
        // The request code becomes the PendingIntent's request code, so scheduling the same code
        // again matches the earlier PendingIntent, FLAG_UPDATE_CURRENT swaps in the new extras,
        // and AlarmManager replaces the earlier alarm.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, requestCode, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // wakeup picks RTC_WAKEUP, which wakes the device, over RTC; startMillis is wall-clock
        // time in epoch milliseconds.
        int type = wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
        // First match wins: alarmClock ignores every other flag and the type, repeating ignores
        // allowWhileIdle, and one-shot alarms choose by exact and then allowWhileIdle. Example:
        // clock false, repeating false, exact true, allowWhileIdle true, wakeup true gives
        // setExactAndAllowWhileIdle on RTC_WAKEUP.
        if (alarmClock) {
            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(startMillis, pendingIntent), pendingIntent);
        } else if (repeating) {
            if (exact) {
                manager.setRepeating(type, startMillis, intervalMillis, pendingIntent);
            } else {
                manager.setInexactRepeating(type, startMillis, intervalMillis, pendingIntent);
            }
        } else if (exact) {
            if (allowWhileIdle) {
                manager.setExactAndAllowWhileIdle(type, startMillis, pendingIntent);
            } else {
                manager.setExact(type, startMillis, pendingIntent);
            }
        } else if (allowWhileIdle) {
            manager.setAndAllowWhileIdle(type, startMillis, pendingIntent);
        } else {
            manager.set(type, startMillis, pendingIntent);
        }
    }

    /**
     * The app-side callback that callbackHandle names belongs to the app that uses this code; here
     * the alarm is only logged.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Missing extras log as id -1 and handle 0.
        Log.i("AlarmService", "Alarm " + intent.getIntExtra("id", -1) + " received, callback handle "
                + intent.getLongExtra("callbackHandle", 0));
    }
}
