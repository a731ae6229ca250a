/*
 * Adds no behaviour of its own, so loadChart reads the points once, synchronously, as the parent
 * does.
 */
package app.zenrovio;

import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class StaticChartViewModel extends ChargeChartViewModel {
    public StaticChartViewModel(@NonNull Application application, int index, final int[] colors, Drawable background) {
        super(application, index, colors, background);
    }
}
