/*
 * A home screen widget that shows six prayer times for the saved location and highlights the next
 * one. onUpdate loads the location, joins today's and tomorrow's time lists, and picks a light or
 * dark layout. For each widget id it fills a RemoteViews through updateViews, adds a click intent
 * that opens MainActivity, and pushes the views. onUpdate stores the theme in the themeIndex
 * field, and updateViews reads it for its colours, so updateViews depends on onUpdate having run
 * first. requestUpdate lets other code start that refresh, and alarms are reset or rescheduled as
 * the first widget is added or the last one removed.
 */
package com.cyneza.android.dharus.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.util.CalendarUtils;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.alarm.AlarmScheduler;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.PrayerTimes;
import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.ui.MainActivity;

import java.util.Calendar;
import java.util.List;

import maldives.MaldivesTimes;

public class PrayerTimesWidget extends AppWidgetProvider {
  /**
   * 0 selects the light layout and colours, 1 the dark ones; onUpdate sets it again on each
   * update.
   */
  private int themeIndex = 0;

  /**
   * Sends the update broadcast to this provider with the ids of all placed instances, so onUpdate
   * redraws each one.
   */
  public static void requestUpdate(Context context) {
    Intent i = new Intent(context, PrayerTimesWidget.class);
    i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
        AppWidgetManager.getInstance(context)
            .getAppWidgetIds(new ComponentName(context, PrayerTimesWidget.class)));
    context.sendBroadcast(i);
  }

  /**
   * Update the widget views by populating all the time TextViews
   * with the given formatted times.
   */
  private void updateViews(Context context, RemoteViews views, Location location,
      Time[] times) {
    // With no stored preference the widget uses the 24 hour format.
    boolean is24Hour = PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean("com.cyneza.android.dharus.prefs_time_format", true);
    String format = is24Hour ? "HH:mm" : "h:mm a";
    long now = System.currentTimeMillis();
    views.setTextViewText(R.id.widget_header_date, CalendarUtils.formatDate(now, "d MMM"));
    views.setTextViewText(R.id.widget_header_location, location.getName());
    int[] labelIds = new int[] {
        R.id.widget_fajr_label,
        R.id.widget_sunrise_label,
        R.id.widget_duhr_label,
        R.id.widget_asr_label,
        R.id.widget_maghrib_label,
        R.id.widget_isha_label
    };
    int[] timeIds = new int[] {
        R.id.widget_fajr_time,
        R.id.widget_sunrise_time,
        R.id.widget_duhr_time,
        R.id.widget_asr_time,
        R.id.widget_maghrib_time,
        R.id.widget_isha_time
    };
    int inactiveColor = ContextCompat.getColor(context,
        themeIndex == 0 ? R.color.material_light_secondary_text
            : R.color.material_dark_secondary_text);
    int activeColor = ContextCompat.getColor(context,
        themeIndex == 0 ? R.color.primary : R.color.primaryLight);
    // If current time is after Isha, it's time to show tomorrow's times.
    boolean isShowingTomorrow = now > times[5].getTimeInMillis();
    for (int i = 0; i < 6; i++) {
      // When tomorrow is shown, the Asr slot is hidden and replaced by the tomorrow label, leaving
      // five visible slots.
      if (i == 3 && isShowingTomorrow) {
        views.setViewVisibility(R.id.widget_asr, View.GONE);
        views.setViewVisibility(R.id.widget_tomorrow_label, View.VISIBLE);
        continue;
      } else if (i == 3) {
        views.setViewVisibility(R.id.widget_asr, View.VISIBLE);
        views.setViewVisibility(R.id.widget_tomorrow_label, View.GONE);
      }
      // Shift the array index to include Tomorrow's times,
      // otherwise use current index.
      boolean isAfter;
      // Today's entries come first in the array and tomorrow's follow, so in tomorrow mode the
      // slots map 0→3, 1→4, 2→5, 4→6, 5→7: three of today's later times, then the first two of
      // tomorrow's (6 and 7 if each day has six).
      int index = isShowingTomorrow ? (i > 2 ? 2 : 3) + i : i;
      Time currentTime = times[index];
      long time = currentTime.getTimeInMillis();
      // Only the next upcoming time is highlighted: slot 0 when now is before it, or a later slot
      // whose time is still ahead while the entry before it has passed. For example, between Duhr
      // and Asr only Asr qualifies. In tomorrow mode, index 6 is highlighted because the entry
      // before it, today's Isha, has passed.
      if (i == 0 && now <= time) {
        // Before this day's Fajr.
        isAfter = true;
      } else if (i > 0 && time > now) {
        // Check if current time is after or before previous time.
        Time previousTime = times[index - 1];
        isAfter = previousTime.getTimeInMillis() < now;
      } else {
        isAfter = false;
      }

      views.setTextViewText(labelIds[i], currentTime.getTitleCaseLabel());
      if (!is24Hour) {
        // Dots are removed, so a marker written as "p.m." becomes "pm", and the last two
        // characters are then the am/pm marker that the span colours.
        String textTime =
            currentTime.getFormattedTime(format).replace(".", "").toLowerCase();
        Spannable spannable = new SpannableString(textTime);
        spannable.setSpan(new ForegroundColorSpan(isAfter ? activeColor : inactiveColor),
            textTime.length() - 2, textTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        views.setTextViewText(timeIds[i], spannable);
      } else {
        views.setTextViewText(timeIds[i], currentTime.getFormattedTime(format));
      }
      if (isAfter) {
        views.setTextColor(labelIds[i], activeColor);
        views.setTextColor(timeIds[i], activeColor);
      } else {
        views.setTextColor(labelIds[i], inactiveColor);
        views.setTextColor(timeIds[i], inactiveColor);
      }
    }
  }

  /**
   * Runs when the last instance is removed.
   */
  @Override public void onDisabled(Context context) {
    super.onDisabled(context);
    AlarmScheduler.resetAlarms(context);
  }

  /**
   * Runs when the first instance is placed.
   */
  @Override public void onEnabled(Context context) {
    super.onEnabled(context);
    AlarmScheduler.rescheduleAlarms(context);
  }

  @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    // Returning here leaves every widget showing its previous content.
    if (MaldivesTimes.isUnavailable()) {
      return;
    }
    Location location = LocationPrefs.loadLocation(context);
    // With no saved location, nothing is drawn.
    if (location == null) {
      return;
    }
    PrayerTimes prayerTimes = new PrayerTimes(context, location);
    int[] layouts = new int[] { R.layout.widget_prayer_times, R.layout.widget_prayer_times_dark };
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String themeValue =
        prefs.getString("com.cyneza.android.dharus.prayer_times_widget_theme", "0");
    // A value that is not a number makes parseInt throw; values above 1 fall back to the light
    // theme below.
    themeIndex = Integer.parseInt(themeValue);
    // Bounds check to ensure we have a theme.
    themeIndex = themeIndex > 1 ? 0 : themeIndex;
    // Tomorrow's times are added after these, so the array passed to updateViews holds today's
    // times first and tomorrow's after them.
    List<Time> times = prayerTimes.getTimes(System.currentTimeMillis());
    // Include next day's prayer times.
    Calendar tomorrow = Calendar.getInstance();
    // Calendar.add rolls over month and year ends, so tomorrow is always the next calendar day.
    tomorrow.add(Calendar.DATE, 1);
    times.addAll(prayerTimes.getTimes(tomorrow.getTimeInMillis()));
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), layouts[themeIndex]);
      updateViews(context, views, location, times.toArray(new Time[times.size()]));
      // Build on click event intents.
      Intent resultIntent = new Intent(context, MainActivity.class);
      resultIntent.setAction("MainActivity.ACTION_SHOW_PRAYER_TIMES");
      resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Request code 0 with FLAG_UPDATE_CURRENT gives every instance the same PendingIntent, and
      // FLAG_IMMUTABLE keeps the intent from being changed once it is sent.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
          PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Only the header opens the app; taps on the time rows do nothing.
      views.setOnClickPendingIntent(R.id.widget_header, pendingIntent);
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }
}
