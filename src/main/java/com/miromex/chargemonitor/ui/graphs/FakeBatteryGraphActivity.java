/*
 * Shows a fixed battery chart built from demo data instead of live battery readings. The overrides
 * for battery observation, control setup and graph data observation are empty, and onCreate loads
 * the entries itself, blocking until they are ready. It then sets the axes, writes a description
 * from the intent extras and hides the controls. A help dialog is shown on first use, controlled
 * by the "showFirstTimeHelpDialog" preference.
 */
package com.miromex.chargemonitor.ui.graphs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.miromex.chargemonitor.R;

import demo.DemoSource;

import app.ui.MessageDialog;

import app.zenrovio.ChargeChartViewModel;
import app.zenrovio.ChartLoadTask;
import app.zenrovio.StaticChartViewModel;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FakeBatteryGraphActivity extends BatteryGraphActivity {

    public MessageDialog helpDialog;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void observeBatteryInfo() {
    }

    @Override
    public void setupControls() {
    }

    @Override
    public ChargeChartViewModel createGraphViewModel(int nr, int[] historyIds, Drawable batteryIcon) {
        // Passes 2 as the last factory argument and asks for a StaticChartViewModel.
        ViewModelProvider.Factory factory = new ChargeChartViewModel.ChartViewModelFactory(
                this.getApplication(), nr, historyIds, batteryIcon, 2);
        return new ViewModelProvider(this.getViewModelStore(), factory).get(StaticChartViewModel.class);
    }

    @Override
    public void observeGraphData(ChargeChartViewModel viewModel) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }

        // Each numeric extra falls back to 1 when missing; graphName may be null.
        int nr = intent.getIntExtra("nr", 1);
        int plugged = intent.getIntExtra("plugged", 1);
        int maxCurrent = intent.getIntExtra("maxCurrent", 1);
        String date = intent.getStringExtra("graphName");
        int maxTemperature = intent.getIntExtra("maxTemp", 1);

        // The cast expects viewModel to hold the StaticChartViewModel that createGraphViewModel
        // returns.
        StaticChartViewModel staticViewModel = (StaticChartViewModel) this.viewModel;
        Objects.requireNonNull(staticViewModel);
        DemoSource dataSource = new DemoSource(1);
        ChartLoadTask loadTask = new ChartLoadTask(staticViewModel, dataSource, nr);
        // The load runs on its own thread, but future.get blocks onCreate until it ends, and
        // shutdown lets the thread exit after that single task. A failed or interrupted load
        // passes null to setChartData.
        ExecutorService loadService = Executors.newSingleThreadExecutor();
        Future future = loadService.submit(loadTask);
        loadService.shutdown();
        List list;
        try {
            list = (List) future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            list = null;
        }
        setChartData(list);
        this.chart.getAxisLeft().setAxisMinimum(0.0F);
        this.chart.getAxisRight().setAxisMaximum(102.0F);

        this.updateDescription(plugged, maxCurrent, date, maxTemperature);
        // The dialog shows while the flag is missing or true, and the flag is cleared right after
        // showing it.
        if (prefs.getBoolean("showFirstTimeHelpDialog", true)) {
            this.helpDialog = new MessageDialog(this, false, false,
                    true, null, this.getString(R.string.graph_dialog_help_text));
            helpDialog.dialog.show();

            prefs.edit().putBoolean("showFirstTimeHelpDialog", false).apply();
        }
        this.setControlsVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the state is saved while the help dialog is open, the flag is set again so the dialog
        // shows after recreation.
        if (this.helpDialog != null && this.helpDialog.isDialogShowing()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("showFirstTimeHelpDialog", true).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A dialog still showing is dismissed together with the activity.
        if (this.helpDialog != null && this.helpDialog.isDialogShowing()) {
            this.helpDialog.dialog.dismiss();
        }
    }
}
