// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate: the palette the app gives its pie, colours of this stand-in's own.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    /** Plainly different colours, taken in turn by the slices. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(60, 170, 90), Color.rgb(220, 80, 60), Color.rgb(70, 120, 210)
    };

    private ColorTemplate() {
    }
}
