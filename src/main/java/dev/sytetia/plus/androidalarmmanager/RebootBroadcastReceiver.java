/*
 * Re-arms persisted alarms after the device boots. It reads the stored id set and each alarm's
 * JSON from the app's private preferences while holding AlarmService's lock. It then schedules
 * every alarm whose start time is still ahead. setComponentEnabled enables or disables this
 * receiver in the package manager.
 */
package dev.sytetia.plus.androidalarmmanager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RebootBroadcastReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    // Any broadcast other than boot completion is ignored.
    if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      return;
    }
    Log.i("AlarmService", "Rescheduling after boot!");

    // Holding AlarmService's lock makes this pass run one at a time with any other code
    // synchronized on the same object.
    synchronized (AlarmService.persistentAlarmsLock) {
      // Restart any persistent alarms that need to be rescheduled after a reboot.
      SharedPreferences prefs =
              context.getSharedPreferences(
                      "dev.sytetia.plus.android_alarm_manager_plugin", Context.MODE_PRIVATE);
      Set<String> alarmIds = prefs.getStringSet("persistent_alarm_ids", null);
      if (alarmIds != null) {
        for (String idStr : alarmIds) {
          // Each stored id must be a decimal integer string. It becomes the alarm's request code
          // and selects the key for its data.
          int requestCode = Integer.parseInt(idStr);
          String alarmString = prefs.getString(AlarmService.getPersistentAlarmKey(requestCode), null);
          if (alarmString == null) {
            Log.e("AlarmService", "Data for alarm request code " + requestCode + " is invalid.");
            continue;
          }
          try {
            // Every field uses a required getter, so one missing or mistyped field throws. The
            // catch below logs the raw data and skips only that alarm.
            JSONObject alarmData = new JSONObject(alarmString);
            int sound = alarmData.getInt("sound");
            String title = alarmData.getString("title");
            String msg = alarmData.getString("msg");
            String dayWeek = alarmData.getString("dayWeek");
            boolean alarmClock = alarmData.getBoolean("alarmClock");
            boolean allowWhileIdle = alarmData.getBoolean("allowWhileIdle");
            boolean repeating = alarmData.getBoolean("repeating");
            boolean exact = alarmData.getBoolean("exact");
            boolean wakeup = alarmData.getBoolean("wakeup");
            long startMillis = alarmData.getLong("startMillis");
            long intervalMillis = alarmData.getLong("intervalMillis");
            long callbackHandle = alarmData.getLong("callbackHandle");
            JSONObject params = alarmData.getJSONObject("params");
            // Start times already past are skipped, whether the alarm repeats or not; an alarm
            // stored to start yesterday is dropped even with an interval set.
            if (startMillis < System.currentTimeMillis()) {
              Log.i("AlarmService", "Skipping alarm " + requestCode + " because it's in the past.");
            } else {
              AlarmService.scheduleAlarm(
                      context,
                      requestCode,
                      sound,
                      title,
                      msg,
                      dayWeek,
                      alarmClock,
                      allowWhileIdle,
                      repeating,
                      exact,
                      wakeup,
                      startMillis,
                      intervalMillis,
                      false,
                      callbackHandle,
                      params);
            }
          } catch (JSONException e) {
            Log.e(
                    "AlarmService",
                    "Data for alarm request code "
                            + requestCode
                            + " is invalid: "
                            + alarmString);
          }
        }
      }
    }
  }

  /**
   * Takes a PackageManager enabled-state constant, and DONT_KILL_APP keeps the running app alive
   * while the change applies.
   */
  public static void setComponentEnabled(Context context, int state) {
    ComponentName receiver = new ComponentName(context, RebootBroadcastReceiver.class);

    PackageManager pm = context.getPackageManager();
    pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
  }
}
