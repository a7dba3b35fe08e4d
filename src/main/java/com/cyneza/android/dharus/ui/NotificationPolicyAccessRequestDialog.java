/*
 * Asks for do-not-disturb access in a dialog-styled activity. The positive button opens the system
 * settings page. Each onResume, including the return from that page, checks for access; once it is
 * granted, a DND alarm is scheduled for the prayer time in the intent and the activity closes.
 */
package com.cyneza.android.dharus.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.alarm.AlarmScheduler;
import com.cyneza.android.dharus.prayertimes.model.Time;

/**
 * Asks for do-not-disturb (notification policy) access. Started from the
 * AlarmReceiver with a prayer time, it turns DND on for it once access is granted.
 */

public class NotificationPolicyAccessRequestDialog extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_policy_access_request_dialog);
        findViewById(R.id.positive_btn).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)));
        findViewById(R.id.negative_btn).setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without access the dialog stays open for the user to choose again.
        if (!notificationManager.isNotificationPolicyAccessGranted()) return;

        Time time = getIntent().getParcelableExtra("NotificationPolicyAccessRequestDialog.KEY_PRAYER_TIME");
        if (time != null)
        {
            // A delay of 0 makes AlarmScheduler fire the DND broadcast immediately for this time.
            AlarmScheduler.scheduleDnd(this, 0, time);
        }
        // The activity also finishes when access is granted but the intent has no time.
        finish();
    }
}
