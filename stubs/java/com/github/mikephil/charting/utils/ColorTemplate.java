// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate: a set of soft slice colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 240, 140), Color.rgb(250, 240, 140), Color.rgb(250, 205, 140),
            Color.rgb(140, 225, 250), Color.rgb(250, 145, 160)
    };

    private ColorTemplate() {
    }
}
