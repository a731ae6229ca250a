/*
 * Fills three fixed example rows from DemoSource and lets a tap open a graph screen or, in action
 * mode, toggle selection. Selection lives in selectedItems keyed by history id 1 to 3 and is
 * mirrored by each row's activated and selected state. It is written out in onSaveInstanceState
 * and replayed in onCreateView. The raw max temperatures and their text views are cached so
 * updateTemperatureTexts can reformat them when the unit preference changes. onCreateView must
 * have run before any click or action mode callback, since those read rootView and the row views.
 */
package ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ActionMode;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.graphs.CompareGraphActivity;
import com.miromex.chargemonitor.ui.graphs.FakeBatteryGraphActivity;

import demo.DemoSource;
import app.ui.MessageDialog;
import battery.HistoryEntry;
import util.BatteryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows three example histories that can be opened, selected and compared.
 */
public class FirstTimeHistoryFragment extends AbstractHistoryFragment
{
    public static final String TAG = FirstTimeHistoryFragment.class.getSimpleName();
    public MessageDialog deleteDialog;

    /**
     * Keys are history ids 1, 2 or 3; a present key means selected, so size() is the selection
     * count.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public ActionMode actionMode;
    public MenuItem compareMenuItem;

    /**
     * Raw temperatures, shown as is with "°C", kept so a unit change can reformat without
     * reloading the demo data.
     */
    public int maxTemp1;
    public int maxTemp2;
    public int maxTemp3;
    /**
     * Set by bindHistoryItem; null until then, which updateTemperatureTexts checks.
     */
    public TextView maxTemp1TextView;
    public TextView maxTemp2TextView;
    public TextView maxTemp3TextView;

    public View rootView;

    public FirstTimeHistoryFragment() {
        super();
    }

    @Override
    public void showHelpSnackbar() {
        View rootView1 = getView();
        if (rootView1 != null) {
            Snackbar.make(rootView1, "No history, charge your device", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Drives the selection action mode; onPrepareActionMode returns false to report the menu
     * unchanged.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_first_time_history, menu);
            // toggleSelection dereferences compareMenuItem, so it is only usable once the action
            // mode has been created here.
            FirstTimeHistoryFragment.this.compareMenuItem = menu.findItem(R.id.menu_chart_compare);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int i = item.getItemId();
            // The delete item only shows a message dialog; nothing is removed from the examples.
            if (i == R.id.menu_delete) {
                FirstTimeHistoryFragment.this.showDeleteDialog();
                return true;
            } else if (i == R.id.menu_chart_compare) {
                // Keys come out in ascending order, so selecting 3 then 1 passes [1, 3] to the
                // compare screen.
                int[] selectedIds = new int[FirstTimeHistoryFragment.this.selectedItems.size()];
                for (int j = 0; j < FirstTimeHistoryFragment.this.selectedItems.size(); j++) {
                    selectedIds[j] = FirstTimeHistoryFragment.this.selectedItems.keyAt(j);
                }
                Context context = FirstTimeHistoryFragment.this.getContext();
                if (context != null) {
                    context.startActivity(CompareGraphActivity.createIntent(context, selectedIds));
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode makes the next tap open a graph again, and all three rows are
            // reset whichever were selected.
            actionMode = null;
            selectedItems.clear();

            FirstTimeHistoryFragment.this.rootView.findViewById(R.id.fake_history_1).setActivated(false);
            FirstTimeHistoryFragment.this.rootView.findViewById(R.id.fake_history_1).setSelected(false);
            FirstTimeHistoryFragment.this.rootView.findViewById(R.id.fake_history_2).setActivated(false);
            FirstTimeHistoryFragment.this.rootView.findViewById(R.id.fake_history_2).setSelected(false);
            FirstTimeHistoryFragment.this.rootView.findViewById(R.id.fake_history_3).setActivated(false);
            FirstTimeHistoryFragment.this.rootView.findViewById(R.id.fake_history_3).setSelected(false);
        }
    };

    public final void bindHistoryItem(View rootView, boolean fahrenheit, HistoryEntry historyEntry) {
        int i = historyEntry.getId();
        // Ids 1 and 2 pick their own rows; any other id falls through to the third row.
        LinearLayout item = rootView.findViewById(i == 1 ? R.id.fake_history_1 : i == 2 ? R.id.fake_history_2 : R.id.fake_history_3);

        Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        ((TextView) item.findViewById(R.id.history_duration_textview)).setText(BatteryUtils.formatDuration(historyEntry.getDuration()));
        ((TextView) item.findViewById(R.id.history_date_textview)).setText(historyEntry.getName());
        ((TextView) item.findViewById(R.id.history_level_textview)).setText(historyEntry.getStartLevel() + "% - " + historyEntry.getEndLevel() + "%");
        ((TextView) item.findViewById(R.id.history_max_ampere_textview)).setText(historyEntry.getMaxCurrent() + "mA ");

        final int temperature = historyEntry.getMaxTemp();
        TextView maxTempTextView = item.findViewById(R.id.history_max_temp_textview);
        // Each branch caches both the text view and the raw value for its slot so
        // updateTemperatureTexts can redo the text later.
        if (i == 1) {
            maxTemp1TextView = maxTempTextView;
            maxTempTextView.setText(fahrenheit ? String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(temperature)))
                    : String.format(Locale.US, "%d°C", temperature));
            maxTemp1 = temperature;
        } else if (i == 2) {
            maxTemp2TextView = maxTempTextView;
            maxTempTextView.setText(fahrenheit ? String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(temperature)))
                    : String.format(Locale.US, "%d°C", temperature));
            maxTemp2 = temperature;
        } else {
            maxTemp3TextView = maxTempTextView;
            maxTempTextView.setText(fahrenheit ? String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(temperature)))
                    : String.format(Locale.US, "%d°C", temperature));
            maxTemp3 = temperature;
        }

        ImageView imageView = item.findViewById(R.id.history_plug_imageview);
        // The plug icon follows the same id mapping: 1 power, 2 USB, anything else wireless.
        imageView.setImageResource(i == 1 ? R.drawable.ic_power_44dp : i == 2 ? R.drawable.ic_usb_44dp : R.drawable.ic_battery_charging_wireless);

        ImageView newImage = item.findViewById(R.id.history_new_imageview);
        newImage.setImageResource(R.drawable.ic_new_24dp);
        // Each row has its own "new" badge flag, defaulting to true until that row is opened once.
        final boolean showNewImage = sharedPreferences.getBoolean(i == 1 ? "showFakeNewImageOne" : i == 2 ? "showFakeNewImageTwo" : "showFakeNewImageThree", true);
        newImage.setVisibility(showNewImage ? View.VISIBLE : View.GONE);

        ColorStateList list = AppCompatResources.getColorStateList(context, R.color.icon_color_list);
        ImageViewCompat.setImageTintList(imageView, list);
        ImageViewCompat.setImageTintList(newImage, list);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside action mode a tap opens the graph screen with this entry's data; the
                // badge is hidden and its flag saved as false on the first open only.
                if (FirstTimeHistoryFragment.this.actionMode == null) {
                    Intent intent = new Intent(context, FakeBatteryGraphActivity.class);
                    intent.putExtra("nr", i);
                    intent.putExtra("plugged", historyEntry.getPlugType());
                    intent.putExtra("maxCurrent", historyEntry.getMaxCurrent());
                    intent.putExtra("graphName", historyEntry.getName());
                    intent.putExtra("maxTemp", temperature);
                    context.startActivity(intent);
                    if (showNewImage) {
                        newImage.setVisibility(View.GONE);
                        sharedPreferences.edit().putBoolean(i == 1 ? "showFakeNewImageOne" : i == 2 ? "showFakeNewImageTwo" : "showFakeNewImageThree", false).apply();
                    }
                } else {
                    // Inside action mode a tap flips the row's look and its membership in
                    // selectedItems together, keeping them in step.
                    item.setActivated(!item.isActivated());
                    item.setSelected(!item.isSelected());
                    FirstTimeHistoryFragment.this.toggleSelection(i);
                }
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press starts the action mode if none is active and then toggles the
                // pressed row like a tap in action mode.
                if (FirstTimeHistoryFragment.this.actionMode == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        actionMode = ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
                    }
                }

                item.setActivated(!item.isActivated());
                item.setSelected(!item.isSelected());
                FirstTimeHistoryFragment.this.toggleSelection(i);
                return true;
            }
        });
    }

    /**
     * The dialog is created once and reused; its text explains that the examples cannot be
     * deleted.
     */
    public final void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new MessageDialog(getContext(), true, false, true, null, "Can't delete the example history, you can select 2 or more histories and compare them.");
        }
        deleteDialog.dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it does not outlive the fragment.
        if (deleteDialog != null && deleteDialog.isDialogShowing()) {
            deleteDialog.dialog.dismiss();
        }
    }

    @Override
    public boolean hasHistoryActions() {
        return true;
    }

    @Override
    public void finishActionMode() {
        // Finishing runs onDestroyActionMode, which clears the selection and row states.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void updateTemperatureTexts(boolean fahrenheit) {
        // Each slot is skipped until bindHistoryItem has set its text view.
        if (maxTemp1TextView != null) {
            maxTemp1TextView.setText(fahrenheit ? String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(maxTemp1)))
                    : String.format(Locale.US, "%d°C", maxTemp1));
        }
        if (maxTemp2TextView != null) {
            maxTemp2TextView.setText(fahrenheit ? String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(maxTemp2)))
                    : String.format(Locale.US, "%d°C", maxTemp2));
        }
        if (maxTemp3TextView != null) {
            maxTemp3TextView.setText(fahrenheit ? String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(maxTemp3)))
                    : String.format(Locale.US, "%d°C", maxTemp3));
        }
    }

    @Override
    public long getFragmentId() {
        return 87;
    }

    @Override
    public void setCompactMode(boolean compactModePreference) {

    }

    @Override
    public void setLastUpdate(long lastChargeStart) {

    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Flips one id in selectedItems, then ends the action mode when nothing is left, or else shows
     * compare only for two or more and sets the title to the count. For example, selecting 1 gives
     * title "1" with compare hidden, adding 2 gives "2" with compare shown, and removing both
     * finishes the mode. actionMode and compareMenuItem must already be set.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }

        if (getSelectedCount() == 0) {
            actionMode.finish();
        } else {
            compareMenuItem.setVisible(getSelectedCount() > 1);
            actionMode.setTitle(String.valueOf(getSelectedCount()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fisrt_time_history, container, false);

        final Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The unit preference defaults to Celsius when "Fahrenheit" has never been stored.
        final boolean fahrenheit = sharedPreferences.getBoolean("Fahrenheit", false);

        final DemoSource historyWrapper = new DemoSource(1);
        // Ids 1, 2 and 3 are bound in turn, filling each row and its cached temperature slot.
        bindHistoryItem(rootView, fahrenheit, historyWrapper.getHistory(1));
        bindHistoryItem(rootView, fahrenheit, historyWrapper.getHistory(2));
        bindHistoryItem(rootView, fahrenheit, historyWrapper.getHistory(3));

        // Restores a selection saved by onSaveInstanceState, using the same keys.
        if (savedInstanceState != null && savedInstanceState.getBoolean("actionMode", false)) {
            List<Integer> selectedItems = savedInstanceState.getIntegerArrayList("getSelectedItems");
            if (selectedItems != null) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The action mode is restarted first so compareMenuItem and actionMode exist
                    // before toggleSelection runs.
                    actionMode = ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
                }

                // selectedItems is empty on a fresh view, so each saved id is added once; the new
                // rows start inactive, so their state is set directly instead of flipped.
                for (int i : selectedItems) {
                    toggleSelection(i);

                    View view = rootView.findViewById(i == 1 ? R.id.fake_history_1 : i == 2 ? R.id.fake_history_2 : R.id.fake_history_3);
                    view.setActivated(true);
                    view.setSelected(true);
                }
                // Repeats the compare rule after the loop, visible only for two or more restored
                // ids.
                compareMenuItem.setVisible(selectedItems.size() > 1);

                // The delete dialog is reopened only if it was showing when the state was saved.
                if (savedInstanceState.getBoolean("deleteDialog", false)) {
                    showDeleteDialog();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written only while selecting; with no action mode nothing is stored and
        // onCreateView restores nothing.
        if (actionMode != null) {
            outState.putBoolean("actionMode", true);
            ArrayList<Integer> selected = new ArrayList<>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++) {
                selected.add(selectedItems.keyAt(i));
            }
            outState.putIntegerArrayList("getSelectedItems", selected);

            if (deleteDialog != null && deleteDialog.isDialogShowing()) {
                outState.putBoolean("deleteDialog", true);
            }
        }
    }
}
