/*
 * Robolectric tests of the alarm path: which AlarmManager call scheduleAlarm makes for each set of
 * flags, what MyAlarmReceiver does on and off an alarm's weekdays, how notifications are posted,
 * and which stored alarms a boot brings back. Each test reads the shadow AlarmManager, the started
 * services and activities, the posted notifications and the AlarmService log tag.
 */
package dev.sytetia.plus.androidalarmmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jobs.JobWorkService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * The shadow records each alarm set on alarmManager and lets the tests take them out again.
     */
    final ShadowAlarmManager alarms = shadowOf(alarmManager);

    /**
     * True once any AlarmService log message contains the text.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AlarmService").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Extras as AlarmService sets them; title and message are built from the id, so each
     * notification can be traced to its alarm.
     */
    static Intent alarm(int id, String dayWeek) {
        return new Intent().putExtra("id", id).putExtra("sound", 1).putExtra("title", "T" + id)
                .putExtra("msg", "M" + id).putExtra("dayWeek", dayWeek).putExtra("callbackHandle", 77L);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void scheduleAlarmSetsWhatTheFlagsSay() throws Exception {
        // One minute ahead, so no alarm counts as past.
        long start = System.currentTimeMillis() + 60_000;
        // After the texts the arguments are alarmClock, allowWhileIdle, repeating, exact, wakeup,
        // start, interval, rescheduleOnReboot, callbackHandle and params; request codes 1 to 4
        // keep the four alarms apart.
        AlarmService.scheduleAlarm(app, 1, 1, "t", "m", "[]", false, false, false, true, true, start, 0, false, 7, null);
        AlarmService.scheduleAlarm(app, 2, 1, "t", "m", "[]", false, true, false, false, false, start, 0, false, 7, null);
        AlarmService.scheduleAlarm(app, 3, 1, "t", "m", "[]", false, false, true, false, true, start, 5_000, false, 7, null);
        AlarmService.scheduleAlarm(app, 4, 1, "t", "m", "[]", true, false, false, false, true, start + 1, 0, false, 7, null);
        // Alarm 1, exact with wakeup, goes to setExact on RTC_WAKEUP.
        ScheduledAlarm exact = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, exact.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, exact.getWindowLengthMs());
        // Alarm 2, with only allowWhileIdle, goes to setAndAllowWhileIdle on plain RTC with a
        // heuristic window.
        ScheduledAlarm idle = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, idle.getType());
        assertTrue(idle.isAllowWhileIdle());
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, idle.getWindowLengthMs());
        // Alarm 3, repeating but not exact, goes to setInexactRepeating with its 5000 ms interval.
        ScheduledAlarm repeating = alarms.getNextScheduledAlarm();
        assertEquals(5_000, repeating.getIntervalMs());
        assertEquals(start, repeating.getTriggerAtMs());
        // Alarm 4 has alarmClock and so goes to setAlarmClock; the test expects it last, at start
        // + 1.
        ScheduledAlarm clock = alarms.getNextScheduledAlarm();
        assertEquals(start + 1, clock.getAlarmClockInfo().getTriggerTime());
        // The saved Intent carries the extras MyAlarmReceiver will get.
        Intent sent = shadowOf(clock.operation).getSavedIntent();
        assertEquals(MyAlarmReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals(4, sent.getIntExtra("id", 0));
        assertEquals(7, sent.getLongExtra("callbackHandle", 0));
        // rescheduleOnReboot was false for all four, so nothing was stored.
        assertFalse(app.getSharedPreferences("dev.sytetia.plus.android_alarm_manager_plugin", 0).contains("persistent_alarm_ids"));
    }

    @Test
    public void alarmBroadcastQueuesWorkAndAlertsOnSelectedDays() throws Exception {
        // Calendar counts Sunday as 1 to Saturday as 7, while dayWeek here uses 0 for Saturday and
        // the same numbers for the other days; on a Monday today is "[2]".
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String today = "[" + (day == 7 ? 0 : day) + "]";
        // The other day is 1, or 2 on a Sunday, so it never equals today; on a Monday the list is
        // "[1]".
        new MyAlarmReceiver().onReceive(app, alarm(3, "[" + (day == 1 ? 2 : 1) + "]"));
        Intent work = shadowOf(app).getNextStartedService();
        // The receiver queued the work and started the service; starting it here runs the queue on
        // a background thread.
        Robolectric.buildService(AlarmService.class, work).create().startCommand(0, 1);
        // Polls up to two seconds for the worker's log line.
        for (int i = 0; i < 200 && !logged("Alarm 3 received, callback handle 77"); i++) {
            Thread.sleep(10);
        }
        assertTrue(logged("Alarm 3 received, callback handle 77"));
        // Off its days the alarm takes no wake lock and posts nothing, though its work is still
        // handled.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(notifications().isEmpty());
        // The receiver fixed the enqueuer's job id on first use, so a request with the different
        // id 1985 is refused.
        assertThrows(IllegalArgumentException.class,
                () -> JobWorkService.getEnqueuer(app, new ComponentName(app, AlarmService.class), true, 1985));

        // On its day, id 10 takes a wake lock that is still held.
        new MyAlarmReceiver().onReceive(app, alarm(10, today));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A received alarm starts AlarmService whatever its day.
        new MyAlarmReceiver().onReceive(app, alarm(30, today));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Set<String> titles = new HashSet<>();
        for (Notification n : notifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Id 10 notifies with its band's title and message, while id 30 notifies with the passed
        // texts T30 and M30.
        assertEquals(Set.of(AlarmActivity.getTitle(10) + "|" + AlarmActivity.getMessage(10), "T30|M30"), titles);

        // With overlay permission id 130 opens AlarmActivity and passes on its id, sound, title
        // and message.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearNextStartedActivities(); // the main app, opened by each notification
        new MyAlarmReceiver().onReceive(app, alarm(130, today));
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(130, screen.getIntExtra("id", 0));
        assertEquals(1, screen.getIntExtra("sound", 0));
        assertEquals("T130", screen.getStringExtra("title"));
        assertEquals("M130", screen.getStringExtra("msg"));
    }

    @Test
    public void showNotificationPostsOnTheChannelAndOpensTheApp() {
        // The body comes first, then the title.
        MyAlarmReceiver.showNotification(app, "body", "title");
        Notification n = notifications().get(0);
        assertEquals("title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification_small, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel the notification names exists, so it was created before posting.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertEquals("ir.nanegha.impo.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootReschedulesStoredFutureAlarmsOnly() throws Exception {
        // One hour ahead, so it is still in the future at boot.
        long future = System.currentTimeMillis() + 3_600_000;
        // Alarm 5 repeats exactly every 60 s and is stored for reboot.
        AlarmService.scheduleAlarm(app, 5, 1, "t", "m", "[1]", false, true, true, true, true, future, 60_000, true, 9, new JSONObject());
        // Alarm 6 starts 1000 ms after the epoch, long past, and is stored as well.
        AlarmService.scheduleAlarm(app, 6, 1, "t", "m", "[1]", false, true, false, true, true, 1000, 0, true, 9, new JSONObject());
        // Storing an alarm enables the boot receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, RebootBroadcastReceiver.class)));
        // Cancelling the live alarms leaves only what a boot restores.
        for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            alarmManager.cancel(scheduled.operation);
        }
        SharedPreferences prefs = app.getSharedPreferences("dev.sytetia.plus.android_alarm_manager_plugin", 0);
        Set<String> ids = new HashSet<>(prefs.getStringSet("persistent_alarm_ids", null));
        assertEquals(Set.of("5", "6"), ids);
        // Id 7 has no stored JSON and id 8 has JSON with most fields absent; both are logged as
        // invalid and never set.
        ids.add("7");
        ids.add("8");
        // commit writes at once, so the receiver sees the added ids.
        prefs.edit().putStringSet("persistent_alarm_ids", ids)
                .putString(AlarmService.getPersistentAlarmKey(8), "{\"sound\":1}").commit();

        // Any action other than boot completed is ignored and schedules nothing.
        new RebootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // At boot only alarm 5 comes back, with its start time and interval.
        new RebootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm again = alarms.getNextScheduledAlarm();
        assertEquals(future, again.getTriggerAtMs());
        assertEquals(60_000, again.getIntervalMs());
        assertEquals(5, shadowOf(again.operation).getSavedIntent().getIntExtra("id", 0));
        // Nothing else is scheduled: alarm 6 is skipped as past, and ids 7 and 8 are logged, 8
        // with its stored text.
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(logged("Skipping alarm 6"));
        assertTrue(logged("request code 7 is invalid."));
        assertTrue(logged("request code 8 is invalid: {\"sound\":1}"));
    }
}
