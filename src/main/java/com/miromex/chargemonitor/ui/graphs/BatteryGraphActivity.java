/*
 * Shows one stored charging session as a multi-line chart, with a bottom sheet of display options
 * underneath. onCreate resolves the theme colours, wires the chart, marker, custom x-axis renderer
 * and bottom sheet, then creates the view model and observes two live values: the chart data,
 * which builds the chart through setChartData, and one history entry, which fills the description
 * and the "full after" limit line. Touch events go from onTouch to beginHighlight or startDrag,
 * which call highlightNearest to mark every data set at the touched time and show that time on the
 * x axis; clearHighlight and resetHighlight undo this. The touch paths share lastHighlightX,
 * touchActive and the visible pixel range set by updateLayout's deferred job. Option toggles are
 * saved to SharedPreferences and either redraw the chart or rerun updateLayout.
 */
package com.miromex.chargemonitor.ui.graphs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miromex.chargemonitor.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miromex.chargemonitor.ui.graphs.custom_mpandroid_chart.MyChart;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BatteryUtils;

import app.zenrovio.ChargeChartViewModel;
import app.zenrovio.ChartRefreshTask;

import app.chart.view.BoundedLabelRenderer;
import app.chart.view.LimitLineStyle;
import app.chart.view.ValueMarkerView;

import app.ui.MessageDialog;

import battery2.BatteryTimeFormatter;

import battery.HistoryEntry;

import app.chartdata.ChartData;

import prefs.PreferenceWriter;

import app.ui.graphs.ClickDispatcher;
import app.ui.graphs.IntegerValueFormatter;
import app.ui.graphs.ThemedActivity;

import app.common.SheetAttrIds;

/**
 * Also receives the chart's raw touches and gesture callbacks; the public fields below are state
 * shared between those callbacks, the bottom sheet and the view model observers.
 */
public class BatteryGraphActivity extends ThemedActivity implements View.OnTouchListener, OnChartGestureListener {

    public static final int ZERO_VALUE = 0;

    /**
     * Default SharedPreferences, which hold every display option this screen reads or writes.
     */
    public SharedPreferences preferences;
    /**
     * Id of the session to show, read from the "graphID" extra on first creation and from the
     * saved bundle after recreation.
     */
    public int graphId;

    /**
     * Stays -1 until the history entry arrives; it feeds the description text and
     * updateAxisRightOffset.
     */
    public int temperature = -1;
    /**
     * The colour fields and the drawable are resolved once in onCreate; onSaveInstanceState stores
     * the colours so a recreated activity skips the theme lookup.
     */
    public int backgroundColor;
    public int textColor;
    public int blueColor;
    public int redColor;
    public int greenColor;
    public Drawable backgroundDrawable;
    /**
     * Taken from bottom_layout's CoordinatorLayout params in onCreate, which throws if that
     * behaviour is not a BottomSheetBehavior.
     */
    public BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    public ImageView moreButton;
    public SeekBar averageSeekBar;
    public TextView averageWindowText;
    public TextView averageWindowLabel;
    public LinearLayout bottomLayout;
    public MyChart chart;
    public ChargeChartViewModel viewModel;
    public LineData chartData;
    public ValueMarkerView marker;
    public XAxis xAxis;
    public BoundedLabelRenderer xAxisRenderer;
    public ViewPortHandler viewPortHandler;

    /**
     * Pixel x of the last highlight; clearHighlight sets it to -2000, which onTouch and startDrag
     * treat as "nothing highlighted".
     */
    public float lastHighlightX;
    /**
     * True while a finger holds a highlight or the chart is being scaled; while it is set,
     * clearHighlight and hideHighlightRunnable do nothing.
     */
    public boolean touchActive;
    /**
     * Left and right edges of the chart content in pixels, filled by updateLayout's viewport job;
     * highlightNearest rejects highlights outside them.
     */
    public float minVisibleX;
    public float maxVisibleX;
    public float touchDownX;
    public float touchDownY;
    /**
     * Pixel distance from the touch point to the highlighted entry at the moment the highlight was
     * taken.
     */
    public float dragOffsetX;
    public final Handler uiHandler = new Handler();
    /**
     * Restores the normal x-axis labels unless a touch is still active; clearHighlight and
     * onDestroy remove any pending post of it.
     */
    public final Runnable hideHighlightRunnable = new Runnable() {
        @Override
        public void run() {
            if (!touchActive) resetHighlight();
        }
    };

    public boolean isLightTheme;
    public boolean useFahrenheit;
    /**
     * Time to full from the history entry; Integer.MAX_VALUE is treated as "no estimate", so no
     * limit line is drawn.
     */
    public int fullAfterValue;
    /**
     * Chart height captured by the first updateLayout run; onSlide shrinks the chart from this
     * baseline.
     */
    public int chartHeight;
    /**
     * Entry count of the first data set. Seek bar progress divided by it gives the averaging
     * fraction stored under "averageWindow".
     */
    public float maxAverageWindow;

    public MessageDialog settingsDialog;

    public boolean rotateArrowEnabled = true;
    public boolean fadeSheetEnabled = true;

    /**
     * The description has four lines: plug type, maximum temperature in the chosen unit, maximum
     * current, then title. For example, AC, 35 and 1500 in Celsius give " AC", "max 35°C", "max
     * 1500 mA" and the title.
     */
    public void updateDescription(int chargeType, int maxCurrent, String title, int temperature) {
        final Description description = chart.getDescription();
        String string;
        if (chargeType == BatteryManager.BATTERY_PLUGGED_USB) string = " USB";
        else if (chargeType == BatteryManager.BATTERY_PLUGGED_AC) string = " AC";
        else if (chargeType == BatteryManager.BATTERY_PLUGGED_WIRELESS) string = " Wireless";
        else string = "Unknown";
        String temperatureString;
        if (useFahrenheit) {
            // The cast drops the fraction of the converted value, so 36.6°C becomes 97°F rather
            // than 97.88.
            temperatureString = (int) BatteryUtils.toFahrenheit(temperature) + "°F";
        } else {
            temperatureString = temperature + "°C";
        }
        description.setText(string + "\nmax " + temperatureString + "\nmax " + maxCurrent + " mA\n" + title);
        description.setXOffset(8f);
        description.setYOffset(8);
        description.setTextColor(this.textColor);
        description.setTextSize(12f);
        chart.setDescription(description);
    }

    /**
     * With Y labels shown, the left and right offsets keep the chart's current values; otherwise
     * both become 12dp. The top gets an extra 8dp, and the bottom gets 24dp only when the legend
     * is shown.
     */
    public void updateLayout(boolean showYLabels, boolean showLegend, final boolean onUiThread) {
        chart.setViewPortOffsets(
                (showYLabels) ? viewPortHandler.getContentRect().left :
                        Utils.convertDpToPixel(12),
                viewPortHandler.getContentRect().top + Utils.convertDpToPixel(8),
                (showYLabels) ? viewPortHandler.offsetRight() :
                        Utils.convertDpToPixel(12),
                (showLegend) ? Utils.convertDpToPixel(24) : 0);
        // addViewportJob runs the job only once the chart has dimensions, so the sizes read inside
        // already reflect the new offsets.
        chart.addViewportJob(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
                // The collapsed sheet reaches up to the chart's description position, less the
                // button's bottom padding, plus the padding view below.
                final int peekHeight = (int) (chart.getBottom() - chart.getDescriptionY() - moreButton.getPaddingBottom());
                final int peekHeightPaddingHeight = findViewById(R.id.peek_height_padding_view).getHeight();
                bottomSheetBehavior.setPeekHeight(peekHeight + peekHeightPaddingHeight);

                // The expanded sheet exposes only the seek bar, its label and the padding view.
                // For example, a 1000px parent with 48 + 40 + 12px of controls gives offset 900;
                // the offset is clamped at 0 and changed only when the total differs from the
                // current offset.
                final int bottomSheetDependencies = averageSeekBar.getHeight() + averageWindowLabel.getHeight() + peekHeightPaddingHeight;
                if (bottomSheetDependencies != bottomSheetBehavior.getExpandedOffset()) {
                    bottomSheetBehavior.setExpandedOffset(Math.max(0, ((View) bottomLayout.getParent()).getHeight() - bottomSheetDependencies));
                }

                final RectF viewPort = viewPortHandler.getContentRect();
                minVisibleX = viewPort.left;
                maxVisibleX = viewPort.right;
                // The marker gets the same pixel bounds, so its placement matches the range
                // highlightNearest accepts.
                marker.minValue = minVisibleX;
                marker.maxValue = maxVisibleX;

                // Only setChartData passes true; the option toggles pass false, so chartHeight
                // keeps the height measured after the data first loads.
                if (onUiThread) chartHeight = chart.getHeight();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the colours are needed by the marker and the view model, and
        // bottomSheetBehavior must be assigned before setupControls uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_graph);

        //get SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once, so the marker units and the temperature text follow the setting that was
        // active when the activity was created.
        useFahrenheit = preferences.getBoolean("Fahrenheit", false);

        int blue;
        int red;
        int green;
        if (savedInstanceState == null) {
            // Only written on first creation, not on recreation after a configuration change.
            preferences.edit().putInt("return_to_history", 1).apply();
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                graphId = extras.getInt("graphID");
            }
            // Index 0 gives the background colour, 3 the text colour, 6 a theme name compared with
            // "light", and 1 the background drawable; the TypedArray must be recycled after use.
            final TypedArray themeAttr = obtainStyledAttributes(R.styleable.GraphTheme);
            backgroundColor = themeAttr.getColor(0, getResources().getColor(R.color.backgroundBlackColor));
            textColor = themeAttr.getColor(3, getResources().getColor(R.color.textBlackColor));
            final String themeString = themeAttr.getString(6);
            isLightTheme = Objects.equals(themeString, "light");
            backgroundDrawable = themeAttr.getDrawable(1);
            themeAttr.recycle();

            // Light themes use the 500 shades and dark themes the 700 shades.
            blue = ContextCompat.getColor(this, (isLightTheme) ? R.color.color_blue_500 : R.color.color_blue_700);
            red = ContextCompat.getColor(this, (isLightTheme) ? R.color.color_red_500 : R.color.color_red_700);
            green = ContextCompat.getColor(this, (isLightTheme) ? R.color.color_green_500 : R.color.color_green_700);
        } else {
            // After recreation the colours come from the bundle written by onSaveInstanceState;
            // the drawable is not in the bundle, so it is read from the theme again.
            graphId = savedInstanceState.getInt("graphID");
            backgroundColor = savedInstanceState.getInt("backgroundColor");
            textColor = savedInstanceState.getInt("textColor");
            final TypedArray themeAttr = obtainStyledAttributes(R.styleable.GraphTheme);
            backgroundDrawable = themeAttr.getDrawable(1);
            themeAttr.recycle();

            blue = savedInstanceState.getInt("blue");
            red = savedInstanceState.getInt("red");
            green = savedInstanceState.getInt("green");

        }
        blueColor = blue;
        redColor = red;
        greenColor = green;

        moreButton = findViewById(R.id.more_button);
        averageWindowText = findViewById(R.id.average_window_textview);
        averageSeekBar = findViewById(R.id.average_seekBar);
        ((Checkable) findViewById(R.id.y_axis_labels_radio_button))
                .setChecked(preferences.getBoolean("showYAxisLabels", true));
        ((Checkable) findViewById(R.id.show_legend_radio_button))
                .setChecked(preferences.getBoolean("showLegend", true));
        ((Checkable) findViewById(R.id.show_background_radio_button))
                .setChecked(preferences.getBoolean("showGraphBackground", true));
        ((Checkable) findViewById(R.id.full_after_radio_button))
                .setChecked(preferences.getBoolean("fullAfter", true));
        averageWindowLabel = findViewById(R.id.average_window_tv);

        chart = findViewById(R.id.chart_battery_fragment);
        chart.setOnChartGestureListener(this);
        chart.setOnTouchListener(this);
        // Built-in tap and drag highlighting is off, because highlights are driven by onTouch
        // through beginHighlight and startDrag.
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);


        chart.setNoDataTextColor(textColor);
        // The marker gets unit suffixes; the temperature suffix follows the Fahrenheit setting
        // read above.
        marker = new ValueMarkerView(
                this,
                new String[]{
                        "%",
                        "mA",
                        (useFahrenheit) ? "°F" : "°C",
                        "mV",
                        "mA"
                }
        );
        chart.setMarker(marker);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Using the longer screen side in pixels as the maximum highlight distance means a touch
        // anywhere on the chart finds its nearest entry.
        chart.setMaxHighlightDistance(max);

        viewPortHandler = chart.getViewPortHandler();
        // The custom renderer draws the x axis using the right axis transformer; this activity
        // drives it through label, text, positionX and customDrawing.
        xAxisRenderer = new BoundedLabelRenderer(
                viewPortHandler,
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.RIGHT)
        );
        chart.setXAxisRenderer(xAxisRenderer);

        // The assignment inside the condition also stores bottomLayout, which
        // setControlsVisibility and updateLayout use later.
        final ViewGroup.LayoutParams params = (bottomLayout = findViewById(R.id.bottom_layout)).getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            final CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                bottomSheetBehavior = (BottomSheetBehavior<LinearLayout>) behavior;
            } else {
                throw new IllegalArgumentException("The view is not associated with MyBottomSheetBehavior");
            }
        } else {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        setupControls();

        // The colours are passed in the order red, blue, text, green.
        viewModel = createGraphViewModel(graphId, new int[]{red, blue, textColor, green}, backgroundDrawable);
        observeGraphData(viewModel);
        observeBatteryInfo();

        // The swipe-up help dialog appears only after the first start and only once; the flag is
        // cleared straight after showing, and onSaveInstanceState sets it back if the dialog is
        // still open.
        if (!preferences.getBoolean("firstStart", true)) {
            if (preferences.getBoolean("swipe_up_for_settings", true)) {
                settingsDialog = new MessageDialog(
                        this,
                        true,
                        false,
                        true,
                        null,
                        getString(R.string.graph_dialog_settings_help_text)
                );
                settingsDialog.dialog.show();
                PreferenceWriter.putBoolean(preferences, "swipe_up_for_settings", false);
            }
        }
    }

    /**
     * ViewModelProvider, scoped to this activity, returns the same view model across configuration
     * changes. The factory receives the graphId field, the colours, the drawable and the constant
     * 1.
     */
    public ChargeChartViewModel createGraphViewModel(int graphId, int[] colors, Drawable drawable) {
        final ChargeChartViewModel.ChartViewModelFactory factory = new ChargeChartViewModel.ChartViewModelFactory(getApplication(), this.graphId, colors, drawable, 1);
        return new ViewModelProvider(this, factory).get(ChargeChartViewModel.class);
    }

    /**
     * A null result or type 1 shows a no-data message. The first other result builds the chart
     * whatever its type. After that, type 3 goes to onDataLoaded and any other type shows "Bad
     * data".
     */
    public void observeGraphData(ChargeChartViewModel viewModel) {
        viewModel.chartLive.observe(this, new Observer<ChartData>() {
            @Override
            public void onChanged(ChartData result) {
                if (result == null) {
                    setControlsVisibility(View.GONE);
                    chart.setNoDataGraph("No chart data available.");
                    chart.invalidate();
                    return;
                }
                if (result.type == 1) {
                    showNoData("Not enough data available.");
                    return;
                }
                if (chartData == null) {
                    setChartData(result.entries);
                    return;
                }
                if (result.type == 3) {
                    onDataLoaded(chartData, result);
                    return;
                }
                setControlsVisibility(View.GONE);
                chart.setNoDataGraph("Bad data");
                chart.invalidate();
            }
        });
    }

    /**
     * Does nothing in this class, so type-3 updates after the first load change nothing here.
     */
    public void onDataLoaded(LineData data, ChartData result) {
    }

    /**
     * Handles one entry: the observer removes itself after the first non-null value, and null
     * values are ignored while it stays registered.
     */
    public void observeBatteryInfo() {
        viewModel.entriesLive.observe(this, new Observer<HistoryEntry>() {
            @Override
            public void onChanged(HistoryEntry entry) {
                if (entry != null) {
                    temperature = entry.getMaxTemp();
                    fullAfterValue = entry.getTimeToFull();
                    // The subtitle is the entry name, followed by the custom name on a second line
                    // when that is non-empty.
                    final StringBuilder subtitle = new StringBuilder(entry.getName());
                    final String description = entry.getCustomName();
                    if (!TextUtils.isEmpty(description)) {
                        subtitle.append("\n");
                        subtitle.append(description);
                    }
                    updateDescription(entry.getPlugType(), entry.getMaxCurrent(), subtitle.toString(), temperature);
                    // The limit line is added only when an estimate exists and the "fullAfter"
                    // option is on.
                    if (fullAfterValue != Integer.MAX_VALUE) {
                        if (preferences.getBoolean("fullAfter", true)) {
                            chart.getXAxis().addLimitLine(createFullAfterLimit());
                        }
                    }
                    // Recomputed here because temperature and fullAfterValue have just changed.
                    updateAxisRightOffset();
                    viewModel.entriesLive.removeObserver(this);
                }
            }
        });
    }

    /**
     * The first data set sets the time range and the averaging range, so entries must not be empty
     * or get(0) throws.
     */
    public void setChartData(List<ILineDataSet> entries) {
        setControlsVisibility(View.VISIBLE);
        chartData = new LineData(entries);
        chart.setData(chartData);
        final ILineDataSet graphData = entries.get(0);
        graphData.getEntryCount();
        final float lastTime = graphData.getXMax();

        final boolean showLegend = preferences.getBoolean("showLegend", true);
        if (showLegend) chart.customizeLegend(textColor).setYOffset(6f);

        // Both Y axes get 11 labels in portrait and 6 in landscape.
        final int labelCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 11 : 6;

        xAxis = chart.getXAxis();
        styleAxis(xAxis, 12f, textColor);
        xAxis.setYOffset(6f);
        xAxis.setLabelCount(5);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new BatteryTimeFormatter());
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        final YAxis leftAxis = chart.getAxisLeft();
        styleAxis(leftAxis, 10f, blueColor);
        //noinspection SuspiciousNameCombination
        leftAxis.setValueFormatter(new IntegerValueFormatter(this));
        // The left axis is pinned to zero only when no value is negative; otherwise its minimum is
        // chosen automatically.
        if (chart.getYChartMin() >= 0f) leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(labelCount);

        final YAxis rightAxis = chart.getAxisRight();
        styleAxis(rightAxis, 10f, textColor);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setLabelCount(labelCount);

        if (!showLegend) {
            chart.getLegend().setEnabled(false);
            chart.getLegend().setYOffset(0f);
            rightAxis.setYOffset(-5f);
            leftAxis.setYOffset(-5f);
        } else {
            chart.getLegend().setYOffset(6f);
        }

        if (!preferences.getBoolean("showYAxisLabels", true)) {
            rightAxis.setDrawLabels(false);
            leftAxis.setDrawLabels(false);
        }

        // The renderer measures the widest time label, formatted from the last x value, so it can
        // size the labels correctly.
        xAxisRenderer.label = BatteryTimeFormatter.formatTime(lastTime);
        xAxisRenderer.measureLabels();

        chart.invalidate();
        // Posted so that updateLayout runs after this invalidate, and with onUiThread true so that
        // chartHeight gets recorded.
        chart.post(new Runnable() {
            @Override
            public void run() {
                final boolean showYAxisLabels = preferences.getBoolean("showYAxisLabels", true);
                final boolean showLegend = preferences.getBoolean("showLegend", true);
                updateLayout(showYAxisLabels, showLegend, true);
            }
        });
        // Progress 0 means the seek bar is not set up yet. The saved fraction is scaled back to
        // entries: 0.25 with 400 entries gives 100, and 0 is raised to 1. setProgress reports
        // fromUser false, so no refresh starts.
        if (averageSeekBar.getProgress() == 0) {
            final float maxX = graphData.getEntryCount();
            maxAverageWindow = maxX;
            int lastAverageOptionValue = Math.round(
                    preferences.getFloat("averageWindow", 0f) * maxX
            );
            if (lastAverageOptionValue == 0) lastAverageOptionValue = 1;
            averageWindowText.setText(String.valueOf(lastAverageOptionValue));
            averageSeekBar.setMax((int) maxX);
            averageSeekBar.setProgress(lastAverageOptionValue);
        }
    }

    public void setupControls() {
        // A 64dp starting peek height, which updateLayout replaces once the chart is measured.
        final int peekHeight = (int) Utils.convertDpToPixel(64);
        bottomSheetBehavior.setPeekHeight(peekHeight);

        // These params are captured once; onSlide changes their height on every slide step.
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) chart.getLayoutParams();
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // slideOffset runs from -1 (hidden) to 1 (expanded), so the arrow turns up to 180
                // degrees and the sheet's alpha follows the offset.
                if (rotateArrowEnabled) {
                    final float arrowRotation = 180f * slideOffset;
                    if (!fadeSheetEnabled && moreButton.getRotationX() > arrowRotation) {
                        fadeSheetEnabled = true;
                    }
                    if (fadeSheetEnabled) {
                        bottomSheet.setAlpha(slideOffset);
                    }
                    moreButton.setRotationX(arrowRotation);
                }
                // The chart gives up half the sheet height, scaled by the slide. For example, a
                // 1200px baseline with a 400px sheet at offset 0.5 gives 1100px; below the
                // collapsed state the offset is negative, so the chart grows.
                params.height = chartHeight - (int) (bottomSheet.getHeight() / 2 * slideOffset);
                chart.requestLayout();
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }
        });
        moreButton.setOnClickListener(new ClickDispatcher(this));
        averageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags trigger this. The fraction is progress over maxAverageWindow,
                // for example 50 of 200 gives 0.25. A refresh task runs only when the fraction
                // changes, on a fresh single-thread executor whose shutdown still lets that task
                // finish.
                if (fromUser) {
                    final float window = progress / maxAverageWindow;
                    if (window != viewModel.averageWindow) {
                        viewModel.averageWindow = window;
                        ExecutorService refreshService = Executors.newSingleThreadExecutor();
                        refreshService.submit(new ChartRefreshTask(viewModel, window));
                        refreshService.shutdown();
                    }
                    averageWindowText.setText(String.valueOf(progress));
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The fraction is saved only when the drag ends, so setChartData can restore it on
                // the next load.
                final float average = ((float) seekBar.getProgress()) / maxAverageWindow;
                preferences.edit().putFloat("averageWindow", average).apply();
                final float previousMin = viewModel.currentPeak;
                final float currentMin = viewModel.currentSeries.getYMin();
                viewModel.currentPeak = currentMin;
                // 1: let the left axis choose its own minimum, 2: pin it to zero, 0: leave it
                final int axisChange;
                // Example: a previous minimum of 5 and a new one of -3 give 1, freeing the axis
                // for negative values; -2 and 4 give 2, pinning it to zero. A previous minimum of
                // -1 and a new one of -2 also give 1.
                if (previousMin > 0f && currentMin < 0f || previousMin < 0f && currentMin > 0f) {
                    axisChange = previousMin > 0f ? 1 : 2;
                } else {
                    axisChange = previousMin < 0f ? 1 : 0;
                }
                if (axisChange != 0) {
                    final YAxis primaryAxis = chart.getAxisLeft();
                    if (axisChange == 1) {
                        primaryAxis.resetAxisMinimum();
                    } else {
                        primaryAxis.setAxisMinimum(0f);
                    }
                    chartData.notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                }
            }
        });
    }

    /**
     * Strips grid and axis lines so that only labels in the given size and colour remain.
     */
    public final void styleAxis(AxisBase axis, float textSize, int textColor) {
        axis.setTextSize(textSize);
        axis.setDrawGridLines(false);
        axis.setGridLineWidth(0f);
        axis.setDrawAxisLine(false);
        axis.setAxisLineWidth(0f);
        axis.setTextColor(textColor);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves smaller than 3dp from the touch-down point still count as a tap, not a drag.
        final float minTraceTouchDistance = Utils.convertDpToPixel(3);
        final float x = event.getX();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // BottomSheetBehavior states: 3 is expanded, 4 collapsed, 5 hidden, 1 dragging and 2
            // settling. A touch on the chart hides an open sheet and is consumed; while the sheet
            // moves, the touch goes to the chart's own handling.
            final int state = bottomSheetBehavior.getState();
            if (state == 4 || state == 3) {
                bottomSheetBehavior.setState(5);
                return true;
            } else if (state == 1 || state == 2) {
                return false;
            }
            if (chartData == null) return false;

            touchDownX = event.getX();
            touchDownY = event.getY();
            beginHighlight(event, chart.getOnTouchListener().getTouchMode());
        } else {
            // Multi-finger moves are left to the chart so pinch zoom works.
            if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE &&
                    (Math.abs(touchDownX - x) > minTraceTouchDistance ||
                            Math.abs(touchDownY - event.getY()) > minTraceTouchDistance)) {
                // With nothing highlighted, a drag first tries to pick a highlight under the
                // finger.
                if (lastHighlightX == -2000) {
                    return startDrag(event);
                }
                final boolean isLeftEdge = viewPortHandler.getTransX() != 0;
                final boolean isRightEdge = viewPortHandler.getTransX() > (1f - viewPortHandler.getScaleX()) * (maxVisibleX - minVisibleX);
                final float mouseX = event.getX();
                final float mouseY = event.getY();
                // When the chart is zoomed and the finger moves toward an edge where the viewport
                // can still move, the anchor follows the finger and the event goes to the chart so
                // it can pan.
                if (viewPortHandler.getScaleX() != 1.0f &&
                        ((isLeftEdge && mouseX > touchDownX) || (isRightEdge && mouseX < touchDownX))) {
                    touchDownX = mouseX;
                    touchDownY = mouseY;
                    // touch mode 5: the chart has just finished zooming
                    if (chart.getOnTouchListener().getTouchMode() == 5 && !startDrag(event)) {
                        touchActive = false;
                        clearHighlight();
                    }
                    return false;
                }
                // Otherwise the highlight follows the finger; if no entry lies under it, the
                // highlight is dropped and the event consumed.
                if (!startDrag(event)) {
                    touchActive = false;
                    clearHighlight();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true whenever a highlight lies under the touch, even if highlightNearest declines
     * it. Labels are enlarged to 14dp only when moving on from the cleared state.
     */
    public final boolean startDrag(MotionEvent event) {
        final Highlight highlight = chart.getHighlightByTouchPoint(event.getX(), event.getY());
        if (highlight != null) {
            final float x = event.getX();
            if (lastHighlightX == -2000 && !xAxisRenderer.customDrawing) {
                xAxisRenderer.customDrawing = true;
                xAxisRenderer.getPaintAxisLabels().setTextSize(Utils.convertDpToPixel(14));
                xAxisRenderer.measureLabels();
                xAxis.setTextSize(14f);
            }
            if (highlightNearest(highlight)) {
                // The offset and touchActive are updated only when the highlight actually moved.
                dragOffsetX = highlight.getXPx() - x;
                touchActive = true;
            }
            return true;
        }
        return false;
    }

    /**
     * On touch down the x-axis labels always grow to 14dp, and a highlight is placed if an entry
     * lies under the finger.
     */
    public void beginHighlight(MotionEvent event, int touchMode) {
        final float x = event.getX();
        final Highlight highlight = chart.getHighlightByTouchPoint(x, event.getY());
        if (highlight != null) {
            xAxisRenderer.customDrawing = true;
            xAxisRenderer.getPaintAxisLabels().setTextSize(Utils.convertDpToPixel(14));
            xAxisRenderer.measureLabels();
            xAxis.setTextSize(14f);
            highlightNearest(highlight);
            dragOffsetX = highlight.getXPx() - x;
            this.touchActive = true;
        } else {
            clearHighlight();
        }
    }

    /**
     * Does nothing while touchActive is set, so callers clear that flag first.
     */
    public final void clearHighlight() {
        if (!touchActive) {
            lastHighlightX = -2000f;
            chart.highlightValues(null);
            resetHighlight();
            uiHandler.removeCallbacks(hideHighlightRunnable);
        }
    }

    /**
     * Returns false when the highlight's pixel x equals the last one, or when it lies outside the
     * visible content; in the second case lastHighlightX is still updated.
     */
    public final boolean highlightNearest(Highlight highlight) {
        if (lastHighlightX == highlight.getXPx()) return false;

        lastHighlightX = highlight.getXPx();
        final Entry e = chartData.getEntryForHighlight(highlight);

        if (lastHighlightX < minVisibleX || lastHighlightX > maxVisibleX) return false;

        // The touched set is always kept. Each other set is marked at the same entry index, but
        // only if its point lies more than 12dp vertically from the touched point, and from the
        // first and second other points when those exist.
        final ArrayList<Highlight> newHighlights = new ArrayList<>(4);
        final float yValueLeft = highlight.getYPx();
        final float currTime = e.getX();
        final int dataSetIndex = highlight.getDataSetIndex();
        final int leftIndex = chartData.getDataSetByIndex(dataSetIndex).getEntryIndex(e);
        // 12dp in pixels from the system density, for example 33px at density 2.75.
        final int minDistance = Math.round(Resources.getSystem().getDisplayMetrics().density * 12);
        float previousHighlight = -1f;
        float currentHighlight = -1f;
        for (int i = 0; i < chartData.getDataSetCount(); ++i) {
            if (i == dataSetIndex) {
                newHighlights.add(highlight);
            } else {
                final ILineDataSet dataSet = chartData.getDataSetByIndex(i);
                try {
                    if (previousHighlight == -1f) {
                        previousHighlight = chart.getPosition(dataSet.getEntryForIndex(leftIndex), dataSet.getAxisDependency()).y;

                        if (Math.abs(previousHighlight - yValueLeft) > minDistance) {
                            newHighlights.add(new Highlight(currTime, previousHighlight, i));
                        }
                    } else if (currentHighlight == -1f) {
                        currentHighlight = chart.getPosition(dataSet.getEntryForIndex(leftIndex), dataSet.getAxisDependency()).y;

                        if (Math.abs(currentHighlight - yValueLeft) > minDistance &&
                                Math.abs(previousHighlight - currentHighlight) > minDistance) {
                            newHighlights.add(new Highlight(currTime, currentHighlight, i));
                        }
                    } else {
                        final float yValueRight = chart.getPosition(dataSet.getEntryForIndex(leftIndex), dataSet.getAxisDependency()).y;

                        if (Math.abs(yValueRight - yValueLeft) > minDistance &&
                                Math.abs(previousHighlight - yValueRight) > minDistance &&
                                Math.abs(currentHighlight - yValueRight) > minDistance) {

                            newHighlights.add(new Highlight(currTime, yValueRight, i));
                        }
                    }
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                }
            }
        }

        // The custom renderer draws this time label at the highlight's pixel x.
        xAxisRenderer.text = BatteryTimeFormatter.formatTime(currTime);
        xAxisRenderer.positionX = highlight.getXPx();
        chart.highlightValues(newHighlights.toArray(new Highlight[newHighlights.size()]));
        return true;
    }

    /**
     * Restores the 12dp x-axis labels and turns off the renderer's custom drawing.
     */
    public final void resetHighlight() {
        final int state = bottomSheetBehavior.getState();
        xAxisRenderer.customDrawing = false;
        xAxisRenderer.getPaintAxisLabels().setTextSize(Utils.convertDpToPixel(12));
        xAxisRenderer.measureLabels();
        xAxis.setTextSize(12f);
        chart.invalidate();
    }

    /**
     * The right axis maximum starts at 102, or at the Fahrenheit temperature plus 4 when that
     * exceeds 100. It then gains 8 in landscape or 3 in portrait when the full-after line shows,
     * or else 4 in landscape only. Example: 40°C shown as 104°F in portrait with the line gives
     * 111.
     */
    public final void updateAxisRightOffset() {
        int xOffset;
        if (useFahrenheit && (xOffset = (int) BatteryUtils.toFahrenheit(temperature)) > 100) {
            xOffset += 4;
        } else {
            xOffset = 102;
        }
        if (fullAfterValue != Integer.MAX_VALUE && preferences.getBoolean("fullAfter", true)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                xOffset += 8;
            } else xOffset += 3;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            xOffset += 4;
        }
        chart.getAxisRight().setAxisMaximum(xOffset);
    }

    /**
     * Places the line at fullAfterValue, with a "Full after" label; the last argument switches
     * between two values depending on whether the line lies past half of the chart's x maximum.
     */
    public final LimitLineStyle createFullAfterLimit() {
        final float maxVisibleTime = chart.getXChartMax();
        final float offset = fullAfterValue;
        return new LimitLineStyle(
                offset,
                (new StringBuilder()).append("Full after ").append(BatteryTimeFormatter.formatTime(fullAfterValue)).toString(),
                textColor,
                (offset > maxVisibleTime / 2f) ? 1 : 3
        );
    }

    public void setControlsVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
        moreButton.setVisibility(visibility);
    }

    public void showNoData(String message) {
        setControlsVisibility(View.GONE);
        chart.setNoDataGraph(message);
        chart.invalidate();
    }

    /**
     * Each option is saved first. The legend and label cases return early because updateLayout's
     * job redraws the chart, and the default case returns without redrawing.
     */
    public void onCheckboxClicked(View view) {
        final boolean isChecked = ((Checkable) view).isChecked();
        switch (view.getId()) {
            case R.id.show_legend_radio_button:
                PreferenceWriter.putBoolean(preferences, "showLegend", isChecked);
                chart.getLegend().setEnabled(isChecked);
                final ComponentBase component;
                final float yOffset;
                if (isChecked) {
                    // Showing the legend restyles it and gives it a 6dp offset; hiding it moves
                    // both Y axes up by 5 instead.
                    component = chart.customizeLegend(textColor);
                    yOffset = 6f;
                } else {
                    chart.getLegend().setYOffset(0f);
                    chart.getAxisRight().setYOffset(-5f);
                    yOffset = -5f;
                    component = chart.getAxisLeft();
                }
                component.setYOffset(yOffset);
                final boolean showYAxisLabels = preferences.getBoolean("showYAxisLabels", true);
                chart.resetViewPortOffsets();
                updateLayout(showYAxisLabels, isChecked, false);
                return;

            case R.id.y_axis_labels_radio_button:
                PreferenceWriter.putBoolean(preferences, "showYAxisLabels", isChecked);
                final boolean showLegend = preferences.getBoolean("showLegend", true);
                chart.getAxisLeft().setDrawLabels(isChecked);
                chart.getAxisRight().setDrawLabels(isChecked);
                chart.resetViewPortOffsets();
                updateLayout(isChecked, showLegend, false);
                return;

            case R.id.show_background_radio_button:
                PreferenceWriter.putBoolean(preferences, "showGraphBackground", isChecked);
                // Only the first data set's fill is switched on or off.
                chart.getLineData().getDataSetByIndex(0).setDrawFilled(isChecked);
                break;

            case R.id.full_after_radio_button:
                PreferenceWriter.putBoolean(preferences, "fullAfter", isChecked);
                final XAxis xAxis = chart.getXAxis();
                if (isChecked && fullAfterValue != Integer.MAX_VALUE) {
                    xAxis.addLimitLine(createFullAfterLimit());
                } else {
                    // Clearing removes every limit line on the x axis, not only the full-after
                    // line.
                    xAxis.getLimitLines().clear();
                }
                updateAxisRightOffset();
                break;

            default:
                return;
        }
        chart.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also dismisses a help dialog that is still showing, before the activity goes away.
        uiHandler.removeCallbacks(hideHighlightRunnable);
        final MessageDialog dialog = settingsDialog;
        if (dialog != null) {
            if (dialog.isDialogShowing()) dialog.dialog.dismiss();
        }
    }

    /**
     * Opens LiveBatteryGraphActivity when the id matches the stored "currentlyChargingID", which
     * is cast from long to int; otherwise opens this activity. Both get the "graphID" extra that
     * onCreate reads.
     */
    public static Intent createIntent(Context context, int id) {
        final boolean currentlyCharging = id == (int) PreferenceManager.getDefaultSharedPreferences(context).
                getLong("currentlyChargingID", -1);
        final Class<?> goToActivity = (currentlyCharging) ? LiveBatteryGraphActivity.class : BatteryGraphActivity.class;

        final Intent batteryGraphIntent = new Intent(context, goToActivity);
        batteryGraphIntent.putExtra("graphID", id);

        return batteryGraphIntent;
    }

    @Override
    public void onBackPressed() {
        // Back first hides an expanded or collapsed sheet, and only leaves the screen when the
        // sheet is already hidden or moving.
        final int state = bottomSheetBehavior.getState();
        if (state == 4 || state == 3) {
            bottomSheetBehavior.setState(5);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // While pinching, touchActive blocks clearing, and any enlarged time labels go back to
        // normal size.
        touchActive = true;
        if (xAxisRenderer.customDrawing) {
            xAxisRenderer.customDrawing = false;
            xAxisRenderer.getPaintAxisLabels().setTextSize(Utils.convertDpToPixel(12));
            xAxisRenderer.measureLabels();
            xAxis.setTextSize(12f);
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the id and colours that the recreated onCreate reads back. A help dialog still
        // open at this point has its flag set again, so it shows after recreation.
        super.onSaveInstanceState(outState);
        outState.putInt("graphID", graphId);
        outState.putInt("backgroundColor", backgroundColor);
        outState.putInt("textColor", textColor);
        outState.putInt("blue", blueColor);
        outState.putInt("red", redColor);
        outState.putInt("green", greenColor);
        final MessageDialog settingsDialog = this.settingsDialog;
        if (settingsDialog != null) {
            if (settingsDialog.isDialogShowing()) {
                PreferenceWriter.putBoolean(preferences, "swipe_up_for_settings", true);
            }
        }
    }
}
