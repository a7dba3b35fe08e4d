/*
 * Keeps per-user app state in the default SharedPreferences and offers typed getters and setters
 * over it. Id sets are stored as string sets, since preferences hold no set of longs, and getIds
 * converts them back. The LiveData starts empty and only setDailyAyahId fills it, so observers see
 * changes made in this process but no stored value at startup.
 */
package com.cyneza.android.dharus;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own values kept in the default shared preferences: the daily ayah and its history,
 * and the number of refused notification permission requests.
 */

public class PreferenceRepository {
    private static final String KEY_DAILY_AYAH_ID = "com.cyneza.android.dharus.daily_ayah_id";
    private static final String KEY_DAILY_AYAH_TIMESTAMP = "com.cyneza.android.dharus.daily_ayah_timestamp";
    private static final String KEY_OLD_AYAH_IDS = "com.cyneza.android.dharus.old_ayah_ids";
    private static final String KEY_LATEST_AYAH_IDS = "com.cyneza.android.dharus.latest_ayah_ids";
    private static final String KEY_NOTIFICATION_PERMISSION_REQUEST_COUNT =
            "com.cyneza.android.dharus.notification_permission_request_count";

    private final SharedPreferences preferences;
    private final MutableLiveData<Long> dailyAyahId = new MutableLiveData<>();

    public PreferenceRepository(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public LiveData<Long> getDailyAyahIdLiveData() {
        return dailyAyahId;
    }

    public long getDailyAyahId() {
        // A value of -1 means no daily ayah has been chosen yet.
        return preferences.getLong(KEY_DAILY_AYAH_ID, -1);
    }

    public long getDailyAyahTimestamp() {
        // Returns 0 when no ayah was ever set.
        return preferences.getLong(KEY_DAILY_AYAH_TIMESTAMP, 0);
    }

    /**
     * Makes the given ayah today's ayah and adds it to the ids shown so far ("latest") and to the
     * ids shown in the current round ("old").
     */
    public void setDailyAyahId(long ayahId) {
        // One apply writes all four values together. The in-memory preferences change at once, so
        // the next read sees them even before the disk write finishes.
        preferences.edit()
                   .putLong(KEY_DAILY_AYAH_ID, ayahId)
                   .putLong(KEY_DAILY_AYAH_TIMESTAMP, System.currentTimeMillis())
                   .putStringSet(KEY_LATEST_AYAH_IDS, withId(KEY_LATEST_AYAH_IDS, ayahId))
                   .putStringSet(KEY_OLD_AYAH_IDS, withId(KEY_OLD_AYAH_IDS, ayahId))
                   .apply();
        // LiveData.setValue must run on the main thread, so this method must too.
        dailyAyahId.setValue(ayahId);
    }

    public Set<Long> getOldAyahIds() {
        return getIds(KEY_OLD_AYAH_IDS);
    }

    public Set<Long> getLatestAyahIds() {
        return getIds(KEY_LATEST_AYAH_IDS);
    }

    /**
     * Starts a new round once every ayah was shown.
     */
    public void resetAyahHistory() {
        // Only the current round is cleared; the latest set keeps every id ever shown.
        preferences.edit().remove(KEY_OLD_AYAH_IDS).apply();
    }

    public int getNotificationPermissionRequestCount() {
        return preferences.getInt(KEY_NOTIFICATION_PERMISSION_REQUEST_COUNT, 0);
    }

    public void incrementNotificationPermissionRequestCount() {
        // The count starts from 0, so the first call stores 1.
        preferences.edit()
                   .putInt(KEY_NOTIFICATION_PERMISSION_REQUEST_COUNT,
                           getNotificationPermissionRequestCount() + 1)
                   .apply();
    }

    private Set<Long> getIds(String key) {
        Set<Long> ids = new HashSet<>();
        for (String id : preferences.getStringSet(key, new HashSet<>())) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }

    private Set<String> withId(String key, long id) {
        // The set is copied because the one returned by getStringSet must not be changed in place.
        // Adding an id that is already present leaves the set unchanged.
        Set<String> ids = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        ids.add(String.valueOf(id));
        return ids;
    }
}
