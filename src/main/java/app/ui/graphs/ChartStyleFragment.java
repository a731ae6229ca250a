/*
 * Base fragment that loads the chart colours and the temperature unit once and keeps them across
 * recreation. On a fresh start onCreate reads them from the GraphTheme styled attributes and the
 * preferences. After recreation it reads them back from the Bundle written by onSaveInstanceState,
 * so the key strings in both methods must stay identical. Subclasses read the fields when styling
 * their charts and assign viewModel themselves.
 */
package app.ui.graphs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.zenrovio.ChartViewModel;
import app.common.SheetAttrIds;
import androidx.core.content.ContextCompat;

import com.miromex.chargemonitor.R;

public class ChartStyleFragment extends Fragment {

    public int textColor;
    public int backgroundColor;
    public int legendBackgroundColor;
    public int graphBorderColor;

    public boolean fahrenheit;
    public float scale;

    public ChartViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fahrenheitValue;
        // If there is no context on a fresh start, the method returns before setting anything,
        // which leaves every colour at 0 and fahrenheit false.
        if (savedInstanceState == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // Indices 0, 3, 5 and 2 select attributes of the GraphTheme styleable by their
            // declared position; each one falls back to a black-theme colour resource when the
            // theme does not set that attribute.
            TypedArray attr = context.obtainStyledAttributes(R.styleable.GraphTheme);
            this.backgroundColor = attr.getColor(0,
                    ContextCompat.getColor(context, R.color.backgroundBlackColor));
            this.textColor = attr.getColor(3,
                    ContextCompat.getColor(context, R.color.textBlackColor));
            this.legendBackgroundColor = attr.getColor(5,
                    getResources().getColor(R.color.legendCompareGraphBackgroundBlackColor));
            this.graphBorderColor = attr.getColor(2,
                    getResources().getColor(R.color.borderBlackColor));
            attr.recycle();

            fahrenheitValue = PreferenceManager.getDefaultSharedPreferences(
                    context).getBoolean("Fahrenheit", false);
        } else {
            this.textColor = savedInstanceState.getInt("textColor");
            this.backgroundColor = savedInstanceState.getInt("backgroundColor");
            this.legendBackgroundColor = savedInstanceState.getInt("legendBackgroundColor");
            this.graphBorderColor = savedInstanceState.getInt("graphBorderColor");
            fahrenheitValue = savedInstanceState.getBoolean("fahrenheit");

        }
        this.fahrenheit = fahrenheitValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("textColor", this.textColor);
        outState.putInt("backgroundColor", this.backgroundColor);
        outState.putInt("legendBackgroundColor", this.legendBackgroundColor);
        outState.putInt("graphBorderColor", this.graphBorderColor);
        outState.putBoolean("fahrenheit", this.fahrenheit);
    }

    /**
     * Default for subclasses; BatteryGraphFragment overrides it to collapse its bottom sheet.
     */
    public boolean isDarkTheme() {
        return false;
    }
}
