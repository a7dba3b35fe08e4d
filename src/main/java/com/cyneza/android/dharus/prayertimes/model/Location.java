/*
 * Describes a place by name, country, coordinates and time zone, with all fields final. serialize
 * writes every field as Gson JSON, and create reads such JSON back as a MaldivesLocation. The time
 * zone helpers format short zone names in US English and compare the location's current offset
 * with the device's.
 */
package com.cyneza.android.dharus.prayertimes.model;

import com.google.gson.Gson;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Location {

    public static final String TAG = Location.class.getSimpleName();

    /**
     * Gson uses these field names as JSON keys, so renaming one changes the stored format that
     * saved preferences depend on.
     */
    private final String mName;
    private final String mCountryName;
    private final double mLat;
    private final double mLon;
    private final String mTimeZoneId;
    private final String mTimeZoneName;

    public Location(String name,
                    String countryName,
                    double lat,
                    double lon,
                    String tzId,
                    String tzName)
    {
        mName = name;
        mCountryName = countryName;
        mLat = lat;
        mLon = lon;
        mTimeZoneId = tzId;
        mTimeZoneName = tzName;
    }

    /**
     * Always builds a MaldivesLocation, whichever class produced the JSON.
     */
    public static MaldivesLocation create(String json)
    {
        Gson gson = new Gson();
        return gson.fromJson(json, MaldivesLocation.class);
    }

    /**
     * Asks for the daylight name only when the device zone is in daylight time at this moment.
     */
    public static String getSystemTimeZoneOffset()
    {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT, Locale.US);
    }

    public String getCountryName()
    {
        return mCountryName;
    }

    public double getLat()
    {
        return mLat;
    }

    public double getLon()
    {
        return mLon;
    }

    public String getName()
    {
        return mName;
    }

    public String getTimeZoneId()
    {
        return mTimeZoneId;
    }

    public String getTimeZoneName()
    {
        return mTimeZoneName;
    }

    public String getTimeZoneOffset()
    {
        // Always requests the daylight-time name, whether or not daylight time is in effect.
        return TimeZone.getTimeZone(mTimeZoneId).getDisplayName(true, TimeZone.SHORT, Locale.US);
    }

    /**
     * Compares only the current offsets, so different zone ids with the same offset count as
     * consistent. Example: Indian/Maldives at UTC+5 gives 18000000 ms, which matches any device
     * zone at UTC+5.
     */
    public boolean isTimeZoneConsistent()
    {
        long timeNow = System.currentTimeMillis();
        TimeZone tz1 = TimeZone.getDefault();
        TimeZone tz2 = TimeZone.getTimeZone(mTimeZoneId);
        int tz1Offset = tz1.getOffset(timeNow);
        int tz2Offset = tz2.getOffset(timeNow);
        return (tz1Offset == tz2Offset);
    }

    public String serialize()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "Location{" +
                "mName='" + mName + '\'' +
                ", mCountryName='" + mCountryName + '\'' +
                ", mLat=" + mLat +
                ", mLon=" + mLon +
                ", mTimeZoneId='" + mTimeZoneId + '\'' +
                ", mTimeZoneName='" + mTimeZoneName + '\'' +
                '}';
    }
}
