// Stand-in for achartengine's org.achartengine.renderer.XYSeriesRenderer: how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {
    int color = Color.BLUE;
    float lineWidth = 1;
    boolean fillPoints;
    PointStyle pointStyle;
    final List<FillOutsideLine> fills = new ArrayList<FillOutsideLine>();

    /** Colours the area between the line and the chart's bottom. */
    public static class FillOutsideLine {
        public enum Type {
            BOUNDS_ALL
        }

        int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    /** Accepted; every point is drawn anyway. */
    public void setDisplayBoundingPoints(boolean display) {
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }
}
