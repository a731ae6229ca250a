/*
 * Shows live battery readings (voltage, current, temperature, health, technology, charge level and
 * power source) on one page. onCreate reads the display preferences, works out the left margin in
 * pixels and subscribes to a StatsViewModel whose LiveData delivers each BatteryInfo to
 * updateBatteryInfo. onViewCreated binds every view field and pushes one first reading taken from
 * the sticky battery broadcast, so the page is filled before the first LiveData value arrives.
 * updateBatteryInfo needs those view fields, so it must run only after onViewCreated.
 * lastPowerSource carries state between readings so the power label is rewritten only when the
 * plug type changes.
 */
package com.miromex.chargemonitor.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.R;

import java.util.Locale;

import battery.BatteryInfo;

import ui.main.BasePageFragment;
import ui.main.InfoSnackbarCallback;

import util.BatteryUtils;

import app.zenrovio.StatsViewModel;

public class InfoFragment extends BasePageFragment {

    /**
     * Custom Snackbar duration in milliseconds (4 seconds), used in place of the LENGTH_*
     * constants.
     */
    private static final int HELP_SNACKBAR_DURATION = 4000;

    public TextView currentTextView;
    public TextView voltageTextView;
    public TextView temperatureTextView;
    public TextView healthTextView;

    public TextView technologyTextView;

    public RelativeLayout batteryNotPresentLayout;
    public RelativeLayout batteryPresentLayout;

    public TextView powerTextView;
    public TextView currentLevelTextView;
    public ImageView powerImageView;
    public ProgressBar batteryProgressBar;
    /**
     * Lowest x position, in pixels, that the level label may take; onCreate sets it to 16dp.
     */
    public int helpPaddingPx;

    /**
     * -1 matches no plug value (0 means on battery), so the first reading always writes the power
     * label and icon.
     */
    public int lastPowerSource = -1;

    /**
     * Both flags are read once in onCreate; later preference changes show only after the fragment
     * is created again.
     */
    public boolean useFahrenheit;
    public boolean firstStart;
    public StatsViewModel viewModel;

    /**
     * Information helping the user navigate around the application
     */
    @Override
    public void showHelpSnackbar() {
        View rootView = getView();
        if (rootView != null) {
            // Does nothing when the fragment has no view yet.
            final Snackbar snackbar = Snackbar.make(rootView, "Live battery information", HELP_SNACKBAR_DURATION);
            snackbar.addCallback(new InfoSnackbarCallback(this, rootView));
            snackbar.show();
        }
    }

    /**
     * Update text views and graph with the values received in the @param batteryInfo
     * @param batteryInfo the current battery values
     */
    public final void updateBatteryInfo(BatteryInfo batteryInfo) {
        int status = batteryInfo.status;
        // A null technology is taken to mean no battery, and the else branch shows the not-present
        // layout.
        if (batteryInfo.technology != null) {
            if (batteryPresentLayout.getVisibility() == View.GONE) {
                batteryPresentLayout.setVisibility(View.VISIBLE);
                batteryNotPresentLayout.setVisibility(View.GONE);
            }

            // Update technology if needed
            if (technologyTextView.getText().equals("")) {
                // Written once, only while the view is still empty; later readings leave it as it
                // is.
                technologyTextView.setText(batteryInfo.technology);
            }

            // Update voltage
            animateTextChange(voltageTextView, batteryInfo.voltage + "mV");

            // Update current
            animateTextChange(currentTextView, !firstStart ? (batteryInfo.current == Integer.MAX_VALUE ? "Unsupported" :
                    batteryInfo.current + "mA") :
                    BatteryUtils.isCalibrating(currentTextView.getContext()) ?
                            "Calibrating..." : "Calibration unfinished");
            // Update temperature
            animateTextChange(temperatureTextView, useFahrenheit ?
                    String.format(Locale.US, "%.1f", (double) batteryInfo.temperature / 10 * 1.8 + 32) +
                            "\u00B0F" : (double) batteryInfo.temperature / 10 + "\u00B0C");

            // Set battery level to live value
            final int currentLevel = batteryInfo.level;

            // The bar is set first because the next lines read its progress back through
            // getProgress.
            batteryProgressBar.setProgress(currentLevel);

            // Set directly without the fade, so the label moves and changes at the same moment.
            currentLevelTextView.setText(currentLevel + "%");

            final int trackWidth = (batteryProgressBar.getRight() - batteryProgressBar.getLeft());
            final int increment = (trackWidth * batteryProgressBar.getProgress()) / batteryProgressBar.getMax();
            // Centres the label over the end of the filled part. With left 40, right 840, progress
            // 50 of 100 and a label 60 wide: increment = 800*50/100 = 400, and x = 40+400-30 =
            // 410.
            final int newCurrentLevelTextViewX = (batteryProgressBar.getLeft() + increment) -
                    currentLevelTextView.getWidth() / 2;

            // If the label would run past the bar's right edge it is pinned flush to that edge.
            // One that would start left of the help padding is pinned to it.
            if (currentLevelTextView.getMeasuredWidth() + newCurrentLevelTextViewX > batteryProgressBar.getRight()) {
                // At 100% in the example, x = 810, and 810+60 > 840, so the label is placed at
                // 840-60 = 780.
                currentLevelTextView.setX(batteryProgressBar.getRight() - currentLevelTextView.getMeasuredWidth());
            } else if (newCurrentLevelTextViewX < helpPaddingPx) {
                // At 0% in the example, x = 10, which is below 32 (16dp at density 2), so x
                // becomes 32.
                currentLevelTextView.setX(helpPaddingPx);
            } else {
                currentLevelTextView.setX(newCurrentLevelTextViewX);
            }

            // Update power source if changed
            if (lastPowerSource != batteryInfo.plugged) {
                lastPowerSource = batteryInfo.plugged;
                animateTextChange(powerTextView,
                        (lastPowerSource == BatteryManager.BATTERY_PLUGGED_AC ? "AC"
                                : lastPowerSource == BatteryManager.BATTERY_PLUGGED_USB ? "USB"
                                : lastPowerSource == BatteryManager.BATTERY_PLUGGED_WIRELESS ? "Wireless"
                                : lastPowerSource == 0 ? "On battery" : "Unknown")
                        + (status == BatteryManager.BATTERY_STATUS_CHARGING ? " charging"
                                : status == BatteryManager.BATTERY_STATUS_DISCHARGING ? " discharging"
                                : status == BatteryManager.BATTERY_STATUS_NOT_CHARGING ? " not charging"
                                : status == BatteryManager.BATTERY_STATUS_FULL ? " full" : " unknown"));

                ((AppCompatImageView) powerImageView).setImageResource(BatteryUtils.getPlugIcon(lastPowerSource));
            }

            // Update health status
            animateTextChange(healthTextView, batteryInfo.healthLabel);

        } else {
            batteryPresentLayout.setVisibility(View.GONE);
            batteryNotPresentLayout.setVisibility(View.VISIBLE);
            // Only status 25 replaces the text. For any other status the layout keeps its existing
            // text.
            if (25 == status) {
                ((TextView) batteryNotPresentLayout.findViewById(R.id.info_battery_present_textview))
                        .setText("Something went wrong");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Lollipop, tints the platform overscroll drawables, looked up by name, in the app
        // colour. Any failure, such as a missing resource, is caught and only printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && getContext() != null) {
            try {
                // Look up the platform's overscroll glow by name
                int glowDrawableId = getResources()
                        .getIdentifier("overscroll_glow", "drawable", "android");
                Drawable androidGlow = ResourcesCompat.getDrawable(getResources(), glowDrawableId, null);
                androidGlow.setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                // get the edge shadow
                int edgeResId = getResources()
                        .getIdentifier("overscroll_edge", "drawable", "android");
                Drawable androidEdge = ResourcesCompat.getDrawable(getResources(), edgeResId, null);
                androidEdge.setColorFilter(ContextCompat.getColor(getContext(),
                        R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reads preferences before the view exists, so the first updateBatteryInfo call already
        // uses the chosen unit and calibration state.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        useFahrenheit = preferences.getBoolean("Fahrenheit",
                false);
        firstStart = preferences.getBoolean("firstStart", true);

        Activity activity = getActivity();
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            // Smallest x position of the level text: 16dp in pixels
            helpPaddingPx = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        }

        viewModel = new ViewModelProvider(this).get(StatsViewModel.class);
        // The fragment is the lifecycle owner, so values are delivered only once the fragment is
        // started, which comes after onViewCreated. Null values are dropped.
        viewModel.preferences.observe(this, new Observer<BatteryInfo>() {
            @Override
            public void onChanged(BatteryInfo state) {
                if (state != null) {
                    updateBatteryInfo(state);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the marker so the next reading rewrites the power label in the newly created
        // views.
        lastPowerSource = -1;
    }

    public void updateHelpPadding(boolean displayHelpPadding) {
        // Returns early if called before onViewCreated has bound temperatureTextView, or when the
        // fragment is not attached.
        if (temperatureTextView == null || getActivity() == null) {
            return;
        }

        temperatureTextView.setPadding(
                temperatureTextView.getPaddingLeft(),
                temperatureTextView.getPaddingTop(),
                temperatureTextView.getPaddingRight(),
                displayHelpPadding ? ((HistoryFragment.HistoryCallback) getActivity()).getBottomInset() : 8
        );
    }

    /**
     * Fade out and fade back in with a changed text
     * @param textViewToChange the {@link TextView} to change the text of
     * @param newText the text to change into
     */
    public final void animateTextChange(final TextView textViewToChange, final CharSequence newText) {
        // Skips the animation when the text is unchanged, so repeated identical readings cause no
        // flicker.
        if(textViewToChange.getText().equals(newText)) {
            return;
        }

        // Fades to half opacity over 150 ms, swaps the text only when that fade ends, then fades
        // back to full opacity over 50 ms.
        textViewToChange
                .animate()
                .alpha(0.5f)
                .setDuration(150)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        textViewToChange.setText(newText);
                        textViewToChange.animate()
                                .alpha(1.0f)
                                .setDuration(50);
                    }});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        batteryNotPresentLayout = view.findViewById(R.id.info_battery_not_present_layout);
        batteryPresentLayout = view.findViewById(R.id.info_battery_present_layout);
        voltageTextView = batteryPresentLayout.findViewById(R.id.info_voltage_value_textview);
        temperatureTextView = batteryPresentLayout.findViewById(R.id.info_temperature_value_textview);

        // Called right after temperatureTextView is bound, because updateHelpPadding returns early
        // while that field is null.
        updateHelpPadding(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getBoolean("showHelpFAB", true));

        technologyTextView = batteryPresentLayout.findViewById(R.id.info_technology_value_textview);

        currentTextView = batteryPresentLayout.findViewById(R.id.info_current_value_textview);

        healthTextView = batteryPresentLayout.findViewById(R.id.info_health_value_textview);

        powerImageView = batteryPresentLayout.findViewById(R.id.info_power_imageview);

        currentLevelTextView = batteryPresentLayout.findViewById(R.id.info_battery_current_level_textview);
        powerTextView = batteryPresentLayout.findViewById(R.id.info_power_value_textview);

        batteryProgressBar = batteryPresentLayout.findViewById(R.id.info_progressBar);
        // Set colorFilter of progress bar dynamically
        Drawable progressDrawable = batteryProgressBar.getProgressDrawable();
        // SRC_IN keeps the drawable's shape and replaces its colour with the primary colour.
        progressDrawable.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        // Update battery properties initially
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        // The default is true only below Lollipop. The stored preference overrides it.
        boolean usesKitKatBatteryManager = preferences
                .getBoolean("KitKatBatteryManager",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        int currentDivider = preferences.getInt("currentDivider", 1);

        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent. If it is null, the page waits for the view model.
        Intent batBroadcast = view.getContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batBroadcast != null) {
            // The BatteryManager service is passed only when the KitKat path is off; otherwise
            // null is given. currentDivider defaults to 1.
            BatteryInfo batteryInfo = new BatteryInfo(batBroadcast, usesKitKatBatteryManager,
                    !usesKitKatBatteryManager ? (BatteryManager) view.getContext()
                            .getSystemService(Context.BATTERY_SERVICE) : null, currentDivider);
            updateBatteryInfo(batteryInfo);
        }
    }
}
