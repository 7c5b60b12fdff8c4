package jobs;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A started service that hands each enqueued Intent to onHandleWork on a background thread, in
 * order, and stops itself when its queue is empty.
 */
public abstract class JobWorkService extends Service {

    public static final Object LOCK = new Object();
    private static final Map<ComponentName, JobEnqueuer> enqueuers = new HashMap<>();

    /** One enqueuer per component; with hasJobId, jobId must match the one it first got. */
    public static JobEnqueuer getEnqueuer(Context context, ComponentName component, boolean hasJobId, int jobId) {
        synchronized (LOCK) {
            JobEnqueuer enqueuer = enqueuers.get(component);
            if (enqueuer == null) {
                enqueuer = new JobEnqueuer(context, component);
                enqueuers.put(component, enqueuer);
            }
            if (hasJobId) {
                enqueuer.checkJobId(jobId);
            }
            return enqueuer;
        }
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final JobEnqueuer enqueuer = getEnqueuer(this, new ComponentName(this, getClass()), false, 0);
        new Thread(() -> {
            synchronized (enqueuer) {
                for (Intent work = enqueuer.next(); work != null; work = enqueuer.next()) {
                    onHandleWork(work);
                }
            }
            stopSelf(startId);
        }, getClass().getSimpleName()).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
