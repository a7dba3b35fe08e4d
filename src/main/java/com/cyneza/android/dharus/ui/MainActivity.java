/*
 * Runs as the single activity that swaps screens in fragment_container under a navigation drawer.
 * The prayer-times fragment is the base screen, and every other screen is pushed on the back stack
 * above it. Fragments call back through ToolbarHost to set up the bar and mark the drawer. When
 * the user picks a location, it is saved, alarms are rescheduled, the widget is refreshed, and the
 * visible prayer-times fragment is told.
 */
package com.cyneza.android.dharus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.alarm.AlarmScheduler;
import com.cyneza.android.dharus.prayertimes.LocationPrefs;
import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;
import com.cyneza.android.dharus.tafsirmodel.Ayah;
import com.cyneza.android.dharus.ui.widget.PrayerTimesWidget;
import com.google.android.material.navigation.NavigationView;

import app.dialogs.LocationDialogFragment;
import app.dialogs.ShareAyahFragment;
import app.tafsir.ui.DharusListFragment;
import app.tafsir.ui.PreferencesFragment;
import app.tafsir.ui.TafsirFragment;
import app.util.LocationCallback;
import app.util.ToolbarHost;

public class MainActivity extends AppCompatActivity implements ToolbarHost,
        PrayerTimesFragment.AyahInteractionListener, LocationCallback,
        NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // After recreation the FragmentManager restores the shown fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new PrayerTimesFragment())
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // showScreen with the prayer-times id only clears the back stack, which brings back the
        // base screen.
        if ("MainActivity.ACTION_SHOW_PRAYER_TIMES".equals(intent.getAction())) {
            showScreen(R.id.nav_prayer_times);
        }
    }

    /**
     * The tag is ignored, and the checked item follows the fragment now in the container. Any
     * other fragment, such as TafsirFragment, marks prayer times.
     */
    @Override
    public void onScreenShown(String tag) {
        // Mark the shown screen in the drawer
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof DharusListFragment) {
            navigationView.setCheckedItem(R.id.nav_lectures);
        } else if (fragment instanceof PreferencesFragment) {
            navigationView.setCheckedItem(R.id.nav_settings);
        } else {
            navigationView.setCheckedItem(R.id.nav_prayer_times);
        }
    }

    @Override
    public ActionBar setupActionBar(Toolbar bar, boolean sticky) {
        setSupportActionBar(bar);
        // Each screen sets up its own bar, so the previous toggle is removed to keep toggles from
        // piling up on the drawer.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = null;
        }
        // When not sticky, no toggle is attached. The bar's home presses then reach
        // onOptionsItemSelected as android.R.id.home.
        if (sticky) {
            // Top level screen: the navigation button opens the drawer
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, bar,
                    R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
        return getSupportActionBar();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showScreen(item.getItemId());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showScreen(int navItemId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Prayer times is the first screen, the others are stacked on it
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (navItemId == R.id.nav_lectures) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, new DharusListFragment())
                    .addToBackStack(null)
                    .commit();
        } else if (navItemId == R.id.nav_settings) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, PreferencesFragment.newInstance(null))
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Menu item id 2001 opens the location picker, whose result comes back through
            // onLocationSelected.
            case 2001:
                new LocationDialogFragment().show(getSupportFragmentManager(), "LocationDialogFragment");
                return true;
            case android.R.id.home:
                // Pops one screen, the step that the navigation button takes on non-sticky
                // screens.
                getSupportFragmentManager().popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any fragment is popped.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTafsirClick(Ayah ayah) {
        // Pushed on the back stack, so back returns to the screen that showed the ayah.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, TafsirFragment.newInstance(ayah))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onShareClick(Ayah ayah) {
        ShareAyahFragment.newInstance(ayah, "ayah_" + ayah.getKey())
                .show(getSupportFragmentManager(), "ShareAyahFragment");
    }

    @Override
    public void onLocationSelected(MaldivesLocation location) {
        // The location must be saved first, because scheduleAlarms loads the saved location rather
        // than taking this one.
        LocationPrefs.saveLocation(this, location, false);
        AlarmScheduler.rescheduleAlarms(this);
        PrayerTimesWidget.requestUpdate(this);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only a visible prayer-times fragment is told; other screens pick up the new location
        // when they are shown.
        if (fragment instanceof PrayerTimesFragment) {
            ((PrayerTimesFragment) fragment).onLocationSelected(location);
        }
    }
}
