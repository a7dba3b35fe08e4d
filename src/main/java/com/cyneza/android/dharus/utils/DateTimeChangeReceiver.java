/*
 * On any broadcast it reschedules alarms, but only while the screen is on. It then always asks
 * every prayer times widget to redraw, so the shown times and highlighting follow the new clock.
 */
package com.cyneza.android.dharus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.ViewUtils;

import com.cyneza.android.dharus.alarm.AlarmScheduler;
import com.cyneza.android.dharus.ui.widget.PrayerTimesWidget;

public class DateTimeChangeReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {
    if (ViewUtils.isScreenOn(context)) {
      AlarmScheduler.scheduleAlarms(context);
    }
    PrayerTimesWidget.requestUpdate(context);
  }
}
