// Stand-in for achartengine's org.achartengine.chart.PointStyle: the point marks a series can be drawn with.
package org.achartengine.chart;

public enum PointStyle {
    SQUARE
}
