/*
 * Handles clicks from a HistoryFragment's delete dialog, choosing behaviour by the action value
 * fixed at construction. For a delete, it reads the adapter's selection and stops the battery
 * service when the charge being recorded is among it. It then queues the deletion on the
 * repository executor, ends action mode and reports the count in a snackbar.
 */
package ui.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.ui.main.HistoryFragment;

import app.async.ChargeRepository;
import app.async.DeleteListTask;
import app.async.DeleteByIdTask;

import java.util.List;

import util.BatteryUtils;
import app.zenrovio.MetricSelectViewModel;

/**
 * Action 0 dismisses the delete dialog, 1 deletes the selected histories,
 * any other value finishes the action mode.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    public final HistoryFragment fragment;
    public final int action;

    public ConfirmDeleteListener(HistoryFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                fragment.deleteDialog.dismiss();
                break;
            case 1:
                // The count is read before the action mode is finished below, so the snackbar
                // reports how many were selected at confirm time.
                int itemCount = fragment.adapter.getSelectedCount();
                List<Integer> historiesToDelete = fragment.adapter.getSelectedItemIds();

                final Context context = fragment.getContext();

                if (BatteryUtils.isCharging(context)) {
                    // currentChargingId is narrowed to int so the boxed Integer matches the ids in
                    // the list; deleting the live record first stops the service and removes its
                    // foreground notification.
                    if (historiesToDelete.contains((int) fragment.currentChargingId)) {
                        BatteryService.sendStopAction(context);
                        NotificationManager notificationManager = (NotificationManager) fragment.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(BatteryService.ID_FOREGROUND_NOTIFICATION); // Dismiss the notification
                        }
                    }
                }
                MetricSelectViewModel viewModel = fragment.historyViewModel;
                ChargeRepository repository = viewModel.dao;
                // Two or more ids go through one list task; otherwise the single id at index 0 is
                // used, so this branch needs at least one selected id.
                if (historiesToDelete.size() > 1) {
                    repository.executor.execute(new DeleteListTask(repository, historiesToDelete));
                } else {
                    repository.executor.execute(new DeleteByIdTask(repository, historiesToDelete.get(0).intValue()));
                }
                fragment.actionMode.finish();
                // For example 1 gives "1 item deleted" and 3 gives "3 items deleted".
                String message = itemCount + (itemCount == 1 ? " item deleted" : " items deleted");
                final FragmentActivity activity = fragment.getActivity();
                Snackbar.make(activity.getWindow().findViewById(R.id.main_root), message, Snackbar.LENGTH_SHORT).show();
                break;
            default:
                fragment.actionMode.finish();
                break;
        }
    }
}
