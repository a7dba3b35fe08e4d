/*
 * One occurrence of a TimeType at an instant, keeping the raw time, the time in use, an
 * adjustment, and the day and month taken at construction. Instances sort by the time in use, can
 * be passed as Parcelables, and delegate their labels and indexes to TimeType. The public
 * constructor always sets the adjustment to zero and makes the time in use equal to the raw one.
 * The Parcel constructor restores all six fields exactly as they were written.
 */
package com.cyneza.android.dharus.prayertimes.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util.CalendarUtils;

public class Time implements Parcelable, Comparable<Time> {

    public static final String TAG = Time.class.getSimpleName();

    private TimeType type;
    /**
     * Day of month and zero-based month (January is 0), taken in the device's default zone at
     * construction.
     */
    private int day;
    private int month;
    private long rawTimeInMillis;
    private long timeInMillis;               //time in millis
    private long adjInMillis;

    @Override
    public int compareTo(@NonNull Time obj)
    {
        // Orders by the time in use only, so entries of different types at the same instant
        // compare as 0 even though equals returns false.
        return Long.compare(getTimeInMillis(), obj.getTimeInMillis());
    }
    public Time(TimeType timeType, long timeInMillis)
    {
        type = timeType;
        rawTimeInMillis = timeInMillis;
        adjInMillis = 0;
        // Calendar uses the default time zone, so the stored day and month depend on device
        // settings at construction.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        this.timeInMillis = timeInMillis;
    }

    protected Time(Parcel in) {
        // Reads must follow the exact order writeToParcel uses; -1 restores a null type, and any
        // other value is an ordinal of TimeType.
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : TimeType.values()[tmpType];
        this.rawTimeInMillis = in.readLong();
        this.timeInMillis = in.readLong();
        this.adjInMillis = in.readLong();
        this.day = in.readInt();
        this.month = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the enum ordinal, so reordering the TimeType constants changes the meaning of
        // parcels written earlier.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeLong(rawTimeInMillis);
        dest.writeLong(timeInMillis);
        dest.writeLong(adjInMillis);
        dest.writeInt(day);
        dest.writeInt(month);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Time> CREATOR = new Creator<Time>() {
        @Override
        public Time createFromParcel(Parcel in) {
            return new Time(in);
        }

        @Override
        public Time[] newArray(int size) {
            return new Time[size];
        }
    };

    public long getAdjInMillis()
    {
        return adjInMillis;
    }

    public int getDay()
    {
        return day;
    }

    public String getFormattedTime(String dateFormat)
    {
        // dateFormat is a SimpleDateFormat pattern applied in the device locale; e.g. "HH:mm" on a
        // 05:07 time yields "05:07".
        DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return formatter.format(getTimeInMillis());
    }

    public int getIndex()
    {
        return type.getIndex();
    }

    public int getMonth()
    {
        return month;
    }

    public int getPrayerIndex()
    {
        return type.getPrayerIndex();
    }

    public long getRawTimeInMillis()
    {
        return rawTimeInMillis;
    }

    public String getSentenceCaseLabel()
    {
        return type.getSentenceCaseLabel();
    }

    public long getTimeInMillis()
    {
        return timeInMillis;
    }

    public String getTitleCaseLabel()
    {
        return type.getTitleCaseLabel();
    }

    public TimeType getType()
    {
        return type;
    }

    public boolean hasElapsed()
    {
        // Strictly later than now, so an entry at exactly the current millisecond has not yet
        // elapsed.
        return System.currentTimeMillis() > getTimeInMillis();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        Time time = (Time) other;

        // All six fields must match, unlike compareTo, which looks only at the time in use.
        if(rawTimeInMillis != time.rawTimeInMillis) return false;
        if(timeInMillis != time.timeInMillis) return false;
        if(adjInMillis != time.adjInMillis) return false;
        if(day != time.day) return false;
        if(month != time.month) return false;
        return type == time.type;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme, folding each long's high and
        // low halves together with XOR so equal objects share a hash.
        int result;
        result = type.hashCode();
        result = 31 * result + (int) (rawTimeInMillis ^ (rawTimeInMillis >>> 32));
        result = 31 * result + (int) (timeInMillis ^ (timeInMillis >>> 32));
        result = 31 * result + (int) (adjInMillis ^ (adjInMillis >>> 32));
        result = 31 * result + day;
        result = 31 * result + month;
        return result;
    }

    @Override
    public String toString() {
        return "Time{" +
                "type=" + type +
                ", time=" + CalendarUtils.formatDateTime(timeInMillis) +
                ", rawTimeInMillis=" + rawTimeInMillis +
                ", timeInMillis=" + timeInMillis +
                ", adjInMillis=" + adjInMillis +
                '}';
    }
}
