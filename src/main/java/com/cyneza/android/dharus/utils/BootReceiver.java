/*
 * Reschedules the app's alarms on any broadcast it gets, without checking the intent's action.
 */
package com.cyneza.android.dharus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyneza.android.dharus.alarm.AlarmScheduler;

public class BootReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    AlarmScheduler.rescheduleAlarms(context);
  }
}
