/*
 * Computes the difference between the adapter's current items and a new list, then applies it on
 * the adapter's handler so the notifications and the swap of items happen together. Items match by
 * id, and each changed item carries a single PAYLOAD code so HistoryAdapter can rebind part of a
 * row. versionId is compared with adapter.latestVersion before posting and again on the handler,
 * so a result made stale by a newer task is discarded. While adapter.updating is set, every
 * matched item is reported changed with PAYLOAD_NEW, and the flag is cleared once that result is
 * applied.
 */
package com.miromex.chargemonitor.ui.main;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import battery.HistoryEntry;

public class HistoryDiffTask implements Runnable {
    public final HistoryAdapter adapter;
    public final List<HistoryEntry> newList;
    public final int versionId;

    public HistoryDiffTask(HistoryAdapter historyAdapter, List<HistoryEntry> list, int versionId) {
        adapter = historyAdapter;
        newList = list;
        this.versionId = versionId;
    }

    @Override
    public void run() {
        // calculateDiff detects moves by default, so a reordered list produces onMoved calls.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // adapter.items must be non-null here.
                return adapter.items.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Returning false makes DiffUtil ask getChangePayload for every item matched by
                // id.
                if (adapter.updating) {
                    return false;
                }
                HistoryEntry newEntry = newList.get(newItemPosition);
                HistoryEntry oldEntry = adapter.items.get(oldItemPosition);
                // Contents match only when every field that getChangePayload checks is equal. A
                // change in any of them yields a change payload.
                boolean b = Objects.equals(newEntry.getCustomName(), oldEntry.getCustomName())
                        && newEntry.getDuration() == oldEntry.getDuration()
                        && newEntry.getNewFlag() == oldEntry.getNewFlag()
                        && newEntry.getEndLevel() == oldEntry.getEndLevel()
                        && newEntry.getMaxCurrent() == oldEntry.getMaxCurrent()
                        && newEntry.getMaxTemp() == oldEntry.getMaxTemp()
                        && newEntry.getTimeToFull() == oldEntry.getTimeToFull();
                return b;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity is the entry id alone, the same value that getItemId returns.
                boolean isSame = adapter.items.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
                return isSame;
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                // Only the first difference in the order below is reported; an entry whose end
                // level and max current both changed gets PAYLOAD_LEVEL.
                if (adapter.updating) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_NEW;
                }

                if (adapter.items.get(oldItemPosition).getEndLevel() != newList.get(newItemPosition).getEndLevel()) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_LEVEL;
                }

                if (adapter.items.get(oldItemPosition).getMaxCurrent() != newList.get(newItemPosition).getMaxCurrent()) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_AMPERE;
                }

                if (adapter.items.get(oldItemPosition).getMaxTemp() != newList.get(newItemPosition).getMaxTemp()) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_TEMP;
                }

                if (adapter.items.get(oldItemPosition).getNewFlag() != newList.get(newItemPosition).getNewFlag()) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_NEW_MARKER;
                }

                // True when the custom name changed, including from null to a value and from a
                // value to null; two nulls count as equal.
                if (adapter.items.get(oldItemPosition).getCustomName() == null
                        && newList.get(newItemPosition).getCustomName() != null
                        || adapter.items.get(oldItemPosition).getCustomName() != null
                        && !adapter.items.get(oldItemPosition).getCustomName().equals(newList.get(newItemPosition).getCustomName())) {

                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_DATE;
                }

                if (adapter.items.get(oldItemPosition).getTimeToFull() != newList.get(newItemPosition).getTimeToFull()) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_TTF;
                }

                if (adapter.items.get(oldItemPosition).getDuration() != newList.get(newItemPosition).getDuration()) {
                    return HistoryAdapter.HistoryViewHolder.PAYLOAD_DURATION;
                }
                // A null payload makes RecyclerView rebind the whole row.
                return null;
            }
        });

        // a newer diff has been started in the meantime
        if (versionId != adapter.latestVersion) {
            return;
        }
        // Dispatch and the swap of items run in one handler message, so the next layout binds
        // against newList.
        adapter.handler.post(new Runnable() {
            @Override
            public void run() {
                // A diff started after the check above was computed against the list this one
                // would replace, so only the newest one is applied.
                if (versionId != adapter.latestVersion) {
                    return;
                }
                result.dispatchUpdatesTo(adapter.updateCallback);
                adapter.items = newList;
                // onUpdateFinished is called only after the pass that consumed the updating flag.
                if (adapter.updating) {
                    adapter.updating = false;
                    if (adapter.listener instanceof HistoryAdapter.HistoryUpdateListener) {
                        ((HistoryAdapter.HistoryUpdateListener) adapter.listener).onUpdateFinished();
                    }
                }
            }
        });
    }
}
