/*
 * Turns alarm broadcasts into user notifications and switches the device's Do Not Disturb filter
 * on and off. onReceive first assigns the shared preferences field, decodes a Time from the intent
 * extras with getTimeFromIntent, then branches on the action. The three prayer alarms refresh
 * widgets, post a notification through showPrayerNotification and showNotification, and may ask
 * AlarmScheduler to schedule DND. The DND actions call enableDnd or disableDnd and then post or
 * clear the DND status notification. enableDnd and disableDnd share state through one preference
 * key that holds the filter active before DND was switched on, so a later reversal can put that
 * filter back.
 */
package com.cyneza.android.dharus.alarm;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.prayertimes.model.TimeType;
import com.cyneza.android.dharus.ui.MainActivity;
import com.cyneza.android.dharus.ui.NotificationPolicyAccessRequestDialog;
import com.cyneza.android.dharus.ui.widget.PrayerTimesWidget;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Receives scheduled prayer time and DND broadcasts and posts
 * the matching notifications.
 */

public class AlarmReceiver extends WakefulBroadcastReceiver
{
    // Log tag
    private static final String TAG = "AlarmReceiver";

    // Notification IDs
    private static final int[] NOTIFICATION_IDS = {4, 3, 2};

    // Notification group names
    private static final String NOTIFICATION_CHANNEL_GROUP_PRAYER = "NOTIFICATION_CHANNEL_GROUP_PRAYER";
    private static final String NOTIFICATION_CHANNEL_GROUP_PRAYER_SUN = "NOTIFICATION_CHANNEL_GROUP_PRAYER_SUN";
    private static final String NOTIFICATION_CHANNEL_GROUP_MISC = "NOTIFICATION_CHANNEL_GROUP_MISC";

    // Android notification channel IDs
    public static final String NOTIFICATION_CHANNEL_ID_PRE_PRAYER = "NOTIFICATION_CHANNEL_ID_PRE_PRAYER";
    public static final String NOTIFICATION_CHANNEL_ID_PRAYER = "NOTIFICATION_CHANNEL_ID_PRAYER";
    public static final String NOTIFICATION_CHANNEL_ID_IQAMAH = "NOTIFICATION_CHANNEL_ID_IQAMAH";
    public static final String NOTIFICATION_CHANNEL_ID_DND = "NOTIFICATION_CHANNEL_ID_DND";
    public static final String NOTIFICATION_CHANNEL_ID_SUN = "NOTIFICATION_CHANNEL_ID_SUN";

    /**
     * Creates the group for each requested channel ID and then the channel inside it, at default
     * importance. The pre-prayer, prayer and iqamah IDs all map to one group, so that group is
     * created again for each of them. An ID outside the five channel constants makes
     * getChannelGroupId throw before anything is created for it, while channels earlier in the
     * argument list stay created. NotificationChannel and NotificationChannelGroup exist only from
     * API 26, so callers must run this only there.
     */
    public static void createNotificationChannels(Context context, NotificationManager mNotifManager, String... channels)
    {
        NotificationChannelGroup group;
        NotificationChannel channel;
        for (String channelId : channels)
        {
            // GROUPS
            group = new NotificationChannelGroup(getChannelGroupId(channelId), getChannelGroupName(context, channelId));
            mNotifManager.createNotificationChannelGroup(group);

            // CHANNELS
            channel = new NotificationChannel(channelId, getChannelName(context, channelId), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setGroup(group.getId());
            channel.setDescription(getChannelDescription(context, channelId));
            mNotifManager.createNotificationChannel(channel);
        }
    }

    /**
     * The returned group ID is both the group's key in NotificationManager and the value handed to
     * channel.setGroup, so it must stay stable between releases for the same channel.
     */
    private static String getChannelGroupId(@NonNull String channelId)
    {
        switch (channelId)
        {
            case NOTIFICATION_CHANNEL_ID_PRE_PRAYER:
            case NOTIFICATION_CHANNEL_ID_PRAYER:
            case NOTIFICATION_CHANNEL_ID_IQAMAH:
                return NOTIFICATION_CHANNEL_GROUP_PRAYER;

            case NOTIFICATION_CHANNEL_ID_SUN:
                return NOTIFICATION_CHANNEL_GROUP_PRAYER_SUN;

            case NOTIFICATION_CHANNEL_ID_DND:
                return NOTIFICATION_CHANNEL_GROUP_MISC;

            default:
                throw new RuntimeException("Unexpected notification channel Id: " + channelId);
        }
    }

    /**
     * Uses the same grouping as getChannelGroupId. A new channel ID needs a case in all four of
     * these switches, or creating that channel throws.
     */
    private static String getChannelGroupName(@NonNull Context context, @NonNull String channelId)
    {
        switch (channelId)
        {
            case NOTIFICATION_CHANNEL_ID_PRE_PRAYER:
            case NOTIFICATION_CHANNEL_ID_PRAYER:
            case NOTIFICATION_CHANNEL_ID_IQAMAH:
                return context.getString(R.string.prayer_channel_group_name);

            case NOTIFICATION_CHANNEL_ID_SUN:
                return context.getString(R.string.sun_channel_group_name);

            case NOTIFICATION_CHANNEL_ID_DND:
                return context.getString(R.string.misc_channel_group_name);

            default:
                throw new RuntimeException("Unexpected notification channel Id: " + channelId);
        }
    }

    /**
     * Each of the five channel IDs has its own user-visible name, unlike the group name, which is
     * shared by the three prayer channels.
     */
    private static String getChannelName(@NonNull Context context, @NonNull String channelId)
    {
        switch (channelId)
        {
            case NOTIFICATION_CHANNEL_ID_PRE_PRAYER:
                return context.getString(R.string.pre_prayer_notif_channel_name);

            case NOTIFICATION_CHANNEL_ID_PRAYER:
                return context.getString(R.string.prayer_notif_channel_name);

            case NOTIFICATION_CHANNEL_ID_IQAMAH:
                return context.getString(R.string.iqamah_notif_channel_name);

            case NOTIFICATION_CHANNEL_ID_SUN:
                return context.getString(R.string.sun_notif_channel_name);

            case NOTIFICATION_CHANNEL_ID_DND:
                return context.getString(R.string.dnd_notif_channel_name);

            default:
                throw new RuntimeException("Unexpected notification channel Id: " + channelId);
        }
    }

    private static String getChannelDescription(@NonNull Context context, @NonNull String channelId)
    {
        switch (channelId)
        {
            case NOTIFICATION_CHANNEL_ID_PRE_PRAYER:
                return context.getString(R.string.pre_prayer_notif_channel_description);

            case NOTIFICATION_CHANNEL_ID_PRAYER:
                return context.getString(R.string.prayer_notif_channel_description);

            case NOTIFICATION_CHANNEL_ID_IQAMAH:
                return context.getString(R.string.iqamah_notif_channel_description);

            case NOTIFICATION_CHANNEL_ID_SUN:
                return context.getString(R.string.sun_notif_channel_description);

            case NOTIFICATION_CHANNEL_ID_DND:
                return context.getString(R.string.dnd_notif_channel_description);

            default:
                throw new RuntimeException("Unexpected notification channel Id: " + channelId);
        }
    }

    // Alarm broadcasts
    public static final String ACTION_PRE_PRAYER_TIME = "com.cyneza.android.dharus.alarm.AlarmReceiver.ACTION_PRE_PRAYER_TIME";
    public static final String ACTION_PRAYER_TIME = "com.cyneza.android.dharus.alarm.AlarmReceiver.ACTION_PRAYER_TIME";
    public static final String ACTION_IQAMAH_TIME = "com.cyneza.android.dharus.alarm.AlarmReceiver.ACTION_IQAMAH_TIME";

    // DND broadcasts
    public static final String ACTION_DND = "ACTION_DND";
    static final String ACTION_AUTO_DND_REVERSE = "ACTION_AUTO_DND_REVERSE";
    public static final String ACTION_DND_REVERSE = "ACTION_DND_REVERSE";

    // Prayer time extras
    public static final String EXTRA_PRAYER_TYPE = "EXTRA_PRAYER_TYPE";
    public static final String EXTRA_PRAYER_TIME = "EXTRA_PRAYER_TIME";
    public static final String EXTRA_PRAYER_TIME_ADJ = "EXTRA_PRAYER_TIME_ADJ";
    public static final String EXTRA_PRAYER_DAY = "EXTRA_PRAYER_DAY";
    public static final String EXTRA_PRAYER_MONTH = "EXTRA_PRAYER_MONTH";
    public static final String EXTRA_PRAYER_ID = "EXTRA_PRAYER_ID";      // Legacy prayer ID extra

    // Maps a time type index to its notification icon
    private int getTimeTypeIcon(int type)
    {
        // Indices 1 and 4 get the sunrise and sunset icons, and 0, 2, 3, 5 and 6 get the generic
        // prayer icon. Any index outside 0 to 6 throws, so a new TimeType index needs a case here.
        switch (type)
        {
            case 0:
            case 2:
            case 3:
            case 5:
            case 6:
                return R.drawable.ic_prayer_time;

            case 1:
                return R.drawable.ic_sunrise;

            case 4:
                return R.drawable.ic_sunset;

            default:
                throw new RuntimeException("Invalid index for time type: " + type);
        }
    }

    /**
     * Instantiates a {@link Time} object from arguments
     * passed through an {@link Intent}.
     *
     * @param intent the {@link Intent} containing the
     *               associated arguments, specifically,
     *               {@link #EXTRA_PRAYER_TYPE}
     *               and
     *               {@link #EXTRA_PRAYER_TIME}.
     * @return a {@link Time} object.
     * Returns null if arguments were insufficient.
     */
    @Nullable
    public static Time getTimeFromIntent(Intent intent)
    {
        // Get prayer type passed to alarm
        int type = intent.getIntExtra(EXTRA_PRAYER_TYPE, -1);

        // Get prayer ID passed to alarm by older version
        // will move to the new index value accordingly
        if (type == -1)
        {
            // Older alarms stored the ID as a long, so it is read as a long and narrowed to int.
            int id = (int) intent.getLongExtra(EXTRA_PRAYER_ID, -1);
            if (id != -1)
            {
                // Legacy IDs 0 to 3 keep their value and IDs from 4 up shift by one. For example,
                // legacy 4 becomes 5 and legacy 5 becomes 6, so a legacy ID never yields index 4,
                // the sunset slot in getTimeTypeIcon.
                type = id >= 4 ? id + 1 : id;
            }
        }

        // Get prayer time passed to alarm
        long timeInMillis = intent.getLongExtra(EXTRA_PRAYER_TIME, -1);

        // A missing type or time gives null. The prayer branch of onReceive checks for null before
        // posting anything.
        if (type == -1 || timeInMillis == -1) return null;

        return new Time(TimeType.fromIndex(type), timeInMillis);
    }

    /**
     * Assigned at the start of every onReceive. disableDnd, enableDnd, showNotification,
     * showDndNotification and showDndReverseNotification all read it, so it is null on this
     * instance until onReceive has run.
     */
    private SharedPreferences prefs;

    private void logEvent(@NonNull String action, Time time, Location location)
    {
        // Accepts only the three prayer alarm actions and throws for any other action. The time
        // and location arguments are not read here.
        switch (action)
        {
            case ACTION_PRAYER_TIME:
            case ACTION_PRE_PRAYER_TIME:
            case ACTION_IQAMAH_TIME:
                break;

            default:
                throw new RuntimeException("Invalid action type passed to AlarmReceiver." +
                        "logEvent() " + action);
        }
    }

    private void showPrayerNotification(@NonNull Context context,
                                        @NonNull Time time,
                                        @NonNull String action)
    {
        // Set notification details
        String channel;
        int notificationId;
        String title, text;
        int icon;
        boolean urgent;
        // Sunrise and sunset are checked before the action. Any of the three alarm actions for
        // those types therefore gives the same sun notification on the sun channel.
        if (TimeType.SUNRISE.equals(time.getType()) || TimeType.SUNSET.equals(time.getType()))
        {
            channel = NOTIFICATION_CHANNEL_ID_SUN;
            // Every prayer notification uses ID 2, so a new one replaces whichever is still shown.
            // ID 3 is used for the time-zone warning and ID 4 for the DND status.
            notificationId = 2;
            icon = getTimeTypeIcon(time.getIndex());
            title = time.getTitleCaseLabel();
            text = "It's " + time.getSentenceCaseLabel() + " in your area.";
            urgent = false;
        } else
        {
            // Set notification details based on action
            switch (action)
            {
                case ACTION_PRAYER_TIME:
                    channel = NOTIFICATION_CHANNEL_ID_PRAYER;
                    notificationId = 2;
                    icon = getTimeTypeIcon(time.getIndex());
                    title = time.getTitleCaseLabel() + " prayer";
                    text = "It's time for " + time.getSentenceCaseLabel() + " prayer.";
                    urgent = false;
                    break;

                case ACTION_PRE_PRAYER_TIME:
                    channel = NOTIFICATION_CHANNEL_ID_PRE_PRAYER;
                    notificationId = 2;
                    icon = R.drawable.ic_pre_prayer_time;
                    title = "Prepare for " + time.getSentenceCaseLabel();
                    text = "Call for " + time.getSentenceCaseLabel() + " prayer will be made shortly.";
                    urgent = false;
                    break;

                case ACTION_IQAMAH_TIME:
                    channel = NOTIFICATION_CHANNEL_ID_IQAMAH;
                    notificationId = 2;
                    icon = R.drawable.ic_iqamah_time;
                    title = "Hasten for prayer!";
                    text = time.getTitleCaseLabel() + " prayer is about to start.";
                    // Only iqamah is urgent. In showNotification this makes the LED blink 300 ms
                    // on and 300 ms off instead of 1000 on and 800 off.
                    urgent = true;
                    break;

                default:
                    // Reached only for a non-sun time with an unknown action. The sun branch above
                    // never inspects the action.
                    throw new RuntimeException("Invalid action type passed to AlarmReceiver." +
                            "makeNotification() " + action);
            }
        }

        // Check for valid notification sound
        String soundStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("com.cyneza.android.dharus.notification_sound",
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

        // The default is the system notification sound URI. A stored empty string leaves sound
        // null, so the notification is built without a sound.
        Uri sound = null;
        if (!soundStr.isEmpty()) sound = Uri.parse(soundStr);

        // Finally push the notification to the user
        showNotification(context, channel, notificationId, icon, title, text, sound, urgent);
    }

    /**
     * Attaches an intent-type, time, and day to an
     * Intent, {@code intent} with information
     * extracted from {@code prayerTime}.
     *
     * @param intent     Intent to add extras to
     * @param prayerTime PrayerTime to extract information from
     */
    public static void putTimeExtras(@NonNull Intent intent, @NonNull Time prayerTime)
    {
        // getTimeFromIntent reads back only the type index and the raw time. The adjustment, day
        // and month extras are written for other readers of the intent.
        intent.putExtra(EXTRA_PRAYER_TYPE, prayerTime.getIndex());
        intent.putExtra(EXTRA_PRAYER_TIME, prayerTime.getRawTimeInMillis());
        intent.putExtra(EXTRA_PRAYER_TIME_ADJ, prayerTime.getAdjInMillis());
        intent.putExtra(EXTRA_PRAYER_DAY, prayerTime.getDay());
        intent.putExtra(EXTRA_PRAYER_MONTH, prayerTime.getMonth());
    }

    private void showDndReverseNotification(Context context)
    {
        String reverseNotificationText;
        // Defaults to true. The reversal then also sets the ringer to vibrate, and the
        // notification text says so.
        boolean revertRingVibrate = prefs.getBoolean("com.cyneza.android.dharus.prefs_dnd_revert_ring_vibrate", true);
        if (revertRingVibrate)
        {
            reverseNotificationText = context.getString(R.string.dnd_reverse_notif_text_w_ring_vibrate);
        } else
        {
            reverseNotificationText = context.getString(R.string.dnd_reverse_notif_text);
        }

        // Tapping the notification opens MainActivity. FLAG_IMMUTABLE stops the receiver of the
        // PendingIntent from altering the wrapped intent.
        PendingIntent tapIntent = PendingIntent.getActivity
                (
                        context,
                        0,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The later setPriority(PRIORITY_MAX) in this chain is the value that takes effect.
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_DND)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_dnd_off)
                        .setColor(ContextCompat.getColor(context, R.color.primary))
                        .setContentTitle(context.getString(R.string.dnd_reverse_notif_title))
                        .setContentText(reverseNotificationText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(reverseNotificationText))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(tapIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_STATUS);

        // Show notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null)
        {
            // Posts under ID 4, the same ID as the ongoing notification from showDndNotification.
            // That ongoing notice is replaced by this one, which can be dismissed.
            mNotifyMgr.notify(NOTIFICATION_IDS[0], builder.build());
        }
    }

    /**
     * Returns true only when it restored the filter. It acts only if enableDnd saved a filter and
     * the current filter is still INTERRUPTION_FILTER_NONE; if something else already changed the
     * filter, it leaves it alone. The saved key is removed before that check, so a second call
     * finds nothing and returns false. The ringer is set to vibrate only after a restore, because
     * every earlier exit returns first.
     */
    public boolean disableDnd(Context context)
    {
        boolean dndOn = false;
        boolean revertRingVibrate = prefs.getBoolean("com.cyneza.android.dharus.prefs_dnd_revert_ring_vibrate", true);

        AudioManager audioManager = (AudioManager) context.getSystemService
                (
                        Context.AUDIO_SERVICE
                );

        // Returns before touching preferences, so a saved filter stays available for a later call.
        if (audioManager == null) return false;

        int newFilter = prefs.getInt("KEY_PER_DND_INTERRUPTION_FILTER", -1);

        if (newFilter == -1)
        {
            Log.i(TAG, "disableDnd: No interruption filter stored in shared preferences. No reversal required.");
            return false;
        } else
        {
            // Removed before the filter check. A reversal that finds DND already off still clears
            // the key, and the next enableDnd starts fresh.
            prefs.edit().remove("KEY_PER_DND_INTERRUPTION_FILTER").apply();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager == null) return false;

            // Any filter other than NONE means DND was already left some other way. Restoring the
            // saved filter here would override that change.
            if (mNotificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_NONE)
            {
                Log.i(TAG, "disableDnd: Interruption filter modified. No reversal required.");
                return false;
            }

            // Switch back interruption filter
            mNotificationManager.setInterruptionFilter(newFilter);
            dndOn = true;
            Log.i(TAG, "disableDnd: Reversing interruption filter to " + newFilter);
        }

        if (revertRingVibrate)
        {
            Log.i(TAG, "disableDnd: Reversing ring mode to VIBRATE");

            // Switch back ringer mode
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            dndOn = true;
        }

        return dndOn;
    }

    /**
     * Saves the current filter under the key disableDnd reads, then switches to
     * INTERRUPTION_FILTER_NONE. The caller must already hold notification policy access, which
     * onReceive checks first. Two calls without a reversal in between overwrite the saved value
     * with NONE, and the reversal then restores NONE.
     */
    @SuppressLint("NewApi")
    public boolean enableDnd(Context context)
    {
        final SharedPreferences.Editor editor = prefs.edit();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager == null) return false;

        // Save current interruption filter for the
        // reversal action and set a new filter
        int oldFilter = mNotificationManager.getCurrentInterruptionFilter();
        mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        Log.i(TAG, "enableDnd: interruption filter from " +
                oldFilter + " to " + NotificationManager.INTERRUPTION_FILTER_NONE);

        // Stored with apply(), which writes asynchronously. disableDnd reads the value back from
        // the same default preferences.
        editor.putInt("KEY_PER_DND_INTERRUPTION_FILTER", oldFilter);
        editor.apply();
        return true;
    }

    /**
     * Builds and posts one alarm-category notification under the given ID, replacing any
     * notification already posted with that ID. setDefaults(0) keeps the system defaults from
     * overriding the sound, vibration and lights set here. Tapping opens MainActivity with the
     * prayer-times action, on a back stack built from its declared parents, and the tap also
     * dismisses the notification.
     */
    public void showNotification(@NonNull Context context, @NonNull String channelId, int notificationId,
                                 int icon, @Nullable String title, @Nullable String text,
                                 @Nullable Uri sound, boolean urgent)
    {

        // Vibration pattern in milliseconds
        long[] vibratePattern;
        // The pattern alternates off and on durations: no initial delay, vibrate 100 ms, pause 200
        // ms, vibrate 300 ms.
        vibratePattern = new long[]
                {
                        0, 100, 200, 300
                };

        // Set LED pattern
        int ledOnMs;
        int ledOffMs;
        int[] ledColors = context.getResources().getIntArray(R.array.led_color);

        // The preference holds the colour's position in the led_color array as a string. The
        // parsed number is used directly as an index into ledColors, so it must be a valid
        // position in that array.
        int ledColorIndex = Integer.parseInt(prefs.getString("com.cyneza.android.dharus.prayer_notif_led_color",
                context.getResources().getString(R.string.pref_prayer_notif_led_color_default_value)));

        // Urgent notifications blink fast, at 300 ms on and 300 ms off. All others blink slowly,
        // at 1000 ms on and 800 ms off.
        if (urgent)
        {
            ledOnMs = 300;
            ledOffMs = 300;
        } else
        {
            ledOnMs = 1000;
            ledOffMs = 800;
        }

        // Build notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(icon)
                        .setColor(ContextCompat.getColor(context, R.color.primary))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSound(sound)
                        .setVibrate(vibratePattern)
                        .setDefaults(0)
                        .setLights(ledColors[ledColorIndex], ledOnMs, ledOffMs)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_ALARM);

        Intent resultIntent = new Intent(context, MainActivity.class);
        // With SINGLE_TOP, a MainActivity already at the top of its task receives this intent
        // instead of a new instance being started.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setAction("MainActivity.ACTION_SHOW_PRAYER_TIMES");

        // Link notifId with intent and add to top of stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds MainActivity's declared parent activities below it, so Back from the opened screen
        // follows the app's navigation hierarchy.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // Set intent to respond to tap action
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent
                (
                        0,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );

        // Make notification auto cancellable
        // after tapped
        builder.setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        // Set configurable first line
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // Show notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null)
        {
            // Skipped without error if the notification service is unavailable.
            mNotifyMgr.notify(notificationId, builder.build());
        }
    }

    // Show notification if device is in DND mode
    public void showDndNotification(Context context, long delta, Time matchTime)
    {
        // The reversal time shown is the match time plus delta. For example, a prayer at 13:00
        // with the default delta of 1,500,000 ms (25 minutes) is shown as 01:25 PM. matchTime is
        // dereferenced here, so it must not be null.
        Calendar dndRevertCalendar = Calendar.getInstance();
        long timeInMillis = matchTime.getTimeInMillis();
        dndRevertCalendar.setTimeInMillis(timeInMillis + delta);

        // Final DND reverse alert content
        Format df = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        String title = context.getString(R.string.dnd_notif_title, matchTime.getSentenceCaseLabel());
        String text;
        String ringerState = null;

        boolean revertRingVibrate;
        AudioManager audioManager;
        int mode;
        revertRingVibrate = prefs.getBoolean("com.cyneza.android.dharus.prefs_dnd_revert_ring_vibrate", true);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // With revert-to-vibrate on, the text reports vibrate, the mode the reversal will set, not
        // the current mode. Without an AudioManager the mode is -1, which matches no case and
        // leaves ringerState null.
        if (revertRingVibrate)
        {
            mode = AudioManager.RINGER_MODE_VIBRATE;
        } else if (audioManager != null)
        {
            mode = audioManager.getRingerMode();
        } else
        {
            mode = -1;
        }

        switch (mode)
        {
            case AudioManager.RINGER_MODE_SILENT:
                ringerState = "silent";
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                ringerState = "vibrate";
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                // Zero minimum fraction digits gives a whole percentage in the default locale's
                // format.
                NumberFormat percentFormat = NumberFormat.getPercentInstance();
                percentFormat.setMinimumFractionDigits(0);

                if (audioManager == null)
                {
                    ringerState = "ring";
                    break;
                }

                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                // The ring volume as a fraction of its maximum. For example, 5 of 7 gives 0.714,
                // which is formatted as 71%.
                float vol = (float) streamVolume / maxVolume;
                ringerState = percentFormat.format(vol);
                break;
        }

        // An unknown mode leaves ringerState null. The text then omits the ringer details and
        // shows only the reversal time.
        if ((ringerState == null || ringerState.isEmpty()))
        {
            text = context.getString(R.string.dnd_notif_text, df.format(dndRevertCalendar.getTimeInMillis()));
        } else
        {
            text = context.getString(R.string.dnd_notif_text_w_ring,
                    df.format(dndRevertCalendar.getTimeInMillis()), ringerState);
        }

        // Get tap notification action
        PendingIntent tapIntent = PendingIntent.getActivity
                (
                        context,
                        0,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE

                );

        // Build notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_DND)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.ic_dnd_on)
                        .setColor(ContextCompat.getColor(context, R.color.negative))
                        .setColorized(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(tapIntent)
                        .addAction(R.drawable.ic_do_not_disturb_turn_off,
                                context.getString(R.string.dnd_notif_action_turn_off),
                                AlarmScheduler.getDndReverseIntent(context,
                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, false))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_STATUS);

        // Show notification
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null)
        {
            // Uses ID 4, shared with showDndReverseNotification and with the cancel calls in
            // onReceive. The notification is ongoing and not auto-cancelled, so it stays until it
            // is replaced or cancelled under this ID.
            mNotifyMgr.notify(NOTIFICATION_IDS[0], builder.build());
        }
    }

    /**
     * prefs is assigned before anything else because every helper in this class reads that field.
     * The Time is decoded once for all actions and may be null. The prayer branch checks it for
     * null; the DND branch passes it on.
     */
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // Init preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Get action passed to alarm
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action == null) return;

        Location location;
        Time time = AlarmReceiver.getTimeFromIntent(intent);

        // DND duration, 25 minutes by default
        long delta = prefs.getLong("com.cyneza.android.dharus.prefs_dnd_duration", 1500000L);
        boolean result;

        // Handle actions accordingly
        switch (action)
        {
            // Widgets are refreshed before the notification preference is checked, so they update
            // even when alerts are switched off.
            case ACTION_PRAYER_TIME:
            case ACTION_PRE_PRAYER_TIME:
            case ACTION_IQAMAH_TIME:

                // Update all prayer time widgets
                PrayerTimesWidget.requestUpdate(context);

                // Continue only if notifications are enabled in preferences
                if (!prefs.getBoolean("com.cyneza.android.dharus.prayer_times_nofity", true))
                {

                    // If prayer time alert was skipped, reschedule regardless
                    // of auto reschedule preference to avoid breaking the chain
                    if (ACTION_PRAYER_TIME.equals(action))
                    {
                        AlarmScheduler.rescheduleAlarms(context);
                    }
                    return;
                }

                // The location may be null, and the warning appears only for a loaded location
                // with an inconsistent time zone. It uses ID 3, so it does not replace the prayer
                // notification posted under ID 2.
                location = LocationPrefs.loadLocation(context);
                // Notify user if location time zone is inconsistent
                if (location != null && !location.isTimeZoneConsistent())
                {
                    showNotification(context, NOTIFICATION_CHANNEL_ID_PRAYER, 3,
                            R.drawable.ic_warning_notification,
                            context.getString(R.string.timezone_error_notif_title),
                            context.getString(R.string.timezone_error_notif_msg,
                                    location.getName(), location.getTimeZoneOffset()),
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                            false);
                }

                // Bail if received prayer time is null
                if (time == null)
                {
                    return;
                }

                // Show prayer notification
                showPrayerNotification(context, time, action);

                // Set WakefulAlarmService to catch and reschedule alarms
                // each time Fajr time is reached to account for the next
                // prayer timings
                if (TimeType.FAJR.equals(time.getType()))
                {
                    // startWakefulService holds a wake lock until WakefulAlarmService calls
                    // completeWakefulIntent. That service reschedules all alarms, so Fajr is the
                    // point where the next day's times are set.
                    WakefulBroadcastReceiver.startWakefulService
                            (
                                    context,
                                    new Intent(context, WakefulAlarmService.class)
                            );
                }

                // Handle DND task
                boolean dndEnabled = prefs.getBoolean("com.cyneza.android.dharus.prefs_dnd_auto", false);

                // Schedule DND only for prayer time alarms when auto DND is on
                if (dndEnabled && ACTION_PRAYER_TIME.equals(action) &&
                        !(TimeType.SUNRISE.equals(time.getType()) ||
                                TimeType.SUNSET.equals(time.getType())))
                {
                    // Start scheduler for immediate turning DND on and
                    // an automatic DND reversal
                    long onDelay = 5000;
                    // Sunrise and sunset are excluded by the condition above. The automatic
                    // reversal is due delta after the prayer time, for example 25 minutes later
                    // with the default.
                    AlarmScheduler.scheduleDnd(context, onDelay, time);
                    AlarmScheduler.scheduleAutoDndReverse(context,
                            time.getTimeInMillis() + delta);
                }

                // Log event
                logEvent(action, time, location);
                break;

            // Fired by the schedule set up in the prayer branch. disableDnd returns false when no
            // filter was saved or the filter is no longer NONE; in that case only the DND status
            // notification is taken down.
            case ACTION_AUTO_DND_REVERSE:
                // Disable DND
                result = disableDnd(context);

                if (result)
                {
                    showDndReverseNotification(context);

                    // Cancel the pending automatic DND reversal
                    AlarmScheduler.cancelAutoDndReverse(context);
                } else if (mNotifyMgr != null)
                {
                    // DND was already turned off: take down its notification
                    mNotifyMgr.cancel(NOTIFICATION_IDS[0]);
                }
                break;

            case ACTION_DND:
                // Enable DND only if notification policy access is granted
                boolean accessGranted = mNotifyMgr != null && mNotifyMgr.isNotificationPolicyAccessGranted();
                result = accessGranted && enableDnd(context);
                // delta is in milliseconds. Dividing by 60 and then by 1000 gives whole minutes:
                // 1,500,000 becomes 25,000 and then 25.
                String toastMsg = context.getString(R.string.dnd_toast,
                        (delta / 60) / 1000);

                if (result)
                {
                    // Show DND reverse notification
                    showDndNotification(context, delta, time);

                    // Show DND on toast
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (!accessGranted)
                {
                    // Show permission access activity
                    Intent dndIntent = new Intent(context, NotificationPolicyAccessRequestDialog.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity
                    // task. Passing the Time as an extra requires Time to be storable in an
                    // Intent.
                    dndIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("NotificationPolicyAccessRequestDialog.KEY_PRAYER_TIME", time);
                    context.startActivity(dndIntent);
                }
                break;

            // Manual reversal, sent from the turn-off action on the DND notification. It shows a
            // toast and clears the DND notification instead of posting the reversal notice, and it
            // cancels the pending automatic reversal.
            case ACTION_DND_REVERSE:
                // Disable DND
                result = disableDnd(context);
                String toast = context.getString(R.string.dnd_reverse_toast);

                if (result)
                {
                    // Cancel DND reverse notification if visible
                    if (mNotifyMgr != null)
                    {
                        mNotifyMgr.cancel(NOTIFICATION_IDS[0]);
                    }

                    // Show DND reversed toast
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                        }
                    });

                    // Cancel the pending automatic DND reversal
                    AlarmScheduler.cancelAutoDndReverse(context);
                } else if (mNotifyMgr != null)
                {
                    // DND was already turned off: take down its notification
                    mNotifyMgr.cancel(NOTIFICATION_IDS[0]);
                }
                break;
        }
    }
}
