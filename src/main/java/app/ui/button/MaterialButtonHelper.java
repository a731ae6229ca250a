/*
 * Builds the button's background drawable stack from a shape model and the tint, stroke, ripple
 * and inset fields. updateBackground assembles the layers into backgroundLayers. The getters then
 * dig layers out of that stack by index, so updateShapeAppearance and refreshColors can patch them
 * in place without rebuilding.
 */
package app.ui.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.miromex.chargemonitor.R;

import java.util.WeakHashMap;

import app.animation.r_2;

import s2.b_2;

import u2.f_2;
import u2.i_2;
import u2.m_2;

import y0.h_2;

/** Helper class to create and manage the background of a MaterialButton. */
public class MaterialButtonHelper {

  /**
   * This value is fixed at class load. It decides both how updateBackground nests the layers and
   * how getBackgroundLayer unwraps them, so the two must stay in step.
   */
  public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

  public final MaterialButton button;

  public i_2 shapeAppearanceModel;
  public boolean backgroundEnabled;
  public int insetLeft;
  public int insetTop;
  public int insetRight;
  public int insetBottom;
  public Drawable rippleMask;
  public PorterDuff.Mode backgroundTintMode;
  public ColorStateList backgroundTintList;
  public ColorStateList rippleColor;
  public ColorStateList strokeColor;

  public int strokeWidth;
  public int cornerRadius;
  public int elevation;

  public boolean useSurfaceColor = false;

  /** When set, changing the insets does not rebuild the background. */
  public boolean initialized = false;

  public boolean hasBackgroundDrawable = false;

  public MaterialButtonHelper(MaterialButton button, i_2 shapeAppearanceModel) {
    this.button = button;
    this.shapeAppearanceModel = shapeAppearanceModel;
  }

  public void updateShapeAppearance(i_2 shapeAppearance) {
    // The model is stored first so a later rebuild uses it. The checks below skip the patching
    // when no background has been built yet.
    this.shapeAppearanceModel = shapeAppearance;
    if (getBackgroundDrawable() != null) {
      f_2 backgroundDrawable = getBackgroundDrawable();
      backgroundDrawable.b.a = shapeAppearance;
      backgroundDrawable.invalidateSelf();
    }
    if (getStrokeLayer() != null) {
      f_2 strokeLayer = getStrokeLayer();
      strokeLayer.b.a = shapeAppearance;
      strokeLayer.invalidateSelf();
    }
    if (getMaterialShapeDrawable() != null) {
      getMaterialShapeDrawable().setShapeAppearanceModel(shapeAppearance);
    }
  }

  public final void updatePadding(int top, int bottom) {
    // Read but not used.
    WeakHashMap<View, String> transitionNames = r_2.a_5;

    // Retrieve original padding.
    int originalPaddingStart = button.getPaddingStart();
    int originalPaddingTop = button.getPaddingTop();
    int originalPaddingEnd = button.getPaddingEnd();
    int originalPaddingBottom = button.getPaddingBottom();

    // Save insets so they can be read by updateBackground.
    int oldInsetTop = insetTop;
    int oldInsetBottom = insetBottom;
    insetBottom = bottom;
    insetTop = top;

    if (!initialized) {
      updateBackground();
    }

    // Vertical padding moves by the change in inset: with top padding 10, old inset 4 and new
    // inset 6, top padding becomes 10 + 6 - 4 = 12. Start and end padding are kept.
    button.setPaddingRelative(
        originalPaddingStart,
        originalPaddingTop + top - oldInsetTop,
        originalPaddingEnd,
        originalPaddingBottom + bottom - oldInsetBottom);
  }


  public final void updateBackground() {
    // This becomes layer 1, the one getBackgroundDrawable returns. It gets the tint list, the tint
    // mode when set, and strokeWidth with strokeColor.
    f_2 background = new f_2(shapeAppearanceModel);
    background.n(button.getContext());
    f0.a_2.i(background, backgroundTintList);
    if (backgroundTintMode != null) {
      f0.a_2.j(background, backgroundTintMode);
    }
    background.u(strokeWidth, strokeColor);

    // This becomes layer 0, the one getStrokeLayer returns. It is tinted transparent and given a
    // colour looked up for R.attr.colorSurface, or transparent, depending on useSurfaceColor.
    f_2 shapeDrawable = new f_2(shapeAppearanceModel);
    shapeDrawable.setTint(Color.TRANSPARENT);
    int strokeFillColor =
        useSurfaceColor ? h_2.f(button, R.attr.colorSurface) : Color.TRANSPARENT;
    shapeDrawable.t(strokeWidth, strokeFillColor);

    Drawable drawable;
    // On newer versions the two layers are inset and wrapped in a RippleDrawable with a white
    // shape mask, and the ripple becomes backgroundLayers. On older versions the mask is a third
    // layer of a plain LayerDrawable, which is then inset.
    if (isLollipopOrLater) {
      rippleMask = new f_2(shapeAppearanceModel);
      f0.a_2.h(rippleMask, Color.WHITE);

      ColorStateList rippleColor = b_2.b(this.rippleColor);

      LayerDrawable layers =
          new LayerDrawable(new Drawable[] {shapeDrawable, background});

      // Inset the layers by the button's insets and wrap them in a ripple.
      InsetDrawable insetDrawable = new InsetDrawable(layers, insetLeft, insetTop, insetRight, insetBottom);
      RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, insetDrawable, rippleMask);
      drawable = rippleDrawable;
      backgroundLayers = rippleDrawable;
    } else {
      rippleMask = new s2.a_2(shapeAppearanceModel);

      ColorStateList rippleColor = b_2.b(this.rippleColor);
      f0.a_2.i(rippleMask, rippleColor);

      backgroundLayers =
          new LayerDrawable(new Drawable[] {shapeDrawable, background, rippleMask});
      // Inset the layers by the button's insets.
      drawable =
          new InsetDrawable(backgroundLayers, insetLeft, insetTop, insetRight, insetBottom);
    }

    // Elevation is applied only after installing the new drawable, because getBackgroundDrawable
    // reads backgroundLayers, which both branches have just replaced.
    button.setInternalBackground(drawable);
    f_2 materialShapeDrawable = getBackgroundDrawable();
    if (materialShapeDrawable != null) {
      materialShapeDrawable.o(elevation);
    }
  }

  public LayerDrawable backgroundLayers;

  public m_2 getMaterialShapeDrawable() {
    // A RippleDrawable holds content and mask as two layers, while the older stack has three, so
    // index 1 or 2 returns the ripple mask either way.
    return backgroundLayers != null && backgroundLayers.getNumberOfLayers() > 1
        ? backgroundLayers.getNumberOfLayers() > 2
        ? (m_2) backgroundLayers.getDrawable(2)
        : (m_2) backgroundLayers.getDrawable(1)
        : null;
  }

  public f_2 getBackgroundDrawable() {
    return getBackgroundLayer(false);
  }

  /**
   * Returns the drawable that backs the stroke, or null if there are no layers.
   */
  public final f_2 getStrokeLayer() {
    return getBackgroundLayer(true);
  }


  public final f_2 getBackgroundLayer(boolean forStroke) {
    // On newer versions layer 0 of the ripple is the InsetDrawable, which is unwrapped to reach
    // the two-layer stack. Index 0 then gives the stroke shape and index 1 the background,
    // matching updateBackground.
    return backgroundLayers != null && backgroundLayers.getNumberOfLayers() > 0
          ? (f_2)
              (isLollipopOrLater
                      ? (LayerDrawable) ((InsetDrawable) backgroundLayers.getDrawable(0)).getDrawable()
                      : backgroundLayers)
                  .getDrawable(forStroke ? 0 : 1)
          : null;
  }

  public final void refreshColors() {
    // Nothing changes before updateBackground has run, and the stroke layer is touched only when
    // the background layer exists.
    f_2 shapeDrawable = getBackgroundDrawable();
    f_2 strokeDrawable = getStrokeLayer();
    if (shapeDrawable != null) {
      shapeDrawable.u(strokeWidth, strokeColor);
      if (strokeDrawable != null) {
        int strokeFillColor =
            useSurfaceColor ? h_2.f(button, R.attr.colorSurface) : Color.TRANSPARENT;
        strokeDrawable.t(strokeWidth, strokeFillColor);
      }
    }
  }
}
