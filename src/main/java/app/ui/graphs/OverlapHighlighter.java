/*
 * Compare-screen variant that rebinds the two list rows whose item ids match the first two
 * selected indices. Its title explains that the chosen graphs' capacities must overlap.
 */
package app.ui.graphs;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import battery.HistoryEntry;

public class OverlapHighlighter extends CompareGraphFragment {

    @Override
    public void bindItems(RecyclerView list, List<HistoryEntry> items, int[] indices) {
        int index1 = indices[0];
        int index2 = indices[1];
        for (int i = 0; i < items.size(); i++) {
            HistoryEntry entry = items.get(i);
            if (entry.getId() == index1) {
                ((CompareHistoryAdapter.CompareViewHolder) list.findViewHolderForItemId(index1)).bind(entry);
            } else if (entry.getId() == index2) {
                ((CompareHistoryAdapter.CompareViewHolder) list.findViewHolderForItemId(index2)).bind(entry);
            }
        }
    }

    @Override
    public String buildTitle(int clickCount) {
        // More than two clicks adds the hint to select different graphs. Otherwise the message
        // ends with a period; for example, clickCount 2 gives the plain sentence.
        return "Can only compare graphs if the capacity overlaps"
        + (clickCount > 2 ? ", select different graphs." : ".");
    }
}
