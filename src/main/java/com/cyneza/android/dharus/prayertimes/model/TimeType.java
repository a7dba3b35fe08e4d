/*
 * Lists the seven daily times in order, each with a display index and a prayer index that is -1
 * for SUNRISE and SUNSET. fromIndex and the labels array are both keyed by the display index.
 */
package com.cyneza.android.dharus.prayertimes.model;

public enum TimeType {
    /**
     * Display indexes follow declaration order; prayer indexes run from 0 to 4 across the other
     * five constants.
     */
    FAJR (0, 0),
    SUNRISE(1, -1),
    DUHR(2, 1),
    ASR(3, 2),
    SUNSET(4, -1),
    MAGHRIB(5, 3),
    ISHA(6, 4);

    private final int index;
    private final int prayerIndex;

    TimeType(int index, int prayerIndex)
    {
        this.index = index;
        this.prayerIndex = prayerIndex;
    }

    /**
     * Any index outside 0 to 6 throws a RuntimeException.
     */
    public static TimeType fromIndex(int index)
    {
        switch(index)
        {
            case 0:
                return TimeType.FAJR;
            case 1:
                return TimeType.SUNRISE;
            case 2:
                return TimeType.DUHR;
            case 3:
                return TimeType.ASR;
            case 4:
                return TimeType.SUNSET;
            case 5:
                return TimeType.MAGHRIB;
            case 6:
                return TimeType.ISHA;
            default:
                throw new RuntimeException("Invalid index for time type: " + index);
        }
    }

    /**
     * Indexed by getIndex; the sunrise and sunset labels are stored in lower case.
     */
    static public final String[] labels = new String[7];

    static
    {
        labels[0] = "Fajr";
        labels[1] = "sunrise";
        labels[2] = "Duhr";
        labels[3] = "Asr";
        labels[4] = "sunset";
        labels[5] = "Maghrib";
        labels[6] = "Isha";
    }

    public int getIndex()
    {
        return index;
    }

    public int getPrayerIndex()
    {
        return prayerIndex;
    }

    public String getSentenceCaseLabel()
    {
        return labels[getIndex()];
    }

    public String getTitleCaseLabel()
    {
        // Upper-cases only the first character, so "sunrise" becomes "Sunrise" and "Fajr" is
        // unchanged.
        return labels[getIndex()].substring(0, 1).toUpperCase() +
                labels[getIndex()].substring(1);
    }
}
