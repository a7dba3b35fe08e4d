/*
 * Sets up process-wide state when the app starts: it creates the one PreferenceRepository that
 * other code reaches through getPreferenceRepository, makes sure the prayer times data exists, and
 * on Android 8.0 and later registers the five AlarmReceiver notification channels.
 */
package com.cyneza.android.dharus;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Build;

import com.cyneza.android.dharus.alarm.AlarmReceiver;

import maldives.MaldivesTimes;

public class DharusApplication extends Application {
    private PreferenceRepository preferenceRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        preferenceRepository = new PreferenceRepository(this);

        // Unpacks the bundled prayer times database when it is missing
        new MaldivesTimes(this);

        // The notification channel APIs only exist from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlarmReceiver.createNotificationChannels(this,
                    getSystemService(NotificationManager.class),
                    AlarmReceiver.NOTIFICATION_CHANNEL_ID_PRE_PRAYER,
                    AlarmReceiver.NOTIFICATION_CHANNEL_ID_PRAYER,
                    AlarmReceiver.NOTIFICATION_CHANNEL_ID_IQAMAH,
                    AlarmReceiver.NOTIFICATION_CHANNEL_ID_SUN,
                    AlarmReceiver.NOTIFICATION_CHANNEL_ID_DND);
        }
    }

    public PreferenceRepository getPreferenceRepository() {
        return preferenceRepository;
    }
}
