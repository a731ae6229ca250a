/*
 * Packs three unrelated deferred actions into one Runnable, chosen by which constructor built it.
 * Kind 1 clears every row through a HistoryDao, kind 2 copies the chart's height into a graph
 * fragment's selectedIndex, and kind 3 asks the input method to show the keyboard for the history
 * rename field.
 */
package app.database;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.history.db.HistoryDao;
import app.ui.graphs.BatteryGraphFragment;

import com.miromex.chargemonitor.ui.main.HistoryFragment;

import java.util.Arrays;

public final class ShowKeyboardTask implements Runnable {
    public final int kind;
    public final Object target;

    public ShowKeyboardTask(BatteryGraphFragment barChart) {
        this.kind = 2;
        this.target = barChart;
    }

    public ShowKeyboardTask(HistoryFragment historyFragment2) {
        this.kind = 3;
        this.target = historyFragment2;
    }

    public ShowKeyboardTask(final HistoryDao historyDao) {
        this.kind = 1;
        this.target = historyDao;
    }

    @Override
    public final void run() {
        // Any kind other than 1 or 2 reaches the keyboard branch and casts target to
        // HistoryFragment.
        switch (this.kind) {
            case 1: {
                ((HistoryDao) this.target).clearAll();
                return;
            }
            case 2: {
                BatteryGraphFragment barChart = (BatteryGraphFragment) this.target;
                barChart.selectedIndex = barChart.chart.getHeight();
                return;
            }
            default: {
                HistoryFragment historyFragment2 = (HistoryFragment) this.target;
                // The fragment must still be attached when this runs, because getActivity() is
                // dereferenced directly; a missing input method service is simply skipped.
                InputMethodManager inputMethodManager = (InputMethodManager) historyFragment2.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(historyFragment2.renameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }


}
