// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar: a bar with two draggable thumbs choosing a whole-number range.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private long minValue = 0, maxValue = 100;
    private long selectedMin = 0, selectedMax = 100;
    private boolean draggingMin, dragging;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to View, so colours, sizes and the starting range are fixed here;
        // the library reads them from XML attributes, such as the bar and thumb colours and the
        // min and max values.
        dp = context.getResources().getDisplayMetrics().density;
    }

    /** Takes effect at once; a max thumb that sat at the old top moves to the new one. */
    public CrystalRangeSeekbar setMaxValue(float value) {
        boolean atTop = selectedMax == maxValue;
        maxValue = Math.round(value);
        if (atTop || selectedMax > maxValue) selectedMax = maxValue;
        selectedMin = Math.min(selectedMin, selectedMax);
        invalidate();
        return this;
    }

    /** Reports the current values at once, as the library does. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        if (listener != null) listener.valueChanged(selectedMin, selectedMax);
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    /** For a test or driver: moves both thumbs, then calls valueChanged and finalValue as a drag would. */
    public void setSelectedValues(long min, long max) {
        selectedMin = Math.max(minValue, Math.min(min, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(max, maxValue));
        invalidate();
        if (changeListener != null) changeListener.valueChanged(selectedMin, selectedMax);
        if (finalValueListener != null) finalValueListener.finalValue(selectedMin, selectedMax);
    }

    private float radius() {
        return 10 * dp;
    }

    private float xOf(long value) {
        float left = getPaddingLeft() + radius(), width = getWidth() - getPaddingRight() - radius() - left;
        return left + (maxValue == minValue ? 0 : width * (value - minValue) / (float) (maxValue - minValue));
    }

    private long valueAt(float x) {
        float left = getPaddingLeft() + radius(), width = getWidth() - getPaddingRight() - radius() - left;
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - left) / width));
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(2 * radius() + 8 * dp) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * dp);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(minValue), y, xOf(maxValue), y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
        for (long value : new long[] {selectedMin, selectedMax}) {
            paint.setColor(Color.rgb(0, 121, 107));
            canvas.drawCircle(xOf(value), y, radius(), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(xOf(value), y, radius() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        long value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(event.getX() - xOf(selectedMin)), toMax = Math.abs(event.getX() - xOf(selectedMax));
                // on a tie, the thumb that can still move towards the touch
                draggingMin = toMin < toMax || (toMin == toMax && value < selectedMin);
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                if (draggingMin) selectedMin = Math.min(value, selectedMax);
                else selectedMax = Math.max(value, selectedMin);
                invalidate();
                if (changeListener != null) changeListener.valueChanged(selectedMin, selectedMax);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && finalValueListener != null) finalValueListener.finalValue(selectedMin, selectedMax);
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
