/*
 * Builds lists of Time entries for a saved location by asking MaldivesTimes for the times in a
 * millisecond range, filtered by a list of TimeType values. The constructor fixes the location,
 * loads the default request list from preferences, and creates a MaldivesTimes only for a
 * MaldivesLocation. For any other location every query returns an empty list. Day queries and the
 * upcoming query both first reject lists with repeated types, then reduce to getTimesBetween.
 */
package com.cyneza.android.dharus.prayertimes;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.prayertimes.model.TimeType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import maldives.MaldivesTimes;
import app.util.CalendarUtils;

public class PrayerTimes {
    /**
     * Types used when the caller passes none; set once in the constructor.
     */
    private List<TimeType> requestList;
    private MaldivesTimes maldivesTimes;
    private Location location;

    public PrayerTimes(Context context, Location loc)
    {
        location = loc;
        // requestList is still null at this point, so loadRequestList always reads preferences
        // during construction.
        requestList = loadRequestList(context);
        if(loc instanceof MaldivesLocation)
        {
            // Left null for other locations; getTimesBetween checks the location type before
            // touching it.
            maldivesTimes = new MaldivesTimes(context);
        }
    }

    private void checkNoDuplicates(List<TimeType> list)
    {
        // Any repeated TimeType makes the set smaller than the list; e.g. [FAJR, ASR, FAJR] gives
        // a set of size 2 against a list of 3, so it throws.
        Set<TimeType> set = new HashSet<>(list);
        if(set.size() < list.size())
        {
            throw new RuntimeException("Duplicate found in request list: " + Arrays.toString(list.toArray()));
        }
    }

    public List<Time> getTimes(long timeInMillis)
    {
        return getTimesForDay(timeInMillis, requestList);
    }

    public List<Time> getTimesBetween(long startTimeInMillis, long endTimeInMillis, List<TimeType> requestList)
    {
        checkNoDuplicates(requestList);

        if(location instanceof MaldivesLocation)
        {
            return maldivesTimes.getTimesBetween(startTimeInMillis, endTimeInMillis, (MaldivesLocation)location, requestList);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    public List<Time> getTimesForDay(long timeInMillis, List<TimeType> requestList)
    {
        checkNoDuplicates(requestList);

        // The range covers the calendar day that contains timeInMillis, with the boundaries
        // computed by CalendarUtils.
        long startTimeInMillis = CalendarUtils.startOfDay(timeInMillis);
        long endTimeInMillis = CalendarUtils.endOfDay(timeInMillis);
        return getTimesBetween(startTimeInMillis, endTimeInMillis, requestList);
    }

    public List<TimeType> loadRequestList(Context context)
    {
        if(requestList != null)
        {
            return requestList;
        }
        else
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Gson returns null for a null string, so a missing preference falls through to the
            // default list below.
            String json = prefs.getString("key_pref_request_list", null);
            Gson gson = new Gson();
            Type type = new TypeToken<List<TimeType>>(){}.getType();

            List<TimeType> storedList = gson.fromJson(json, type);

            if(storedList != null)
            {
                return storedList;
            }
            else
            {
                // The default leaves out SUNSET; Arrays.asList gives a fixed-size list.
                return Arrays.asList(TimeType.FAJR,
                                     TimeType.SUNRISE,
                                     TimeType.DUHR,
                                     TimeType.ASR,
                                     TimeType.MAGHRIB,
                                     TimeType.ISHA);
            }
        }
    }

    public List<Time> getUpcoming(boolean includeYesterday)
    {
        return getUpcomingFor(includeYesterday, requestList);
    }

    public List<Time> getUpcomingFor(boolean includeYesterday, List<TimeType> requestList)
    {
        checkNoDuplicates(requestList);

        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();

        // The start is the current instant, or the start of yesterday when includeYesterday is
        // true.
        long startTimeInMillis = includeYesterday ? CalendarUtils.startOfDayOffset(time, -1) : time;

        // Lenient mode lets day-of-month + 1 roll over, e.g. 31 January becomes 1 February. The
        // end is 23:59:59 tomorrow, with the milliseconds left as they were.
        calendar.setLenient(true);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long endTimeInMillis = calendar.getTimeInMillis();

        List<Time> times = getTimesBetween(startTimeInMillis, endTimeInMillis, requestList);

        long timeNow = System.currentTimeMillis();

        // Drops leading entries while the second one is already past, so the list starts with the
        // latest time before now. Example: with 05:00, 06:00 and 12:00 at 07:00, it removes 05:00
        // and stops, leaving 06:00 first. A lone entry is never removed.
        while(times.size() > 1 && times.get(1).getTimeInMillis() < timeNow)
        {
            times.remove(0);
        }

        return times;
    }
}
