package listeners;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import dev.sytetia.plus.androidalarmmanager.AlarmActivity;

/**
 * Click handler of the alarm screen. Action 1 is dismiss.
 */
public final class ActivityClickListener implements View.OnClickListener {

    private final AlarmActivity activity;
    private final int action;

    public ActivityClickListener(AlarmActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action != 1) {
            return;
        }
        // Dismiss: stop the sound and open the main app; the alarm screen redirects and finishes
        // when it is resumed again.
        AlarmActivity.PressClick(view);
        if (activity.player != null && activity.player.isPlaying()) {
            activity.player.stop();
        }
        activity.redirectOnResume = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(activity, "ir.nanegha.impo.MainActivity"));
        activity.startActivity(intent);
    }
}
