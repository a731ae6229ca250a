/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.utils;

public final class FSize {
    public float width;
    public float height;

    public FSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * This makes a new object on each call and recycling does nothing; MPAndroidChart pools these.
     */
    public static FSize getInstance(float width, float height) {
        return new FSize(width, height);
    }

    public static void recycleInstance(FSize instance) {
    }
}
