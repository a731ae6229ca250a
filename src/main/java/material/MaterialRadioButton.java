package material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.miromex.chargemonitor.R;

import buttontint.CheckBoxTint;
import materialtheme.ThemeWrapper;
import resources.ColorStateListResolver;
import styleable.Styleables;
import themeattrs.StyledAttributes;
import util.BatteryUtils;

public class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Row order matters: the colors built in getMaterialThemeColorsTintList are indexed by row,
     * from enabled and checked to disabled and unchecked. A negative attribute matches when that
     * state is absent.
     */
    public static final int[][] stateList = new int[][] {
            { android.R.attr.state_enabled, android.R.attr.state_checked },
            { android.R.attr.state_enabled, -android.R.attr.state_checked },
            { -android.R.attr.state_enabled, android.R.attr.state_checked },
            { -android.R.attr.state_enabled, -android.R.attr.state_checked } };
    public boolean useMaterialThemeColors;
    public ColorStateList tintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The context is wrapped before super so the default style resolves against it;
        // getContext() below returns that wrapped context.
        super(ThemeWrapper.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attrs, R.attr.radioButtonStyle);
        Context context1 = this.getContext();
        TypedArray a = StyledAttributes.obtain(context1, attrs, Styleables.materialRadioButton, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        // Index 0 is an explicit tint list and index 1 the material-colors flag, in the order of
        // Styleables.materialRadioButton.
        if (a.hasValue(0)) {
            CheckBoxTint.setTintList(this, ColorStateListResolver.resolve(context1, a, 0));
        }

        this.useMaterialThemeColors = a.getBoolean(1, false);
        // Recycled only after the last read from the array.
        a.recycle();
    }

    /**
     * Built once and cached in tintList; the shown code never rebuilds it.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int colorControlActivated = BatteryUtils.resolveColor(this, R.attr.colorControlActivated);
            int colorOnSurface = BatteryUtils.resolveColor(this, R.attr.colorOnSurface);
            int colorSurface = BatteryUtils.resolveColor(this, R.attr.colorSurface);
            int[][] states = stateList;
            int[] colors = new int[states.length];
            colors[0] = BatteryUtils.layer(colorSurface, colorControlActivated, 1.0F);
            // Enabled but unchecked uses colorOnSurface at 54% over the surface; both disabled
            // states use 38%.
            colors[1] = BatteryUtils.layer(colorSurface, colorOnSurface, 0.54F);
            colors[2] = BatteryUtils.layer(colorSurface, colorOnSurface, 0.38F);
            colors[3] = BatteryUtils.layer(colorSurface, colorOnSurface, 0.38F);
            tintList = new ColorStateList(states, colors);
            return tintList;
        } else {
            return tintList;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors apply only when no tint is set yet, so an explicit tint from attributes
        // wins.
        if (useMaterialThemeColors && CheckBoxTint.getTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing false clears the tint to null rather than restoring any earlier tint.
        CheckBoxTint.setTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
