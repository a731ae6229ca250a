/*
 * Deferred step that passes the observed entries and positions to the fragment's bindItems,
 * together with the recycler view stored on the fragment.
 */
package app.ui.graphs;

import java.util.List;

import battery.HistoryEntry;

public class UpdateRecyclerTask implements Runnable {

    public final CompareGraphFragment.DataObserver owner;

    public final List<HistoryEntry> items;
    public final int[] positions;

    public UpdateRecyclerTask(CompareGraphFragment.DataObserver owner, List<HistoryEntry> items, int[] positions) {
        this.owner = owner;
        this.items = items;
        this.positions = positions;
    }

    @Override
    public void run() {
        // Reaches the fragment through the observer's fragment field, so it binds into the same
        // fragment that created the adapter.
        CompareGraphFragment fragment = this.owner.fragment;
        fragment.bindItems(fragment.recyclerView, this.items, this.positions);
    }
}
