/*
 * Returns the interpolated float from a wrapped FloatEvaluator, replacing any result under 0.1
 * with 0, so near-zero values such as 0.05 snap to zero.
 */
package fab;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;


public class ClampingFloatEvaluator implements TypeEvaluator {
    public FloatEvaluator floatEvaluator;

    // Clamp values below 0.1 to 0
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float result = floatEvaluator.evaluate(fraction, (Float) startValue, (Float) endValue);
        return result < 0.1f ? 0f : result;
    }

    public ClampingFloatEvaluator() {
        floatEvaluator = new FloatEvaluator();
    }
}
