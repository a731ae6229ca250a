/*
 * A radio button that applies the Material radio button theme overlay and style, takes an explicit
 * button tint from XML, or can tint itself from the theme's colorControlActivated, colorOnSurface
 * and colorSurface. The constructor reads both attributes. onAttachedToWindow applies theme colors
 * only when the flag is set and no tint exists, and setUseMaterialThemeColors switches them on or
 * off later.
 */
package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.miromex.chargemonitor.R;

import androidx.core.widget.CompoundButtonCompat;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.color.MaterialColors;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Row order matches the colors array indexes in getMaterialThemeColorsTintList; the four rows
     * cover every enabled/checked pair.
     */
    public static final int[][] stateList = new int[][] {
            { android.R.attr.state_enabled, android.R.attr.state_checked },
            { android.R.attr.state_enabled, -android.R.attr.state_checked },
            { -android.R.attr.state_enabled, android.R.attr.state_checked },
            { -android.R.attr.state_enabled, -android.R.attr.state_checked } };
    public boolean useMaterialThemeColors;
    public ColorStateList tintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The overlay wraps the context before super runs, so getContext below returns the themed
        // one.
        super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs, R.attr.radioButtonStyle);
        Context context1 = this.getContext();
        TypedArray a = ThemeEnforcement.obtainStyledAttributes(context1, attrs, R.styleable.MaterialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 holds an explicit tint; once it is set, onAttachedToWindow sees a non-null tint
        // and keeps it.
        if (a.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context1, a, 0));
        }

        this.useMaterialThemeColors = a.getBoolean(1, false);
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once per view and cached; theme colors that change later are not picked up.
        if (tintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] states = stateList;
            int[] colors = new int[states.length];
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1.0F);
            // Unchecked enabled is colorOnSurface at 54% over colorSurface, both disabled states
            // use 38%, and checked enabled is the full activated color.
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
            tintList = new ColorStateList(states, colors);
            return tintList;
        } else {
            return tintList;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false sets the tint to null, which also drops a tint applied from XML.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
