// Stand-in for achartengine's org.achartengine.renderer.XYMultipleSeriesRenderer: a time chart's settings, and its drawing.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds a time chart's settings and, unlike achartengine, where the chart classes do the drawing,
 * also draws the chart itself in drawTimeChart.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private Typeface typeface;
    private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    private int[] margins = {20, 30, 10, 20};
    private String chartTitle = "", xTitle = "", yTitle = "";
    private float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12, pointSize = 3;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    /** Colour of the chart and axis titles. */
    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /** Only scale 0 is drawn. */
    public void setYLabelsColor(int scale, int color) {
        if (scale == 0) yLabelsColor = color;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** Accepted; the chart has no zoom. */
    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    /**
     * Draws the dataset as a time chart on a width x height canvas: title, axes with five time labels
     * (in dateFormat) and five value labels, axis titles, each series as a line in its renderer's
     * colour with its fill and points, and a legend. Called by the stand-in GraphicalView.
     */
    public void drawTimeChart(Canvas canvas, XYMultipleSeriesDataset dataset, String dateFormat, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        if (applyBackgroundColor) canvas.drawColor(marginsColor);

        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = System.currentTimeMillis() - 3600000;
            maxX = minX + 3600000;
        }
        if (!Double.isNaN(yAxisMin)) minY = yAxisMin;
        if (!Double.isNaN(yAxisMax)) maxY = yAxisMax;
        if (minY > maxY) maxY = minY + 1;
        if (minX == maxX) { minX -= 1800000; maxX += 1800000; }
        if (minY == maxY) { minY -= 1; maxY += 1; }

        paint.setTextSize(labelsTextSize);
        float yLabelWidth = 0;
        for (int i = 0; i <= 4; i++) yLabelWidth = Math.max(yLabelWidth, paint.measureText(number(minY + (maxY - minY) * i / 4)));
        RectF plot = new RectF(margins[1] + (yTitle.isEmpty() ? 0 : axisTitleTextSize * 1.5f) + yLabelWidth + labelsTextSize / 2,
                margins[0] + (chartTitle.isEmpty() ? labelsTextSize : chartTitleTextSize * 1.6f),
                width - margins[3] - labelsTextSize * 2,
                height - margins[2] - legendTextSize * 1.8f - (xTitle.isEmpty() ? 0 : axisTitleTextSize * 1.5f) - labelsTextSize * 1.6f);
        if (plot.width() <= 0 || plot.height() <= 0) return;
        if (applyBackgroundColor) {
            paint.setColor(backgroundColor);
            canvas.drawRect(plot, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(labelsColor);
        paint.setTextSize(chartTitleTextSize);
        canvas.drawText(chartTitle, width / 2f, margins[0] + chartTitleTextSize, paint);
        paint.setTextSize(axisTitleTextSize);
        canvas.drawText(xTitle, plot.centerX(), plot.bottom + labelsTextSize * 1.6f + axisTitleTextSize * 1.2f, paint);
        canvas.save();
        canvas.rotate(-90, margins[1] + axisTitleTextSize, plot.centerY());
        canvas.drawText(yTitle, margins[1] + axisTitleTextSize, plot.centerY(), paint);
        canvas.restore();

        paint.setTextSize(labelsTextSize);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        for (int i = 0; i <= 4; i++) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(xLabelsColor);
            canvas.drawText(format.format(new Date((long) (minX + (maxX - minX) * i / 4))),
                    plot.left + plot.width() * i / 4, plot.bottom + labelsTextSize * 1.3f, paint);
            paint.setTextAlign(yLabelsAlign);
            paint.setColor(yLabelsColor);
            float labelX = yLabelsAlign == Paint.Align.RIGHT ? plot.left - labelsTextSize / 3
                    : yLabelsAlign == Paint.Align.LEFT ? plot.left - labelsTextSize / 3 - yLabelWidth : plot.left - labelsTextSize / 3 - yLabelWidth / 2;
            canvas.drawText(number(minY + (maxY - minY) * i / 4), labelX,
                    plot.bottom - plot.height() * i / 4 + labelsTextSize / 3, paint);
        }
        paint.setColor(axesColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        float legendX = plot.left, legendY = height - margins[2] - legendTextSize * 0.6f;
        // Series beyond the number of series renderers are silently not drawn in this stub;
        // achartengine's ChartFactory instead throws when the dataset and renderer have different
        // series counts.
        for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = renderers.get(s);
            Path line = new Path();
            int n = series.getItemCount();
            float[] xs = new float[n], ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = (float) (plot.left + (series.getX(i) - minX) / (maxX - minX) * plot.width());
                ys[i] = (float) (plot.bottom - (series.getY(i) - minY) / (maxY - minY) * plot.height());
                if (i == 0) line.moveTo(xs[i], ys[i]);
                else line.lineTo(xs[i], ys[i]);
            }
            canvas.save();
            canvas.clipRect(plot.left - pointSize, plot.top - pointSize, plot.right + pointSize, plot.bottom);
            for (XYSeriesRenderer.FillOutsideLine fill : r.fills) {
                if (n == 0) break;
                Path area = new Path(line);
                area.lineTo(xs[n - 1], plot.bottom);
                area.lineTo(xs[0], plot.bottom);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.color);
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r.lineWidth);
            paint.setColor(r.color);
            canvas.drawPath(line, paint);
            if (r.pointStyle == PointStyle.SQUARE) {
                paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int i = 0; i < n; i++) {
                    canvas.drawRect(xs[i] - pointSize, ys[i] - pointSize, xs[i] + pointSize, ys[i] + pointSize, paint);
                }
            }
            canvas.restore();

            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(legendX, legendY - legendTextSize / 2, legendX + legendTextSize * 1.5f, legendY - legendTextSize / 3, paint);
            paint.setTextSize(legendTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            String title = series.getTitle() == null ? "" : series.getTitle();
            canvas.drawText(title, legendX + legendTextSize * 2, legendY, paint);
            legendX += legendTextSize * 3 + paint.measureText(title);
        }
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
