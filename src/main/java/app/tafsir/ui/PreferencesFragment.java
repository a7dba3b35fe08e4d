/*
 * Shows one settings screen from R.xml.preferences, picking a nested screen by a root key passed
 * as an argument, and wires that screen's preferences to listeners. Changes go through
 * onPreferenceChange, which refreshes summaries, updates the widget, reschedules or resets alarms,
 * or asks for Do Not Disturb access. Reminder, iqamah and DND duration values are edited in a
 * TimeSliderDialog whose tag is the key putValue switches on; putValue stores the result in
 * default SharedPreferences and reschedules alarms. Ringtone picking and policy access come back
 * through onActivityResult with request codes 2492 and 9593. The host must implement ToolbarHost.
 */
package app.tafsir.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.alarm.AlarmScheduler;
import com.cyneza.android.dharus.prayertimes.model.TimeType;
import com.cyneza.android.dharus.ui.NotificationPolicyAccessRequestDialog;
import com.cyneza.android.dharus.ui.widget.PrayerTimesWidget;
import com.google.gson.Gson;

import app.dialogs.TimeSliderDialog;
import app.dialogs.ValueStore;
import app.util.ToolbarHost;
import app.util.ViewUtils;

/**
 * Settings fragment.
 */


public class PreferencesFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener,
        ValueStore {


    /**
     * Set in onAttach and used in onViewCreated to install the toolbar.
     */
    private ToolbarHost callbacks;


    //dialog params
    private static final long[] REMINDER_RANGE = {0L, 1800000L};
    /**
     * Slider ranges in milliseconds: this one spans 5 to 60 minutes, and REMINDER_RANGE above
     * spans 0 to 30 minutes.
     */
    private static final long[] DND_DURATION_RANGE = {300000L, 3600000L};

    /**
     * Returns false without a fragment manager so the click is not consumed; otherwise it opens
     * one slider per label, seeded with the stored offsets.
     */
    private boolean showPrePrayerDialog(String[] labels, Preference preference) {
        if (getFragmentManager() == null) return false;

        // Reads the current offsets so the sliders open at the saved positions.
        final long[] values = getPrePrayerTimesNotify(getActivity());
        final TimeSliderDialog dialog = TimeSliderDialog.Companion.newInstance("pre_prayer_dialog_tag",
                getString(R.string.pt_reminder_dialog_title),
                null,
                labels,
                REMINDER_RANGE, values);
        dialog.show(getFragmentManager().beginTransaction(), null);
        return true;
    }

    /**
     * Same flow as the pre-prayer dialog, seeded from the iqamah offsets and tagged so putValue
     * stores them under the iqamah key.
     */
    private boolean showIqamahDialog(String[] labels, Preference preference) {
        if (getFragmentManager() == null) return false;

        final long[] values = getIqamahTimesNotify(getActivity());
        final TimeSliderDialog dialog = TimeSliderDialog.Companion.newInstance("iqamah_dialog_tag",
                getString(R.string.pt_iqamah_title),
                null,
                labels,
                REMINDER_RANGE,
                values);
        dialog.show(getFragmentManager().beginTransaction(), null);
        return true;
    }

    /**
     * Opens a single unlabelled slider for the DND duration, defaulting to 1500000 ms, which is 25
     * minutes, when nothing is stored.
     */
    private boolean showDndDurationDialog(Preference preference) {
        if (getFragmentManager() == null) return false;

        final long duration = PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                .getLong("com.cyneza.android.dharus.prefs_dnd_duration", 1500000L);
        final TimeSliderDialog dialog = TimeSliderDialog.Companion.newInstance("dnd_duration_dialog_tag",
                getString(R.string.dnd_dialog_title),
                getString(R.string.dnd_dialog_description),
                new String[]{null},
                DND_DURATION_RANGE,
                new long[]{duration});
        dialog.show(getFragmentManager().beginTransaction(), null);
        return true;
    }

    /**
     * Offsets are kept as a JSON array string such as "[0,600000,0,0,0]", which Gson parses into a
     * long array; with nothing stored all five are zero.
     */
    public static long[] getPrePrayerTimesNotify(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString("com.cyneza.android.dharus.pre_prayer_times_nofity", null);
        if (json == null) return new long[]{0, 0, 0, 0, 0};
        return new Gson().fromJson(json, long[].class);
    }

    /**
     * When unset, the first entry defaults to 900000 ms (15 minutes) and the other four to 480000
     * ms (8 minutes).
     */
    public static long[] getIqamahTimesNotify(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPreferences.getString("com.cyneza.android.dharus.iqamah_times_nofity", null);
        if (json == null) return new long[]{900000L, 480000L, 480000L, 480000L, 480000L};
        return new Gson().fromJson(json, long[].class);
    }

    /**
     * The root key is stored in the arguments so onCreatePreferences can load that nested screen
     * when the fragment is created or recreated.
     */
    public static PreferencesFragment newInstance(String pkey) {
        PreferencesFragment fragment = new PreferencesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_PREF_SCREEN_ROOT_KEY", pkey);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Registers this class as the change listener, then calls onPreferenceChange once with the raw
     * stored value so summaries and side effects match the saved state when the screen opens; that
     * value is null when the key was never saved. Because of this, opening a screen can reschedule
     * alarms or launch the DND access request.
     */
    private void bindPreferences(Preference... preferences){
        for(Preference preference:preferences){
            preference.setOnPreferenceChangeListener(this);
            onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getAll().get(preference.getKey()));
        }
    }




    //region PreferenceFragment implementation
    //**********************************************************************************************


    @Override
    public void putValue(String key, Object newValue) {
        // Does nothing once detached, because SharedPreferences and the alarm reschedule both need
        // a context.
        Context context = getContext();
        if(context == null) return;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        switch (key) {
            case "dnd_duration_dialog_tag":
                // The DND dialog returns a one-element JSON array, so durations[0] is the chosen
                // duration; it is stored as a long and passed on to refresh the summary.
                long[] durations = new Gson().fromJson((String) newValue, long[].class);
                sharedPreferences.edit().putLong("com.cyneza.android.dharus.prefs_dnd_duration", durations[0]).apply();
                onPreferenceChange(findPreference("com.cyneza.android.dharus.prefs_dnd_duration"), durations[0]);
                break;
            case "pre_prayer_dialog_tag":
                // Offsets are stored as the JSON string as received, the same format
                // getPrePrayerTimesNotify and getIqamahTimesNotify parse.
                sharedPreferences.edit().putString("com.cyneza.android.dharus.pre_prayer_times_nofity", (String) newValue).apply();
                break;
            case "iqamah_dialog_tag":
                sharedPreferences.edit().putString("com.cyneza.android.dharus.iqamah_times_nofity", (String) newValue).apply();
                break;
        }

        // Runs after every dialog result, including tags not matched above, so alarms follow the
        // new offsets and duration.
        AlarmScheduler.rescheduleAlarms(getContext());
    }

    @Override
    public void removeValue(String key) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            // Result of the ringtone picker started in onPreferenceTreeClick; a null picked URI
            // (Silent) is stored as an empty string, which onPreferenceChange shows as no
            // ringtone. With no data nothing changes.
            case 2492:
                if (data != null) {
                    final Uri type = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    final Preference preference = findPreference("com.cyneza.android.dharus.notification_sound");
                    final String value = type == null ? "" : type.toString();
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit().putString(preference.getKey(), value).apply();
                    onPreferenceChange(preference, value);
                }
                return;

            // Result of the access request started for the DND auto switch; if access is still not
            // granted, both the switch and the stored flag are set to false so auto DND is not
            // left on without permission.
            case 9593:
                if (getContext() == null) return;

                NotificationManager notificationManager =
                        (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null || !notificationManager.isNotificationPolicyAccessGranted()){
                    SwitchPreference dndSwitch = (SwitchPreference) findPreference("com.cyneza.android.dharus.prefs_dnd_auto");
                    dndSwitch.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("com.cyneza.android.dharus.prefs_dnd_auto", false).apply();
                }
                return;

            default:
                // Any other request code is left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(!(context instanceof ToolbarHost))
            throw new RuntimeException(context.toString()
                    + " must implement ToolbarHost");
        callbacks = (ToolbarHost) context;
    }

    /**
     * Framework-supplied rootKey is replaced by the argument when one was set, so a screen opened
     * through newInstance shows its own subtree.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //if the arguments is not empty, override rootkey
        if (getArguments() != null) rootKey = getArguments().getString("ARG_PREF_SCREEN_ROOT_KEY", rootKey);

        setPreferencesFromResource(R.xml.preferences, rootKey);

        // A null key means the top-level screen, whose preferences need no binding here.
        if(rootKey == null) return;

          // Each case binds only preferences that belong to the screen loaded for that key.
          switch (rootKey) {
              case "pref_screen_key_general":
                  bindPreferences(findPreference("com.cyneza.android.dharus.prayer_times_widget_theme"), findPreference("com.cyneza.android.dharus.prefs_time_format"));
                  break;
              case "pref_screen_key_notif":
                  // Labels in prayer order, shared by both dialogs, so index i of every offset
                  // array belongs to the same prayer.
                  final String[] labels =  { TimeType.FAJR.getTitleCaseLabel(),
                          TimeType.DUHR.getTitleCaseLabel(),
                          TimeType.ASR.getTitleCaseLabel(),
                          TimeType.MAGHRIB.getTitleCaseLabel(),
                          TimeType.ISHA.getTitleCaseLabel()};

                  // Clicks open slider dialogs instead of the default handling; the lambdas return
                  // the dialog methods' result, so a click is consumed only when a dialog was
                  // shown.
                  findPreference("com.cyneza.android.dharus.pre_prayer_times_nofity").setOnPreferenceClickListener(preference->showPrePrayerDialog(labels, preference));
                  findPreference("com.cyneza.android.dharus.iqamah_times_nofity").setOnPreferenceClickListener(preference->showIqamahDialog(labels, preference));
                  bindPreferences(findPreference("com.cyneza.android.dharus.notification_sound"), findPreference("com.cyneza.android.dharus.prayer_times_nofity"));
                  break;
              case "pref_screen_key_dnd":
                  findPreference("com.cyneza.android.dharus.prefs_dnd_duration").setOnPreferenceClickListener(preference->showDndDurationDialog(preference));
                  bindPreferences(findPreference("com.cyneza.android.dharus.prefs_dnd_auto"), findPreference("com.cyneza.android.dharus.prefs_dnd_duration"));
                  break;

          }
    }

    /**
     * Opens a nested screen as a new instance of this fragment keyed by that screen, replacing
     * this one in the same container and adding it to the back stack so Back returns here.
     */
    @Override
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        Fragment fragment = newInstance(preferenceScreen.getKey());
        if (getFragmentManager() == null) return;
        getFragmentManager().beginTransaction().replace(getId(), fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returning true accepts the change; false is returned only for keys not listed here, and
     * every key bound above or passed in by putValue and onActivityResult is listed.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        switch (preference.getKey()) {
            case "com.cyneza.android.dharus.prefs_time_format":
                PrayerTimesWidget.requestUpdate(preference.getContext());
                break;
            case "com.cyneza.android.dharus.prayer_times_nofity":
                // The value arrives as a Boolean or its string form; true schedules prayer alarms
                // again, anything else clears them.
                if (Boolean.parseBoolean(value.toString())) {
                    AlarmScheduler.rescheduleAlarms(preference.getContext());
                } else {
                    AlarmScheduler.resetAlarms(preference.getContext());
                }
                break;
            case "com.cyneza.android.dharus.prayer_times_widget_theme":
                PrayerTimesWidget.requestUpdate(preference.getContext());
                break;
            case "com.cyneza.android.dharus.notification_sound": {
                // A missing value falls back to the system notification sound URI, while an empty
                // string means Silent.
                String ringtoneUri = value == null ? "content://settings/system/notification_sound" : value.toString();
                if (TextUtils.isEmpty(ringtoneUri)) {
                    preference.setSummary(R.string.pref_no_ringtone);
                } else {
                    Ringtone ringtone =
                            RingtoneManager.getRingtone(preference.getContext(), Uri.parse(ringtoneUri));
                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        preference.setSummary(ringtone.getTitle(preference.getContext()));
                    }
                }
                break;
            }
            case "com.cyneza.android.dharus.prefs_dnd_auto":
                NotificationManager notificationManager =
                        (NotificationManager) preference.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Access is requested only when the switch turns on and the notification policy
                // access is not yet granted; a missing NotificationManager counts as not granted.
                boolean isAccessGranted = notificationManager == null ? false : notificationManager.isNotificationPolicyAccessGranted();
                boolean shouldRequestAccess = Boolean.parseBoolean(value.toString()) & !isAccessGranted;
                // The answer comes back in onActivityResult under request code 9593.
                if (shouldRequestAccess) startActivityForResult(new Intent(preference.getContext(), NotificationPolicyAccessRequestDialog.class), 9593);
                break;
            case "com.cyneza.android.dharus.prefs_dnd_duration":
                // The value may be a Long from preferences or putValue, so it is read through
                // toString; with none stored it defaults to 1500000 ms.
                Long duration = value == null ? 1500000L : Long.valueOf(value.toString());
                // The summary shows whole minutes, for example 1500000 / 60 / 1000 = 25.
                preference.setSummary(getString(R.string.pref_dnd_duration_summary, (int) duration.longValue() / 60 / 1000));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Intercepts only the notification sound preference and opens the system picker for
     * notification sounds with Default and Silent options; every other click goes to the base
     * class.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey().equals("com.cyneza.android.dharus.notification_sound")) {
            Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            // Preselects the current choice: an empty stored string selects Silent, any other
            // string is parsed as the stored URI, and no stored value selects the default
            // notification sound.
            String existingValue = (String) PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                    .getAll().get(preference.getKey());
            if (existingValue != null) {
                if (existingValue.length() == 0) {
                    // Select "Silent"
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                }
            } else {
                // No ringtone has been selected, set to the default
                ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            // The picked URI comes back in onActivityResult under request code 2492.
            startActivityForResult(ringtoneIntent, 2492);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Toolbar setup matches the list fragment: the host installs the toolbar and the returned
        // ActionBar gets an up arrow.
        ActionBar actionBar = callbacks
                .setupActionBar(view.findViewById(R.id.toolbar), false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final View statusBarBackground = view.findViewById(R.id.status_bar_background);
        // The spacer is sized just before the first draw; the listener removes itself so it runs
        // once, and returning true lets that draw go ahead. The cast assumes the parent is a
        // LinearLayout.
        statusBarBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                statusBarBackground.getViewTreeObserver().removeOnPreDrawListener(this);

                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) statusBarBackground.getLayoutParams();
                layoutparams.height = ViewUtils.getStatusBarInset(getContext());
                statusBarBackground.setLayoutParams(layoutparams);
                return true;

            }
        });


    }


    //**********************************************************************************************
    // endregion
}
