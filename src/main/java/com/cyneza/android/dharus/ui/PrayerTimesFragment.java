/*
 * Shows the day's prayer times for a chosen location, a daily Quran verse, and cards for
 * notification permission and time-zone problems. onCreateView wires the views and reads the
 * stored background and time-format preferences. onResume either refreshes views already computed
 * today or binds to MaldivesTimes, whose connection callbacks load the saved location and call
 * updatePrayerTimes. updatePrayerTimes fills the shared prayerTimes array with today's and
 * tomorrow's times, and updatePrayerTimeViews maps it onto six label/time rows. A verse id kept in
 * PreferenceRepository is resolved through AyahViewModel, and the tafsir and share buttons hand
 * the shown verse to the hosting activity.
 */
package com.cyneza.android.dharus.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.animation.TimeInterpolator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.cyneza.android.dharus.DharusApplication;
import com.cyneza.android.dharus.PreferenceRepository;
import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.PrayerTimes;
import com.cyneza.android.dharus.prayertimes.model.Location;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;
import com.cyneza.android.dharus.prayertimes.model.Time;
import com.cyneza.android.dharus.prayertimes.model.TimeType;
import com.cyneza.android.dharus.tafsirmodel.Ayah;
import com.devspark.robototextview.RobotoTypefaces;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import maldives.MaldivesTimes;
import viewmodel.AyahViewModel;
import app.tafsir.adapters.TafsirAdapter;
import app.dialogs.LocationDialogFragment;
import app.util.CalendarUtils;
import app.util.ToolbarHost;
import app.util.LocationCallback;
import app.util.ViewUtils;

/**
 * The host activity must implement both ToolbarHost and AyahInteractionListener, or onAttach
 * throws. Location selection arrives through LocationCallback, and this fragment is itself the
 * click listener for the tafsir and share buttons.
 */
public class PrayerTimesFragment extends Fragment
        implements LocationCallback, View.OnClickListener {
    public static final String TAG = PrayerTimesFragment.class.getSimpleName();

    private static final String KEY_BACKGROUND =
            "com.cyneza.android.dharus.PrayerTimesFragment.KEY_BACKGROUND";
    private static final String KEY_TIME_FORMAT =
            "com.cyneza.android.dharus.PrayerTimesFragment.KEY_TIME_FORMAT";
    private static final String KEY_PRAYER_TIMES =
            "com.cyneza.android.dharus.PrayerTimesFragment.KEY_PRAYER_TIMES";

    /**
     * Host activity cast in onAttach; used for action bar setup and screen-shown reporting.
     */
    private ToolbarHost callbacks;
    private ImageView headerBackground;
    private TextView dateText;
    private TextView locationText;
    private SharedPreferences preferences;
    /**
     * Keyed by row index 0 to 5, in the order of prayerTimeRowIds; each value holds the label view
     * at index 0 and the time view at index 1.
     */
    private HashMap<Integer, TextView[]> prayerTimeViews;
    private ViewSwitcher viewSwitcher;
    private TextView databaseStatusText;
    /**
     * Pattern passed to the date formatter, either "HH:mm" or "h:mm a"; kept in step with
     * use24HourFormat.
     */
    private String timeFormat;
    private boolean use24HourFormat;
    /**
     * Index into backgroundDrawables parsed from a string preference, so it must lie from 0 to 12
     * or the array lookup throws.
     */
    private int backgroundIndex;
    /**
     * Today's times followed by tomorrow's, built in updatePrayerTimes; null until a location is
     * known. Index 5 is read as today's last time and index 0 as the day being shown.
     */
    private Time[] prayerTimes;
    private TextView ayahTextView;
    private TextView ayahTranslationTextView;
    private TextView ayahSourceTextView;
    /**
     * Null until showAyah first runs, so the tafsir and share buttons may pass null to the
     * listener before a verse loads.
     */
    private Ayah currentAyah;
    private View notifPermCard;
    private View timezoneErrorCard;
    private TextView timezoneErrorMessage;
    private Button notifPermButton;
    private AyahInteractionListener ayahListener;
    private AyahViewModel viewModel;
    private Button notifSettingsButton;

    private int[] prayerTimeRowIds = new int[]{R.id.fajr_prayer_time, R.id.sunrise_prayer_time,
            R.id.dhuhr_prayer_time, R.id.asr_prayer_time, R.id.maghrib_prayer_time,
            R.id.isha_prayer_time};

    /**
     * True only while a MaldivesTimes binding is held, so onPause unbinds at most once per bind.
     */
    private boolean servicesBound = false;

    /**
     * Thirteen tiled patterns chosen by backgroundIndex; their order has to match the stored
     * preference values.
     */
    private final int[] backgroundDrawables = new int[]{R.drawable.pattern_contemporary_china,
            R.drawable.pattern_dimension, R.drawable.pattern_eight_horns,
            R.drawable.pattern_geometry, R.drawable.pattern_geometry_2x,
            R.drawable.pattern_paisley, R.drawable.pattern_sayagata,
            R.drawable.pattern_swirl_pattern, R.drawable.pattern_symphony,
            R.drawable.pattern_wov, R.drawable.pattern_curled_stone,
            R.drawable.pattern_escheresque, R.drawable.pattern_pw_pattern};

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started; each result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                                      this::onPermissionResult);
    private MaldivesLocation location;

    /**
     * Called when a location is chosen. Clearing the view switcher's click listener removes the
     * prompt that updatePrayerTimes installs when no location is set; recomputing then swaps the
     * prompt for the time rows.
     */
    @Override
    public void onLocationSelected(MaldivesLocation location) {
        Log.d(TAG, "onLocationSelected() called with: location = [" + location + "]");
        this.location = location;
        viewSwitcher.setOnClickListener(null);
        updatePrayerTimes();
    }

    /**
     * Fails fast with a RuntimeException if the host lacks either required interface, so later
     * code can call callbacks and ayahListener without null checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ToolbarHost) {
            callbacks = (ToolbarHost) context;
            if (context instanceof AyahInteractionListener) {
                ayahListener = (AyahInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                                                   + " must implement PrayerTimesFragment.AyahInteractionListener");
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement ToolbarHost");
        }
    }

    /**
     * Routes the tafsir and share buttons to the host with whatever verse is currently shown; any
     * other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tafsir_btn:
                ayahListener.onTafsirClick(currentAyah);
                break;
            case R.id.share_btn:
                ayahListener.onShareClick(currentAyah);
                break;
        }
    }

    public interface AyahInteractionListener {
        void onTafsirClick(Ayah ayah);

        void onShareClick(Ayah ayah);
    }

    /**
     * Required so that onCreateOptionsMenu is called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Adds a single location item with id 2001 that always shows as an icon in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        MenuItem menuItem = menu.add(0, 2001, 1, "Set location");
        menuItem.setIcon(R.drawable.bt_location);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Builds the screen. The toolbar and app bar sizes depend on measured values, so they are set
     * in one-shot layout listeners; the row views, background, time format, cards and verse
     * observers are then set up in turn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The restored background index and time format are reassigned from preferences further
        // down in this method.
        if (savedInstanceState != null) {
            backgroundIndex = savedInstanceState.getInt(KEY_BACKGROUND);
            timeFormat = savedInstanceState.getString(KEY_TIME_FORMAT);
            savedInstanceState.putParcelableArray(KEY_PRAYER_TIMES, prayerTimes);
        }

        View fragmentView = inflater.inflate(R.layout.fragment_prayer_times, container, false);

        Toolbar toolbar = fragmentView.findViewById(R.id.toolbar);
        // Runs once after the first layout and removes itself, then pushes the toolbar below the
        // status bar by setting its top margin to the status bar height.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(toolbar, this);
                CollapsingToolbarLayout.LayoutParams lp =
                        (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                lp.topMargin = ViewUtils.getStatusBarHeight(requireContext());
                toolbar.setLayoutParams(lp);
            }
        });
        callbacks.setupActionBar(toolbar, true);

        final View appBarLayout = fragmentView.findViewById(R.id.appbar_layout);
        // One-shot listener that sizes the app bar to three quarters of the first value returned
        // by getScreenSize; for 1080 that is 1080 * 3 / 4 = 810 pixels, using integer division.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(appBarLayout, this);
                CoordinatorLayout.LayoutParams lp =
                        (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                lp.height = (ViewUtils.getScreenSize(getContext())[0] * 3) / 4;
                appBarLayout.setLayoutParams(lp);
            }
        });

        headerBackground = fragmentView.findViewById(R.id.header_background);

        dateText = fragmentView.findViewById(R.id.prayer_times_date_text);
        locationText = fragmentView.findViewById(R.id.prayer_times_location_text);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        viewSwitcher = fragmentView.findViewById(R.id.view_switcher);
        databaseStatusText = viewSwitcher.findViewById(R.id.database_status);

        prayerTimeViews = new HashMap<>();
        String[] prayerTimeTitles = new String[]{TimeType.FAJR.getTitleCaseLabel(),
                TimeType.SUNRISE.getTitleCaseLabel(), TimeType.DUHR.getTitleCaseLabel(),
                TimeType.ASR.getTitleCaseLabel(), TimeType.MAGHRIB.getTitleCaseLabel(),
                TimeType.ISHA.getTitleCaseLabel()};

        // Each row layout must hold the label TextView as child 0 and the time TextView as child
        // 1; placeholders show until times are computed.
        for (int row = 0; row < prayerTimeRowIds.length; row++) {
            ViewGroup group = fragmentView.findViewById(prayerTimeRowIds[row]);
            TextView labelView = (TextView) group.getChildAt(0);
            TextView timeView = (TextView) group.getChildAt(1);
            labelView.setText(prayerTimeTitles[row]);
            timeView.setText("--:--");
            prayerTimeViews.put(row, new TextView[]{labelView, timeView});
        }

        // When the migration check for version 11 passes, the stored background choice is dropped
        // so the default resource value applies below.
        if (ViewUtils.shouldMigrate(getContext(), "PREF_KEY_UPGRADE_TO_VERSION", 11)) {
            preferences.edit().remove("com.cyneza.android.dharus.prefs_prayer_times_background")
                       .apply();
        }
        String s = preferences.getString("com.cyneza.android.dharus.prefs_prayer_times_background",
                                         getResources().getString(
                                                 R.string.pref_prayer_times_background_default_value));
        // Integer.valueOf throws NumberFormatException if the stored string is not numeric.
        backgroundIndex = Integer.valueOf(s);
        setBackgroundPattern(backgroundDrawables[backgroundIndex]);

        // Defaults to 24-hour format when the preference has never been written.
        use24HourFormat =
                preferences.getBoolean("com.cyneza.android.dharus.prefs_time_format", true);
        timeFormat = use24HourFormat ? "HH:mm" : "h:mm a";

        timezoneErrorCard = fragmentView.findViewById(R.id.timezone_error_card);
        timezoneErrorCard.setVisibility(View.GONE);
        timezoneErrorMessage = fragmentView.findViewById(R.id.timezone_error_message);
        Button fixTimezoneBtn = fragmentView.findViewById(R.id.fix_timezone_btn);
        // Opens the system date and time settings so the user can correct the device time zone;
        // onResume then re-checks the warning through the refresh path.
        fixTimezoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
            }
        });

        PreferenceRepository prefs = ((DharusApplication) requireContext().getApplicationContext()).getPreferenceRepository();

        NestedScrollView scrollView = fragmentView.findViewById(R.id.scroll_view);
        notifPermCard = fragmentView.findViewById(R.id.notif_perm_card);
        notifPermButton = fragmentView.findViewById(R.id.notif_perm_btn);
        notifSettingsButton = fragmentView.findViewById(R.id.notif_settings_btn);
        notifSettingsButton.setOnClickListener(this::openNotificationSettings);
        notifSettingsButton.setVisibility(View.GONE);

        // Below API 33 notifications need no runtime permission, so the card stays hidden; from
        // API 33 it shows only while POST_NOTIFICATIONS is not granted.
        boolean shouldHideCard = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            shouldHideCard = ContextCompat.checkSelfPermission(requireContext(),
                                                               Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED;
            notifPermButton.setOnClickListener(
                    v -> requestNotificationPermission(prefs, scrollView, v));
        }

        notifPermCard.setVisibility(shouldHideCard ? View.GONE : View.VISIBLE);

        // Scoped to the activity, so the view model outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(AyahViewModel.class);

        ayahTextView = fragmentView.findViewById(R.id.ayah_text_view);
        ayahTranslationTextView = fragmentView.findViewById(R.id.ayah_translation_text_view);
        ayahSourceTextView = fragmentView.findViewById(R.id.ayah_source_text_view);

        // loadDailyAyah may show the stored verse directly, and the id observer shows whatever id
        // is stored, including one newly chosen by pickRandomAyah.
        loadDailyAyah(prefs);
        prefs.getDailyAyahIdLiveData()
             .observe(getViewLifecycleOwner(), this::observeAyah);

        Button tafsirButton = fragmentView.findViewById(R.id.tafsir_btn);
        Button shareButton = fragmentView.findViewById(R.id.share_btn);
        tafsirButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        return fragmentView;
    }

    /**
     * The request count is read before launching, and it is incremented in onPermissionResult only
     * on denial. After three denials the count is 3, so the fourth tap also fades in the settings
     * button with a 200 ms transition, for users who can no longer be prompted.
     */
    @SuppressLint("NewApi")
    private void requestNotificationPermission(final PreferenceRepository prefs,
            NestedScrollView scrollView, View v) {
        int numPermRequests = prefs.getNotificationPermissionRequestCount();
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        boolean shouldShowSettingsBtn = numPermRequests > 2 & notifSettingsButton.getVisibility() == View.GONE;
        if (shouldShowSettingsBtn) {
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.setDuration(200L);
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
            TransitionManager.beginDelayedTransition(scrollView, transitionSet);
            notifSettingsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null verse leaves the current text unchanged. Bullets in the Arabic text and brackets in
     * the translation are highlighted through TafsirAdapter helpers.
     */
    private void showAyah(Ayah ayah) {
        if (ayah == null) {
            return;
        }
        currentAyah = ayah;
        ayahTextView.setText(TafsirAdapter.highlightBullets(getContext(), ayah.getText()));
        ayahTranslationTextView.setText(
                TafsirAdapter.highlightBrackets(getContext(), ayah.getTranslation()));
        ayahSourceTextView.setText(ayah.getReference());
    }

    /**
     * Called for every id the preference emits; each call attaches a new observer that shows the
     * resolved verse.
     */
    private void observeAyah(Long ayahId) {
        viewModel.getAyah(ayahId)
                 .observe(getViewLifecycleOwner(), this::showAyah);
    }

    /**
     * Picks a verse not shown recently, with two history sets. If the latest set covers every id,
     * ids outside the old set are used, or the history is reset and all ids are used when both
     * sets cover everything; otherwise ids outside the latest set are used. allAyahIds must not be
     * empty, because nextInt rejects a zero bound.
     */
    private static void pickRandomAyah(@NonNull PreferenceRepository prefs,
            List<Long> allAyahIds) {
        Set<Long> newAyahIds = new HashSet<>(allAyahIds);

        Set<Long> oldAyahIds = prefs
                .getOldAyahIds();
        Set<Long> latestAyahIds = prefs.getLatestAyahIds();

        if (latestAyahIds.containsAll(newAyahIds)) {
            if (oldAyahIds.containsAll(newAyahIds)) {
                prefs.resetAyahHistory();
            } else {
                newAyahIds.removeAll(oldAyahIds);
            }
        } else {
            newAyahIds.removeAll(latestAyahIds);
        }
        // Sets have no index, so the chosen position is found by walking the iteration order; for
        // randIndex 2 the third id visited is stored.
        int randIndex = new Random().nextInt(newAyahIds.size());
        int i = 0;
        for (Long ayahId : newAyahIds) {
            if (randIndex == i++) {
                prefs.setDailyAyahId(ayahId);
                break;
            }
        }
    }

    /**
     * The resource must be a BitmapDrawable for the cast to hold. The pattern is repeated on both
     * axes and multiplied with the primary color, so its tone follows that color.
     */
    private void setBackgroundPattern(int drawableId) {
        BitmapDrawable patternDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(),
                                                                                    drawableId);
        patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        patternDrawable.setColorFilter(
                ContextCompat.getColor(getContext(), R.color.primary),
                PorterDuff.Mode.MULTIPLY);
        ViewUtils.setBackground(headerBackground, patternDrawable);
    }

    /**
     * Reuses the stored verse if less than a day has passed since the stored timestamp (60 * 60 *
     * 24 * 1000 = 86,400,000 ms); otherwise waits for the full id list and picks a new verse.
     */
    private void loadDailyAyah(@NonNull PreferenceRepository prefs) {
        long now = System.currentTimeMillis();
        long lastAyahTimestamp = prefs.getDailyAyahTimestamp();
        final long ONE_DAY_MILLIS = 60 * 60 * 24 * 1000;
        if (now - lastAyahTimestamp < ONE_DAY_MILLIS) {
            viewModel.getAyah(prefs.getDailyAyahId())
                     .observe(getViewLifecycleOwner(), this::showAyah);
        } else {
            viewModel.getAyahIds()
                     .observe(getViewLifecycleOwner(),
                              ayahIds -> pickRandomAyah(prefs, ayahIds));
        }
    }

    /**
     * Recomputes the prayer times for today and tomorrow and refreshes the UI, or prompts the user
     * to select a location if none is set.
     */
    private void updatePrayerTimes() {
        // Runs first so the time-zone card reflects the current location even when no times can be
        // computed.
        updateTimezoneWarning();
        if (location == null) {
            Log.e(TAG, "Location not available, unable to update PrayerTimesFragment.");
            // Prompt user to set location
            if (databaseStatusText.getCompoundDrawables()[0] == null) {
                Drawable drawable =
                        ViewUtils.getTintedDrawable(getContext(), R.drawable.ic_info, ContextCompat.getColor(getContext(), R.color.primary));
                databaseStatusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
                                                                           null);
            }
            databaseStatusText.setText(R.string.select_location_text);
            // Child 1 of the switcher is the status message and child 0 is the prayer-time rows.
            if (viewSwitcher.getDisplayedChild() != 1) {
                viewSwitcher.setDisplayedChild(1);
            }
            // Tapping the message opens the location picker; onLocationSelected later clears this
            // listener.
            viewSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment dialog = new LocationDialogFragment();
                    dialog.show(getChildFragmentManager(), "LocationDialogFragment");
                }
            });
            return;
        }
        locationText.setText(String.format(getString(R.string.location_prefix), location.getName()));
        PrayerTimes prayerTimes = new PrayerTimes(getContext(), location);
        // Tomorrow's times are appended to today's by adding one calendar day to the current time,
        // so the views can move to the next day after today's last time.
        List<Time> times = prayerTimes.getTimes(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        times.addAll(prayerTimes.getTimes(calendar.getTimeInMillis()));
        this.prayerTimes = new Time[times.size()];
        times.toArray(this.prayerTimes);
        updatePrayerTimeViews();

        if (viewSwitcher.getDisplayedChild() != 0) {
            viewSwitcher.setDisplayedChild(0);
        }
    }

    /**
     * The date line is refreshed even when no times exist yet. Normally row r shows
     * prayerTimes[r]. Once index 5, today's last time, has passed, rows 0 to 2 show indices 3 to
     * 5, row 3 becomes a "tomorrow" divider with its time hidden, and rows 4 and 5 show indices 6
     * and 7.
     */
    private void updatePrayerTimeViews() {
        dateText.setText(CalendarUtils.formatDate(System.currentTimeMillis(), "EEEE, d MMMM yyyy"));

        if (prayerTimes == null) {
            return;
        }

        @ColorInt int primaryTextColor =
                ContextCompat.getColor(getContext(), R.color.primary);
        @ColorInt int lightPrimaryTextColor =
                ContextCompat.getColor(getContext(), R.color.material_light_primary_text);
        @ColorInt int lightSecondaryTextColor =
                ContextCompat.getColor(getContext(), R.color.material_light_secondary_text);

        long nowInMillis = System.currentTimeMillis();
        boolean allPrayerTimesForTodayElapsed = nowInMillis > prayerTimes[5].getTimeInMillis();

        for (int row = 0; row < prayerTimeViews.size(); row++) {
            TextView[] labelTimePair = prayerTimeViews.get(row);

            // Row 3 switches between divider styling and normal time styling, so both branches
            // must reset the appearance, typeface and visibility that the other sets.
            if (row == 3 && allPrayerTimesForTodayElapsed) {
                TextViewCompat.setTextAppearance(labelTimePair[0], R.style.text_day);
                RobotoTypefaces.setUpTypeface(labelTimePair[0],
                                           RobotoTypefaces.obtainTypeface(getContext(), RobotoTypefaces.TYPEFACE_ROBOTO_CONDENSED_REGULAR));
                labelTimePair[0].setText(R.string.tomorrow);
                labelTimePair[1].setVisibility(View.GONE);
                continue;
            } else if (row == 3) {
                TextViewCompat.setTextAppearance(labelTimePair[0], R.style.PrayerTimesText);
                RobotoTypefaces.setUpTypeface(labelTimePair[0],
                                           RobotoTypefaces.obtainTypeface(getContext(), RobotoTypefaces.TYPEFACE_ROBOTO_REGULAR));
                labelTimePair[1].setVisibility(View.VISIBLE);
            }

            int timeRow = row;
            if (allPrayerTimesForTodayElapsed) {
                // Shift used after today's last time: row 0 gives 0 + 3 = 3, row 2 gives 5, and
                // row 4 gives 4 + 2 = 6, skipping the divider row.
                timeRow = row > 2 ? row + 2 : row + 3;
            }
            Time time = prayerTimes[timeRow];

            long timeInMillis = time.getTimeInMillis();
            // Marks the next upcoming time: the first row if it is not yet past, or any later row
            // whose time is ahead while the previous array entry is behind. After today's last
            // time, row 4 (index 6) is highlighted because index 5 has passed.
            boolean highlight =
                    (row == 0 && timeInMillis >= nowInMillis) || (row > 0
                            && timeInMillis > nowInMillis
                            && prayerTimes[timeRow - 1].getTimeInMillis() < nowInMillis);
            labelTimePair[0].setText(time.getTitleCaseLabel());

            // In 12-hour mode dots are removed and the text is lower-cased, so a "p.m." marker
            // becomes "pm". The last two characters, the marker, are then dimmed to half alpha in
            // the row's color, for example "pm" in "5:42 pm".
            if (!use24HourFormat) {
                String formattedTime =
                        CalendarUtils.formatDate(timeInMillis, timeFormat)
                                     .replace(".", "")
                                     .toLowerCase();
                Spannable timeSpan = new SpannableString(formattedTime);
                @ColorInt int color = highlight ? primaryTextColor : lightSecondaryTextColor;
                timeSpan.setSpan(new ForegroundColorSpan(ViewUtils.withAlpha(color, 0.5f)),
                                 formattedTime.length() - 2, formattedTime.length(),
                                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                labelTimePair[1].setText(timeSpan);
            } else {
                labelTimePair[1].setText(time.getFormattedTime(timeFormat));
            }

            labelTimePair[0].setTextColor(highlight ? primaryTextColor : lightPrimaryTextColor);
            labelTimePair[1].setTextColor(highlight ? primaryTextColor : lightPrimaryTextColor);
        }
    }

    /**
     * Releases the MaldivesTimes binding taken in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (servicesBound) {
            getContext().unbindService(serviceConnection);
            servicesBound = false;
        }
    }

    /**
     * If prayerTimes already starts on today, only the warning and views are refreshed; otherwise
     * binding MaldivesTimes leads to a recompute through serviceConnection. The background, time
     * format and permission card are also re-checked against settings that may have changed while
     * the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        callbacks.onScreenShown(TAG);

        boolean isPrayerTimesUpdatedForToday =
                prayerTimes != null && CalendarUtils.isSameDay(prayerTimes[0].getTimeInMillis(),
                                                               System.currentTimeMillis());
        if (isPrayerTimesUpdatedForToday) {
            updateTimezoneWarning();
            updatePrayerTimeViews();
        } else {
            // When binding fails, calling onServiceDisconnected directly loads the saved location
            // and recomputes, giving the same result as a disconnect.
            if (!MaldivesTimes.bindService(getContext(), serviceConnection)) {
                // There was no service to connect. The UI will simply be updated to display the
                // current prayer times.
                serviceConnection.onServiceDisconnected(null);
            } else {
                servicesBound = true;
            }
        }

        String s = preferences.getString("com.cyneza.android.dharus.prefs_prayer_times_background",
                                         getResources().getString(
                                                 R.string.pref_prayer_times_background_default_value));
        // Refresh background pattern if the preference changed
        int i = Integer.valueOf(s);
        // Only a changed index triggers a redraw, so returning from settings without changes does
        // no drawable work.
        if (i != backgroundIndex) {
            backgroundIndex = i;
            setBackgroundPattern(backgroundDrawables[i]);
        }

        boolean prefersUse24HourFormat =
                preferences.getBoolean("com.cyneza.android.dharus.prefs_time_format", true);
        // Flips the flag to match the preference and re-renders the rows in the new format.
        if (prefersUse24HourFormat != use24HourFormat) {
            use24HourFormat = !use24HourFormat;
            timeFormat = use24HourFormat ? "HH:mm" : "h:mm a";
            updatePrayerTimeViews();
        }

        // Fills the location line if a location exists but the text was never set.
        if (location != null &&
                (locationText.getText() == null || locationText.getText().toString().isEmpty())) {
            locationText.setText(String.format(getString(R.string.location_prefix), location.getName()));
        }

        boolean isNotificationsPermissionGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isNotificationsPermissionGranted = ContextCompat.checkSelfPermission(requireContext(),
                                                                                 Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED;
        }

        // Hides the card with an animation once the permission has been granted outside this
        // screen, for example in system settings.
        if (notifPermCard.getVisibility() == View.VISIBLE && isNotificationsPermissionGranted) {
            animateVisibility(notifPermCard, View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parcelable array may be null when no location has been set.
        outState.putInt(KEY_BACKGROUND, backgroundIndex);
        outState.putString(KEY_TIME_FORMAT, timeFormat);
        outState.putParcelableArray(KEY_PRAYER_TIMES, prayerTimes);
        super.onSaveInstanceState(outState);
    }

    /**
     * onServiceConnected only shows an updating message while the database is being refreshed in
     * the background. onServiceDisconnected, also called directly when binding fails, reloads the
     * saved location and recomputes the times.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            servicesBound = true;
            // While the background update runs, the status child replaces the time rows and the
            // date line is still refreshed.
            if (MaldivesTimes.isUpdatingDatabase()) {
                // The database is being updated in the background
                if (databaseStatusText
                        .getCompoundDrawables()[0] == null) {
                    databaseStatusText.setCompoundDrawablesWithIntrinsicBounds(
                            ViewUtils.getTintedDrawable(getContext(),
                                                        R.drawable.ic_info,
                                                        ContextCompat.getColor(getContext(),
                                                                               R.color.primary)),
                            null, null,
                            null);
                }
                databaseStatusText.setText(R.string.updating_database_text);
                dateText.setText(CalendarUtils.formatDate(System.currentTimeMillis(),
                                                          "EEEE, d MMMM yyyy"));

                if (viewSwitcher.getDisplayedChild() != 1) {
                    viewSwitcher.setDisplayedChild(1);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            servicesBound = false;
            // The loaded location is cast to MaldivesLocation; updatePrayerTimes handles a null
            // result by prompting for a location.
            location = (MaldivesLocation) LocationPrefs.loadLocation(getContext());
            updatePrayerTimes();
        }
    };

    /**
     * Animate the visibility of the specified view to the provided state.
     *
     * @param view           The view whose visibility needs to be adjusted.
     * @param visibilityFlag The visibility flag to apply to the view. Should be one of {@link
     *                       View#VISIBLE} or {@link View#GONE} or {@link View#INVISIBLE}.
     */
    private void animateVisibility(@NonNull View view, int visibilityFlag) {
        // The transition runs for 800 ms with an overshoot tension of 2 and must start before the
        // visibility change so the change is recorded. The view's parent must be a ViewGroup.
        TransitionSet transitionSet = new AutoTransition();
        transitionSet.setDuration(800);
        transitionSet.setInterpolator(new OvershootInterpolator(2));
        transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
        // Start recording changes to the view hierarchy
        TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transitionSet);
        // Now when the change will be done, the changes will be in the transition effect
        view.setVisibility(visibilityFlag);
    }

    /**
     * Shows the card only when a location exists and reports its time zone as inconsistent. The
     * message resource gets five arguments, with the location's expected offset passed twice.
     */
    private void updateTimezoneWarning() {
        if (location == null || location.isTimeZoneConsistent()) {
            timezoneErrorCard.setVisibility(View.GONE);
        } else {
            timezoneErrorCard.setVisibility(View.VISIBLE);
            String phoneTimezoneName = TimeZone.getDefault().getDisplayName();
            String phoneTimezoneOffset = Location.getSystemTimeZoneOffset();
            String expectedTimezoneOffset = location.getTimeZoneOffset();
            String message = getString(R.string.timezone_error, phoneTimezoneName,
                                       phoneTimezoneOffset,
                                       location.getName(), expectedTimezoneOffset,
                                       expectedTimezoneOffset);
            Spannable spannable = new SpannableString(message);
            // Underline the word 'incorrect'
            int start = message.indexOf("incorrect");
            if (start != -1) {
                int end = start + 9;
                spannable.setSpan(new UnderlineSpan(), start,
                                  end, 0);
            }
            timezoneErrorMessage.setText(spannable);
        }
    }

    /**
     * A damped sinusoid function.
     *
     * @param freq        The frequency of oscillations.
     * @param decelFactor The rate at which the oscillation amplitude diminishes.
     * @param t           The time.
     *
     * @return The displacement at time t.
     */
    private static float dampedSine(float freq, float decelFactor, float t) {
        // Computes sin(2π * freq * t) * e^(-decelFactor * t). With freq 4 and decelFactor 2, t
        // runs from 0 to 1 through four full cycles; at t = 1/16 the value is about e^-0.125 ≈
        // 0.88, and it falls back to about 0 at t = 1.
        return (float) (Math.sin(freq * t * 2 * Math.PI) * Math.exp(-t * decelFactor));
    }

    /**
     * Keeps the permission button from being tapped while the card shakes.
     */
    private void disableNotifPermButton() {
        notifPermButton.setClickable(false);
    }

    private void enableNotifPermButton() {
        notifPermButton.setClickable(true);
    }

    /**
     * On grant the card is hidden. On denial the stored request count is increased and the card
     * shakes: xBy(-50) scaled by the damped sine moves it about 44 px at its first peak and ends
     * near its starting x, since the interpolator returns about 0 at t = 1. The button is disabled
     * for the 500 ms animation.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            animateVisibility(notifPermCard, View.GONE);
        } else {
            ((DharusApplication) requireContext().getApplicationContext()).getPreferenceRepository()
                          .incrementNotificationPermissionRequestCount();
            TimeInterpolator interpolator =
                    t -> dampedSine(4f, 2f, t);

            notifPermCard.animate()
                    .xBy(-50f)
                    .setInterpolator(interpolator)
                    .setDuration(500L)
                    .withStartAction(this::disableNotifPermButton)
                    .withEndAction(this::enableNotifPermButton)
                    .start();
        }
    }

    /**
     * Open the app's notification settings using an implicit intent.
     *
     * @param v The view responsible for launching the intent.
     */
    @SuppressLint("InlinedApi")
    private void openNotificationSettings(View v) {
        // Targets the system screen for this app's notification settings, identified by package
        // name.
        Intent settingsIntent = new Intent();

        settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());

        // Starts the settings screen only if an activity can handle it; otherwise a long toast
        // asks the user to open the settings themselves.
        if (settingsIntent.resolveActivity(requireContext().getPackageManager()) != null) {
            requireContext().startActivity(settingsIntent);
        } else {
            Toast.makeText(requireContext(), R.string.manually_open_notification_settings, Toast.LENGTH_LONG)
                    .show();
        }
    }
}
