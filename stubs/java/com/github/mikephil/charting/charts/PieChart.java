// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart: a View drawing its entries as slices, with values and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * The chart is a still picture: the library's PieChart also turns when dragged and highlights a
 * slice when tapped, and this stub, with no touch handling, does neither.
 */
public class PieChart extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean drawSliceText = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Whether each slice shows its entry's label beside its value. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Shows the chart; it is drawn whole at once, without the growing animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        PieDataSet set = data == null ? null : data.getDataSet();
        paint.setTextSize(13 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        if (set == null || set.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", area.centerX(), area.centerY(), paint);
            return;
        }

        // legend: a coloured square and the label of each entry, in a column at the right, centred
        int n = set.getEntryCount();
        float textSize = 11 * dp, form = 8 * dp, gap = 6 * dp, line = textSize * 1.5f;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        String[] labels = new String[n];
        float blockW = 0;
        for (int i = 0; i < n; i++) {
            String label = set.getEntryForIndex(i).getLabel();
            labels[i] = TextUtils.ellipsize(label == null ? "" : label, paint, Math.max(0, area.width() * 0.45f - form - gap),
                    TextUtils.TruncateAt.END).toString();
            blockW = Math.max(blockW, form + gap + paint.measureText(labels[i]));
        }
        RectF pie = new RectF(area);
        if (!legend.isDrawInsideEnabled()) pie.right -= blockW + 2 * gap;
        float x = area.right - gap - blockW, y = area.centerY() - n * line / 2;
        for (int i = 0; i < n; i++, y += line) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (line - form) / 2, x + form, y + (line + form) / 2, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(labels[i], x + form + gap, y + line / 2 + textSize / 3, paint);
        }

        // slices clockwise from the top; entries of zero or less take no room
        float total = 0;
        for (int i = 0; i < n; i++) total += Math.max(0, set.getEntryForIndex(i).getValue());
        float radius = Math.min(pie.width(), pie.height()) / 2 - 8 * dp;
        if (total <= 0 || radius <= 0) return;
        float cx = pie.centerX(), cy = pie.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float value = set.getEntryForIndex(i).getValue();
            if (value <= 0) continue;
            float sweep = value / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double middle = Math.toRadians(angle + sweep / 2);
            float tx = cx + (float) Math.cos(middle) * radius * 0.75f, ty = cy + (float) Math.sin(middle) * radius * 0.75f;
            paint.setColor(Color.BLACK);
            paint.setTextSize(13 * dp);
            canvas.drawText(String.format("%.1f", value), tx, ty, paint);
            if (drawSliceText && set.getEntryForIndex(i).getLabel() != null) {
                paint.setTextSize(textSize);
                canvas.drawText(set.getEntryForIndex(i).getLabel(), tx, ty + textSize * 1.2f, paint);
            }
            angle += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, paint);
    }
}
