// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: where the slice labels are listed.
package com.github.mikephil.charting.components;

/** The app asks for one place only, a column at the right, centred: PieChart draws the labels there. */
public class Legend {
    public enum LegendVerticalAlignment { CENTER }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    private boolean drawInside;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    /** When false the legend takes its room beside the pie; when true it is drawn over it. */
    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return drawInside;
    }
}
