/*
 * A checkbox that takes its look from Material theme attributes. The constructor wraps the context
 * in a theme overlay, then reads an optional button tint and the useMaterialThemeColors flag from
 * the MaterialCheckBox styleable. If the flag is set and no tint exists at attach time, it applies
 * a tint list built from the theme's activated, surface and onSurface colors. That list is built
 * once and cached in tintList.
 */
package checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;

import com.miromex.chargemonitor.R;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import androidx.core.widget.CompoundButtonCompat;


public class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * ColorStateList returns the first state set that matches, and the colors array is filled by
     * the same index: enabled and checked, enabled and unchecked, disabled and checked, disabled
     * and unchecked.
     */
    public static final int[][] STATE_LIST = {
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // The overlay has to be applied inside the super call, since that must be the first
        // statement. getContext() then returns the wrapped context used below.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), attrs, R.attr.checkboxStyle);

        Context context2 = getContext();
        TypedArray obtainStyledAttributes = ThemeEnforcement.obtainStyledAttributes(context2, attrs, R.styleable.MaterialCheckBox, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // A tint read from index 0 makes getButtonTintList non-null, which stops
        // onAttachedToWindow from replacing it with theme colors.
        if (obtainStyledAttributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context2, obtainStyledAttributes, 0));
        }

        useMaterialThemeColors = obtainStyledAttributes.getBoolean(1, false);
        // Recycling returns the TypedArray to its pool, so no attribute may be read after this
        // line.
        obtainStyledAttributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The colors are resolved only on the first call; later calls return the cached list
        // unchanged.
        if (tintList == null) {
            int[][] states = STATE_LIST;
            int[] colors = new int[states.length];
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // Each state's color is layered over the surface color with its own alpha
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0f);
            // Unchecked states use onSurface at 54% over the surface color, and both disabled
            // states use 38%.
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            tintList = new ColorStateList(states, colors);
        }
        return tintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors apply only when the flag is set and no tint was set earlier, for example
        // from XML, so an explicit tint wins.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint to null, which also removes a tint that came from
        // attributes.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
