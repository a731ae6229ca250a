/*
 * Lets the user pick a power-of-ten divider and a sign that turn the raw battery current into the
 * displayed value, and stores their product as the "currentDivider" preference. When the
 * KitKatBatteryManager preference is on, it first probes sysfs for a readable current file; if
 * none is found it hides the calibration views and offers the log instead. Readings arrive through
 * the StatsViewModel preferences LiveData. The seek bar and switch change divider and sign,
 * recompute the shown current, and fade the save button in or out whenever divider times sign
 * differs from savedDivider. SaveClickListener and SaveConfirmListener write back into this
 * activity's public fields.
 */
package com.miromex.chargemonitor.ui.preference;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.zenrovio.StatsViewModel;
import app.ui.graphs.ThemedActivity;
import app.ui.MessageDialog;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.LogActivity;

import battery.BatteryInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import util.BatteryUtils;

public class ManualCalibrateActivity extends ThemedActivity {
    public final String tag = ManualCalibrateActivity.class.getSimpleName();

    public TextView rawTextView;
    public TextView currentTextView;
    public TextView dividerTextView;
    public AlertDialog saveDialog;
    public AlertDialog leaveDialog;
    public MessageDialog progressDialog;

    /**
     * divider holds the unsigned magnitude and sign holds +1 or -1. Their product is compared with
     * savedDivider, the signed value last stored in preferences, to detect unsaved changes; the
     * three start at 1 until onCreate loads them.
     */
    public int divider = 1;
    public int sign = 1;
    public int savedDivider = 1;
    /**
     * Raw reading before dividing. It is kept across recreation through the saved instance state.
     */
    public int rawCurrent;

    public Button saveButton;

    public static final int REQUEST_CODE = 0;

    @Override
    public void onBackPressed() {
        // The confirmation appears only when the chosen signed divider differs from the stored one
        // and the device is not charging; otherwise back proceeds at once.
        if (savedDivider != divider * sign && !BatteryUtils.isCharging(ManualCalibrateActivity.this)) {
            // The dialog is built on first use and reused on later presses, so onDestroy has a
            // single instance to dismiss.
            if (leaveDialog == null) {
                leaveDialog = new AlertDialog.Builder(ManualCalibrateActivity.this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("Unsaved changes")
                        .setMessage("Leave without saving?")
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Calls the activity's own back handling, not this override, so
                                // the unsaved check does not run again.
                                ManualCalibrateActivity.super.onBackPressed();
                            }
                        })
                        .setNegativeButton("no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            }
            leaveDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_calibrate);

        // Calibration readings are ignored while plugged in, so the "unplug" dialog is shown
        // straight away.
        if (BatteryUtils.isCharging(this)) {
            showProgressDialog();
        }

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When the preference has never been set, this defaults to true only below Lollipop.
        final boolean kitKatBatteryManager = defaultSharedPreferences.getBoolean("KitKatBatteryManager", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        if (kitKatBatteryManager) {
            final TextView batteryTextView = findViewById(R.id.battery_textView);
            final List<String> archivesToTry = Arrays.asList(
                    "/sys/class/power_supply/battery/current_now",
                    "/sys/class/power_supply/Battery/current_now",
                    "/sys/class/power_supply/battery/batt_current",
                    "/sys/class/power_supply/battery/charger_current",
                    "/sys/class/power_supply/battery/batt_current_now",
                    "/sys/class/power_supply/android-battery/current_now",
                    "/sys/class/power_supply/battery/batt_chg_current",
                    "/sys/class/power_supply/max17042-0/current_now",
                    "/sys/class/power_supply/ds2784-fuelgauge/current_now",
                    "/sys/class/power_supply/max170xx_battery/current_now",
                    "/sys/class/power_supply/bq27520/current_now",
                    "/sys/class/power_supply/ab8500_fg/current_now",
                    "/sys/class/power_supply/battery/batt_current_adc",
                    "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/ds2746-battery/current_now",
                    "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/battery/current_now",
                    "/sys/devices/platform/ds2784-battery/getcurrent",
                    "/sys/devices/platform/cpcap_battery/power_supply/usb/current_now",
                    "/sys/devices/platform/mt6329-battery/FG_Battery_CurrentConsumption",
                    "/sys/EcControl/BatCurrent",
                    "/sys/class/power_supply/da9052-bat/current_avg",
                    "/sys/class/power_supply/battery/current_max",
                    "/sys/class/power_supply/battery/BatteryAverageCurrent",
                    "/sys/class/power_supply/battery/current_avg"
            );
            // The loop reassigns file on every pass, so afterwards it is the first readable
            // candidate or, if none can be read, the last path in the list; the canRead check
            // below tells these apart.
            File file = new File("/sys/class/power_supply/battery/current_now"); // put a default file in order to avoid error
            for (String archivePath : archivesToTry) {
                file = new File(archivePath);
                if (file.canRead()) {
                    break;
                }
            }
            if (file.canRead()) {
                batteryTextView.setText(file.getAbsolutePath());
            } else {
                showNoFileError(batteryTextView);
            }
        }

        // showNoFileError makes this button visible, so the divider controls are set up only when
        // a current file was found or no probing was done.
        if (findViewById(R.id.to_log_button).getVisibility() == View.GONE) {

            // The stored preference is signed, while the saved instance state keeps divider and
            // sign separately under the keys written in onSaveInstanceState.
            savedDivider = defaultSharedPreferences.getInt("currentDivider", 1);
            if (savedInstanceState != null) {
                sign = savedInstanceState.getInt("negativeDivider");
                divider = savedInstanceState.getInt("currentDivider");
                rawCurrent = savedInstanceState.getInt("rawCurrent");
            } else {
                // For example, a stored -1000 gives divider 1000 and sign -1.
                divider = Math.abs(savedDivider);
                sign = savedDivider < 0 ? -1 : 1;
            }

            rawTextView = findViewById(R.id.raw_value_textView);
            if (savedInstanceState != null) {
                rawTextView.setText(String.valueOf(rawCurrent));
            }
            currentTextView = findViewById(R.id.current_value_textView);
            dividerTextView = findViewById(R.id.divider_value_textView);
            final SeekBar multiplySeekBar = findViewById(R.id.multiply_seekBar);
            int progress;
            // Maps the divider onto the eight seek bar positions: 1 to 1000000 go to positions 0
            // to 6, any other non-zero value to 7, and 0 to the middle position 3. A stored 50
            // therefore shows at position 7 but stays 50 until the user moves the bar.
            if (Math.abs(divider) == 1) {
                progress = 0;
            } else if (Math.abs(divider) == 10) {
                progress = 1;
            } else if (Math.abs(divider) == 100) {
                progress = 2;
            } else if (Math.abs(divider) == 1000) {
                progress = 3;
            } else if (Math.abs(divider) == 10000) {
                progress = 4;
            } else if (Math.abs(divider) == 100000) {
                progress = 5;
            } else if (Math.abs(divider) == 1000000) {
                progress = 6;
            } else if (divider != 0) {
                progress = 7;
            } else { // divider == 0
                progress = 3;
            }
            multiplySeekBar.setProgress(progress);
            multiplySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves change the divider; the setProgress call above does not
                    // overwrite a value that has no exact position.
                    if (fromUser) {
                        switch (progress) {
                            case 0:
                                divider = 1;
                                break;
                            case 1:
                                divider = 10;
                                break;
                            case 2:
                                divider = 100;
                                break;
                            case 3:
                                divider = 1000;
                                break;
                            case 4:
                                divider = 10000;
                                break;
                            case 5:
                                divider = 100000;
                                break;
                            case 6:
                                divider = 1000000;
                                break;
                            case 7:
                                divider = 10000000;
                                break;
                            default:
                                divider = 1;
                                break;
                        }

                        dividerTextView.setText(String.valueOf(divider * sign));
                        // Integer division drops the fraction: raw 1234 with divider 1000 and sign
                        // -1 shows -1. A zero divider shows the raw value unchanged.
                        currentTextView.setText(String.valueOf(divider == 0 ? rawCurrent : sign * (rawCurrent / divider)));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The save button is re-evaluated once per drag, when the finger lifts, not on
                    // every step.
                    updateSaveButton();
                }
            });

            final StatsViewModel viewModel = new ViewModelProvider(this).get(StatsViewModel.class);
            viewModel.preferences.observe(this, new Observer() {
                @Override
                public void onChanged(Object data) {
                    if (data != null) {
                        BatteryInfo batteryInfo = (BatteryInfo) data;
                        // A non-zero plugged value means charging, so the unplug dialog is created
                        // or shown again instead of updating the reading.
                        if (batteryInfo.plugged != 0) {
                            if (progressDialog == null) {
                                showProgressDialog();
                            } else {
                                progressDialog.dialog.show();
                            }

                            // saveButton is assigned further down in onCreate; LiveData delivers
                            // to this observer only once the activity is started, after onCreate
                            // has returned.
                            if (saveButton.getVisibility() == View.VISIBLE) {
                                updateSaveButton();
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isDialogShowing()) {
                                progressDialog.dialog.dismiss();
                            }

                            // A current of Integer.MAX_VALUE is handled as a missing reading and
                            // switches to the error layout.
                            if (batteryInfo.current == Integer.MAX_VALUE) {
                                showNoFileError((TextView) findViewById(R.id.battery_textView));
                            } else {
                                // The reported current is scaled by the stored divider to get the
                                // raw value. For example, current 5 with savedDivider 1000 gives
                                // raw 5000, which a divider of 1000 and sign 1 then shows as 5.
                                rawCurrent = savedDivider == 0 ? batteryInfo.current : batteryInfo.current * savedDivider;
                                rawTextView.setText(String.valueOf(rawCurrent));
                                currentTextView.setText(String.valueOf(divider == 0 ? rawCurrent : sign * (rawCurrent / divider)));
                            }
                        }
                    }
                }
            });

            saveButton = findViewById(R.id.save_button);
            // With no unsaved change the button starts hidden, matching the fade logic in
            // updateSaveButton.
            saveButton.setVisibility(savedDivider == divider * sign ? View.GONE : View.VISIBLE);

            saveButton.setOnClickListener(new SaveClickListener(this, defaultSharedPreferences, viewModel));

            Switch posNegSwitch = findViewById(R.id.pos_neg_switch);
            // Set before the listener is attached, so restoring the state does not fire
            // onCheckedChanged.
            posNegSwitch.setChecked(savedDivider < 0 ? true : false);
            posNegSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The local sign shadows the field, so the field is assigned through the outer
                    // instance.
                    final int sign = isChecked ? -1 : 1;
                    ManualCalibrateActivity.this.sign = sign;
                    dividerTextView.setText(String.valueOf(divider * sign));
                    currentTextView.setText(String.valueOf(divider == 0 ? rawCurrent : ManualCalibrateActivity.this.sign * (rawCurrent / divider)));
                    updateSaveButton();
                }
            });
        }

        // the divider views are only set up when a current file was found
        if (dividerTextView != null) {
            dividerTextView.setText(String.valueOf(divider * sign));
        }
    }

    public final void showProgressDialog() {
        // The dialog is replaced on each call. The observer reuses the existing one and only calls
        // this when none exists yet.
        progressDialog = new MessageDialog(this, true, true, true, "Unplug your device", "Manual calibration only works when the device is NOT charging");
        progressDialog.dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses every dialog still showing so none outlives the activity's window.
        if (progressDialog != null) {
            if (progressDialog.isDialogShowing()) {
                progressDialog.dialog.dismiss();
            }
        }
        if (saveDialog != null) {
            if (saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
        }
        if (leaveDialog != null) {
            if (leaveDialog.isShowing()) {
                leaveDialog.dismiss();
            }
        }
    }

    public final void updateSaveButton() {
        // While charging the button keeps its current state.
        if (BatteryUtils.isCharging(ManualCalibrateActivity.this)) {
            return;
        }

        // 0 fades the button out, 1 fades it in, -1 leaves it as it is
        int toState;
        // A fade runs only when the button's visibility disagrees with the unsaved state, so
        // repeated calls do not restart it.
        if (savedDivider == divider * sign && saveButton.getVisibility() == View.VISIBLE) {
            toState = 0;
        } else if (savedDivider != divider * sign && saveButton.getVisibility() == View.GONE) {
            toState = 1;
        } else {
            toState = -1;
        }
        if (toState != -1) {
            final int toStateFinal = toState;
            // The target alpha equals toState. A fade-in makes the button visible when the
            // animation starts, and a fade-out hides it only when the animation ends, so it stays
            // visible while fading.
            saveButton.animate().alpha(toState).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (toStateFinal == 0) {
                        saveButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (toStateFinal == 1) {
                        saveButton.setVisibility(View.VISIBLE);
                    }
                }
            }).start();
        }
    }

    public final void showNoFileError(TextView errorTextView) {
        ConstraintLayout layout = findViewById(R.id.manual_calibrate_main);
        // Hides every child of the main layout except the text view that carries the error
        // message.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getId() != R.id.battery_textView) {
                layout.getChildAt(i).setVisibility(View.GONE);
            }
        }
        errorTextView.setText("Error, no battery current file found");
        Button openTheLogButton = findViewById(R.id.to_log_button);
        // Made visible after the loop, which may have hidden it along with the other children. Its
        // visibility is what onCreate checks to skip the divider set-up.
        openTheLogButton.setVisibility(View.VISIBLE);
        openTheLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogActivity.start(ManualCalibrateActivity.this, 0);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the unsigned divider and the sign under separate keys; onCreate reads the same
        // keys back.
        outState.putInt("currentDivider", divider);
        outState.putInt("rawCurrent", rawCurrent);
        outState.putInt("negativeDivider", sign);
    }
}
