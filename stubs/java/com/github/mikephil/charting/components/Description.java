// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: the chart's caption, which has no text here.
package com.github.mikephil.charting.components;

public class Description {
    /** Nothing to show or hide: the caption has no text. */
    public void setEnabled(boolean enabled) {
    }
}
