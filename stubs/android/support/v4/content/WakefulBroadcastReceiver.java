// Stand-in for the Android support library's WakefulBroadcastReceiver: keeps the device awake (a PowerManager
// wake lock) from starting a service for a received intent until that service calls completeWakefulIntent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String LOCK_ID = "android.support.v4.content.WakefulBroadcastReceiver.lockId";
    private static final Map<Integer, PowerManager.WakeLock> locks = new HashMap<>();
    private static int lastLockId = 0;

    /**
     * Returns void, unlike the support library, which returns the started service's ComponentName.
     */
    public static void startWakefulService(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + intent.getComponent());
        synchronized (locks) {
            int id = ++lastLockId;
            intent.putExtra(LOCK_ID, id);
            // No timeout here; the library's wake lock lapses after one minute.
            lock.acquire();
            if (context.startService(intent) == null) {
                lock.release();
            } else {
                locks.put(id, lock);
            }
        }
    }

    public static void completeWakefulIntent(Intent intent) {
        PowerManager.WakeLock lock;
        synchronized (locks) {
            lock = locks.remove(intent.getIntExtra(LOCK_ID, 0));
        }
        if (lock != null) {
            lock.release();
        }
    }
}
