/*
 * Shows the battery line chart with a bottom sheet of series checkboxes, using the colours
 * ChartStyleFragment loads in onCreate. onCreateView wires the views, binds the bottom sheet
 * behavior and styles the chart. onViewCreated then picks the activity-scoped view model and
 * registers GraphDataObserver, which fills the chart when data arrives and calls styleAxis for
 * both Y axes. The bottom sheet is shared state: the more button, the chart's touch listener and
 * isDarkTheme each collapse it when it is expanded.
 */
package app.ui.graphs;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.graphs.custom_mpandroid_chart.MyChart;

import app.database.ShowKeyboardTask;
import app.zenrovio.ChartViewModel;
import app.zenrovio.DemoViewModel;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.components.YAxis;

public class BatteryGraphFragment extends ChartStyleFragment {

    public LinearLayout bottomBaseLayout;
    /**
     * Taken from the bottom layout's CoordinatorLayout params in onCreateView; ClickDispatcher and
     * the chart's touch listener read it, so it must be set before either of them fires.
     */
    public BottomSheetBehavior<LinearLayout> bottomSheet;
    public ImageView moreButton;
    public MyChart chart;

    public final String tag = BatteryGraphFragment.class.getSimpleName();

    public static final int DEFAULT_MODE = 0;

    public int selectedIndex;

    /**
     * Overrides the base default of false. When the sheet is expanded it collapses it and returns
     * true; otherwise it leaves the sheet alone and returns false.
     */
    @Override
    public boolean isDarkTheme() {
        boolean handled;
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.activity_compare_graph, container, false);
        this.moreButton = rootView.findViewById(R.id.more_button);
        this.bottomBaseLayout = rootView.findViewById(R.id.bottom_base_layout);
        LinearLayout bottomLayout = rootView.findViewById(R.id.bottom_layout);

        // The behavior can only be reached through the layout params, so the bottom layout must be
        // a direct child of a CoordinatorLayout whose params carry a BottomSheetBehavior. Anything
        // else throws here rather than leaving bottomSheet null.
        ViewGroup.LayoutParams layoutParams = bottomLayout.getLayoutParams();
        if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                this.bottomSheet = (BottomSheetBehavior<LinearLayout>) behavior;
            } else {
                throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
            }
        } else {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }

        this.chart = rootView.findViewById(R.id.chart_battery_fragment);

        Activity activity = getActivity();
        if (activity != null) {
            // Reads the theme's graphTextColor, falling back to white, and tints all four checkbox
            // buttons with it so they match the chart text; recycle releases the TypedArray right
            // after this single read.
            TypedArray attr = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.graphTextColor});
            int textColor = attr.getColor(0, Color.WHITE);
            attr.recycle();

            AppCompatCheckBox checkboxCurrent = bottomLayout.findViewById(R.id.current_checkbox_compare);
            checkboxCurrent.setSupportButtonTintList(ColorStateList.valueOf(textColor));
            AppCompatCheckBox checkboxCapacity = bottomLayout.findViewById(R.id.capacity_checkbox_compare);
            checkboxCapacity.setSupportButtonTintList(ColorStateList.valueOf(textColor));
            AppCompatCheckBox checkboxVoltage = bottomLayout.findViewById(R.id.voltage_checkbox_compare);
            checkboxVoltage.setSupportButtonTintList(ColorStateList.valueOf(textColor));
            AppCompatCheckBox checkboxTemperature = bottomLayout.findViewById(R.id.temperature_checkbox_compare);
            checkboxTemperature.setSupportButtonTintList(ColorStateList.valueOf(textColor));
        }

        // Posted to the chart's message queue, so it runs after view creation has returned, not
        // during it.
        this.chart.post(new ShowKeyboardTask(this));

        // Sets up the chart library's helpers with the context before the dp-based offsets and
        // border width below are applied.
        Utils.init(getContext());

        this.chart.setDrawMarkers(false);
        this.chart.getDescription().setEnabled(false);

        this.chart.setHighlightPerTapEnabled(false);
        this.chart.setHighlightPerDragEnabled(false);

        this.chart.setExtraTopOffset(8);
        this.chart.setExtraBottomOffset(4);

        // These colours come from fields set in ChartStyleFragment.onCreate, which runs before
        // onCreateView; if onCreate returned early for lack of a context, they are still 0.
        this.chart.setBackgroundColor(this.legendBackgroundColor);
        this.chart.setDrawGridBackground(true);
        this.chart.setGridBackgroundColor(this.backgroundColor);

        this.chart.setBorderColor(this.graphBorderColor);
        this.chart.setBorderWidth(3.0f);
        this.chart.setDrawBorders(true);

        // The cast requires the chart to sit directly in the CoordinatorLayout; its params go to
        // the slide listener together with the fragment.
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) this.chart.getLayoutParams();
        this.bottomSheet.setBottomSheetCallback(new BottomSheetSlideListener(this, param));

        this.moreButton.setOnClickListener(new ClickDispatcher(this));
        return rootView;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // firstStart defaults to true, so with no stored value the DemoViewModel is used; once
            // it is stored as false, ChartViewModel is used. The provider is scoped to the
            // activity, so fragments of the same activity share one instance per class.
            boolean firstStart = PreferenceManager.getDefaultSharedPreferences(
                    view.getContext()).getBoolean("firstStart", true);
            Class viewModelType = firstStart
                    ? DemoViewModel.class : ChartViewModel.class;

            ViewModelProvider provider = new ViewModelProvider(activity);
            ChartViewModel baseViewModel = (ChartViewModel) provider.get(viewModelType);
            this.viewModel = baseViewModel;
        }

        // viewModel is assigned only inside the activity check above. GraphDataObserver fills the
        // chart on the next chartData value and then removes itself.
        this.viewModel.chartData.observe(getViewLifecycleOwner(), new GraphDataObserver(this));

        // Only an ACTION_DOWN while the sheet is expanded is consumed, and it collapses the sheet.
        // Any other event, or a down while the sheet is not expanded, returns false, so the chart
        // handles it as usual.
        this.chart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean handled = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * Used for both Y axes: portrait gets 11 labels and any other orientation gets 6. The text
     * colour is the theme value loaded in onCreate.
     */
    public final void styleAxis(YAxis yAxis) {
        int labelCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? 11
                : 6;

        yAxis.setLabelCount(labelCount);
        yAxis.setTextSize(10.0f);
        yAxis.setTextColor(this.textColor);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
    }
}
