/*
 * Runs when the user confirms saving a new divider. It copies divider times sign into the
 * activity's savedDivider, stores it as the "currentDivider" preference, and updates the view
 * model's copy. It then passes the new value to the graph and history repositories and reports the
 * summed result in a toast. Finally it sends a local broadcast that announces new history data.
 */
package com.miromex.chargemonitor.ui.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.service.BatteryService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SaveConfirmListener implements DialogInterface.OnClickListener {
    public final SaveClickListener listener;

    public SaveConfirmListener(SaveClickListener saveClickListener) {
        listener = saveClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ManualCalibrateActivity activity = listener.activity;
        // Nothing is written when the chosen signed divider already equals the stored one; the
        // dialog is still dismissed.
        if (activity.savedDivider != activity.divider * activity.sign) {
            activity.savedDivider = activity.divider * activity.sign;

            // apply() writes asynchronously. firstStart is cleared together with the new divider.
            listener.preferences.edit()
                    .putBoolean("firstStart", false)
                    .putInt("currentDivider", listener.activity.savedDivider).apply();

            listener.stats.preferences.currentDivider = listener.activity.savedDivider;

            final AppDatabase db = AppDatabase.getInstance(listener.activity.getApplicationContext());
            // Both repository calls receive the new signed divider, and their returned counts are
            // summed into the number shown in the toast. They run synchronously on the calling
            // thread.
            int changed = db.getGraphRepository().getValueSync(listener.activity.savedDivider);
            changed += db.getHistoryRepository().getCountSync(listener.activity.savedDivider);

            Toast.makeText(listener.activity, "Changed " + changed + " database entries", Toast.LENGTH_SHORT).show();

            // announce the changed history data
            Intent intent = new Intent("com.miromex.chargemonitor.new.history.data");
            intent.putExtra("message", BatteryService.MESSAGE_NEW_DATA);
            LocalBroadcastManager.getInstance(listener.activity).sendBroadcast(intent);
        }
        dialog.dismiss();
    }
}
