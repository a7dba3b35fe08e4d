/*
 * Location for a Maldivian island, built from atoll and island names plus a per-island prayer time
 * adjustment. The constructor derives the display name passed to Location and fixes the country
 * and time zone. It also stores the adjustment in milliseconds and normalises the island spelling.
 */
package com.cyneza.android.dharus.prayertimes.model;

public class MaldivesLocation extends Location {
    public static final String TAG = MaldivesLocation.class.getSimpleName();

    /**
     * Public final fields, filled by this constructor or by Gson through Location.create.
     */
    public final int id;
    public final int number;
    public final String atoll;
    public final String atollAbbr;
    public final String atollWithAbbr;
    public final String island;
    public final long prayerTimeAdj;

    public MaldivesLocation(int locationId,
                            int locationNumber,
                            String atollName,
                            String atollNameAbbr,
                            String islandName,
                            long adjInMinutes,
                            double lat,
                            double lon)
    {
        // Title rule: for the Capital atoll the island name alone, with Male' written as Malé;
        // otherwise the abbreviation, a dot and the island, so abbreviation "A" and island "B"
        // give "A. B".
        super(   "Capital".equals(atollName) ? ("Male'".equals(islandName) ? "Mal\u00e9" : islandName) //title
                                             : atollNameAbbr + ". " + islandName,
                                             "Maldives",            //country name
                                             lat,                   //lat
                                             lon,                   //lon
                                             "Indian/Maldives",     //tz id
                                             "Maldives Time");      //tz name

        id = locationId;
        number = locationNumber;
        atoll = atollName;
        atollAbbr = atollNameAbbr;
        island = "Male'".equals(islandName) ? "Mal\u00e9" : islandName;
        // Minutes to milliseconds, e.g. 2 minutes becomes 120000.
        prayerTimeAdj = adjInMinutes * 60000;
        // Always includes the abbreviation, whereas getAtollNameWithAbbr leaves it out for the
        // Capital atoll.
        atollWithAbbr = atoll + " (" + atollAbbr + ")";
    }

    public String getAtollAbbr()
    {
        return atollAbbr;
    }

    public String getAtollName()
    {
        return atoll;
    }

    /**
     * Builds the label on each call: the Capital atoll shows its name alone, and any other atoll
     * gets its abbreviation appended in parentheses.
     */
    public String getAtollNameWithAbbr()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(atoll);

        if(!"Capital".equals(atoll))
        {
            sb.append(" (" + atollAbbr + ")");
        }

        return sb.toString();
    }

    /**
     * Widens the int id to long.
     */
    public long getId()
    {
        return id;
    }

    public String getIslandName()
    {
        return island;
    }

    public int getNumber()
    {
        return number;
    }

    public long getPrayerTimeAdjInMillis()
    {
        // prayerTimeAdj is already stored in milliseconds
        return prayerTimeAdj;
    }

    @Override
    public String toString() {
        return "MaldivesLocation{" +
                "id=" + id +
                ", number=" + number +
                ", atoll='" + atoll + '\'' +
                ", atollAbbr='" + atollAbbr + '\'' +
                ", atollWithAbbr='" + atollWithAbbr + '\'' +
                ", island='" + island + '\'' +
                ", prayerTimeAdj=" + prayerTimeAdj +
                "} " + super.toString();
    }
}
