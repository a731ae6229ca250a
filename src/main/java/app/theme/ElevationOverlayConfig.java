/*
 * Reads elevation overlay settings from the context's theme once, at construction. The enabled
 * flag defaults to false, and the overlay and surface colors default to 0 when their attributes
 * can't be resolved. Display density is read from the resources' display metrics.
 */
package app.theme;

import android.content.Context;

import com.miromex.chargemonitor.R;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public class ElevationOverlayConfig {
    public final boolean elevationEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlayConfig(Context context) {
        this.elevationEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }
}
