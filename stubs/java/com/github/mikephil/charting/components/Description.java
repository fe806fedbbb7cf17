// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description: the chart's caption, which has no text here.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
