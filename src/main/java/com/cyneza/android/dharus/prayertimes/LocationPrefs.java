/*
 * Stores and restores the user's chosen location in the app's default shared preferences as Gson
 * JSON, and looks up Maldives locations through MaldivesTimes when that source is available. A
 * flag under KEY_USE_CUSTOM_LOCATION picks which of two keys holds the active location, and
 * KEY_LOCATION_TYPE records which class was last saved. loadLocation reads that JSON first. When
 * there is no JSON, it turns a numeric id stored under PREFS_NAME into a MaldivesLocation and
 * saves it as JSON, so later calls take the first path.
 */
package com.cyneza.android.dharus.prayertimes;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;

import java.util.LinkedHashMap;
import java.util.List;

import maldives.MaldivesTimes;

/**
 * Has only static members; all state lives in shared preferences.
 */
public abstract class LocationPrefs {

    public static String KEY_LOCATION_TYPE      = "pref_key_location_type";
    public static String KEY_USE_CUSTOM_LOCATION= "pref_key_use_custom_location";
    public static String KEY_LOCATION           = "pref_key_location";
    public static String PREFS_NAME             = "com.cyneza.android.dharus.location";
    public static String KEY_CUSTOM_LOCATION    = "pref_key_custom_location";
    /**
     * Used when the custom-location flag has never been written, so a fresh install reads the
     * KEY_LOCATION slot.
     */
    public static boolean defaultUseCustom      = false;

    /**
     * Returns null when MaldivesTimes reports itself unavailable; otherwise opens a new
     * MaldivesTimes on each call and asks it for the location with the given number.
     */
    public static MaldivesLocation loadMaldivesLocation(Context context, long locationNumber)
    {
        if(MaldivesTimes.isUnavailable()) return null;

        MaldivesTimes maldivesTimes = new MaldivesTimes(context);
        return maldivesTimes.getLocation(locationNumber);
    }

    /**
     * Same availability guard as above; the map comes straight from MaldivesTimes.getLocations,
     * and LinkedHashMap keeps its insertion order.
     */
    public static LinkedHashMap<String, List<MaldivesLocation>> loadMaldivesLocations(Context context)
    {
        if(MaldivesTimes.isUnavailable()) return null;

        MaldivesTimes maldivesTimes = new MaldivesTimes(context);
        return maldivesTimes.getLocations();
    }

    public static Location loadLocation(Context context)
    {
        // The key read depends on the custom-location flag, so flipping that flag swaps which
        // saved location is returned without deleting the other one.
        String serializedLocation = getSavedLocationString(context);

        if(serializedLocation != null) {
            return isMaldivesSaved(context)
                    ? Location.create(serializedLocation)
                    : Location.create(serializedLocation);
        }

        //migrate old saved location to json
        if(MaldivesTimes.isUnavailable()) return null;

        // Here PREFS_NAME serves as a key in the default preferences; -1 means no id was ever
        // stored there.
        long savedId   = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_NAME, -1);

        if(savedId == -1)
        {
            return null;
        }

        MaldivesLocation location = loadMaldivesLocation(context, savedId);
        // A MaldivesLocation is written to KEY_LOCATION whatever the flag says, so the next
        // loadLocation returns from the string branch instead of migrating again.
        saveLocation(context, location, false);

        return location;
    }

    private static String getSavedLocationString(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isCustomLocationEnabled = prefs.getBoolean(KEY_USE_CUSTOM_LOCATION, defaultUseCustom);
        String key = isCustomLocationEnabled ? KEY_CUSTOM_LOCATION : KEY_LOCATION;
        return prefs.getString(key, null);
    }

    public static boolean isMaldivesSaved(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isCustom = prefs.getBoolean(KEY_USE_CUSTOM_LOCATION, defaultUseCustom);
        // With the custom flag on, the active slot is KEY_CUSTOM_LOCATION, so the stored type tag
        // is ignored and the answer is false.
        if(isCustom) return false;

        String tag = prefs.getString(KEY_LOCATION_TYPE, null);
        return tag != null && MaldivesLocation.TAG.equals(tag);
    }

    public static void saveLocation(Context context, Location location, boolean isCustomEnabled)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean isMaldives = (location instanceof MaldivesLocation);
        // A MaldivesLocation always goes to KEY_LOCATION; other locations use KEY_CUSTOM_LOCATION
        // only when isCustomEnabled is true. Example: a plain Location with isCustomEnabled false
        // overwrites KEY_LOCATION and sets the tag to Location.TAG.
        boolean useCustomId = !isMaldives && isCustomEnabled;
        String key = useCustomId ? KEY_CUSTOM_LOCATION : KEY_LOCATION;

        // Two separate asynchronous commits: the location string and its type tag are written
        // independently of each other.
        prefs.edit().putString(key, location.serialize()).apply();
        prefs.edit().putString(KEY_LOCATION_TYPE,
                                isMaldives ? MaldivesLocation.TAG : Location.TAG).apply();
    }
}
