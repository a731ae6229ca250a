/*
 * Displays charging-history entries in a RecyclerView, binding a whole row from a HistoryEntry or,
 * when HistoryDiffTask dispatches change payloads, rebinding only the affected views.
 * HistoryDiffTask computes a diff against items and posts its result to handler, where
 * updateCallback notifies the adapter and items is replaced; latestVersion and updating are the
 * state the two classes share. Row selection lives in selectedItems, which holds whatever keys
 * toggleSelection is given and which bindPlug reads with the entry id. Display choices come from
 * sortOrder (the emphasized field), currentSessionId (the row shown as charging) and the
 * Fahrenheit preference, which is read once at construction.
 */
package com.miromex.chargemonitor.ui.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.miromex.chargemonitor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import battery.HistoryEntry;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import androidx.appcompat.content.res.AppCompatResources;

import util.BatteryUtils;

/**
 * Extends the raw RecyclerView.Adapter type, so each bind method casts the holder to
 * HistoryViewHolder itself.
 */
public class HistoryAdapter extends RecyclerView.Adapter {
    public final String TAG = HistoryAdapter.class.getSimpleName();

    public final Context context;
    public final HistoryListener listener;
    /**
     * May be null, which getItemCount treats as empty, but HistoryDiffTask calls size() on it, so
     * it must be set before a diff runs; the task replaces the whole list rather than editing it.
     */
    public List<HistoryEntry> items;

    /**
     * Read by applyTextStyles; a change reaches a row only when that row is rebound fully or with
     * PAYLOAD_NEW.
     */
    public int sortOrder = 0;

    /**
     * Starts at -1; a row whose entry id equals it shows a charging label and a level range
     * instead of a date and a plain level.
     */
    public long currentSessionId = -1;
    /**
     * While true, HistoryDiffTask reports every item matched by id as changed with PAYLOAD_NEW, so
     * each visible row restyles; the task clears it after applying that result and then calls
     * onUpdateFinished.
     */
    public boolean updating = false;

    /**
     * A HistoryDiffTask applies its result only if its versionId still equals this value, checked
     * after the diff is computed and again on the handler.
     */
    public int latestVersion = 0;

    /**
     * Created without a Looper argument, so it posts to the thread that constructed the adapter,
     * and diff results are applied on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * Read once from the Fahrenheit preference in the constructor, so a later change to the
     * preference shows only in a new adapter.
     */
    public boolean fahrenheit;

    /**
     * Turns DiffUtil updates into RecyclerView notifications. A single inserted item is also
     * reported, with its position, to a listener that implements HistoryUpdateListener.
     */
    public final ListUpdateCallback updateCallback = new ListUpdateCallback() {
        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
            if (count == 1) {
                if (listener instanceof HistoryUpdateListener) {
                    ((HistoryUpdateListener)listener).onItemAnimated(position);
                }
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            if (payload != null) {
                notifyItemRangeChanged(position, count, payload);
            } else {
                notifyItemRangeChanged(position, count, null);
            }
        }
    };

    /**
     * Keys are whatever toggleSelection receives, while bindPlug looks up the entry id, so a row
     * shows as selected only when its id was toggled.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * The entry id serves as the stable id that the constructor enables, so ids must be unique
     * within items.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Payloads arrive as Integer codes from HistoryDiffTask.getChangePayload, and RecyclerView can
     * merge several for one row, so each is applied in turn; an empty list means a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            for (Iterator<Integer> it = payloads.iterator(); it.hasNext(); ) {
                int step = it.next();
                // payloads that break out of the switch also rebind the duration
                switch (step) {
                    case HistoryViewHolder.PAYLOAD_TEMP:
                        viewHolder.bindMaxTemp(items.get(position).getMaxTemp());
                        break;
                    case HistoryViewHolder.PAYLOAD_DATE:
                        viewHolder.dateText.setText(items.get(position).getCustomName());
                        continue;
                    case HistoryViewHolder.PAYLOAD_NEW:
                        viewHolder.applyTextStyles();
                        continue;
                    case HistoryViewHolder.PAYLOAD_NEW_MARKER:
                        viewHolder.newIcon.setVisibility(View.GONE);
                        continue;
                    // Picks the charging label or the date text the same way bindItem does, and
                    // skips the duration.
                    case 8:
                        HistoryEntry be = items.get(position);
                        if (be.getId() == currentSessionId) {
                            viewHolder.bindCharging(be.getName());
                        } else {
                            viewHolder.bindDate(be.getName(), be.getCustomName());
                        }
                        continue;
                    case HistoryViewHolder.PAYLOAD_PLUG:
                        viewHolder.bindPlug(items.get(position).getId(), items.get(position).getPlugType());
                        continue;
                    case HistoryViewHolder.PAYLOAD_TTF:
                        viewHolder.bindTimeToFull(items.get(position).getTimeToFull());
                        break;
                    case HistoryViewHolder.PAYLOAD_AMPERE:
                        viewHolder.bindMaxAmpere(items.get(position).getMaxCurrent());
                        break;
                    case HistoryViewHolder.PAYLOAD_DURATION:
                        break;
                    // Mirrors bindItem: the charging session gets bindLevelRange, any other row
                    // gets bindLevel.
                    case HistoryViewHolder.PAYLOAD_LEVEL:
                        HistoryEntry batteryEntry = items.get(position);
                        long newSessId = batteryEntry.getId();
                        int startLevel = batteryEntry.getStartLevel();
                        int endLevel = batteryEntry.getEndLevel();
                        if (newSessId == currentSessionId) {
                            viewHolder.bindLevelRange(startLevel, endLevel);
                        } else {
                            viewHolder.bindLevel(startLevel, endLevel);
                        }
                        break;
                    // Codes not listed, PAYLOAD_NONE among them, fall back to a full bind.
                    default:
                        bindItem(viewHolder, position);
                        continue;
                }
                viewHolder.bindDuration(items.get(position).getDuration());
            }
        }
    }

    /**
     * Full bind of the row at position, also used when a payload code is not recognised; it sets
     * every view, so a recycled holder keeps nothing from its previous row.
     */
    public void bindItem(HistoryViewHolder h, int position) {
        HistoryEntry batteryEntry = items.get(position);

        int sessId = batteryEntry.getId();
        String date = batteryEntry.getName();
        int startLevel = batteryEntry.getStartLevel();
        int endLevel = batteryEntry.getEndLevel();

        // The int entry id is widened to long for the comparison with currentSessionId.
        if (sessId == currentSessionId) {
            h.bindLevelRange(startLevel, endLevel);
            h.bindCharging(date);
        } else {
            h.bindLevel(startLevel, endLevel);
            h.bindDate(date, batteryEntry.getCustomName());
        }
        h.bindMaxAmpere(batteryEntry.getMaxCurrent());
        h.bindMaxTemp(batteryEntry.getMaxTemp());
        h.bindDuration(batteryEntry.getDuration());
        h.bindTimeToFull(batteryEntry.getTimeToFull());
        h.bindPlug(sessId, batteryEntry.getPlugType());

        // A new flag of exactly 1 shows the marker; any other value hides it.
        h.newIcon.setVisibility(batteryEntry.getNewFlag() == 1 ? View.VISIBLE : View.GONE);

        h.applyTextStyles();

        // The icon tints are set from a color state list on each full bind, so their color can
        // vary with the selected state that bindPlug sets.
        ColorStateList csl = AppCompatResources.getColorStateList(context, R.color.icon_color_list);
        ImageViewCompat.setImageTintList(h.plugIcon, csl);
        ImageViewCompat.setImageTintList(h.newIcon, csl);
    }

    public HistoryAdapter(Context context, HistoryListener listener) {
        this.context = context;
        this.listener = listener;

        // Stable ids let RecyclerView match rows by getItemId across data changes.
        setHasStableIds(true);

        fahrenheit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Fahrenheit", false);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the keys come back in ascending order;
     * getSelectedPositions returns the same keys as an array.
     */
    public List<Integer> getSelectedItemIds() {
        ArrayList<Integer> selectedItemCodes = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++)
            selectedItemCodes.add(selectedItems.keyAt(i));

        return selectedItemCodes;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public int[] getSelectedPositions() {
        int[] out = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            out[i] = selectedItems.keyAt(i);
        }
        return out;
    }

    /**
     * viewType is ignored and every row uses the same layout; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_item2, parent, false);
        return new HistoryViewHolder(root);
    }

    /**
     * Removes pos if it is present and adds it otherwise. It does not notify the adapter, so the
     * row shows the change only after it is rebound.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
    }

    /**
     * Click callbacks from HistoryViewHolder; onItemLongClick receives the entry id, and its
     * return value becomes the long-click result.
     */
    public interface HistoryListener {
        void onItemClick(HistoryEntry batteryEntry, int position);

        boolean onItemLongClick(int id, int position);
    }

    /**
     * Optional extension: the adapter checks instanceof before reporting single insertions and the
     * end of an updating pass.
     */
    public interface HistoryUpdateListener extends HistoryListener {
        void onUpdateFinished();

        void onItemAnimated(int position);
    }

    /**
     * An inner class, so its bind methods can read sortOrder, fahrenheit and selectedItems. The
     * PAYLOAD codes are the values that HistoryDiffTask returns and onBindViewHolder switches on.
     */
    public class HistoryViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public static final int PAYLOAD_NONE = 0;
        static final int PAYLOAD_NEW = 9;
        static final int PAYLOAD_LEVEL = 10;
        static final int PAYLOAD_DATE = 3;
        static final int PAYLOAD_AMPERE = 4;
        static final int PAYLOAD_TEMP = 5;
        static final int PAYLOAD_TTF = 6;
        static final int PAYLOAD_DURATION = 1;
        static final int PAYLOAD_PLUG = 7;
        static final int PAYLOAD_NEW_MARKER = 2;

        public final TextView durationText;
        public final TextView timeToFullText;
        public final TextView maxAmpereText;
        public final TextView maxTempText;
        public final TextView dateText;
        public final TextView levelText;
        public final ImageView plugIcon;
        public final ImageView newIcon;

        public HistoryViewHolder(View v) {
            super(v);
            plugIcon = (ImageView) v.findViewById(R.id.history_plug_imageview);
            durationText = (TextView) v.findViewById(R.id.history_duration_textview);
            dateText = (TextView) v.findViewById(R.id.history_date_textview);
            levelText = (TextView) v.findViewById(R.id.history_level_textview);
            maxAmpereText = (TextView) v.findViewById(R.id.history_max_ampere_textview);
            timeToFullText = (TextView) v.findViewById(R.id.history_time_to_full_textview);
            maxTempText = (TextView) v.findViewById(R.id.history_max_temp_textview);
            newIcon = (ImageView) v.findViewById(R.id.history_new_imageview);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        /**
         * sortOrder chooses which field gets the primary text appearance. Style 5 makes every
         * field secondary. Any other value leaves the styles unchanged.
         */
        public final void applyTextStyles() {
            switch (sortOrder) {
                case 0:
                    TextViewCompat.setTextAppearance(dateText, R.style.textAppearanceListItem);
                    TextViewCompat.setTextAppearance(maxAmpereText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxTempText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(levelText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(durationText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(timeToFullText, R.style.textAppearanceListItemSecondary);
                    break;
                case 1:
                    TextViewCompat.setTextAppearance(maxAmpereText, R.style.textAppearanceListItem);
                    TextViewCompat.setTextAppearance(dateText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxTempText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(levelText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(durationText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(timeToFullText, R.style.textAppearanceListItemSecondary);
                    break;
                case 2:
                    TextViewCompat.setTextAppearance(maxTempText, R.style.textAppearanceListItem);
                    TextViewCompat.setTextAppearance(dateText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxAmpereText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(levelText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(durationText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(timeToFullText, R.style.textAppearanceListItemSecondary);
                    break;
                case 3:
                    TextViewCompat.setTextAppearance(timeToFullText, R.style.textAppearanceListItem);
                    TextViewCompat.setTextAppearance(dateText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxAmpereText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(levelText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(durationText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxTempText, R.style.textAppearanceListItemSecondary);
                    break;
                case 4:
                    TextViewCompat.setTextAppearance(durationText, R.style.textAppearanceListItem);
                    TextViewCompat.setTextAppearance(dateText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxAmpereText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(levelText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(timeToFullText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxTempText, R.style.textAppearanceListItemSecondary);
                    break;
                case 5:
                    TextViewCompat.setTextAppearance(levelText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(dateText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxAmpereText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(durationText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(timeToFullText, R.style.textAppearanceListItemSecondary);
                    TextViewCompat.setTextAppearance(maxTempText, R.style.textAppearanceListItemSecondary);
                    break;
            }
        }

        /**
         * Integer.MAX_VALUE is treated as absent and clears the text; any other value goes through
         * BatteryUtils.formatDuration behind a "full" prefix.
         */
        public void bindTimeToFull(int ttf) {
            timeToFullText.setText(ttf == Integer.MAX_VALUE ? "" : String.format("full %s", BatteryUtils.formatDuration(ttf)));
        }

        /**
         * The name must have at least 14 characters: the first 11 and the last 3 are dropped, so a
         * 20-character name keeps the characters at indices 11 to 16.
         */
        public void bindCharging(String dateWithSecs) {
            dateText.setText(String.format("%s Charging", dateWithSecs.substring(11, dateWithSecs.length() - 3)));
        }

        /**
         * Chooses the icon from the BatteryManager plug constant, with an unknown icon for any
         * other value. It also applies the selection state, so PAYLOAD_PLUG is the partial bind
         * that refreshes selection.
         */
        public void bindPlug(int sessId, int plug) {
            int plugIconId;

            if (plug == BatteryManager.BATTERY_PLUGGED_AC) {
                plugIconId = R.drawable.ic_power_44dp;
            } else if (plug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                plugIconId = R.drawable.ic_battery_charging_wireless_outline;
            } else if (plug == BatteryManager.BATTERY_PLUGGED_USB) {
                plugIconId = R.drawable.ic_usb_44dp;
            } else {
                plugIconId = R.drawable.ic_battery_unknown_44dp;
            }
            plugIcon.setImageResource(plugIconId);

            boolean isSelected = selectedItems.get(sessId, false);
            itemView.setActivated(isSelected);
            newIcon.setSelected(isSelected);
            plugIcon.setSelected(isSelected);
        }

        /**
         * Start 20 and end 80 give "20% - 80% ", and the trailing space is part of the text.
         */
        public void bindLevel(int lStart, int lEnd) {
            levelText.setText(String.format("%s%% - %s%% ",
                    String.valueOf(lStart), String.valueOf(lEnd)));
        }

        /**
         * Same format as bindLevel, except that Integer.MIN_VALUE as the start level clears the
         * text.
         */
        public void bindLevelRange(int level, int last) {
            levelText.setText(level == Integer.MIN_VALUE ? "" : String.valueOf(level) + "% - "
                    + String.valueOf(last) + "% ");
        }

        /**
         * A custom name replaces the date; without one, the last 3 characters of the date are
         * dropped, so a 19-character date shows 16.
         */
        public void bindDate(String dateWithSecs, String dateWithoutSecs) {
            dateText.setText(dateWithoutSecs == null ? dateWithSecs.substring(0, dateWithSecs.length() - 3) : dateWithoutSecs);
        }

        public void bindDuration(int durationS) {
            durationText.setText(BatteryUtils.formatDuration(durationS));
        }

        /**
         * Zero clears the text; 1500 gives "1500mA ".
         */
        public void bindMaxAmpere(int maxAmpere) {
            maxAmpereText.setText(maxAmpere == 0 ? "" : String.format("%smA ", String.valueOf(maxAmpere)));
        }

        /**
         * Celsius is formatted with Locale.US, so 30 gives "30°C" with ASCII digits; the
         * Fahrenheit branch rounds the converted value.
         */
        public void bindMaxTemp(int maxTemp) {
            maxTempText.setText(fahrenheit ? String.format("%s\u00B0F", String.valueOf(Math.round(BatteryUtils.toFahrenheit(maxTemp)))) : String.format(Locale.US, "%d\u00B0C", maxTemp));
        }

        @Override
        public void onClick(View v) {
            // The holder has no adapter position while its item is being removed or before the
            // next layout, and the click is then dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long click unconsumed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return false;
            }
            return listener.onItemLongClick(items.get(getAdapterPosition()).getId(), getAdapterPosition());
        }
    }
}
