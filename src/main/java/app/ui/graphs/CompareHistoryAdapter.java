/*
 * Adapts the history list for the compare screen. Each row gets a view holder that shows the start
 * and end charge levels, a plug icon and a duration, all in the accent color. Both view-holder
 * factory overrides lead to the one-argument inflateViewHolder. The accent and size spans are
 * created once in the constructor and reused for every row.
 */
package app.ui.graphs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miromex.chargemonitor.R;
import com.miromex.chargemonitor.ui.main.HistoryAdapter;

import java.util.List;

import androidx.core.content.ContextCompat;
import battery.HistoryEntry;
import util.BatteryUtils;

public class CompareHistoryAdapter extends HistoryAdapter {

    public final ForegroundColorSpan accentSpan;
    public final RelativeSizeSpan sizeSpan;

    public final int accentColor;

    public CompareHistoryAdapter(Context context, List<HistoryEntry> items, HistoryListener historyListener) {
        super(context, historyListener);
        // The given list is stored directly as the adapter's items.
        this.items = items;
        this.accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        this.accentSpan = new ForegroundColorSpan(accentColor);
        // 1.1f draws the spanned text 10% larger than the surrounding text.
        this.sizeSpan = new RelativeSizeSpan(1.1f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    @Override
    public HistoryAdapter.HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    public CompareViewHolder inflateViewHolder(ViewGroup parent) {
        return new CompareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_item2, parent, false));
    }

    public class CompareViewHolder extends HistoryAdapter.HistoryViewHolder {

        public CompareViewHolder(View itemView) {
            super(itemView);

        }

        public void bind(HistoryEntry batteryEntry) {
            HistoryEntry item = (HistoryEntry) batteryEntry;
            // Example: start 20 and end 80 give "20% - 80% ", with a trailing space. The whole
            // string is then given the accent color and the larger size.
            String batteryLevels = String.format("%s%% - %s%% ",
                    item.getStartLevel(), item.getEndLevel());

            SpannableString levelsSpan = new SpannableString(batteryLevels);
            levelsSpan.setSpan(accentSpan, 0, levelsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            levelsSpan.setSpan(sizeSpan, 0, levelsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder levelsText = new SpannableStringBuilder();
            levelsText.append(levelsSpan);
            levelText.setText(levelsText);
            updateIcon(item.getPlugType());
        }

        public final void updateIcon(int plugType) {
            // AC, wireless and USB plug types each get their own icon. Any other value, including
            // 0 for unplugged, falls back to the unknown-battery icon.
            int resId = plugType == BatteryManager.BATTERY_PLUGGED_AC ?
                    R.drawable.ic_power_44dp : plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS ?
                    R.drawable.ic_battery_charging_wireless_outline : plugType == BatteryManager.BATTERY_PLUGGED_USB ?
                    R.drawable.ic_usb_44dp : R.drawable.ic_battery_unknown_44dp;
            plugIcon.setImageResource(resId);
            // SRC_IN keeps the icon's shape but replaces its colors with the accent color.
            plugIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Duration text styled with this adapter's accent and size spans
        public SpannableStringBuilder buildDurationString(int duration) {
            // Both spans cover the whole formatted duration. SingleGraphHighlighter puts the
            // result into durationText.
            SpannableString durationSpan = new SpannableString(BatteryUtils.formatDuration(duration));
            durationSpan.setSpan(accentSpan, 0, durationSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            durationSpan.setSpan(sizeSpan, 0, durationSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder().append(durationSpan);
        }
    }
}
