// Stand-in for achartengine's org.achartengine.GraphicalView: the View showing a chart made by ChartFactory.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String dateFormat;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.drawTimeChart(canvas, dataset, dateFormat, getWidth(), getHeight());
    }

    /** Draws the chart again with the dataset's and renderer's current contents. */
    public void repaint() {
        postInvalidate();
    }
}
