/*
 * Shows a comparison chart for the history ids passed in the launching intent, in a fragment
 * picked from the type of the loaded chart data. On a fresh start, onCreate builds the view model,
 * waits for the first non-null chart data, sets the activity result and adds the chosen fragment
 * under the tag "fragment". After recreation it finds that fragment again by the same tag.
 * Checkbox clicks show or hide the chart's data sets by type and record the choice in the view
 * model.
 */
package com.miromex.chargemonitor.ui.graphs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;

import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.miromex.chargemonitor.R;

import app.ui.graphs.BatteryGraphFragment;
import app.ui.graphs.ChartStyleFragment;
import app.ui.graphs.OverlapHighlighter;
import app.ui.graphs.SingleGraphHighlighter;
import app.ui.graphs.ThemedActivity;

import app.chartdata.ChartData;

import app.chart.view.SingleColorDataSet;

import app.zenrovio.ChartViewModel;
import app.zenrovio.DemoViewModel;

import java.util.List;
import java.util.Objects;

public class CompareGraphActivity extends ThemedActivity {

    public static final int DEFAULT_RESULT = RESULT_CANCELED;
    public final String tag = "CompareGraphActivity";
    public ChartStyleFragment fragment;

    /**
     * Packs the ids under the "historyIds" extra; a null context yields null, which callers must
     * handle.
     */
    public static Intent createIntent(Context context, int[] historyIds) {
        if (context != null) {
            Intent intent = new Intent(context, CompareGraphActivity.class);
            intent.putExtra("historyIds", historyIds);

            return intent;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is suppressed while the fragment reports isDarkTheme.
        // Before the chart has loaded there is no fragment yet.
        if (this.fragment == null || !this.fragment.isDarkTheme()) {
            this.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public void onBottomCheckboxClick(View view) {
        // The cast holds only while a BatteryGraphFragment is shown, which onCreate picks for
        // chart data of type 1.
        BatteryGraphFragment graphFragment = (BatteryGraphFragment) this.fragment;
        boolean checked = ((Checkable) view).isChecked();
        int id = view.getId();
        ChartViewModel viewModel = graphFragment.viewModel;
        List<ILineDataSet> dataSets = ((LineData) graphFragment.chart.getData()).getDataSets();
        Objects.requireNonNull(viewModel);
        // the clicked checkbox selects the data set type to show or hide
        String type;
        if (id == R.id.current_checkbox_compare) {
            type = "CURRENT";
        } else if (id == R.id.capacity_checkbox_compare) {
            type = "CAPACITY";
        } else if (id == R.id.voltage_checkbox_compare) {
            type = "VOLTAGE";
        } else {
            type = "TEMPERATURE";
        }
        // Only data sets whose label matches the type and whose fill color is marked visible in
        // viewModel.visibility are shown or hidden; the others keep their state.
        for (int index = 0; index < dataSets.size(); index++) {
            SingleColorDataSet dataSet = (SingleColorDataSet) dataSets.get(index);
            if (dataSet.getLabel().equals(type) && viewModel.visibility.get(dataSet.getFillColor())) {
                dataSet.setVisible(checked);
            }
        }
        // The choice is stored under the legend key for the type so the view model keeps it;
        // invalidate then redraws the chart.
        viewModel.visibility.put(viewModel.mapLegendKey(type), checked);
        graphFragment.chart.invalidate();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_compare_graph_container);

        int[] historyIds;
        String.valueOf(savedInstanceState == null);
        // On a fresh start without an intent, the activity returns early, leaving the container
        // empty and creating no view model.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            if (intent == null) {
                return;
            }
            historyIds = intent.getIntArrayExtra("historyIds");
        } else {
            // After recreation the fragment is found by the "fragment" tag it was added with, and
            // no observer is registered, so no second fragment is added.
            historyIds = getIntent().getIntArrayExtra("historyIds");
            this.fragment = (ChartStyleFragment) this.getSupportFragmentManager()
                    .findFragmentByTag("fragment");
        }

        ChartViewModel.Factory viewModelFactory = new ChartViewModel.Factory(this.getApplication(), historyIds);
        // The factory's firstStart flag selects DemoViewModel instead of ChartViewModel.
        ChartViewModel viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get((Class<ChartViewModel>) (viewModelFactory.firstStart ? DemoViewModel.class : ChartViewModel.class));
        if (savedInstanceState == null) {
            viewModel.chartData.observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    ChartData data = (ChartData) o;
                    if (data != null) {
                        // The observer removes itself on the first non-null data, so the fragment
                        // is added only once.
                        viewModel.chartData.removeObserver(this);
                        pickFragment:
                        {
                            // Type 1 sets result 1 and a BatteryGraphFragment; type 2 sets result
                            // 0 and a SingleGraphHighlighter; any other type, for example 3, sets
                            // result 0 and an OverlapHighlighter.
                            if (data.type == 1) {
                                CompareGraphActivity.this.setResult(1);
                                CompareGraphActivity.this.fragment = new BatteryGraphFragment();
                            } else {
                                CompareGraphActivity.this.setResult(0);
                                if (data.type == 2) {
                                    CompareGraphActivity.this.fragment = new SingleGraphHighlighter();
                                    break pickFragment;
                                }

                                CompareGraphActivity.this.fragment = new OverlapHighlighter();
                            }
                        }

                        FragmentManager fm = CompareGraphActivity.this.getSupportFragmentManager();
                        FragmentTransaction fragmentTx = fm.beginTransaction();
                        fragmentTx.add(R.id.compare_graph_container,
                                CompareGraphActivity.this.fragment, "fragment");
                        fragmentTx.commit();
                    }

                }
            });
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The item with this id starts up navigation to the parent activity, and the event is
        // consumed even when there is no parent intent; setFlags replaces any flags the parent
        // intent had.
        if (item.getItemId() == 16908332) {
            Intent parentIntent = NavUtils.getParentActivityIntent(this);
            if (parentIntent != null) {
                parentIntent.setFlags(67108864);
                this.navigateUpTo(parentIntent);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
