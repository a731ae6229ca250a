/*
 * Fills the graph fragment's bottom sheet with one checkbox legend row per history entry when
 * chart data first arrives, then detaches itself from the view model's LiveData so the rows are
 * built once. For each entry it builds a two-line styled label, inflates a row into the fragment's
 * base layout, and wires the checkbox to GraphCheckboxListener and the view model's visibility
 * state. In Fahrenheit mode it also sets the fragment's scale from data.type and may raise the
 * chart's right axis.
 */
package app.ui.graphs;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.miromex.chargemonitor.R;

import java.util.List;
import java.util.Locale;

import app.zenrovio.ChartViewModel;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Observer;

import com.github.mikephil.charting.components.AxisBase;

import app.chartdata.ChartData;
import battery.HistoryEntry;
import util.BatteryUtils;

public class BottomSheetDataObserver implements Observer {

    public final BatteryGraphFragment fragment;

    public BottomSheetDataObserver(BatteryGraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        ChartData data = (ChartData) o;
        // Null data is ignored and the observer stays registered, waiting for a real value.
        if (data == null) return;
        final String tag = fragment.tag;
        if (fragment.fahrenheit) {
            fragment.scale = BatteryUtils.toFahrenheit(data.type);
            AxisBase axis = fragment.chart.getAxisRight();
            // Example: if scale becomes 95 and the axis maximum is 90, the maximum is set to 99. A
            // maximum of 100 is left unchanged.
            float offset = 4;
            // The right axis is raised only when the peak, plus 4, passes its current value,
            // leaving a 4 degree headroom above the peak.
            if (fragment.scale + offset > axis.mAxisMaximum) {
                axis.setAxisMaximum(fragment.scale + offset);
            }
        }
        List<HistoryEntry> batteryEntries = data.entries;
        // data.extra holds one duration per entry and is read by the same index i as the entries
        // and ChartViewModel.colors. Both arrays must be at least as long as the entry list.
        int[] durations = (int[]) data.extra;

        for (int i = 0; i < batteryEntries.size(); i++) {
            int color = ChartViewModel.colors[i];
            HistoryEntry entry = batteryEntries.get(i);
            // Legend
            String title = entry.getName();
            String givenName = entry.getCustomName();
            // A non-empty custom name replaces the entry's default name in the legend.
            if (!TextUtils.isEmpty(givenName)) title = givenName;
            int temperature = entry.getMaxTemp();
            // The details line gives the duration, then the max current in mA, then the peak
            // temperature. Fahrenheit is rounded to a whole degree, while Celsius prints the
            // stored integer.
            String details = new StringBuilder()
                    .append(BatteryUtils.formatDuration(durations[i]))
                    .append(" max ")
                    .append(entry.getMaxCurrent())
                    .append(" mA, ")
                    .append(fragment.fahrenheit ?
                    String.format("%s°F", Math.round(BatteryUtils.toFahrenheit(temperature))) :
                    String.format(Locale.US, "%d°C", temperature))
                    .toString();
            SpannableString titleSpan = new SpannableString(title + "\n");
            SpannableString detailsSpan = new SpannableString(details);
            titleSpan.setSpan(new TextAppearanceSpan(fragment.requireContext(), R.style.textAppearanceListItem),
                    0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailsSpan.setSpan(new TextAppearanceSpan(fragment.requireContext(), R.style.textAppearanceListItemSecondary),
                    0, detailsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder legendText = new SpannableStringBuilder();
            legendText.append(titleSpan);
            legendText.append(detailsSpan);

            // attachToRoot true adds the row to bottomBaseLayout directly. The lookups below then
            // find this new row's views because earlier rows were already renamed.
            fragment.getLayoutInflater().inflate(R.layout.bottomsheet_checkbox_layout, fragment.bottomBaseLayout, true);

            // The inflated views get new ids so the next row's lookup finds its own views
            CheckBox checkBox = fragment.bottomBaseLayout.findViewById(R.id.bottomsheet_checkbox);
            checkBox.setId(entry.getId());
            checkBox.setChecked(fragment.viewModel.visibility.get(entry.getId()));
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
            checkBox.setText(legendText);
            checkBox.setOnCheckedChangeListener(new GraphCheckboxListener(fragment, checkBox));

            ImageView imageView = fragment.bottomBaseLayout.findViewById(R.id.bottomsheet_imageview);
            // The image id is offset by 100 from the entry id so that it differs from the checkbox
            // id of its row.
            imageView.setId(entry.getId() + 100);
            imageView.setImageResource(BatteryUtils.getPlugIcon(entry.getPlugType()));
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
        }
        // Removing the observer here means later LiveData updates no longer reach it, so legend
        // rows are not inflated a second time.
        fragment.viewModel.chartLiveData.removeObserver(this);
    }
}
