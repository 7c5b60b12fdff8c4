/*
 * Drives one alarm end to end under Robolectric: it schedules the alarm, fires it, runs the
 * service the receiver started, then builds the alarm screen if one was opened and prints its
 * texts, whether sound plays and every posted notification. System properties choose the id,
 * sound, texts, weekdays and overlay permission.
 */
package dev.sytetia.plus.androidalarmmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/**
 * Start of the code in its host: plays Android's part (AlarmManager, starting the service and the
 * activity) for one alarm given by -Dalarm.* properties, and prints what a person sees. Not part of
 * the test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 1000 ms duration for every source lets the screen's sound start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With overlay permission the receiver opens AlarmActivity, as AlarmsTest also checks;
        // without it only notifications are expected.
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("alarm.overlay"));
        // The default id 130 falls in the band tested with toolbar_medicine.
        int id = Integer.getInteger("alarm.id", 130);
        // Flags: no alarm clock, allow while idle, one-shot, exact and wakeup, so
        // setExactAndAllowWhileIdle is used one minute ahead, with nothing stored for reboot and
        // callback handle 1.
        AlarmService.scheduleAlarm(app, id, Integer.getInteger("alarm.sound", 1),
                System.getProperty("alarm.title", ""), System.getProperty("alarm.msg", ""),
                System.getProperty("alarm.dayWeek", "[0,1,2,3,4,5,6]"), false, true, false, true, true,
                System.currentTimeMillis() + 60_000, 0, false, 1, new JSONObject());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing sends the PendingIntent's broadcast; idling the main looper then delivers it to
        // MyAlarmReceiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent work = shadowOf(app).getNextStartedService();
        // The service is started by hand with the Intent the receiver started; its work runs on
        // its own thread.
        Robolectric.buildService(AlarmService.class, work).create().startCommand(0, 1);
        // Waits up to 200 × 10 ms, two seconds, for the worker thread's log line.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("AlarmService").isEmpty(); i++) {
            Thread.sleep(10);
        }
        ShadowLog.getLogsForTag("AlarmService").forEach(item -> System.out.println("log: " + item.msg));

        Intent started = shadowOf(app).getNextStartedActivity();
        // The screen is built and printed only when the next started activity is AlarmActivity.
        if (started != null && AlarmActivity.class.getName().equals(started.getComponent().getClassName())) {
            AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
            for (int view : new int[] {R.id.type, R.id.time, R.id.message, R.id.dismiss_btn}) {
                System.out.println("screen: " + ((TextView) screen.findViewById(view)).getText());
            }
            System.out.println("sound playing: " + (screen.player != null && screen.player.isPlaying()));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
