/*
 * Holds a temperature preference as an int between min and max and shows it as a seek bar whose
 * progress is offset by min. The constructor reads min, key step, arrow-key handling, value label
 * and max from the SeekBarPreference style attributes, and reads the "Fahrenheit" default
 * preference to pick the label unit. onBindViewHolder connects the seek bar, label and key
 * listener to the row, and must run before the label or keys can show or change anything. While
 * the user drags, only the label moves; the value is clamped and persisted through setValue when
 * the touch ends. A preference that is not persistent keeps value, min and max across recreation
 * in SavedState.
 */
package com.miromex.chargemonitor.ui.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miromex.chargemonitor.R;

import app.common.SheetAttrIds;

import util.BatteryUtils;

public class TempSeekBarPreference extends Preference {
    public final String unitSuffix;
    public final boolean fahrenheit;
    /**
     * Current value in the unconverted unit, kept within [min, max] by setValue; the seek bar
     * shows it as progress value - min.
     */
    public int value;
    public int min;
    public int max;
    public SeekBar seekBar;
    public TextView valueView;
    /**
     * Step used by the seek bar for key presses; 0 means the seek bar's own default is adopted at
     * bind time.
     */
    public int keyIncrement;
    public final boolean showValue;
    public final boolean arrowKeysEnabled;

    public TempSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, defStyleAttr, defStyleRes);
        this.min = a.getInt(R.styleable.SeekBarPreference_min, 0);
        int j = a.getInt(R.styleable.SeekBarPreference_seekBarIncrement, 0);
        if (j != this.keyIncrement) {
            this.keyIncrement = Math.min(this.max - this.min, Math.abs(j));
            this.notifyChanged();
        }
        this.arrowKeysEnabled = a.getBoolean(R.styleable.SeekBarPreference_adjustable, true);
        this.showValue = a.getBoolean(R.styleable.SeekBarPreference_showSeekBarValue, true);
        // The range never goes negative: an android:max below min is raised to min, so with min 20
        // and max 10 the bar has a range of 0.
        int maxValue = a.getInt(R.styleable.SeekBarPreference_android_max, 100);
        if (maxValue < this.min) {
            maxValue = this.min;
        }
        if (maxValue != this.max) {
            this.max = maxValue;
            this.notifyChanged();
        }
        a.recycle();
        // fahrenheit is final and read only here, so a later change of the setting shows only in
        // newly created instances.
        this.fahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("Fahrenheit", false);
        this.unitSuffix = fahrenheit ? "°F" : "°C";
    }

    public TempSeekBarPreference(Context context) {
        this(context, null);
    }

    public TempSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public TempSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Drag events update only the label; the value is written when the touch ends.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            /* do nothing */
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is offset by min, so with min 20 and progress 15 the new value is 35.
            // Passing false persists it without notifyChanged, so the row is not rebound.
            if (seekBar.getProgress() + min != value) {
                final int newValue = seekBar.getProgress() + min;
                if (newValue != value) {
                    setValue(newValue, false);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes, such as setProgress during binding, are ignored.
            if (!fromUser) return;

            int newValue = seekBar.getProgress() + min;
            if (newValue == value) return;

            if (newValue < min) {
                newValue = min;
            }
            if (newValue > max) {
                newValue = max;
            }

            // only the label follows the drag; the value is stored when tracking stops
            if (newValue != value && valueView != null) {
                updateValueText(newValue);
            }
        }
    };

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default value attribute is read as an int, 0 if absent.
        return a.getInt(index, 0);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValueObj) {
        int defaultValue;
        // Restoring reads the persisted int and falls back to the current value; otherwise the
        // default object is unboxed and must be an Integer.
        if (restoreValue) {
            defaultValue = value;
            defaultValue = getPersistedInt(defaultValue);
        } else {
            defaultValue = (int) defaultValueObj;
        }
        setValue(defaultValue, true);
    }

    /**
     * Clamps to [min, max], so with min 10 and max 50 a request of 60 becomes 50. If the clamped
     * value equals the current one, nothing is persisted or redrawn. updateSettings decides
     * whether notifyChanged asks for a rebind.
     */
    public final void setValue(int value, boolean updateSettings) {
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        if (value != this.value) {
            this.value = value;
            if (valueView != null) {
                updateValueText(value);
            }
            persistInt(value);
            if (updateSettings) {
                notifyChanged();
            }
        }
    }

    public final void updateValueText(int value) {
        TextView view;
        // The stored value is never converted; only the label goes through
        // BatteryUtils.toFahrenheit, rounded with Math.round.
        if (fahrenheit) {
            view = valueView;
            StringBuilder builder = new StringBuilder();
            view.setText(builder.append(String.valueOf(Math.round(BatteryUtils.toFahrenheit(value))))
                    .append(unitSuffix).toString());
        } else {
            view = valueView;
            StringBuilder builder = new StringBuilder();
            view.setText(builder.append(String.valueOf(value))
                    .append(unitSuffix).toString());
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // Key events on the whole row go to keyListener, which passes them on to the seek bar.
        view.setOnKeyListener(keyListener);

        this.seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        this.valueView = (TextView) holder.findViewById(R.id.seekbar_value);

        if (this.showValue) {
            this.valueView.setVisibility(View.VISIBLE);
        } else {
            this.valueView.setVisibility(View.GONE);
            // Clearing valueView makes every later label update skip the hidden view.
            valueView = null;
        }

        if (this.seekBar == null) {
            Log.e("TempSeekBarPreference", "SeekBar view is null in onBindViewHolder.");
            return;
        }

        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        // Progress runs from 0 to max - min: with min 20 and max 60 the bar spans 0..40, and a
        // value of 35 sits at progress 15.
        this.seekBar.setMax(max - min);
        // A configured step wins; otherwise the seek bar's own key step is copied back, so
        // keyIncrement is no longer 0.
        if (keyIncrement != 0) {
            this.seekBar.setKeyProgressIncrement(this.keyIncrement);
        } else {
            this.keyIncrement = this.seekBar.getKeyProgressIncrement();
        }

        this.seekBar.setProgress(this.value - min);
        if (this.valueView != null) {
            updateValueText(this.value);
        }
        this.seekBar.setEnabled(this.isEnabled());
    }

    public final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Only key-down events are handled; when arrowKeysEnabled is false, codes 21 and 22
            // are left to other handlers.
            if (action != KeyEvent.ACTION_DOWN) {
                return false;
            } else if (!TempSeekBarPreference.this.arrowKeysEnabled) {
                if (keyCode == 21 || keyCode == 22) {
                    return false;
                }
            }
            // Codes 23 and 66 are never forwarded; any other key goes to the bound seek bar, and
            // false is returned before binding.
            return keyCode != 23
                    && keyCode != 66
                    && seekBar != null && seekBar.onKeyDown(keyCode, event);
        }
    };

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its value back from storage, so only the parent state is
        // saved.
        if (this.isPersistent()) return superState;
        final SavedState myState = new SavedState(superState);
        myState.value = value;
        myState.min = min;
        myState.max = max;
        return myState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a state of exactly the SavedState class carries value, min and max; any other state
        // goes to the parent unchanged.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        value = myState.value;
        min = myState.min;
        max = myState.max;
        // notifyChanged asks for a rebind so the seek bar shows the restored range and position.
        this.notifyChanged();
    }

    public static class SavedState extends BaseSavedState {
        public static final Creator CREATOR = new Creator() {
            public Object createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public Object[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int value;
        public int min;
        public int max;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the order writeToParcel writes them (value, min, max), so the two
         * methods must change together.
         */
        public SavedState(Parcel source) {
            super(source);
            value = source.readInt();
            min = source.readInt();
            max = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(min);
            dest.writeInt(max);
        }
    }
}
