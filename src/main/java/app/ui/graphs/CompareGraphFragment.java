/*
 * Lists stored history graphs so the user can pick some to compare. onCreateView sets up the list,
 * and onViewCreated selects the activity-scoped view model, requests buildCharts and registers
 * DataObserver on chartData. When usable data arrives, the observer creates the adapter and its
 * selection listener and enables the compare button. It then sets the title from the subclass and
 * posts UpdateRecyclerTask, so the subclass's bindItems runs after the adapter is attached.
 */
package app.ui.graphs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miromex.chargemonitor.R;

import java.util.List;

import app.zenrovio.ChartViewModel;
import app.chartdata.ChartData;
import battery.HistoryEntry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.FragmentActivity;
import battery2.DividerItemDecoration;
import androidx.preference.PreferenceManager;
import app.zenrovio.DemoViewModel;

public abstract class CompareGraphFragment extends ChartStyleFragment {

    public RecyclerView recyclerView;
    public FloatingActionButton fab;
    /**
     * Replaced on each usable chartData value. CompareSelectionListener and
     * CompareButtonClickListener read it at click time, so they always see the current adapter.
     */
    public CompareHistoryAdapter adapter;
    public final String tag = CompareGraphFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_compare_graph_error, container, false);

        Context context = getContext();
        // Without a context neither the button nor the recycler view is looked up, and both fields
        // stay null.
        if (context != null) {
            this.fab = rootView.findViewById(
                    R.id.compare_graph_error_fab);
            this.recyclerView = rootView.findViewById(
                    R.id.compare_graph_error_recycler_view);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setHasFixedSize(true);

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(context, 72, 16);
            this.recyclerView.addItemDecoration(itemDecoration);
        }

        return rootView;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Because firstStart defaults to true, demo data is used until the preference is
            // stored as false. buildCharts is requested before the observer below is attached.
            this.viewModel = new ViewModelProvider(activity).get((Class<ChartViewModel>) (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("firstStart", true) ? DemoViewModel.class : ChartViewModel.class));
            this.viewModel.buildCharts();
        }
        this.viewModel.chartData.observe(getViewLifecycleOwner(), new DataObserver(view));
    }

    // Fills the list of stored graphs once the chart data is loaded.
    final class DataObserver implements Observer<ChartData> {

        final CompareGraphFragment fragment = CompareGraphFragment.this;
        private final View view;

        DataObserver(View view) {
            this.view = view;
        }

        @Override
        public void onChanged(ChartData data) {
            // A null value, type 1 and type 4 all leave the list as it is; any other type that has
            // entries rebuilds the list.
            if (data == null) {
                return;
            } else if (data.type == 1 || data.type == 4) {
                // nothing to list in these states
            } else if (data.entries != null) {
                List<HistoryEntry> entries = data.entries;

                // This size becomes the total that both the selection listener and the compare
                // button listener check against.
                final int entriesCount = entries.size();
                TextView textView = this.view.findViewById(
                        R.id.compare_graph_textview);

                CompareHistoryAdapter adapter = CompareGraphFragment.this.adapter = new CompareHistoryAdapter(
                        getContext(), entries,
                        new CompareSelectionListener(CompareGraphFragment.this, entries)
                );
                recyclerView.setAdapter(adapter);

                // The compare button appears only with three or more entries; with exactly two,
                // CompareSelectionListener refuses to toggle any selection.
                if (entriesCount > 2) {
                    fab.setVisibility(View.VISIBLE);
                    TooltipCompat.setTooltipText(fab, "Compare chart");
                    fab.setOnClickListener(new CompareButtonClickListener(CompareGraphFragment.this, entriesCount));
                }

                // Here extra must be an int array of positions; it is passed on to bindItems.
                int[] positions = (int[]) data.extra;

                String title = buildTitle(entriesCount);

                textView.setText(title);
                // Posting queues the binding behind the setAdapter call above on the UI thread,
                // instead of running it in the middle of this callback.
                recyclerView.post(new UpdateRecyclerTask(
                        CompareGraphFragment.DataObserver.this, entries, positions
                ));
            }
        }
    }

    /**
     * Called by UpdateRecyclerTask with the observed entries and the positions taken from the
     * chart data.
     */
    public abstract void bindItems(RecyclerView recyclerView, List<HistoryEntry> items, int[] positions);

    /**
     * Receives the entry count; the returned string becomes the text of the title view.
     */
    public abstract String buildTitle(int entriesCount);
}
