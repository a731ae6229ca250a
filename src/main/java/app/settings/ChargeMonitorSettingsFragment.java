/*
 * Builds and drives the app's settings screens. onCreatePreferences inflates one of two preference
 * XML trees: the full one when raw info is on or a readable entry exists under
 * sys/class/power_supply, otherwise the reduced one. onCreateView then fills in summaries for
 * theme, temperature unit, notification and tone entries, depending on which screen rootKey
 * selects. While resumed, changes to shared preferences either restart the battery service with a
 * matching action or go out as local broadcasts on one intent action. The recalibration dialogs
 * call back through RecalibrateClickListener into initializeFirstStart and restartMonitor, which
 * wipe the history database and, if charging, restart monitoring.
 */
package app.settings;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.ui.LogActivity;
import androidx.preference.SeekBarPreference;
import com.miromex.chargemonitor.ui.preference.ManualCalibrateActivity;
import com.miromex.chargemonitor.ui.preference.PreferenceActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.history.db.HistoryDao;
import battery2.DividerItemDecoration;
import prefs.PreferenceWriter;
import app.async.ChargeRepository;
import util.BatteryUtils;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * The settings fragment.
 */

public class ChargeMonitorSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int UNUSED_DEFAULT = 0;
    /**
     * Key of the screen this fragment shows. Null or "mainSettings" selects the top-level branch
     * in onCreateView and "sound_screen" the notification sub-screen. It is set in
     * onCreatePreferences, which runs before onCreateView reads it.
     */
    public String rootKey;
    /**
     * Assigned in onCreatePreferences, so reading it before that would fail. Most reads and writes
     * in this class go through it, and RecalibrateClickListener writes to it directly.
     */
    public SharedPreferences preferences; //This is generally used to save user settings
    /**
     * Created on first show and then reused. onSaveInstanceState and onDestroyView check isShowing
     * on both to save or close whichever is open.
     */
    public AlertDialog recalibrateDialog, recalibrateCurrentDialog;
    
    /**
     * Each time an adapter is built, sets the action bar title to that screen's title, so nested
     * screens show their own heading. A missing action bar surfaces as NullPointerException and is
     * only logged. The returned adapter is the default one.
     */
    @Override
    public RecyclerView.Adapter onCreateAdapter(final PreferenceScreen preferenceScreen) {
        // getActivity() is null when detached; the cast assumes the host is always a PreferenceActivity.
        if (getActivity() != null) {
            final PreferenceActivity activity = (PreferenceActivity) getActivity();
            final CharSequence title = preferenceScreen.getTitle();
            try {
                activity.getSupportActionBar().setTitle(title);
            } catch (final NullPointerException e) {
                e.printStackTrace();
            }
        }
        return new PreferenceGroupAdapter(preferenceScreen);
    }
    
    /**
     * With arguments (a nested screen), the root comes from ARG_PREFERENCE_ROOT and the full XML
     * is always used. Without them, the passed rootKey is kept and the XML is chosen by probing
     * for a power supply.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean hasPowerSupply = false;
        final Bundle arguments = getArguments();
        
        if (arguments != null) {
            this.rootKey = arguments.getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT);
            setPreferencesFromResource(R.xml.preferences, this.rootKey);
        } else {
            this.rootKey = rootKey;
            // A true "rawinfo" skips the filesystem probe entirely and forces the full XML.
            if (preferences.getBoolean("rawinfo", false)) {
                hasPowerSupply = true;
            } else {
                final File powerSupplyDir = new File("sys/class/power_supply");
                if (powerSupplyDir.canRead()) {
                    boolean chargeSupply = false;
                    try {
                        // Only entries that ReadableFileFilter accepts are counted, so a readable
                        // directory whose entries are all unreadable gives length 0 and the
                        // reduced XML.
                        final File[] powerSupplies = powerSupplyDir.listFiles(new ReadableFileFilter(this));
                        if (powerSupplies.length > 0) {
                            chargeSupply = true;
                        }
                    } catch (final NullPointerException ignored){
                        //listFiles returns null if the directory can't be listed
                    }
                    if (chargeSupply) {
                        hasPowerSupply = true;
                    }
                }
            }
            // Example: rawinfo false and a readable directory with two readable entries gives
            // R.xml.preferences. An unreadable directory gives R.xml.preferences_no_power_supply.
            setPreferencesFromResource(hasPowerSupply ? R.xml.preferences : R.xml.preferences_no_power_supply, this.rootKey);
        }
    }
    
    // Clears history
    public final void clearHistory() {
        // Returns at once; clearAll runs later on the repository executor. The caller can't assume
        // the table is empty when this method returns.
        final ChargeRepository repository = AppDatabase.getInstance(getContext()).getGraphRepository();
        final Executor executor = repository.executor;
        final HistoryDao historyDao = repository.arrayDao;
        executor.execute(historyDao::clearAll);
    }
    
    /**
     * Turns off a display flag on the given {@link Preference}. If the provided {@code pref} is a
     * {@link PreferenceGroup}, it will be recursively called on each of its child preferences.
     *
     * @param pref The preference to update.
     */
    public final void resetPreferenceState(final Preference pref) {
        // Removes the left padding kept for an icon, so titles line up without icons. onCreateView
        // applies this to the whole screen after inflation.
        if (pref.isIconSpaceReserved()) {
            pref.setIconSpaceReserved(false);
        }
        
        // Groups recurse into each child, so every preference in nested groups gets the same
        // reset; a plain preference ends the recursion.
        if (pref instanceof PreferenceGroup) {
            final PreferenceGroup uncheckParent = (PreferenceGroup) pref;
            for (int i = 0; i < uncheckParent.getPreferenceCount(); i++) {
                final Preference uncheckChildPref = uncheckParent.getPreference(i);
                resetPreferenceState(uncheckChildPref);
            }
        }
    }
    
    // Updates the summary displayed on the Charge Monitor preference when the user applies changes to the notification and temperature alarm settings.
    public final void updateNotificationSummary() {
        final Preference notificationPreference;
        notificationPreference = findPreference("sound_screen"); // Notification summary container
        final StringBuilder stringBuilder = new StringBuilder(); // Create string with user saved preferences
        // The summary has two lines: the first from the full-charge settings and the second from
        // the temperature alarm. The newline appended in the first branch joins them.
        final boolean isNotificationOn = preferences.getBoolean("notifyWhenFull", false);
        
        if (isNotificationOn) {
            // Defaults of 80% and 3850 mV apply when nothing has been saved yet.
            final int notifyFullPercentage = preferences.getInt("notifyFullPercentage", 80),
                    notifyFullVoltage = preferences.getInt("notifyFullVoltage", 3850);
            // A saved value equal to its seekbar minimum counts as that condition not being set.
            // Both seekbars must be found by key for these casts to work.
            final int maxPercentSb = ((SeekBarPreference) findPreference("notifyFullPercentage")).getMin(),
                    maxVoltageSb = ((SeekBarPreference) findPreference("notifyFullVoltage")).getMin();
            // Placeholder kept only when neither saved value exceeds its seekbar minimum, "off";
            // otherwise it is replaced below.
            stringBuilder.append("Notification off\n");
            
            // Example: minimum 50 and saved 80% gives "Notification when capacity > 80%"; both
            // over gives "... or voltage > ...".
            if (notifyFullPercentage > maxPercentSb || notifyFullVoltage > maxVoltageSb) { // If a saved value exceeds the seekbar's value
                stringBuilder.setLength(0); // Clear stringBuilder
                stringBuilder.append("Notification when"); // Add users saved settings
                if (notifyFullPercentage > maxPercentSb) {
                    stringBuilder.append(" capacity > ").append(notifyFullPercentage).append("%");
                }
                if (notifyFullVoltage > maxVoltageSb) {
                    // The " or" joiner is added only when the capacity part was written, so a
                    // voltage-only summary reads "Notification when voltage > 4200mV".
                    if (notifyFullPercentage > maxPercentSb)
                        stringBuilder.append(" or");
                    stringBuilder.append(" voltage > ").append(notifyFullVoltage).append("mV");
                }
                stringBuilder.append("\n"); // Add a newline
            }
        } else {
            stringBuilder.append("Notification off\n");
        }
        
        final boolean isTemperatureAlarmOn = preferences.getBoolean("temperatureAlarm", false);
        if (isTemperatureAlarmOn) {
            // Defaults 0 and 40 are Celsius values. formatTemperature converts and rounds them
            // when the Fahrenheit preference is set.
            final int coldTemp = preferences.getInt("temperatureColdAlarmValue", 0), hotTemp = preferences.getInt("temperatureHotAlarmValue", 40);
            stringBuilder.append("Alarm when battery temperature < ").append(formatTemperature(coldTemp)).append(" or > ").append(formatTemperature(hotTemp));
        } else {
            stringBuilder.append("Alarm off");
        }
        // Overwrites any earlier summary on this entry, including the disabled text set by
        // disableChargeMonitorPreferences.
        notificationPreference.setSummary(stringBuilder.toString()); // Update notification summary container
    }
    
    // Shows a dialog asking user for confirmation before recalibrating
    public final void showRecalibrateDialog() {
        // The dialog is built once and reused; if getContext() is null on first use, recalibrateDialog
        // stays null and show() throws.
        if (recalibrateDialog == null) {
            if (getContext() != null) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                // The confirm button passes kind 1, which RecalibrateClickListener handles by also
                // setting "userRecalibrate". Cancel only closes the dialog.
                dialogBuilder.setTitle("Calibrate Charge Monitor")
                        .setMessage("The next time you charge your device, please don't use it and charge it at least 15% with a wall charger.\nThis will delete the history.")
                        .setPositiveButton("ok", new RecalibrateClickListener(this, 1))
                        .setNegativeButton("cancel", NoOpClickListener.CHARGE_CANCEL_LISTENER);
                recalibrateDialog = dialogBuilder.create();
            }
        }
        recalibrateDialog.show();
    }
    
    // Shows a dialog asking user for confirmation before recalibrating the battery current
    public final void showRecalibrateCurrentDialog() {
        // Built once and reused; same null risk as the calibration dialog when getContext() is null.
        if (recalibrateCurrentDialog == null) {
            if (getContext() != null) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                // Kind 0 makes RecalibrateClickListener reset first-start state and restart
                // monitoring without setting "userRecalibrate".
                dialogBuilder.setTitle("Recalibrate battery current")
                        .setMessage("The next time you charge your device, charge it at least 15%.\nThis will delete the history.")
                        .setPositiveButton("ok", new RecalibrateClickListener(this, 0))
                        .setNegativeButton("cancel", NoOpClickListener.CURRENT_CANCEL_LISTENER);
                recalibrateCurrentDialog = dialogBuilder.create();
            }
        }
        recalibrateCurrentDialog.show();
    }
    
    // Disables Charge Monitor related settings
    public final void disableChargeMonitorPreferences() {
        // Grays out both switches and gives them a fixed off summary. Callers skip
        // updateNotificationSummary in this state, so the "sound_screen" summary keeps the
        // disabled text.
        final SwitchPreferenceCompat notification = ((SwitchPreferenceCompat) findPreference("notifyWhenFull"));
        // Disabled once; setEnabled also refreshes the view and its dependents.
        if (notification.isEnabled()) {
            notification.setEnabled(false);
        }
        notification.setSummary("Charge Monitor is off");
        final SwitchPreferenceCompat temperatureAlarm = ((SwitchPreferenceCompat) findPreference("temperatureAlarm"));
        if (temperatureAlarm.isEnabled()) {
            temperatureAlarm.setEnabled(false);
        }
        temperatureAlarm.setSummary("Charge Monitor is off");
        findPreference("sound_screen").setSummary("Disabled because Charge Monitor is off"); // Preference summary disabled
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // super inflates the list first, so findPreference and getListView below work on the built
        // screen.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
    
        if (rootKey == null || rootKey.equals("mainSettings")) {
            final DropDownPreference themePreference = (DropDownPreference) findPreference("com_sampledev_chargemonitor_theme");
            // A null value leaves the theme summary unchanged. Any value other than the black and
            // dark keys shows as "Light".
            final String theme = themePreference.getValue();
            
            if (theme != null) {
                // Shows the selected theme's name as summary
                final String themeAsString = theme.equals("com_sampledev_chargemonitor_theme_BLACK_THEME")
                        ? "Black"
                        : theme.equals("com_sampledev_chargemonitor_theme_DARK_THEME") ? "Dark" : "Light";
                
                themePreference.setSummary(themeAsString);
            }
            
            final CheckBoxPreference fahrenheitPref = (CheckBoxPreference) findPreference("Fahrenheit");
            fahrenheitPref.setSummary(!fahrenheitPref.isChecked() ? "Celsius" : "Fahrenheit");
            
            // "on" defaults to true, so a fresh install shows live summaries rather than the
            // disabled text.
            if (!preferences.getBoolean("on", true)) {
                disableChargeMonitorPreferences();
            } else {
                updateNotificationSummary();
            }
            
            // Reopens the dialog saved in onSaveInstanceState(); the calibration dialog wins if both flags were set.
            if (savedInstanceState != null) {
                if (savedInstanceState.getBoolean("recalibrateDialogIsShowing", false)) {
                    showRecalibrateDialog();
                } else if (savedInstanceState.getBoolean("recalibrateCurrentDialog", false)) {
                    showRecalibrateCurrentDialog();
                }
            }
        } else if (rootKey.equals("sound_screen")) {
            // Before Android 8.0 the tones live in preferences and are shown by ringtone title. An
            // empty notify_tone, stored when Silent is picked in onActivityResult, shows as
            // "Silent".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                findPreference(getString(R.string.notify_preference)).setSummary(preferences.getString("notify_tone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()).equals("")
                        ? "Silent"
                        : RingtoneManager.getRingtone(getContext(), Uri.parse(preferences.getString("notify_tone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()))).getTitle(getContext()));
                // The alarm picker has no Silent option, so this summary always comes from a
                // ringtone title.
                findPreference(getString(R.string.alarm_tone_preference)).setSummary(RingtoneManager.getRingtone(getContext(), Uri.parse(preferences.getString("alarm_tone", Settings.System.DEFAULT_ALARM_ALERT_URI.toString()))).getTitle(getContext()));
            } else {
                // From Android 8.0 on, the "Battery full" and "Battery alarm" channels control
                // delivery. A channel set to IMPORTANCE_NONE unchecks its switch, and the change
                // is saved. The listener is registered only later in onResume, so this write does
                // not reach onSharedPreferenceChanged.
                final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                final boolean isBatteryFullChannelEnabled = notificationManager.getNotificationChannel("Battery full").getImportance() != NotificationManager.IMPORTANCE_NONE, isBatteryAlarmChannelEnabled = notificationManager.getNotificationChannel("Battery alarm").getImportance() != NotificationManager.IMPORTANCE_NONE;
                if (!isBatteryFullChannelEnabled) {
                    ((TwoStatePreference) findPreference("notifyWhenFull")).setChecked(false);
                }
                if (!isBatteryAlarmChannelEnabled) {
                    ((TwoStatePreference) findPreference("temperatureAlarm")).setChecked(false);
                }
            }
            
            if (!preferences.getBoolean("on", true)) {
                disableChargeMonitorPreferences();
            }
        }
    
        // Replaces all item decorations with a single divider decoration
        final RecyclerView recyclerView = getListView();
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            int itemDecorationCount = recyclerView.getItemDecorationCount();
            if (i < 0 || i >= itemDecorationCount) {
                throw new IndexOutOfBoundsException(i + " is an invalid index for size " + itemDecorationCount);
            } else {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        // Divider settings 16 and 0 go to DividerItemDecoration, whose meaning is defined there.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 16, 0));
    
        // Runs last so every preference from whichever XML was inflated loses its icon space.
        resetPreferenceState(getPreferenceScreen());
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause, so changes made while paused
        // are never handled here.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    // Saves the preference hierarchy state and which dialog is showing
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only one dialog flag is saved: if the calibration dialog is showing, the current dialog
        // is not checked. onCreateView reads the same two keys back.
        if (getPreferenceScreen() != null) {
            final Bundle container = new Bundle();
            getPreferenceScreen().saveHierarchyState(container);
            outState.putBundle("android:preferences", container);
        }
        
        if (recalibrateDialog != null && recalibrateDialog.isShowing()) {
            outState.putBoolean("recalibrateDialogIsShowing", true);
        } else if (recalibrateCurrentDialog != null && recalibrateCurrentDialog.isShowing()) {
            outState.putBoolean("recalibrateCurrentDialog", true);
        }
    }
    
    /**
     * Shows the matching recalibration dialog for the given preference.
     *
     * @param preference The preference
     */
    @Override
    public void onDisplayPreferenceDialog(final Preference preference) {
        // Other keys get no dialog, because super is never called here.
        if (preference.getKey().equals("recalibrate")) {
            showRecalibrateDialog();
        } else if (preference.getKey().equals("recalibrate_battery_current")) {
            showRecalibrateCurrentDialog();
        }
    }
    
    // React to click events in the settings
    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        // Returns true only for the two tone entries, marking them handled. Every other key,
        // including the ones that start an activity, still goes on to super.
        final String key = preference.getKey();
        
        if (key != null) {
            final Intent i;
            
            if (key.equals(getString(R.string.notify_preference))) {
                // On Android 8.0 and later the sound is set per channel, so the click opens the
                // "Battery full" channel page instead of the picker.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Notification sound");
                    i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(preferences.getString("notify_tone", Settings.System.DEFAULT_NOTIFICATION_URI.toString())));
                    // Request code 22 routes the result to the notification branch of
                    // onActivityResult; 11 below routes to the alarm branch.
                    startActivityForResult(i, 22);
                } else {
                    openChannelSettings("Battery full");
                }
                return true;
            } else if (key.equals(getString(R.string.alarm_tone_preference))) {
                // The alarm picker is used on every API level and hides the Silent choice.
                i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_ALARM_ALERT_URI);
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Temperature alarm sound");
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(preferences.getString("alarm_tone", Settings.System.DEFAULT_ALARM_ALERT_URI.toString())));
                startActivityForResult(i, 11);
                return true;
            } else if (key.equals("log_preference")) {
                LogActivity.start(getContext(), 0);
    
            } else if (key.equals("notification_settings_preference")) {
                // Android 8.0 and later has a per-app notification page. Older versions open the
                // app details screen, addressed with a package: URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                } else {
                    i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getContext().getPackageName()));
                }
                startActivity(i);
    
            } else if (key.equals("manual_calibration_screen")) {
                if (getContext() != null) {
                    getContext().startActivity(new Intent(getContext(), ManualCalibrateActivity.class));
                }
            }
        }
        return super.onPreferenceTreeClick(preference);
    }
    
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // temperatureAlarm and notifyWhenFull have no break. After refreshing the summary they
        // fall through to the threshold cases and poke the service the same way a threshold change
        // does.
        switch (key) {
            case "temperatureAlarm":
                // Turning the alarm on while its channel is blocked sends the user to that
                // channel's settings. Turning it off skips the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sharedPreferences.getBoolean(key, false)) {
                    final boolean isBatteryAlarmChannelEnabled = ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Battery alarm").getImportance() != NotificationManager.IMPORTANCE_NONE;
                    if (!isBatteryAlarmChannelEnabled) {
                        openChannelSettings("Battery alarm");
                    }
                }
                updateNotificationSummary();
            case "temperatureColdAlarmValue":
            case "temperatureHotAlarmValue":
                // The service is started only while monitoring is on and the device is charging.
                if (sharedPreferences.getBoolean("on", true) && BatteryUtils.isCharging(getContext()))
                    BatteryService.startWithAction(getContext(), BatteryService.ACTION_PREFERENCE_CHANGE_TEMP_ALARM);
                break;
            
            case "notifyWhenFull":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sharedPreferences.getBoolean(key, false)) {
                    final boolean isBatteryFullChannelEnabled = ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Battery full").getImportance() != NotificationManager.IMPORTANCE_NONE;
                    if (!isBatteryFullChannelEnabled) {
                        openChannelSettings("Battery full");
                    }
                }
                updateNotificationSummary();
            case "notifyFullPercentage":
            case "notifyFullVoltage":
                if (sharedPreferences.getBoolean("on", true) && BatteryUtils.isCharging(getContext()))
                    BatteryService.startWithAction(getContext(), BatteryService.ACTION_PREFERENCE_CHANGE_NOTIFICATION);
                break;
            
            case "Fahrenheit":
                // Change preference summary once the shared preference "Fahrenheit" changes
                final CheckBoxPreference fahrenheitPref = (CheckBoxPreference) findPreference("Fahrenheit");
                fahrenheitPref.setSummary(!fahrenheitPref.isChecked() ? "Celsius" : "Fahrenheit");
    
                // Sends the new unit as the "fahrenheit" extra. The summary is rebuilt only while
                // monitoring is on, so the disabled text stays otherwise.
                sendMessageWithExtra(111, "fahrenheit", sharedPreferences.getBoolean(key, false));
                if (sharedPreferences.getBoolean("on", true))
                    updateNotificationSummary();
                break;
            
            case "com_sampledev_chargemonitor_theme":
                // Broadcast goes out before recreate, while getContext() still returns the
                // attached context.
                sendMessage(444);
                // Recreates the activity so the new theme applies; getActivity() is assumed non-null while
                // the listener is registered.
                getActivity().recreate();
                break;
    
            case "showHelpFAB":
                // Sends the value as "isFabVisible", which is true when the preference was never
                // set.
                sendMessageWithExtra(333, "isFabVisible", sharedPreferences.getBoolean(key, true));
                break;
            
            case "rawinfo":
                sendMessage(222);
                break;
        }
    }
    /**
     * When monitoring is on and charging, this stops the service, queues the history wipe, and
     * starts the service again with ACTION_POWER_CONNECTED. It then broadcasts MESSAGE_NEW_DATA.
     * Otherwise it only clears the history.
     */
    public final void restartMonitor() {
        // Gets context
        final Context mContext = getContext();
        if (mContext == null)
            return;
        
        // If the fragment is detached at this point, nothing happens at all, not even the history
        // wipe.
        if (preferences.getBoolean("on", true) && BatteryUtils.isCharging(mContext)) {
            // Return if the fragment isn't currently attached to an activity
            if (getActivity() == null)
                return;
            
            // Stops the monitor
            BatteryService.sendStopAction(mContext);
            
            // Cleans old data
            clearHistory();
            
            BatteryService.startWithAction(mContext, BatteryService.ACTION_POWER_CONNECTED);
            
            sendMessage(BatteryService.MESSAGE_NEW_DATA);
        } else {
            clearHistory();
        }
    }
    
    // Formats temperature according to the user preferences
    public final String formatTemperature(final int temperature) {
        // Celsius prints the integer as given. Fahrenheit goes through BatteryUtils.toFahrenheit
        // and Math.round, so a converted 98.6 prints as "99°F".
        if (preferences.getBoolean("Fahrenheit", false)) {
            return Math.round(BatteryUtils.toFahrenheit(temperature)) + "°F";
        } else {
            return temperature + "°C";
        }
    }
    
    /**
     * Opens the system page for one of this app's notification channels, chosen by channel ID.
     * Every call site here is behind an Android 8.0 check.
     */
    @TargetApi(26)
    public void openChannelSettings(final String channel) {
        final Intent i = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        i.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        i.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
        startActivity(i);
    }
    
    // Local broadcast with a message code
    public final void sendMessage(final int message) {
        // All broadcasts from this fragment share this action, and receivers tell them apart by
        // the integer "message" extra. When detached, nothing is sent.
        if (getContext() != null) {
            final Intent i = new Intent("com.miromex.chargemonitor.new.history.data");
            i.putExtra("message", message);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }
    }
    
    // Sends local broadcast with extra boolean
    public final void sendMessageWithExtra(final int message, final String extraName, final boolean extraValue) {
        // Same as sendMessage, plus one boolean extra under the given name.
        if (getContext() != null) {
            final Intent i = new Intent("com.miromex.chargemonitor.new.history.data");
            i.putExtra("message", message);
            i.putExtra(extraName, extraValue);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }
    }
    
    // Sets the first-start flag and resets the current divider
    public final void initializeFirstStart() {
        // Both recalibration paths call this before restartMonitor. firstStart goes through
        // PreferenceWriter, while currentDivider is written with a direct apply.
        PreferenceWriter.putBoolean(preferences, "firstStart", true);
        preferences.edit().putInt("currentDivider", 1).apply();
    }
    
    // Stores the picked ringtone and updates the summary
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A null data intent skips both branches and goes to super.
        if (requestCode == 22 && data != null) {
            final Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            final Preference notifyPref = findPreference(getString(R.string.notify_preference));
            
            if (ringtone != null) {
                preferences.edit().putString("notify_tone", ringtone.toString()).apply();
            } else { // Ringtone is null when the user picks the "Silent" option
                // onCreateView checks for this empty string to show "Silent" again later.
                preferences.edit().putString("notify_tone", "").apply();
                notifyPref.setSummary("Silent");
                return;
            }
    
            notifyPref.setSummary(RingtoneManager.getRingtone(getContext(), ringtone).getTitle(getContext()));
        
        } else if (requestCode == 11 && data != null) {
            final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            final Preference alarmPref = findPreference(getString(R.string.alarm_tone_preference));
        
            if (uri != null) {
                preferences.edit().putString("alarm_tone", uri.toString()).apply();
            } else {
                // A null alarm URI leaves both the stored tone and the summary unchanged.
                return;
            }
        
            alarmPref.setSummary(RingtoneManager.getRingtone(getContext(), uri).getTitle(getContext()));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onDestroyView() {
        // A dialog still showing when the view goes away is closed here. onCreateView can reopen
        // it from the flag stored in onSaveInstanceState.
        super.onDestroyView();
        // Closes whichever recalibration dialog is still showing
        if (recalibrateDialog != null && recalibrateDialog.isShowing()) {
            recalibrateDialog.cancel();
        } else if (recalibrateCurrentDialog != null && recalibrateCurrentDialog.isShowing()) {
            recalibrateCurrentDialog.dismiss();
        }
    }
}
