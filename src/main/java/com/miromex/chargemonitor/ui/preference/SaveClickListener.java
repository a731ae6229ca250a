/*
 * Handles taps on the calibration save button by asking the user to confirm before the divider is
 * stored. It keeps the activity, its default preferences and the stats view model, so the confirm
 * handler can reach all three through this listener. The dialog is created once and then reused.
 */
package com.miromex.chargemonitor.ui.preference;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.miromex.chargemonitor.R;

import app.zenrovio.StatsViewModel;

public class SaveClickListener implements View.OnClickListener {

    public final ManualCalibrateActivity activity;
    public final SharedPreferences preferences;
    public final StatsViewModel stats;

    public SaveClickListener(ManualCalibrateActivity manualCalibrateActivity, SharedPreferences preferences, StatsViewModel viewModel) {
        activity = manualCalibrateActivity;
        this.preferences = preferences;
        stats = viewModel;
    }

    @Override
    public void onClick(View v) {
        // The dialog is stored on the activity rather than here so that the activity's onDestroy
        // can dismiss it.
        if (activity.saveDialog == null) {
            activity.saveDialog = new AlertDialog.Builder(activity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Save divider")
                    .setMessage("The charge history will be changed accordingly, proceed?")
                    .setPositiveButton("ok", new SaveConfirmListener(this))
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        activity.saveDialog.show();
    }
}
