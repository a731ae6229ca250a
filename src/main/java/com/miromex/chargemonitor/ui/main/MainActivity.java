/*
 * Runs the app's main screen and picks one of two layouts: a tab pager with info, history and
 * optional raw pages, or a tablet layout where each page sits in its own container. A local
 * broadcast receiver takes messages from the battery service and updates the pages, the help
 * button or the calibration settings, or rebuilds the page set. A page listener enables and fades
 * the sort and clean-history menu items so they are active only on the history page. onPause saves
 * the pager's page index in preferences and removes that listener, and onResume restores the index
 * and adds the listener back.
 */
package com.miromex.chargemonitor.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.miromex.chargemonitor.ChargeMonitorApp;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.service.ConnectedMonitorService;
import com.miromex.chargemonitor.ui.LogActivity;
import com.miromex.chargemonitor.ui.custom_view.ScrollViewPager;
import com.miromex.chargemonitor.ui.help_feedback.HelpFeedbackActivity;
import com.miromex.chargemonitor.ui.preference.PreferenceActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.ui.graphs.ThemedActivity;
import battery2.CalibrationSettings;
import app.ui.MessageDialog;
import app.ui.PageFadeListener;
import ui.main.AbstractHistoryFragment;
import ui.main.FirstTimeHistoryFragment;
import fragments.MonitorSwitchListener;
import app.ui.graphs.ClickDispatcher;
import pager.WindowFader;
import prefs.PreferenceWriter;
import androidx.fragment.app.FragmentPagerAdapter;
import util.BatteryUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.view.ActionMode;

public class MainActivity extends ThemedActivity implements HistoryFragment.HistoryCallback {

    public static final int DEFAULT_VALUE = 0;

    /** The log tag */
    public final String logTag = "MainActivity";

    /** Main root view */
    public CoordinatorLayout rootLayout;

    /** Views used by the tab layout. */
    public ScrollViewPager viewPager;
    /**
     * Set only in the pager layout, like viewPager, coverView and pagerAdapter; in the tablet
     * layout these stay null, so code using them first checks isTabletLayout or tests them for
     * null.
     */
    public TabLayout tabLayout;
    // FragmentAdapter for the ScrollViewPager
    public FragmentTabAdapter pagerAdapter;

    /** Views used by the tablet layout. */
    public TextView infoTextView;
    /**
     * Set only in the tablet layout; their background is recoloured when an action mode starts or
     * finishes.
     */
    public TextView historyTextView;

    /** Other views */
    public View coverView;

    /** Toolbar and related items */
    public Toolbar toolbar;
    /**
     * Assigned in onCreateOptionsMenu, so they are null until the menu exists; the receiver and
     * the page fader test for null before using them.
     */
    public MenuItem sortItem;
    public MenuItem cleanHistoryItem;
    public Drawable sortIcon;
    public Drawable cleanHistoryIcon;

    /** Main dialogs */
    public MessageDialog changelogDialog;
    /**
     * Whether this dialog is showing is saved in onSaveInstanceState, and onCreate reopens it
     * after recreation.
     */
    public MessageDialog setupDialog;

    public FloatingActionButton helpFab;

    // Pages
    public InfoFragment infoFragment;
    /**
     * Holds a FirstTimeHistoryFragment while the "firstStart" preference is true, otherwise a
     * HistoryFragment.
     */
    public AbstractHistoryFragment historyFragment;
    /**
     * Created only when the "rawinfo" preference is true.
     */
    public RawFragment rawFragment;

    // Main preferences
    public SharedPreferences preferences;

    // Whether we're showing a tablet layout
    public boolean isTabletLayout;

    /**
     * Each message other than MESSAGE_NEW_DATA is handled in the switch and returns early; only
     * MESSAGE_NEW_DATA reaches the rebuild below the switch.
     */
    public final BroadcastReceiver historyDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.miromex.chargemonitor.new.history.data")) {
                // A missing "message" extra reads as 77, the value the first case treats as
                // invalid data.
                int message = intent.getIntExtra("message", 77);
                if (message != BatteryService.MESSAGE_NEW_DATA) {
                    switch (message) {
                        case 77:
                            if (rootLayout != null) {
                                // A duration of 0 is Snackbar.LENGTH_LONG.
                                Snackbar.make(rootLayout, "Data is invalid", 0).show();
                            }
                            return;
                        case BatteryService.MESSAGE_STOP_MONITORING:
                            if (historyFragment != null) {
                                // When the intent has no "historyID" extra, -1 is passed.
                                historyFragment.setLastUpdate(intent.getLongExtra("historyID", -1));
                            }
                            return;
                        case 111:
                            if (infoFragment != null) {
                                // Both fragments read the same "fahrenheit" extra and fall back to
                                // false when it is absent.
                                infoFragment.useFahrenheit = intent.getBooleanExtra("fahrenheit", false);
                                if (infoFragment.temperatureTextView != null)
                                    infoFragment.temperatureTextView.append(" ");
                            }
                            if (historyFragment != null) {
                                historyFragment.updateTemperatureTexts(intent.getBooleanExtra("fahrenheit", false));
                            }
                            return;
                        case 222:
                            // Writing 2 makes the next onResume select page 2, the raw page that
                            // setupPages adds. If this arrives while the activity is paused, it
                            // replaces the index that onPause saved.
                            if (preferences.getBoolean("rawinfo", false)) {
                                preferences.edit().putInt("return_to_history", 2).apply();
                            }

                            // pagerAdapter is null in the tablet layout, so the pages are rebuilt
                            // only in the pager layout.
                            if (pagerAdapter != null) {
                                setupPages();
                            }
                            return;
                        case 333:
                            // The help button shows unless the extra is present and false, and
                            // each page adjusts its bottom spacing to match.
                            boolean isFabVisible = intent.getBooleanExtra("isFabVisible", true);
                            setHelpFabVisible(isFabVisible);

                            if (infoFragment != null) {
                                infoFragment.updateHelpPadding(isFabVisible);
                            }

                            if (historyFragment != null) {
                                historyFragment.setCompactMode(isFabVisible);
                            }

                            if (rawFragment != null) {
                                rawFragment.updateBottomPadding(isFabVisible);
                            }
                            return;
                        case 444:
                            // recreate runs onCreate again, which chooses the layout anew from the
                            // current preferences.
                            recreate();
                            return;
                        default:
                            return;
                    }
                }

                if (infoFragment != null) {
                    // Copies the latest calibration preferences into the info page's view model
                    // before the pages are rebuilt.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(infoFragment.getContext());

                    infoFragment.firstStart = preferences.getBoolean("firstStart", true);
                    // When the preference is unset, it defaults to true only on API levels below
                    // 21.
                    boolean usesKitkatBatteryManager = preferences.getBoolean("KitKatBatteryManager", Build.VERSION.SDK_INT < 21);
                    int currentDivider = preferences.getInt("currentDivider", 1);

                    // update view model
                    CalibrationSettings calibration = infoFragment.viewModel.preferences;
                    calibration.useKitKatCurrent = usesKitkatBatteryManager;
                    calibration.currentDivider = currentDivider;
                }

                if (historyFragment != null) {
                    // The action mode is ended before the fragment is dropped. Clearing the field
                    // makes setupPages, or the tablet branch below, build a new history page that
                    // matches the current "firstStart" value.
                    historyFragment.finishActionMode();
                    historyFragment = null;
                }

                if (viewPager != null) {
                    // setupPages installs the adapter again, so the current index is read before
                    // the rebuild and set back after it.
                    int currentPage = viewPager.getCurrentItem();
                    setupPages();
                    viewPager.setCurrentItem(currentPage);

                    // The page listener is only attached while the history has no actions
                    if (historyFragment != null && historyFragment.hasHistoryActions()) {
                        viewPager.removeOnPageChangeListener(pageChangeListener);
                    } else {
                        viewPager.addOnPageChangeListener(pageChangeListener);
                    }
                } else {
                    // The tablet layout has no pager: the new history page goes straight into its container.
                    historyFragment = preferences.getBoolean("firstStart", true) ? new FirstTimeHistoryFragment() : new com.miromex.chargemonitor.ui.main.HistoryFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.history_container, historyFragment, "history_fragment").commit();
                }

                // Show the main menu buttons unless this is the first start
                if (sortItem != null && preferences != null) {
                    boolean isFirstStart = preferences.getBoolean("firstStart", true);
                    sortItem.setVisible(!isFirstStart);
                    cleanHistoryItem.setVisible(!isFirstStart);
                }
            }
        }
    };

    public final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turning the screen off ends any open history action mode.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                historyFragment.finishActionMode();
            }
        }
    };

    /**
     * Enables and fades the history menu items as the pages change
     */
    public final PageFadeListener pageChangeListener = new PageFadeListener(new WindowFader() {
        @Override
        public void onPageSelected(int position) {
            // Index 1 is the history page, the second page setupPages adds.
            sortItem.setEnabled(position == 1);
            cleanHistoryItem.setEnabled(position == 1);
        }

        @Override
        public void onIconAlphaChanged(int alpha) {
            // Both icons are set together in onCreateOptionsMenu, so checking one for null covers
            // both.
            if (sortIcon != null) {
                sortIcon.setAlpha(alpha);
                cleanHistoryIcon.setAlpha(alpha);
            }
        }
    });

    /**
     * Rebuilds the pager pages in a fixed order: info at 0, history at 1, and raw at 2 when
     * "rawinfo" is true. Existing fragments are reused and missing ones are created. This needs
     * pagerAdapter and viewPager, so it runs only in the pager layout.
     */
    public final void setupPages() {
        if (pagerAdapter.getCount() > 0) {
            pagerAdapter.fragments.clear();
            pagerAdapter.titles.clear();
        }

        // Creates the info fragment only on first use and keeps it in the field for later
        // rebuilds.
        pagerAdapter.addFragment(infoFragment == null ? infoFragment = new InfoFragment() : infoFragment, getString(R.string.info_fragment_name));

        if (historyFragment == null) {
            if (preferences.getBoolean("firstStart", true)) {
                historyFragment = new FirstTimeHistoryFragment();
            } else {
                historyFragment = new com.miromex.chargemonitor.ui.main.HistoryFragment();
            }
        }
        pagerAdapter.addFragment(historyFragment, getString(R.string.history_fragment_name));

        if (preferences.getBoolean("rawinfo", false)) {
            pagerAdapter.addFragment(rawFragment = (rawFragment == null ? new RawFragment() : rawFragment), "Power supply");
        }

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The dialog is built once and then reused on later calls.
     */
    public final void showSetupDialog() {
        if (setupDialog == null) {
            setupDialog = new MessageDialog(this,
                    false, false, true,
                    "Setting up...",
                    "Charge monitor will finish its calibration after you charge your device 15%");
        }
        setupDialog.dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: a wide screen that is not flagged as a tablet gets the tablet layout only when
        // "rawinfo" is false; with raw info turned on it falls back to the pager layout.
        isTabletLayout = getResources().getBoolean(R.bool.isTablet) || (getResources().getBoolean(R.bool.isWide) && !preferences.getBoolean("rawinfo", false));
        int layoutId = isTabletLayout ? R.layout.activity_main_tablet : R.layout.activity_main;

        setContentView(layoutId);

        rootLayout = (CoordinatorLayout) findViewById(R.id.main_root);
        toolbar = (Toolbar) rootLayout.findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        if (!isTabletLayout) {
            viewPager = (ScrollViewPager) rootLayout.findViewById(R.id.main_viewpager);
            tabLayout = (TabLayout) rootLayout.findViewById(R.id.tab_layout);
            coverView = rootLayout.findViewById(R.id.cover_view);
            // The cover view is shown during action mode (see onSupportActionModeStarted) and
            // swallows all touches on the tabs while it is visible.
            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume every touch
                    return true;
                }
            });
            tabLayout.setupWithViewPager(viewPager);
            // Posting defers the read until after layout, when the tab bar's height has been
            // measured.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    coverView.setMinimumHeight(tabLayout.getHeight());
                }
            });
            pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        }

        helpFab = (FloatingActionButton) rootLayout.findViewById(R.id.main_fab);
        setHelpFabVisible(preferences.getBoolean("showHelpFAB", true));

        if (savedInstanceState != null) {
            if (!isTabletLayout) {
                // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", and
                // item ids come from getItemId below, so the info page uses 0 and the raw page
                // uses 2.
                infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 0);
                // The history page is looked up by an id that depends on "firstStart", because
                // getItemId keys history pages by getFragmentId rather than by position.
                historyFragment = (AbstractHistoryFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + (preferences.getBoolean("firstStart", true) ? 87 : 77));
                rawFragment = (RawFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + 2);
            }
            if (savedInstanceState.getBoolean("firstTimeDialog", false)) {
                showSetupDialog();
            }
        } else {
            // On a fresh start, the setup dialog wins on first start. Otherwise the changelog is
            // shown once and its flag is cleared so it does not appear on the next launch.
            if (preferences.getBoolean("firstStart", true)) {
                showSetupDialog();
            } else {
                if (preferences.getBoolean("show_changelog_on_start", false)) {
                    if (changelogDialog == null) {
                        changelogDialog = new MessageDialog(this,
                                true, true, true,
                                getString(R.string.title_changelog),
                                getString(R.string.changelog_version_1_6_3));
                    }
                    changelogDialog.dialog.show();

                    PreferenceWriter.putBoolean(preferences, "show_changelog_on_start", false);
                }
            }
        }

        if (!isTabletLayout) {
            setupPages();
        } else {
            // The tablet layout uses its own tags, "InfoFragment", "history_fragment" and
            // "raw_fragment", and places fragments with replace instead of a pager.
            if (infoFragment == null) {
                infoFragment = (InfoFragment) getSupportFragmentManager().findFragmentByTag("InfoFragment");
            }
            if (savedInstanceState != null) {
                historyFragment = (AbstractHistoryFragment) getSupportFragmentManager().findFragmentByTag("history_fragment");
                rawFragment = (RawFragment) getSupportFragmentManager().findFragmentByTag("raw_fragment");
            }
            if (historyFragment == null) {
                if (preferences.getBoolean("firstStart", true)) {
                    historyFragment = new FirstTimeHistoryFragment();
                } else {
                    historyFragment = new com.miromex.chargemonitor.ui.main.HistoryFragment();
                }
            }
            FragmentTransaction historyTransaction = getSupportFragmentManager().beginTransaction();
            historyTransaction.replace(R.id.history_container, historyFragment, "history_fragment");
            historyTransaction.commit();

            // Raw info - check if we need to show it
            if (!preferences.getBoolean("rawinfo", false)) {
                View rawLayout = rootLayout.findViewById(R.id.raw_layout);
                rawLayout.setVisibility(View.GONE);
            } else {
                if (rawFragment == null)
                    rawFragment = new RawFragment();
                FragmentTransaction rawTransaction = getSupportFragmentManager().beginTransaction();
                rawTransaction.replace(R.id.raw_container, rawFragment, "raw_fragment");
                rawTransaction.commit();
            }

            // Other tablet views
            infoTextView = (TextView) findViewById(R.id.info_textview);
            historyTextView = (TextView) findViewById(R.id.history_textview);
        }

        // Registered here and unregistered in onDestroy, so messages still arrive while the
        // activity is paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(historyDataReceiver, new IntentFilter("com.miromex.chargemonitor.new.history.data"));

        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // On API 26 and up, with monitoring switched on: if the device is charging and no
        // monitoring is running, the charging service starts; in every other case, including
        // charging with monitoring already active, the connected monitor runs in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && preferences.getBoolean("on", true)) {
            if (BatteryUtils.isCharging(this) && !BatteryService.monitoring) {
                BatteryService.startChargingService(this);
            } else {
                LogActivity.log(MainActivity.this, logTag + " onCreate start ConnectedMonitorService", 1);
                ConnectedMonitorService.launchForeground(MainActivity.this);
            }
        }
    }

    /**
     * Hides the log item and ties the monitor switch to the "on" preference. It also caches the
     * history item icons for the page fader and sets the items' first state from "firstStart" and
     * the current page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem logItem = menu.findItem(R.id.action_log);
        logItem.setVisible(false);

        MenuItem switchMenuItem = menu.findItem(R.id.main_switch);
        SwitchCompat monitorSwitch = (SwitchCompat) switchMenuItem.getActionView().findViewById(R.id.monitor_switch);
        TooltipCompat.setTooltipText(monitorSwitch, "Monitor charging");
        monitorSwitch.setChecked(preferences.getBoolean("on", true));
        monitorSwitch.setOnCheckedChangeListener(new MonitorSwitchListener(this));

        sortItem = menu.findItem(R.id.main_sort);
        cleanHistoryItem = menu.findItem(R.id.main_clean_history);
        sortIcon = sortItem.getIcon();
        cleanHistoryIcon = cleanHistoryItem.getIcon();

        if (preferences.getBoolean("firstStart", true)) {
            sortItem.setVisible(false);
            cleanHistoryItem.setVisible(false);
            sortItem.setEnabled(false);
            cleanHistoryItem.setEnabled(false);
        } else {
            if (!isTabletLayout) {
                // Matches what pageChangeListener would set, because the menu can be created after
                // the pager has already moved.
                sortItem.setEnabled(viewPager.getCurrentItem() == 1);
                cleanHistoryItem.setEnabled(viewPager.getCurrentItem() == 1);
                // Alpha runs from 0 to 255: the icons get 225 on the history page and are fully
                // transparent on any other page.
                int color = viewPager.getCurrentItem() == 1 ? 225 : 0;
                if (sortIcon != null) {
                    sortIcon.setAlpha(color);
                    cleanHistoryIcon.setAlpha(color);
                }
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes both registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(historyDataReceiver);

        unregisterReceiver(screenOffReceiver);

        // Because this is an else-if, at most one dialog is dismissed, and the changelog is
        // checked first.
        if (changelogDialog != null && changelogDialog.isDialogShowing()) {
            changelogDialog.dialog.dismiss();
        } else if (setupDialog != null && setupDialog.isDialogShowing()) {
            setupDialog.dialog.dismiss();
        }

        // Below API 26, this clears any InputMethodManager field that still points at a view of
        // this activity, so the manager stops holding views of the destroyed activity.
        if (Build.VERSION.SDK_INT < 26) {
            // Clear the InputMethodManager's references to this activity's views
            InputMethodManager imm = null;
            try {
                imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (imm == null) return;

            String [] reflectedViews = new String [] {"mCurRootView", "mServedView", "mNextServedView"};

            for (String reflectedView : reflectedViews) {
                try {
                    Field reflectedField = imm.getClass().getDeclaredField(reflectedView);
                    if (reflectedField == null) continue;
                    if (!reflectedField.isAccessible()) reflectedField.setAccessible(true);

                    Object reflectedView1 = reflectedField.get(imm);
                    if (reflectedView1 == null) continue;
                    if (!(reflectedView1 instanceof View)) continue;
                    // A view from another context ends the whole loop, so any fields after it are
                    // left untouched.
                    if (((View) reflectedView1).getContext() != this) {
                        // The view is not from this Context; leave alone!
                        return;
                    } else {
                        reflectedField.set(imm, null);
                    }
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // An application-wide flag decides whether leaving the screen closes the history action
        // mode.
        if (((ChargeMonitorApp) getApplication()).finishActionModeOnStop) {
            historyFragment.finishActionMode();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (setupDialog != null)
            outState.putBoolean("firstTimeDialog", setupDialog.isDialogShowing());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isTabletLayout) {
            // Saves the page so onResume can return to it; the listener is removed here and added
            // back in onResume.
            preferences.edit().putInt("return_to_history", viewPager.getCurrentItem()).apply();
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isTabletLayout) {
            // Defaults to page 0, the info page, when nothing has been saved.
            viewPager.setCurrentItem(preferences.getInt("return_to_history", 0));
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Each call that shows the button attaches a new ClickDispatcher. helpFab must already be
     * found, so this runs only after findViewById in onCreate.
     */
    @SuppressLint("RestrictedApi")
    public final void setHelpFabVisible(boolean isVisible) {
        if (isVisible) {
            helpFab.setVisibility(View.VISIBLE);
            helpFab.setOnClickListener(new ClickDispatcher(this));
        } else {
            helpFab.setVisibility(View.GONE);
        }
    }

    @Override
    public int getBottomInset() {
        // Converts 88 dp to pixels: at a density of 2.0 that is 176 px, and at 2.625 it rounds
        // 231.0 to 231. A hidden button gives 0.
        return (helpFab != null && helpFab.getVisibility() != View.GONE) ?
                Math.round(88f * getResources().getDisplayMetrics().density) : 0;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode actionMode) {
        if (isTabletLayout) {
            infoTextView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            historyTextView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            coverView.setVisibility(View.GONE);
            viewPager.setCanScrollHorizontally(true);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onSupportActionModeStarted(ActionMode actionMode) {
        // While an action mode runs, the pager layout blocks swiping and covers the tabs with
        // coverView, and both layouts darken the headers. onSupportActionModeFinished reverses
        // this.
        if (isTabletLayout) {
            infoTextView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            historyTextView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            viewPager.setCanScrollHorizontally(false);
            coverView.setVisibility(View.VISIBLE);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Settings and help fall through to startActivity; the log item starts its own activity
        // and returns at once.
        switch (item.getItemId()) {
            case R.id.action_settings:
                closeOptionsMenu();
                intent = new Intent(this, PreferenceActivity.class);
                break;
            case R.id.action_help_feedback:
                intent = new Intent(this, HelpFeedbackActivity.class);
                break;
            case R.id.action_log:
                LogActivity.start(this, 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);

        return true;
    }

    /**
     * fragments and titles are parallel lists that share each index. addFragment is the only
     * method here that appends, and it always adds to both.
     */
    public static class FragmentTabAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The history page's id follows the fragment shown, so swapping the first-start page for
         * the real one gives the pager a new page.
         */
        @Override
        public long getItemId(int position) {
            final Fragment fragment = fragments.get(position);
            return fragment instanceof AbstractHistoryFragment ? ((AbstractHistoryFragment) fragment).getFragmentId() : position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as moved makes the pager destroy and re-create all pages
            // whenever the set changes, so fragments replaced by setupPages are not left showing.
            return POSITION_NONE;
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
