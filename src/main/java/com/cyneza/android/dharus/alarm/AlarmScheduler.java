/*
 * Sets and cancels the exact AlarmManager broadcasts that go to AlarmReceiver. rescheduleAlarms
 * cancels the alarms recorded by a count kept in the default shared preferences. It then schedules
 * new ones for each upcoming time of the saved location and writes the count back, so the two
 * steps share that one stored number. Each upcoming time uses its list position as the request
 * code for up to three actions. The DND alarms use request code 0 and their own actions.
 */
package com.cyneza.android.dharus.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.PrayerTimes;
import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.Time;

import java.util.List;

import app.tafsir.ui.PreferencesFragment;

/**
 * Sets the exact alarms that {@link AlarmReceiver} receives: the prayer,
 * pre-prayer and iqamah alarms of the upcoming times, and the DND ones.
 */

public class AlarmScheduler
{
    // Number of upcoming times whose alarms were set (request codes 0..count-1)
    private static final String KEY_ALARM_COUNT = "AlarmScheduler.KEY_ALARM_COUNT";

    /**
     * PendingIntents match on action as well as request code, so one request code carries up to
     * three alarms, and cancelling needs each action.
     */
    private static final String[] PRAYER_ACTIONS = {AlarmReceiver.ACTION_PRE_PRAYER_TIME,
            AlarmReceiver.ACTION_PRAYER_TIME, AlarmReceiver.ACTION_IQAMAH_TIME};

    public static void rescheduleAlarms(Context context)
    {
        // Resetting first means the count scheduleAlarms reads is already cleared, so the new
        // count equals the new list size. Without the reset, alarms of times that dropped out of
        // the list would be left set.
        resetAlarms(context);
        scheduleAlarms(context);
    }

    public static void resetAlarms(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Zero when nothing has been scheduled yet, which makes the loop a no-op.
        int count = prefs.getInt(KEY_ALARM_COUNT, 0);
        for (int i = 0; i < count; i++)
        {
            for (String action : PRAYER_ACTIONS)
            {
                // PendingIntent matching ignores extras, so a null time still matches alarms that
                // were set with time extras.
                alarmManager.cancel(getIntent(context, action, i, null));
            }
        }
        prefs.edit().remove(KEY_ALARM_COUNT).apply();
    }

    public static void scheduleAlarms(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Location location = LocationPrefs.loadLocation(context);
        // With no saved location nothing is set and the stored count stays as it was.
        if (location == null) return;

        List<Time> times = new PrayerTimes(context, location).getUpcoming(false);
        long[] preOffsets = PreferencesFragment.getPrePrayerTimesNotify(context);
        long[] iqamahOffsets = PreferencesFragment.getIqamahTimesNotify(context);
        for (int i = 0; i < times.size(); i++)
        {
            Time time = times.get(i);
            int prayerIndex = time.getPrayerIndex();
            // The main alarm is set for every upcoming time, even those with prayer index -1.
            // setAlarm drops any that are already past.
            setAlarm(context, AlarmReceiver.ACTION_PRAYER_TIME, i, time, time.getTimeInMillis());
            // Times without a prayer index have no offset entry, so they get no pre-prayer or
            // iqamah alarm.
            if (prayerIndex == -1) continue;

            // An offset of 0 turns that alarm off. With 600000 ms (10 minutes), the alarm fires 10
            // minutes before the time.
            if (preOffsets[prayerIndex] != 0)
            {
                setAlarm(context, AlarmReceiver.ACTION_PRE_PRAYER_TIME, i, time,
                        time.getTimeInMillis() - preOffsets[prayerIndex]);
            }
            // The iqamah alarm fires the offset after the time, e.g. 480000 ms puts it 8 minutes
            // later.
            if (iqamahOffsets[prayerIndex] != 0)
            {
                setAlarm(context, AlarmReceiver.ACTION_IQAMAH_TIME, i, time,
                        time.getTimeInMillis() + iqamahOffsets[prayerIndex]);
            }
        }
        // The larger of the new and old count is kept, so request codes still set from a longer
        // earlier list get cancelled later. With 7 stored and 5 new times, 7 is kept.
        prefs.edit().putInt(KEY_ALARM_COUNT, Math.max(times.size(), prefs.getInt(KEY_ALARM_COUNT, 0))).apply();
    }

    /**
     * The request code is always 0 and the action is the same, so a later call replaces the
     * earlier DND alarm and its time extras.
     */
    public static void scheduleDnd(Context context, long delayMs, Time time)
    {
        set(context, System.currentTimeMillis() + delayMs, getIntent(context, AlarmReceiver.ACTION_DND, 0, time));
    }

    public static void scheduleAutoDndReverse(Context context, long atMillis)
    {
        set(context, atMillis, getDndReverseIntent(context, PendingIntent.FLAG_IMMUTABLE, true));
    }

    public static void cancelAutoDndReverse(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getDndReverseIntent(context, PendingIntent.FLAG_IMMUTABLE, true));
    }

    /**
     * cancelAutoDndReverse rebuilds this same action, request code and flags, so the cancel
     * matches the alarm that scheduleAutoDndReverse set.
     */
    public static PendingIntent getDndReverseIntent(Context context, int flags, boolean auto)
    {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .setAction(auto ? AlarmReceiver.ACTION_AUTO_DND_REVERSE : AlarmReceiver.ACTION_DND_REVERSE);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private static void setAlarm(Context context, String action, int requestCode, Time time, long atMillis)
    {
        // Skips instants already past, e.g. a pre-prayer alarm with a 10-minute offset when the
        // prayer is 5 minutes away.
        if (atMillis < System.currentTimeMillis()) return;
        set(context, atMillis, getIntent(context, action, requestCode, time));
    }

    private static void set(Context context, long atMillis, PendingIntent intent)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device. The AllowWhileIdle variant
        // also lets it fire in Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, intent);
    }

    private static PendingIntent getIntent(Context context, String action, int requestCode, Time time)
    {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action);
        if (time != null) AlarmReceiver.putTimeExtras(intent, time);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // reused request code carries the new time.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
