// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/** Equality is identity, so a Marker can key a HashMap. */
public final class Marker {
    private final List<Marker> owner;
    private final Runnable redraw;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f, anchorV = 1f;
    private float rotation;
    private boolean visible = true;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker: owner is the map's list, redraw repaints the map. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        redraw.run();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
        redraw.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = visible;
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
        infoWindowShown = false;
        redraw.run();
    }

    /**
     * Draws the icon (or a plain red pin when it has none) with its anchor at (x, y), turned by the
     * rotation, and returns the unrotated screen bounds it covers. Used by the stand-in map view.
     */
    public Rect draw(Canvas canvas, float x, float y, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Drawable drawable = icon == null ? null : icon.toDrawable(context);
        int w = drawable == null || drawable.getIntrinsicWidth() <= 0 ? Math.round(26 * density) : drawable.getIntrinsicWidth();
        int h = drawable == null || drawable.getIntrinsicHeight() <= 0 ? Math.round(40 * density) : drawable.getIntrinsicHeight();
        int left = Math.round(x - anchorU * w), top = Math.round(y - anchorV * h);
        Rect bounds = new Rect(left, top, left + w, top + h);
        canvas.save();
        canvas.rotate(rotation, x, y);
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(234, 67, 53));
            float r = w / 2f;
            Path pin = new Path();
            pin.addCircle(left + r, top + r, r, Path.Direction.CW);
            pin.moveTo(left, top + r);
            pin.lineTo(left + r, top + h);
            pin.lineTo(left + w, top + r);
            pin.close();
            canvas.drawPath(pin, paint);
            paint.setColor(Color.rgb(120, 20, 15));
            canvas.drawCircle(left + r, top + r, r / 3, paint);
        }
        canvas.restore();
        return bounds;
    }
}
