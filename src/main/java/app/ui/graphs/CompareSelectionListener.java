/*
 * Turns taps and long presses on history rows into selection toggles for the compare screen. When
 * the list holds exactly two entries, it only shows a snackbar instead.
 */
package app.ui.graphs;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.miromex.chargemonitor.ui.main.HistoryAdapter;

import battery.HistoryEntry;

import java.util.List;

public class CompareSelectionListener implements HistoryAdapter.HistoryListener {

    public final CompareGraphFragment fragment;
    /**
     * Entry count captured at creation; it does not follow later changes to the list.
     */
    public final int count;

    public CompareSelectionListener(CompareGraphFragment fragment, List<HistoryEntry> entries) {
        this.fragment = fragment;
        this.count = entries.size();
    }

    @Override
    public void onItemClick(HistoryEntry entry, int position) {
        handleSelection(entry.getId(), position);
    }

    @Override
    public boolean onItemLongClick(int id, int position) {
        handleSelection(id, position);
        // Returning true marks the long press as handled.
        return true;
    }

    public final void handleSelection(int id, int position) {
        if (count == 2) {
            View view = fragment.getView();
            if (view != null) {
                Snackbar.make(view,
                        "Can't compare these graphs", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        } else {
            fragment.adapter.toggleSelection(id);
            // The payload reaches the adapter's bind call, so only the changed row is rebound, not
            // the whole list.
            fragment.adapter.notifyItemChanged(position, 7);
        }
    }
}
