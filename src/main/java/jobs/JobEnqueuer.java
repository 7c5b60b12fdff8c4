package jobs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;

/**
 * The work queue of one JobWorkService component. Enqueued work waits here until the service,
 * which enqueue starts, takes it.
 */
public final class JobEnqueuer {

    private final Context context;
    private final ComponentName component;
    private final ArrayDeque<Intent> work = new ArrayDeque<>();
    private boolean hasJobId;
    private int jobId;

    JobEnqueuer(Context context, ComponentName component) {
        this.context = context.getApplicationContext();
        this.component = component;
    }

    /** The first job id sticks; a different id later is refused. */
    public void checkJobId(int id) {
        if (!hasJobId) {
            hasJobId = true;
            jobId = id;
        } else if (jobId != id) {
            throw new IllegalArgumentException("Given job ID " + id + " is different than previous " + jobId);
        }
    }

    public void enqueue(Intent intent) {
        synchronized (work) {
            work.add(intent);
        }
        context.startService(new Intent().setComponent(component));
    }

    /** Next waiting work, or null when the queue is empty. */
    Intent next() {
        synchronized (work) {
            return work.poll();
        }
    }
}
