/*
 * Shows a full-screen reminder when an alarm fires. It vibrates, shows over the lock screen and
 * wakes it, then fills the toolbar, image, texts and dismiss button from the intent extras. The
 * integer id picks a category through bands: below 25, then every 100 up to below 725. The static
 * lookups getTitle, getMessage and getSoundResId use these same bands, and so do the inline chains
 * in onCreate, so changing one band means changing every chain. Ids above 800 take a custom branch
 * that shows the title and msg extras as sent. The player field links the sound started in
 * onCreate to its release in onDestroy.
 */
package dev.sytetia.plus.androidalarmmanager;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import compat.LockScreenApis;
import compat.PlatformApis;

import listeners.ActivityClickListener;

import java.util.Calendar;

public class AlarmActivity extends Activity {

    /**
     * One handler object serves the dismiss button in both branches of onCreate.
     */
    public final ActivityClickListener clickListener = new ActivityClickListener(this, 1);
    /**
     * Starts false. Once true, the next onResume opens the main app screen and closes this one.
     */
    public boolean redirectOnResume = false;
    /**
     * Assigned only when a sound is created, and released in onDestroy if it is present.
     */
    public MediaPlayer player;

    /**
     * Loads the press animation against the view's own context, so it works for any view, and
     * starts it at once.
     */
    public static void PressClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(
                view.getContext(),
                R.anim.press
        );
        view.startAnimation(anim);
    }


    public static String currentHour() {
        Calendar date = Calendar.getInstance();
        String currentHour;
        // Integer division by 10 gives 0 only for hours 0 to 9, and those get a leading zero: 7
        // gives "07", while 14 stays "14".
        if (date.get(Calendar.HOUR_OF_DAY) / 10 == 0) {
            currentHour = "0" + date.get(Calendar.HOUR_OF_DAY);
        } else {
            currentHour = "" + date.get(Calendar.HOUR_OF_DAY);
        }
        return currentHour;
    }

    public static String currentMinute() {
        Calendar date = Calendar.getInstance();
        String currentMinute;
        // Pads the same way as the hour: minute 5 gives "05", while 42 stays "42".
        if (date.get(Calendar.MINUTE) / 10 == 0) {
            currentMinute = "0" + date.get(Calendar.MINUTE);
        } else {
            currentMinute = "" + date.get(Calendar.MINUTE);
        }
        return currentMinute;
    }

    /**
     * Maps the id to the reminder's body text using the shared bands; for example, 130 is below
     * 225, so it falls in the third band. Ids of 725 and above get an empty string. Negative ids,
     * such as the -1 used when no extras arrive, land in the first band.
     */
    public static String getMessage(int id) {
        String page = "";
        if (id < 25) {
            page = "ایمپویی عزیز نوشیدن آب کافی، مهم تر از چیزیه که فکرشو کنی!";
        } else if (id < 125) {
            page = "دوست خوبم امشب قراره چه کتابی بخونی؟";
        } else if (id < 225) {
            page = "ایمپویی عزیز وقتشه که داروهاتو بخوری";
        } else if (id < 325) {
            page = "دوست خوبم امروز میوه خوردی؟";
        } else if (id < 425 ) {
            page = "وقت ورزشه!";
        } else if (id < 525){
            page = "ایمپویی عزیز خواب به موقع و کافی رو دست کم نگیر";
        } else if (id < 625){
            page = "ایمپویی جان امروز چند ساعت با گوشیت وقت گذروندی؟";
        } else if (id < 725){
            page = "وقتشه که پد بهداشتیت رو عوض کنی";
        }
        return page;
    }

    /**
     * Unlike the title and message lookups, ids of 725 and above still get a sound, falling back
     * to the same clip as the 625 band.
     */
    public static int getSoundResId(int id) {
        int soundResId;
        if (id < 25) {
            soundResId = R.raw.sound_water;
        } else if (id < 125) {
            soundResId = R.raw.sound_reading;
        } else if (id < 225) {
            soundResId = R.raw.sound_medicine;
        } else if (id < 325) {
            soundResId = R.raw.sound_fruit;
        } else if (id < 425){
            soundResId = R.raw.sound_exercise;
        } else if (id < 525){
            soundResId = R.raw.sound_sleep;
        } else if (id < 625){
            soundResId = R.raw.sound_mobile;
        } else if (id < 725){
            soundResId = R.raw.sound_pad;
        } else
            soundResId = R.raw.sound_mobile;
        return soundResId;
    }

    /**
     * Returns the category heading for the id, using the same bands as getMessage, and is empty
     * from 725 up.
     */
    public static String getTitle(int id) {
        String title = "";
        if (id < 25) {
            title = "یادآور نوشیدن آب";
        } else if (id < 125) {
            title = "یادآور مطالعه";
        } else if (id < 225) {
            title = "یادآور دارو";
        } else if (id < 325) {
            title = "یادآور میوه";
        } else if (id < 425 ) {
            title = "یادآور ورزش";
        } else if (id < 525){
            title = "یادآور خواب";
        } else if (id < 625){
            title = "یادآور استفاده از موبایل";
        } else if (id < 725){
            title = "یادآور تعویض پد بهداشتی";
        }
        return title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // Vibrates once on arrival. API 26 and up passes an effect from the helper, and older
        // versions use the plain 1000 ms duration call.
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(PlatformApis.vibrationEffect());
        } else {
            v.vibrate(1000);
        }

        // From API 27 the activity asks, through helpers, to show over the lock screen, turn the
        // screen on and dismiss the keyguard. Older versions set the matching window flags
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenApis.setShowWhenLocked(this);
            LockScreenApis.setTurnScreenOn(this);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            PlatformApis.requestDismissKeyguard(keyguardManager, this);
        } else {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        int id;
        int sound;
        String title;
        String msg;
        // A launch without extras gets id -1 and sound -1, so it shows the first band's visuals
        // without sound. A single missing key reads as 0 for ints and null for strings.
        if (extras != null) {
            id = extras.getInt("id");
            sound = extras.getInt("sound");
            title = extras.getString("title");
            msg = extras.getString("msg");
        } else {
            id = -1;
            sound = -1;
            title = "";
            msg = "";
        }

        // Ids up to 800 use the built-in category artwork and texts. Ids above 800 are custom
        // alarms and show their own title and msg.
        if (id <= 800){
            // Toolbar and image follow the shared bands; ids 725 to 800 get the sleep toolbar and
            // the default image.
            findViewById(R.id.toolbar).setBackgroundResource(id < 25 ? R.drawable.toolbar_water : id < 125 ? R.drawable.toolbar_reading : id < 225 ? R.drawable.toolbar_medicine : id < 325 ? R.drawable.toolbar_fruit : id < 425 ? R.drawable.toolbar_exercise : id < 525 ? R.drawable.toolbar_sleep : id < 625 ? R.drawable.toolbar_mobile : id < 725 ? R.drawable.toolbar_pad : R.drawable.toolbar_sleep);
            ((ImageView) findViewById(R.id.image)).setImageResource(id < 25 ? R.drawable.image_water : id < 125 ? R.drawable.image_reading : id < 225 ? R.drawable.image_medicine : id < 325 ? R.drawable.image_fruit : id < 425 ? R.drawable.image_exercise : id < 525 ? R.drawable.image_sleep : id < 625 ? R.drawable.image_mobile : id < 725 ? R.drawable.image_pad : R.drawable.image_default);
            // Sound plays only when the extra is exactly 1.
            if (sound == 1) {
                // MediaPlayer.create returns null when it cannot prepare the clip, and start then
                // throws. The catch logs this, leaves player null, and the screen still shows.
                try {
                    player = MediaPlayer.create(this, getSoundResId(id));
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ((TextView) findViewById(R.id.type)).setText(getTitle(id));
            ((TextView) findViewById(R.id.type)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-Bold.ttf"));

            ((TextView) findViewById(R.id.time)).setText(currentHour() + ":" + currentMinute());
            ((TextView) findViewById(R.id.time)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-Regular.ttf"));

            ((TextView) findViewById(R.id.message)).setText(title + "\n" + getMessage(id));
            ((TextView) findViewById(R.id.message)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-Regular.ttf"));

            ((TextView) findViewById(R.id.dismiss_btn)).setText(
                    id < 25 ? "ممنون از یادآوریت" :
                            id < 125 ? "این کتاب من کجاس؟" :
                                    id < 225 ? "ممنون از یادآوریت" :
                                            id < 325 ? "ممنون از یادآوریت" :
                                                    id < 425 ? "لباس ورزشی منو ندیدی؟" :
                                                            id < 525 ? "رفتم بخوابم!" :
                                                                    id < 625 ? "حواسم هست" :
                                                                            id < 725 ? "باشه حواسم هست" : "ممنون از یادآوریت"
            );
            ((TextView) findViewById(R.id.dismiss_btn)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-SemiBold.ttf"));
            // The button label set above also follows the bands, and 725 to 800 reuse the first
            // band's thanks text.
            findViewById(R.id.dismiss_btn).setOnClickListener(clickListener);

        }
        else {
            // Custom alarms get their own toolbar and keep the layout's default image. They play a
            // sound whatever the sound extra holds.
            findViewById(R.id.toolbar).setBackgroundResource(R.drawable.toolbar_custom);
            try {
                player = MediaPlayer.create(this, getSoundResId(R.raw.sound_mobile));
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((TextView) findViewById(R.id.type)).setText(title);
            ((TextView) findViewById(R.id.type)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-Bold.ttf"));

            ((TextView) findViewById(R.id.time)).setText(currentHour() + ":" + currentMinute());
            ((TextView) findViewById(R.id.time)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-Regular.ttf"));

            ((TextView) findViewById(R.id.message)).setText(msg);
            ((TextView) findViewById(R.id.message)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/YekanBakhFaNum-Regular.ttf"));

            findViewById(R.id.dismiss_btn).setOnClickListener(clickListener);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Acts only once redirectOnResume is true. It launches the main screen by class name
        // within this package and then finishes, so coming back to this screen lands in the app
        // instead.
        if (redirectOnResume) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(this, "ir.nanegha.impo.MainActivity"));
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the sound if it still plays and frees the player with the screen.
        if (player != null) {
            player.release();
        }
    }

}
