/*
 * A fragment that lists charging history entries in a RecyclerView and lets the user open, select,
 * rename, delete, compare or export them as CSV. The host activity must implement HistoryCallback,
 * which is checked in onAttach, and onCreate builds the adapter and view model before onCreateView
 * attaches them to the list. A long press starts an action mode, and while actionMode is non-null,
 * taps toggle selection instead of opening a graph. The current charging session id is kept in
 * both the fragment and the adapter so that row can be redrawn. Sort order, scroll position,
 * selection and open dialogs are written to the saved-instance Bundle and rebuilt from it in
 * onCreateView.
 */
package com.miromex.chargemonitor.ui.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.ChargeMonitorApp;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.db.AppDatabase;
import com.miromex.chargemonitor.service.BatteryService;
import com.miromex.chargemonitor.ui.graphs.BatteryGraphActivity;
import com.miromex.chargemonitor.ui.graphs.CompareGraphActivity;

import androidx.appcompat.view.ActionMode;

import ui.main.AbstractHistoryFragment;
import ui.main.ConfirmDeleteListener;
import ui.main.RenameHistoryListener;

import androidx.appcompat.app.AppCompatActivity;

import battery2.DividerItemDecoration;

import battery.HistoryEntry;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;


import app.async.ChargeRepository;
import app.async.DeleteItemTask;
import app.async.DeleteOldCallable;

import app.database.HistoryObserver;
import app.database.ShowKeyboardTask;

import util.BatteryUtils;

import app.zenrovio.CsvExportViewModel;
import app.zenrovio.MetricSelectViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Concrete history screen; the list content arrives through the view model's metricData, observed
 * in onCreate, and sorting is requested through its selection value.
 */
public class HistoryFragment extends AbstractHistoryFragment {

    public static final String TAG = HistoryFragment.class.getSimpleName();

    public HistoryCallback callback;
    public RecyclerView recyclerView;
    public HistoryAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Non-null exactly while selection mode is active; click handling, selectItem and
     * onActivityResult all branch on it.
     */
    public ActionMode actionMode;

    /**
     * Cached in onCreateActionMode and toggled by selection count, so the action mode must be
     * started before any code that changes their visibility.
     */
    public MenuItem renameMenuItem;
    public MenuItem compareMenuItem;
    /**
     * The delete and clean dialogs are built once and reused; the rename dialog is rebuilt on
     * every call.
     */
    public AlertDialog deleteDialog;
    public AlertDialog renameDialog;
    public AppCompatEditText renameEditText;
    /**
     * Id of the session being charged, or -1 when none; loaded from preferences in onCreateView
     * and replaced by setLastUpdate.
     */
    public long currentChargingId = -1;
    public AlertDialog cleanHistoryDialog;
    public SeekBar cleanSeekBar;

    public MetricSelectViewModel historyViewModel;

    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Keeps references to the two items whose visibility depends on how many entries are
            // selected.
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_history, menu);
            renameMenuItem = menu.findItem(R.id.menu_rename);
            compareMenuItem = menu.findItem(R.id.menu_chart_compare);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed, so it is not refreshed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.menu_delete) {
                showDeleteDialog();
                return true;
            } else if (itemId == R.id.menu_rename) {
                // Rename is visible only with exactly one selection, so the first key is the only
                // one and is matched against entry ids below.
                int selectedId = adapter.selectedItems.keyAt(0);
                // Stays empty if no listed entry has the selected id.
                String label = "";
                for (HistoryEntry entry : adapter.items) {
                    if (entry.getId() == adapter.selectedItems.keyAt(0)) {
                        // entries without a custom name fall back to their default one
                        label = entry.getCustomName();
                        if (label == null) label = entry.getName();
                        break;
                    }
                }
                showRenameDialog(selectedId, label, false);
                return true;
            } else if (itemId == R.id.menu_save_csv) {
                CsvExportViewModel csvModel = new ViewModelProvider(HistoryFragment.this, new CsvExportViewModel.Factory(getActivity().getApplication())).get(CsvExportViewModel.class);
                boolean isFahrenheit = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("Fahrenheit", false);
                List<Integer> ids = adapter.getSelectedItemIds();
                CsvExportViewModel.ExportRequest request = new CsvExportViewModel.ExportRequest(ids, isFahrenheit);

                // The new request is stored only when none exists yet or the stored one compares
                // greater than it, so an equal or smaller request does not reset the export.
                if (csvModel.requests.getValue() == null || csvModel.requests.getValue().compareTo(request) > 0) {
                    csvModel.requests.setValue(request);
                }
                // The observer stays until the exported file list is as long as the selection,
                // then removes itself and opens a share chooser; request code 11 makes
                // onActivityResult close the action mode.
                csvModel.files.observe(HistoryFragment.this, new Observer<ArrayList<Uri>>() {
                    @Override
                    public void onChanged(@Nullable ArrayList<Uri> data) {
                        // Example: with three entries selected, a list of two URIs is ignored and
                        // a list of three triggers the send.
                        if (data != null && data.size() == adapter.getSelectedCount()) {
                            csvModel.files.removeObserver(this);
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + (data.size() == 1 ? " csv file" : " csv files"));
                            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, data);
                            emailIntent.setType("message/rfc822");
                            startActivityForResult(Intent.createChooser(emailIntent, "Send as csv file with"), 11);
                        }
                    }
                });
                return true;
            } else if (itemId == R.id.menu_chart_compare) {
                int[] positions = adapter.getSelectedPositions();
                // Request code 9 is used; onActivityResult ends selection only if the compare
                // screen returns RESULT_CANCELED.
                startActivityForResult(CompareGraphActivity.createIntent(getContext(), positions), 9);
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so later clicks open graphs again; the selected ids are read before
            // the selection is cleared so their visible rows can be redrawn with payload 7, and
            // rows that are off screen give a null holder and are skipped.
            actionMode = null;
            for (int i : adapter.getSelectedItemIds()) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(i);
                if (holder != null)
                    adapter.notifyItemChanged(holder.getLayoutPosition(), 7);
            }
            adapter.selectedItems.clear();
        }
    };

    public final HistoryAdapter.HistoryUpdateListener itemListener = new HistoryAdapter.HistoryUpdateListener() {
        @Override
        public void onUpdateFinished() {
            // Long lists jump straight to the top instead of animating through every row.
            if (adapter.getItemCount() > 20) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }

        @Override
        public void onItemAnimated(int itemPos) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
            // Only items within ten positions of the visible range are smooth-scrolled to.
            // Example: with rows 30 to 40 visible, item 45 passes (20 < 45 and 50 > 45) but item
            // 55 does not.
            if (firstVisibleItemPosition - 10 < itemPos && lastVisibleItemPosition + 10 > itemPos) {
                recyclerView.smoothScrollToPosition(itemPos);
            }
        }

        @Override
        public void onItemClick(final HistoryEntry batteryEntry, final int position) {
            // Outside selection mode a tap opens the entry's graph; inside it, the tap toggles
            // that row.
            if (actionMode == null) {
                getContext().startActivity(BatteryGraphActivity.createIntent(getContext(), batteryEntry.getId()));
                // Opening an entry with the new mark clears the mark in the background once its
                // graph is shown; if it is the session being charged, notification 101 is
                // cancelled too.
                if (batteryEntry.getNewFlag() == 1) {
                    ChargeRepository repository = historyViewModel.dao;
                    repository.executor.execute(new DeleteItemTask(repository, batteryEntry.getId()));
                    if (batteryEntry.getId() == currentChargingId) {
                        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mNotificationManager != null) {
                            mNotificationManager.cancel(BatteryService.ID_FOREGROUND_NOTIFICATION);
                        }
                    }
                }
            } else {
                toggleSelection(HistoryFragment.this, position);
            }
        }

        @Override
        public boolean onItemLongClick(int adapterPosition, int viewPosition) {
            // The action mode is started before selectItem because selectItem writes the count
            // into the action mode title.
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                selectItem(adapterPosition);
                adapter.notifyItemChanged(viewPosition, 7);
            } else toggleSelection(HistoryFragment.this, viewPosition);
            return true;
        }
    };

    @Override
    public void finishActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    @Override
    public void showHelpSnackbar() {
        View rootView = getView();
        if (rootView != null)
            Snackbar.make(rootView, "Click item to see graph\nLong press to compare, rename, send as csv or delete", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void updateTemperatureTexts(boolean isFahrenheit) {
        // Before onCreate there is no adapter and the change is ignored; otherwise every row gets
        // payload 5 so its temperature text is rebound with the new unit.
        if (adapter != null) {
            adapter.fahrenheit = isFahrenheit;
            for (int i = 0; i < adapter.items.size(); i++)
                adapter.notifyItemChanged(i, 5);
        }
    }

    @Override
    public void setLastUpdate(long chargingId) {
        if (adapter != null) {
            if (adapter.currentSessionId != -1) {
                int sessionId = (int) adapter.currentSessionId;
                List<HistoryEntry> items = adapter.items;
                int pos = -1;
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getId() == sessionId) {
                            pos = i;
                            break;
                        }
                    }
                }
                if (pos != -1)
                    adapter.notifyItemChanged(pos, 8);
            }
            adapter.currentSessionId = chargingId;
            if (chargingId == -1) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(currentChargingId);
                if (holder != null) {
                    adapter.notifyItemChanged(holder.getLayoutPosition(), 8);
                }
            }
            currentChargingId = chargingId;
        }
    }

    /**
     * Static helper used by the click listener: turns the view position into the entry id, toggles
     * it and redraws the row. Rename shows only for exactly one selection and compare for two to
     * five; for example, three selected hides rename and shows compare, while six hides both.
     * Deselecting the last entry finishes the action mode.
     */
    public static void toggleSelection(HistoryFragment fragment, int viewPosition) {
        fragment.selectItem((int) fragment.adapter.items.get(viewPosition).getId());
        fragment.adapter.notifyItemChanged(viewPosition, 7);
        int tempSelectedCount = fragment.adapter.getSelectedCount();
        if (tempSelectedCount != 0) {
            fragment.renameMenuItem.setVisible(tempSelectedCount == 1);
            fragment.compareMenuItem.setVisible(tempSelectedCount > 1 && tempSelectedCount <= 5);
        } else {
            fragment.actionMode.finish();
        }
    }

    /**
     * Shows rename dialog and puts keyboard on the edittext
     *
     * @param isRestoreBundle if bundle is restored, this is true, else false
     */
    public final void showRenameDialog(final int id, String label, final boolean isRestoreBundle) {
        // Without a context, for example when detached, no dialog is shown.
        Context context = getContext();
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //selecting the text and showing the keyboard on the edittext
        renameEditText = new AppCompatEditText(context, null);
        renameEditText.setSingleLine();
        renameEditText.setText(label);
        renameEditText.selectAll();
        // Posted so the keyboard task runs after the edit text has been attached and laid out.
        renameEditText.post(new ShowKeyboardTask(HistoryFragment.this));
        //margin is added to the edittext
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 24 dp converted to pixels; at density 2.0 this is 48 px on each side.
        params.leftMargin = Math.round(context.getResources().getDisplayMetrics().density * 24);
        params.rightMargin = params.leftMargin;
        renameEditText.setLayoutParams(params);
        container.addView(renameEditText);
        builder.setTitle("Edit").setMessage("").setView(container);
        // Add action buttons
        builder.setPositiveButton(getResources().getString(android.R.string.ok), new RenameHistoryListener(HistoryFragment.this, label, isRestoreBundle, id));
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new ConfirmDeleteListener(HistoryFragment.this, 2));
        renameDialog = builder.create();
        renameDialog.show();
    }

    /**
     * Does nothing when the order is unchanged; otherwise it flags the adapter as updating and
     * publishes the order to the view model's selection.
     */
    public final void setSortOrder(int order) {
        if (adapter.sortOrder != order) {
            adapter.updating = true;
            adapter.sortOrder = order;
            historyViewModel.selection.setValue(order);
        }
    }

    /**
     * The argument is used as an item id, which is what the restore path passes, and the row is
     * redrawn at its current layout position only if it is bound.
     */
    public final void selectItemView(int position) {
        selectItem(position);
        HistoryAdapter.HistoryViewHolder holder = (HistoryAdapter.HistoryViewHolder) recyclerView.findViewHolderForItemId(position);
        if (holder != null) {
            int pos = this.layoutManager.getPosition(holder.itemView);
            adapter.notifyItemChanged(pos, 7);
        }
    }

    /**
     * Requires a live actionMode, because the title is set to the new selected count.
     */
    public final void selectItem(int position) {
        adapter.toggleSelection(position);
        actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    /**
     * Built on first use and then reused, so the seekbar keeps its last position while the dialog
     * lives.
     */
    public final void showCleanHistoryDialog() {
        if (cleanHistoryDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View view = getLayoutInflater().inflate(R.layout.dialog_clean_history, null);
            final TextView valueText = view.findViewById(R.id.dialog_clean_value);
            cleanSeekBar = view.findViewById(R.id.dialog_clean_seekBar);
            // Starts from the last confirmed value, defaulting to 30 minutes.
            cleanSeekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("clean_now_value", 30));
            cleanSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    valueText.setText(String.valueOf(progress) + " min");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            valueText.setText(String.valueOf(cleanSeekBar.getProgress()) + " min");
            builder.setCustomTitle(view)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("clean_now_value", cleanSeekBar.getProgress()).apply();
                            // Minutes become seconds; 30 on the seekbar gives 1800.
                            int duration = cleanSeekBar.getProgress() * 60;
                            ChargeRepository repository = historyViewModel.dao;
                            ExecutorService deleteService = Executors.newSingleThreadExecutor();
                            // The current charging session id is passed along with the age limit.
                            Future future = deleteService.submit(new DeleteOldCallable(repository, duration, (int) currentChargingId));
                            // Shutdown accepts no new tasks but lets the submitted delete finish,
                            // after which the executor's thread ends.
                            deleteService.shutdown();
                            int deleted;
                            try {
                                // Waits for the deleted count so it can be shown; if the wait is
                                // interrupted or the task fails, the count shown is 0.
                                deleted = (Integer) future.get();
                            } catch (InterruptedException | ExecutionException e) {
                                e.printStackTrace();
                                deleted = 0;
                            }
                            Snackbar.make(getActivity().getWindow().findViewById(R.id.main_root),
                                    String.valueOf(deleted) + (deleted == 1 ? " item deleted" : " items deleted"),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    });
            cleanHistoryDialog = builder.create();
        }
        cleanHistoryDialog.show();
    }

    public final void showDeleteDialog() {
        // Built once; the message is reset on every call because the selection count changes.
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(recyclerView.getContext());
            builder.setNegativeButton("cancel", new ConfirmDeleteListener(HistoryFragment.this, 0));
            builder.setPositiveButton("ok", new ConfirmDeleteListener(HistoryFragment.this, 1));
            deleteDialog = builder.create();
        }
        // Example: one selected entry gives "Delete 1 item?" and three give "Delete 3 items?".
        deleteDialog.setMessage("Delete " + String.valueOf(adapter.getSelectedCount()) + (adapter.getSelectedCount() == 1 ? " item?" : " items?"));
        deleteDialog.show();
    }

    @Override
    public long getFragmentId() {
        return 77;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean hasHistoryActions() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new HistoryAdapter(getContext(), itemListener);
        if (getActivity() != null) {
            ChargeMonitorApp application = (ChargeMonitorApp) getActivity().getApplication();
            AppDatabase database = AppDatabase.getInstance(application);
            historyViewModel = new ViewModelProvider(this, new MetricSelectViewModel.MetricSelectFactory(application, database.getGraphRepository(), 0)).get(MetricSelectViewModel.class);
            historyViewModel.metricData.observe(this, new HistoryObserver(this));
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof HistoryCallback) {
            callback = (HistoryCallback) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement HistoryFragment.HistoryCallback");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Maps the stored sort order to its menu item, using the same codes as
        // onOptionsItemSelected; any value outside 0 to 4 checks the "plugged" item. The menu must
        // already contain these items, since nothing is inflated here.
        int orderId;
        switch (adapter.sortOrder) {
            case 0:
                orderId = R.id.menu_sort_date;
                break;
            case 2:
                orderId = R.id.menu_sort_max_temp;
                break;
            case 1:
                orderId = R.id.menu_sort_max_current;
                break;
            case 3:
                orderId = R.id.menu_sort_to_full;
                break;
            case 4:
                orderId = R.id.menu_sort_duration;
                break;
            default:
                orderId = R.id.menu_sort_plugged;
                break;
        }
        menu.findItem(orderId).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.main_clean_history) {
            showCleanHistoryDialog();
            return true;
        } else if (itemId == R.id.main_sort) {
            // Opening the sort submenu is consumed without changing the order.
            return true;
        } else if (itemId == R.id.menu_sort_date) {
            setSortOrder(0);
        } else if (itemId == R.id.menu_sort_max_current) {
            setSortOrder(1);
        } else if (itemId == R.id.menu_sort_max_temp) {
            setSortOrder(2);
        } else if (itemId == R.id.menu_sort_to_full) {
            setSortOrder(3);
        } else if (itemId == R.id.menu_sort_duration) {
            setSortOrder(4);
        } else if (itemId == R.id.menu_sort_plugged) {
            setSortOrder(5);
        } else return false;

        // Reached only by the sort items; item ids not handled above return false instead.
        menuItem.setChecked(!menuItem.isChecked());
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        Context context = rootView.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        layoutManager = new LinearLayoutManager(context);
        recyclerView = rootView.findViewById(R.id.history_recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // add divider
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
                context, 72, 16);
        recyclerView.addItemDecoration(itemDecoration);
        // Bottom padding depends on the "showHelpFAB" preference, which defaults to true.
        setCompactMode(prefs.getBoolean("showHelpFAB", true));

        currentChargingId = prefs.getLong("currentlyChargingID", -1);
        // The session row is marked only while the device is charging and the "on" preference,
        // default true, is set.
        if (BatteryUtils.isCharging(context) && androidx.preference.PreferenceManager.getDefaultSharedPreferences(rootView.getContext()).getBoolean("on", true)) {
            setLastUpdate(currentChargingId);
        }
        // Restoring reverses onSaveInstanceState and uses the same keys.
        if (savedInstanceState != null) {
            adapter.updating = true;
            adapter.sortOrder = savedInstanceState.getInt("sortOrderAdapter");
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("recyclerViewPosition"));
            // The action mode is restarted before selecting, because selectItem sets its title and
            // the menu items must exist.
            if (savedInstanceState.getBoolean("actionMode", false)) {
                List<Integer> selectedItems = savedInstanceState.getIntegerArrayList("getSelectedItems");
                if (selectedItems != null) {
                    if (getActivity() != null) actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                    // A single selection may have had an open rename dialog; its saved text is
                    // shown again with the restore flag set.
                    if (selectedItems.size() == 1) {
                        selectItemView(selectedItems.get(0));
                        String editTextString = savedInstanceState.getString("edittext", null);
                        if (editTextString != null)
                            showRenameDialog(selectedItems.get(0), editTextString, true);
                    } else {
                        for (Integer position : selectedItems) {
                            selectItemView(position);
                        }
                        // Several entries are selected here, so rename is hidden and compare is
                        // shown only up to five.
                        renameMenuItem.setVisible(false);
                        compareMenuItem.setVisible(selectedItems.size() <= 5);
                    }
                    if (savedInstanceState.getBoolean("deleteDialog", false)) {
                        showDeleteDialog();
                    }
                }
            } else if (savedInstanceState.getBoolean("showCleanHistoryDialog", false)) {
                showCleanHistoryDialog();
            }
        }
        return rootView;
    }

    @Override
    public void setCompactMode(boolean compactMode) {
        if (recyclerView != null)
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), compactMode ? callback.getBottomInset() : 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cleanHistoryDialog != null && cleanHistoryDialog.isShowing()) {
            cleanHistoryDialog.dismiss();
        } else if (deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (renameDialog != null && renameDialog.isShowing()) renameDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 11) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        if (requestCode == 9 && resultCode == Activity.RESULT_CANCELED) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("sortOrderAdapter", adapter.sortOrder);
        if (actionMode != null) {
            outState.putBoolean("actionMode", true);
            // The cast requires getSelectedItemIds to return an ArrayList.
            outState.putIntegerArrayList("getSelectedItems", (ArrayList<Integer>) adapter.getSelectedItemIds());
            // A showing delete dialog takes precedence; otherwise the rename text is saved
            // whenever a rename field has been created.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                outState.putBoolean("deleteDialog", true);
            } else if (renameEditText != null) {
                outState.putString("edittext", renameEditText.getEditableText().toString());
            }
        }
        if (recyclerView != null)
            outState.putParcelable("recyclerViewPosition", recyclerView.getLayoutManager().onSaveInstanceState());
        if (cleanHistoryDialog != null && cleanHistoryDialog.isShowing()) {
            outState.putBoolean("showCleanHistoryDialog", true);
            // The seekbar value is also written to preferences so the rebuilt dialog starts from
            // it.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("clean_now_value", cleanSeekBar.getProgress()).apply();
        }
    }

    /**
     * Implemented by the host activity; getBottomInset gives the bottom padding applied in compact
     * mode.
     */
    public interface HistoryCallback {
        int getBottomInset();
    }
}
