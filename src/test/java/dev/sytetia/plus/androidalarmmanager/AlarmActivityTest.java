/*
 * Robolectric tests of the alarm screen: the id picks a band that fixes the title, message, button
 * text, toolbar, image and sound, and the tests cover each band, the band edges, the silent
 * vibrating case, ids past the last band, a launch without extras and the dismiss flow. Helpers
 * build the launching Intent, read a TextView's text and check which raw sound the player holds.
 */
package dev.sytetia.plus.androidalarmmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Before
    public void soundsCanPlay() {
        // Gives every data source a 100 ms duration, so the shadow MediaPlayer can prepare and
        // start any sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * The Intent as the alarm path sends it: id selects the band, sound 0 means silent on band
     * ids, and title and msg are the caller's texts.
     */
    static Intent alarm(int id, int sound, String title, String msg) {
        return new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
                .putExtra("id", id).putExtra("sound", sound).putExtra("title", title).putExtra("msg", msg);
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * The player must be playing and must hold the android.resource URI built from the app package
     * and the raw resource id.
     */
    static void assertPlays(AlarmActivity activity, int rawId) {
        assertTrue(activity.player.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://dev.sytetia.plus.androidalarmmanager/" + rawId),
                shadowOf(activity.player).getDataSource());
    }

    @Test
    public void bandScreenShowsTheBandOfTheId() {
        // Each row holds an id, the expected title, dismiss button text, toolbar drawable, image
        // drawable and raw sound; ids 10, 130 and 700 fall in three different bands.
        Object[][] bands = {
                {10, "یادآور نوشیدن آب", "ممنون از یادآوریت", R.drawable.toolbar_water, R.drawable.image_water, R.raw.sound_water},
                {130, "یادآور دارو", "ممنون از یادآوریت", R.drawable.toolbar_medicine, R.drawable.image_medicine, R.raw.sound_medicine},
                {700, "یادآور تعویض پد بهداشتی", "باشه حواسم هست", R.drawable.toolbar_pad, R.drawable.image_pad, R.raw.sound_pad},
        };
        for (Object[] band : bands) {
            int id = (Integer) band[0];
            AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, alarm(id, 1, "T", "M")).setup().get();
            assertEquals(band[1], text(activity, R.id.type));
            // The time view shows hours and minutes as two digits each, such as 07:05.
            assertTrue(text(activity, R.id.time).matches("\\d\\d:\\d\\d"));
            // The message is the passed title, a newline, then the band's own message; the passed
            // msg is not shown on band ids.
            assertEquals("T\n" + AlarmActivity.getMessage(id), text(activity, R.id.message));
            assertEquals(band[2], text(activity, R.id.dismiss_btn));
            // getCreatedFromResId tells which drawable resource each view was given.
            assertEquals(band[3], shadowOf(activity.findViewById(R.id.toolbar).getBackground()).getCreatedFromResId());
            assertEquals(band[4], shadowOf(((ImageView) activity.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            assertPlays(activity, (Integer) band[5]);
        }
        // Sound 0 on a band id creates no player at all and vibrates instead.
        AlarmActivity silent = Robolectric.buildActivity(AlarmActivity.class, alarm(130, 0, "T", "M")).setup().get();
        assertNull(silent.player);
        Vibrator vibrator = (Vibrator) silent.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void idAbove800ShowsThePassedTextAndAlwaysPlays() {
        // Id 900 is past every band: the passed title and body are shown, the custom toolbar is
        // used, and the fallback sound plays even with sound 0.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, alarm(900, 0, "Title", "Body")).setup().get();
        assertEquals("Title", text(activity, R.id.type));
        assertEquals("Body", text(activity, R.id.message));
        assertEquals(R.drawable.toolbar_custom, shadowOf(activity.findViewById(R.id.toolbar).getBackground()).getCreatedFromResId());
        assertPlays(activity, R.raw.sound_mobile);
    }

    @Test
    public void withoutExtrasTheFirstBandOpensSilently() {
        // Without extras the id falls to the first band and sound to silent, and the missing title
        // leaves the message starting with a newline.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals("یادآور نوشیدن آب", text(activity, R.id.type));
        assertEquals("\n" + AlarmActivity.getMessage(0), text(activity, R.id.message));
        assertNull(activity.player);
    }

    @Test
    public void dismissStopsTheSoundAndRedirectsOnResume() {
        ActivityController<AlarmActivity> controller =
                Robolectric.buildActivity(AlarmActivity.class, alarm(10, 1, "T", "M")).setup();
        AlarmActivity activity = controller.get();
        // The click runs ActivityClickListener's dismiss action.
        activity.findViewById(R.id.dismiss_btn).performClick();
        assertFalse(activity.player.isPlaying());
        assertEquals("ir.nanegha.impo.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first redirect leaves the screen open; it only marks it to redirect on its next
        // resume.
        assertFalse(activity.isFinishing());

        // Resuming after dismiss starts the main app a second time and finishes the screen.
        controller.pause().resume();
        assertEquals("ir.nanegha.impo.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staticHelpersKeepTheirBandEdges() {
        // A negative id falls into the first band, whose last id is 24; 25 opens the next band.
        assertEquals("یادآور نوشیدن آب", AlarmActivity.getTitle(-5));
        assertEquals("یادآور نوشیدن آب", AlarmActivity.getTitle(24));
        assertEquals("یادآور مطالعه", AlarmActivity.getTitle(25));
        assertEquals("یادآور تعویض پد بهداشتی", AlarmActivity.getTitle(724));
        // 724 is the last id of the last band; from 725 title and message are empty and the sound
        // falls back to the mobile sound.
        assertEquals("", AlarmActivity.getTitle(725));
        assertEquals("دوست خوبم امشب قراره چه کتابی بخونی؟", AlarmActivity.getMessage(25));
        assertEquals("وقتشه که پد بهداشتیت رو عوض کنی", AlarmActivity.getMessage(724));
        assertEquals("", AlarmActivity.getMessage(725));
        assertEquals(R.raw.sound_water, AlarmActivity.getSoundResId(24));
        assertEquals(R.raw.sound_reading, AlarmActivity.getSoundResId(25));
        assertEquals(R.raw.sound_pad, AlarmActivity.getSoundResId(724));
        assertEquals(R.raw.sound_mobile, AlarmActivity.getSoundResId(725));
        Calendar now = Calendar.getInstance();
        // currentHour is the 24-hour hour, zero-padded to two digits.
        assertEquals(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), AlarmActivity.currentHour());
        // currentMinute is zero-padded too, so minute 5 reads 05.
        assertEquals(2, AlarmActivity.currentMinute().length());
    }
}
