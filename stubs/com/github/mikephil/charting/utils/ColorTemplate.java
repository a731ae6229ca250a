/* Stand-in for MPAndroidChart (v3.1.0 API), which no reachable registry serves: only what the app calls. */
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    /** A legend entry of this colour draws no form. */
    public static final int COLOR_NONE = 0x00112233;
    /** A legend entry of this colour is skipped. */
    public static final int COLOR_SKIP = 0x00112234;
}
