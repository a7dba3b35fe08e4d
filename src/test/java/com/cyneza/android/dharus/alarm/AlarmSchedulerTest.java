/*
 * Drives AlarmScheduler and AlarmReceiver end to end against Robolectric's shadow AlarmManager and
 * NotificationManager, using Malé's timetable from the bundled database. Each test sets
 * preferences, schedules alarms, fires chosen ones on the main looper and checks the notifications
 * and the interruption filter they leave. Expected trigger times come from PrayerTimes.getUpcoming
 * shifted by a per-type offset and are compared with the scheduled alarms of one action in trigger
 * order. setUp must extract the database and save Malé as the location before any scheduling.
 * Settings clicks, boot and time-zone broadcasts and the WakefulAlarmService are also run to check
 * they set the alarms again.
 */
package com.cyneza.android.dharus.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.MaldivesTimesTest;
import com.cyneza.android.dharus.prayertimes.PrayerTimes;
import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.prayertimes.model.TimeType;
import com.cyneza.android.dharus.ui.MainActivity;
import com.cyneza.android.dharus.ui.NotificationPolicyAccessRequestDialog;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.tafsir.ui.PreferencesFragment;
import maldives.MaldivesTimes;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    /**
     * Prefix shared by the app's preference keys; tests append the key's own name.
     */
    private static final String KEY = "com.cyneza.android.dharus.";
    /**
     * Sentinel offset for upcoming(): a time type given NONE gets no expected alarm.
     */
    private static final long NONE = Long.MIN_VALUE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    /**
     * The shadows expose posted notifications and scheduled alarms so tests can read and fire
     * them.
     */
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Malé, loaded in setUp once the database exists.
     */
    private MaldivesLocation male;

    @Before
    public void setUp() {
        // The timetable's local times and the Calendar arithmetic both use the default zone, so it
        // is pinned to the Maldives for stable expectations.
        TimeZone.setDefault(TimeZone.getTimeZone("Indian/Maldives"));
        // The extraction service queued at app start must run before MaldivesTimes can return
        // location 1.
        MaldivesTimesTest.runDatabaseExtraction();
        male = new MaldivesTimes(app).getLocation(1);
        // Saving the location gives rescheduleAlarms a place to schedule for; noIslandNoAlarms
        // removes it again.
        LocationPrefs.saveLocation(app, male, false);
    }

    /** The alarms set for an action, in trigger order. */
    private List<ScheduledAlarm> scheduled(String action) {
        // Alarms are matched by the action of the intent saved in their PendingIntent, so one
        // action's alarms can be checked apart from the others.
        List<ScheduledAlarm> list = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) list.add(alarm);
        }
        // sort(null) uses ScheduledAlarm's natural ordering, which gives the trigger order the
        // assertions compare against.
        list.sort(null);
        return list;
    }

    /**
     * Reduces alarms to their trigger times so whole lists can be compared with assertEquals.
     */
    private static List<Long> triggerTimes(List<ScheduledAlarm> list) {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : list) times.add(alarm.triggerAtTime);
        return times;
    }

    /** The upcoming times moved by an offset per time type (NONE: no alarm), those still to come. */
    private List<Long> upcoming(long... offsetByType) {
        // Taken once, so every time is judged against the same moment; an offset time already past
        // is left out of the expected list.
        long now = System.currentTimeMillis();
        List<Long> times = new ArrayList<>();
        for (Object o : new PrayerTimes(app, male).getUpcoming(false)) {
            Time time = (Time) o;
            // offsetByType is indexed by Time.getIndex(), so callers pass one value per index,
            // seven here; for example upcoming(900000, NONE, ...) expects each index-0 time plus
            // 15 minutes and nothing for index 1.
            long offset = offsetByType[time.getIndex()];
            if (offset != NONE && time.getTimeInMillis() + offset >= now) times.add(time.getTimeInMillis() + offset);
        }
        return times;
    }

    private void assertPrayerAlarmsSet() {
        // All seven offsets are zero: one prayer-time alarm at every upcoming time still to come,
        // sun times included.
        assertEquals(upcoming(0, 0, 0, 0, 0, 0, 0), triggerTimes(scheduled(AlarmReceiver.ACTION_PRAYER_TIME)));
    }

    private ScheduledAlarm alarm(String action, TimeType type) {
        for (ScheduledAlarm alarm : scheduled(action)) {
            // getTimeFromIntent rebuilds the Time from the alarm's intent, which is how an alarm
            // is found by its time type.
            if (AlarmReceiver.getTimeFromIntent(shadowOf(alarm.operation).getSavedIntent()).getType() == type) {
                return alarm;
            }
        }
        // Fails the test when the action has no alarm for that type, rather than returning null.
        throw new AssertionError("no " + action + " alarm for " + type);
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Firing only delivers the PendingIntent; idling the main looper lets the receiver run and
        // post its notification before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private String title(int notificationId) {
        return notifications.getNotification(notificationId).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void upcomingTimesRingTheirNotifications() throws Exception {
        AlarmScheduler.rescheduleAlarms(app);

        assertPrayerAlarmsSet();
        // default settings: no pre-prayer reminders, iqamah 15 minutes after Fajr and 8 after the others
        assertTrue(scheduled(AlarmReceiver.ACTION_PRE_PRAYER_TIME).isEmpty());
        // The expected iqamah offsets are in milliseconds: 900000 is 15 minutes and 480000 is 8;
        // NONE types get no iqamah alarm.
        assertEquals(upcoming(900000, NONE, 480000, 480000, NONE, 480000, 480000),
                triggerTimes(scheduled(AlarmReceiver.ACTION_IQAMAH_TIME)));

        fire(alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.DUHR));
        // Prayer notifications use id 2; the Sunrise alarm below reuses it, replacing the Duhr
        // notification and switching to the sun channel.
        Notification notification = notifications.getNotification(2);
        assertEquals(AlarmReceiver.NOTIFICATION_CHANNEL_ID_PRAYER, notification.getChannelId());
        assertEquals("Duhr prayer", title(2));
        assertEquals("It's time for Duhr prayer.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        fire(alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.SUNRISE));
        assertEquals(AlarmReceiver.NOTIFICATION_CHANNEL_ID_SUN, notifications.getNotification(2).getChannelId());
        assertEquals("Sunrise", title(2));

        // Fajr starts the service that reschedules, the fired Fajr alarm included
        fire(alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.FAJR));
        // Robolectric only records started services, so the Fajr alarm's WakefulAlarmService is
        // looked up and then run by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WakefulAlarmService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so its rescheduling is done before
        // the next assertion.
        Robolectric.buildIntentService(WakefulAlarmService.class, service).create().handleIntent();
        assertPrayerAlarmsSet();

        // notifications off in the settings cancel every alarm, on again sets them
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Idling lets the drawer's fragment transaction commit, so findFragmentById returns the
        // preferences fragment.
        ShadowLooper.idleMainLooper();
        ((PreferencesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .findPreference("pref_screen_key_notif").performClick();
        ShadowLooper.idleMainLooper();
        Preference notify = ((PreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference(KEY + "prayer_times_nofity");
        // The notify preference toggles on each click: this first click turns notifications off,
        // the next turns them back on.
        notify.performClick();
        // Every alarm is gone, iqamah ones included, not only the prayer-time alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        notify.performClick();
        assertPrayerAlarmsSet();
        assertEquals(upcoming(900000, NONE, 480000, 480000, NONE, 480000, 480000),
                triggerTimes(scheduled(AlarmReceiver.ACTION_IQAMAH_TIME)));

        // After resetAlarms, the boot broadcast and then the time-zone broadcast must each leave
        // the prayer alarms set.
        AlarmScheduler.resetAlarms(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertPrayerAlarmsSet();

        AlarmScheduler.resetAlarms(app);
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertPrayerAlarmsSet();
    }

    @Test
    public void autoDndSilencesThePrayerUntilTurnedOffOrOver() throws Exception {
        // Auto DND is on, policy access granted and the filter starts at PRIORITY, so the app's
        // change to NONE and each restore to PRIORITY can be told apart.
        prefs.edit().putBoolean(KEY + "prefs_dnd_auto", true).apply();
        notifications.setNotificationPolicyAccessGranted(true);
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        AlarmScheduler.rescheduleAlarms(app);

        ScheduledAlarm duhr = alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.DUHR);
        // Firing the Duhr prayer alarm schedules both the DND alarm and its automatic reversal.
        fire(duhr);
        // reverted automatically after the duration, 25 minutes by default
        assertEquals(duhr.triggerAtTime + 1500000, scheduled(AlarmReceiver.ACTION_AUTO_DND_REVERSE).get(0).triggerAtTime);
        fire(scheduled(AlarmReceiver.ACTION_DND).get(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
        // The DND notification uses id 4, is ongoing and carries the turn-off action used below.
        Notification dnd = notifications.getNotification(4);
        assertEquals(AlarmReceiver.NOTIFICATION_CHANNEL_ID_DND, dnd.getChannelId());
        assertEquals("Do not disturb is on for Duhr", title(4));
        assertTrue((dnd.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // the notification's turn-off action
        dnd.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notificationManager.getCurrentInterruptionFilter());
        assertNull(notifications.getNotification(4));
        assertTrue(scheduled(AlarmReceiver.ACTION_AUTO_DND_REVERSE).isEmpty());

        // For Asr the reversal alarm does the restoring instead, and id 4 then shows the reversal
        // notification.
        fire(alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.ASR));
        fire(scheduled(AlarmReceiver.ACTION_DND).get(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
        fire(scheduled(AlarmReceiver.ACTION_AUTO_DND_REVERSE).get(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notificationManager.getCurrentInterruptionFilter());
        assertEquals(app.getString(R.string.dnd_reverse_notif_title), title(4));

        // DND turned off by hand: the turn-off action takes the notification down all the same
        fire(alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.MAGHRIB));
        fire(scheduled(AlarmReceiver.ACTION_DND).get(0));
        // The user leaves DND by hand, so the filter is no longer the NONE the app set.
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        notifications.getNotification(4).actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(4));
        // and the later automatic reversal leaves the user's own DND alone
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        fire(scheduled(AlarmReceiver.ACTION_AUTO_DND_REVERSE).get(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
    }

    @Test
    public void withoutAccessTheDialogAsksAndThenTurnsDndOn() {
        // Policy access is not granted here, so firing the DND alarm leaves the filter at ALL and
        // starts the access request dialog instead.
        prefs.edit().putBoolean(KEY + "prefs_dnd_auto", true).apply();
        AlarmScheduler.rescheduleAlarms(app);
        fire(alarm(AlarmReceiver.ACTION_PRAYER_TIME, TimeType.MAGHRIB));
        fire(scheduled(AlarmReceiver.ACTION_DND).get(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationPolicyAccessRequestDialog.class.getName(), started.getComponent().getClassName());
        ActivityController<NotificationPolicyAccessRequestDialog> dialog =
                Robolectric.buildActivity(NotificationPolicyAccessRequestDialog.class, started).setup();
        // The positive button opens the system's policy access settings while the dialog stays
        // open to wait for the result.
        dialog.get().findViewById(R.id.positive_btn).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(dialog.get().isFinishing());

        // back from the settings with access granted
        notifications.setNotificationPolicyAccessGranted(true);
        // Pausing and resuming stands for coming back from the settings; with access now granted
        // the dialog finishes itself.
        dialog.pause().resume();
        assertTrue(dialog.get().isFinishing());
        // A DND alarm fired with access granted now sets NONE and posts the Maghrib DND
        // notification at id 4.
        fire(scheduled(AlarmReceiver.ACTION_DND).get(0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notificationManager.getCurrentInterruptionFilter());
        assertEquals("Do not disturb is on for Maghrib", title(4));
    }

    @Test
    public void remindersTakeTheirPrayersOffsetsAndSkipZeroAndTheSun() {
        // Fajr, Duhr, Asr, Maghrib, Isha
        prefs.edit().putString(KEY + "pre_prayer_times_nofity", "[600000,0,300000,0,0]")
                .putString(KEY + "iqamah_times_nofity", "[0,480000,0,0,0]").apply();
        AlarmScheduler.rescheduleAlarms(app);

        assertEquals(upcoming(-600000, NONE, NONE, -300000, NONE, NONE, NONE), triggerTimes(scheduled(AlarmReceiver.ACTION_PRE_PRAYER_TIME)));
        assertEquals(upcoming(NONE, NONE, 480000, NONE, NONE, NONE, NONE), triggerTimes(scheduled(AlarmReceiver.ACTION_IQAMAH_TIME)));
        assertPrayerAlarmsSet();
    }

    @Test
    public void noIslandNoAlarms() {
        // With no saved location rescheduleAlarms schedules nothing of any action.
        prefs.edit().remove(LocationPrefs.KEY_LOCATION).apply();
        AlarmScheduler.rescheduleAlarms(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // a place outside the Maldives has no times
        assertTrue(new PrayerTimes(app, new Location("Colombo", "Sri Lanka", 6.93, 79.85, "Asia/Colombo", "IST"))
                .getUpcoming(false).isEmpty());
    }
}
