/*
 * Compare-screen variant that refreshes only the row whose id equals the first selected index,
 * updating its accent duration text and its plug icon. Its title explains that a graph is too
 * short to compare.
 */
package app.ui.graphs;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import battery.HistoryEntry;

public class SingleGraphHighlighter extends CompareGraphFragment {

    @Override
    public void bindItems(RecyclerView list, List<HistoryEntry> items, int[] indices) {
        int index1 = indices[0];
        for (int i = 0; i < items.size(); i++) {
            HistoryEntry entry = items.get(i);
            if (entry.getId() == index1) {
                CompareHistoryAdapter.CompareViewHolder viewHolder = ((CompareHistoryAdapter.CompareViewHolder) list.findViewHolderForItemId(index1));
                viewHolder.durationText.setText(viewHolder.buildDurationString(entry.getDuration()));
                viewHolder.updateIcon(entry.getPlugType());
                // Only one row is updated, so the loop stops at the first entry with a matching
                // id.
                break;
            }
        }
    }

    @Override
    public String buildTitle(int clickCount) {
        // As in the overlap variant, more than two clicks appends the hint to select different
        // graphs.
        return "A graph is too short to compare"
                + (clickCount > 2 ? ", select different graphs." : ".");
    }
}
