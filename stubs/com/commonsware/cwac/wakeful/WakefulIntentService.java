// Stand-in for the wakeful intent service library: work is sent under a partial wake lock, done
// on the IntentService's worker thread, and the lock is released after it.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    public static void sendWakefulWork(Context context, Class<?> service) {
        getLock(context.getApplicationContext()).acquire();
        context.startService(new Intent(context, service));
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(getApplicationContext());
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
