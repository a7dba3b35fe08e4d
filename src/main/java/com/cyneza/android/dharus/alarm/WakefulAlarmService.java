/*
 * Reschedules every prayer alarm after a Fajr alarm; AlarmReceiver starts it with
 * startWakefulService. On the IntentService worker thread it takes a screen-waking wake lock with
 * a two-minute timeout and pauses 500 ms. It then reschedules, releases its own lock and releases
 * the receiver's lock with completeWakefulIntent.
 */
package com.cyneza.android.dharus.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WakefulAlarmService extends IntentService
{
    public static final String TAG = WakefulAlarmService.class.getSimpleName();

    public WakefulAlarmService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Acquire wakelock
        PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
        wakeLock.acquire(120 * 1000); // Timeout 2 minutes

        // Sleep
        final long TIME_TO_SLEEP = 500;
        try
        {
            Thread.sleep(TIME_TO_SLEEP);
        } catch (InterruptedException e)
        {
            Log.i(TAG, "Interrupted sleep: " + e);
        } finally
        {
            // Stop service after rescheduling alarms
            AlarmScheduler.rescheduleAlarms(getApplicationContext());

            // Release wakelock and stop service
            wakeLock.release();
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
