// Part of the Google Maps stand-in: the view of SupportMapFragment, drawing a GoogleMap plainly on a Canvas.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a background by map type with a grid of meridians and parallels, then polygons, circles,
 * polylines and markers (with their titles) projected around the camera, and the info window of a
 * tapped marker. A drag pans the map; the zoom buttons, when enabled, zoom by one step.
 */
final class MapCanvasView extends View {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final int touchSlop;
    private final Map<Marker, Rect> drawnMarkers = new HashMap<Marker, Rect>();
    private Marker infoMarker;
    private View infoView;
    private boolean infoFramed;
    private float downX, downY, lastX, lastY;
    private boolean panning;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.dp = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Projection projection = map.getProjection();
        int type = map.getMapType();
        boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
        int[] backgrounds = {Color.rgb(245, 245, 245), Color.rgb(233, 229, 220), Color.rgb(58, 74, 48),
                Color.rgb(215, 226, 192), Color.rgb(58, 74, 48)};
        canvas.drawColor(backgrounds[type >= 0 && type < backgrounds.length ? type : 1]);
        if (type != GoogleMap.MAP_TYPE_NONE && type != GoogleMap.MAP_TYPE_SATELLITE) {
            drawGrid(canvas, projection, dark ? Color.argb(110, 255, 235, 120) : Color.rgb(255, 255, 255));
        }

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polygon polygon : map.polygons) {
            Path path = path(projection, polygon.getPoints());
            path.close();
            fillAndStroke(canvas, path, polygon.getFillColor(), polygon.getStrokeColor());
        }
        for (Circle circle : map.circles) {
            PointF c = projection.toScreen(circle.getCenter());
            PointF edge = projection.toScreen(new LatLng(circle.getCenter().latitude + circle.getRadius() / 111320.0,
                    circle.getCenter().longitude));
            Path path = new Path();
            path.addCircle(c.x, c.y, Math.abs(c.y - edge.y), Path.Direction.CW);
            fillAndStroke(canvas, path, circle.getFillColor(), circle.getStrokeColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.polylines) {
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path(projection, polyline.getPoints()), paint);
        }

        drawnMarkers.clear();
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            PointF at = projection.toScreen(marker.getPosition());
            Rect bounds = marker.draw(canvas, at.x, at.y, getContext());
            drawnMarkers.put(marker, bounds);
            if (marker.getTitle() != null) {
                float y = bounds.bottom + 13 * dp;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3 * dp);
                paint.setColor(dark ? Color.BLACK : Color.WHITE);
                canvas.drawText(marker.getTitle(), at.x, y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(dark ? Color.WHITE : Color.rgb(60, 60, 60));
                canvas.drawText(marker.getTitle(), at.x, y, paint);
            }
        }
        drawInfoWindow(canvas);
        if (map.uiSettings.zoomControlsEnabled) drawZoomButtons(canvas);
    }

    private Path path(Projection projection, List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = projection.toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }

    private void fillAndStroke(Canvas canvas, Path path, int fill, int stroke) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(stroke);
        canvas.drawPath(path, paint);
    }

    /** Lines of equal longitude and latitude about 128 dp apart. */
    private void drawGrid(Canvas canvas, Projection projection, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(color);
        double step = 360.0 / Math.pow(2, Math.round(map.getCameraPosition().zoom) + 1);
        LatLng topLeft = projection.fromScreen(0, 0), bottomRight = projection.fromScreen(getWidth(), getHeight());
        double west = topLeft.longitude, east = bottomRight.longitude < west ? bottomRight.longitude + 360 : bottomRight.longitude;
        for (double lng = Math.floor(west / step) * step; lng <= east; lng += step) {
            float x = projection.toScreen(new LatLng(0, lng)).x;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
            float y = projection.toScreen(new LatLng(lat, 0)).y;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    private void drawInfoWindow(Canvas canvas) {
        Rect anchor = infoMarker == null || !infoMarker.isInfoWindowShown() ? null : drawnMarkers.get(infoMarker);
        if (anchor == null) return;
        float pad = infoView == null || infoFramed ? 8 * dp : 0;
        float w, h;
        if (infoView != null) {
            w = infoView.getWidth();
            h = infoView.getHeight();
        } else {
            paint.setTextSize(14 * dp);
            w = paint.measureText(text(infoMarker.getTitle()));
            paint.setTextSize(12 * dp);
            w = Math.max(w, paint.measureText(text(infoMarker.getSnippet())));
            h = 34 * dp;
        }
        float left = anchor.exactCenterX() - w / 2 - pad, bottom = anchor.top - 4 * dp;
        RectF frame = new RectF(left, bottom - h - 2 * pad, left + w + 2 * pad, bottom);
        if (pad > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(frame, 4 * dp, 4 * dp, paint);
        }
        if (infoView != null) {
            canvas.save();
            canvas.translate(frame.left + pad, frame.top + pad);
            infoView.draw(canvas);
            canvas.restore();
        } else {
            paint.setColor(Color.BLACK);
            paint.setTextSize(14 * dp);
            canvas.drawText(text(infoMarker.getTitle()), frame.centerX(), frame.top + pad + 14 * dp, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(12 * dp);
            canvas.drawText(text(infoMarker.getSnippet()), frame.centerX(), frame.top + pad + 30 * dp, paint);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private RectF zoomButton(boolean in) {
        float size = 40 * dp, margin = 12 * dp;
        float bottom = getHeight() - margin - (in ? size : 0);
        return new RectF(getWidth() - margin - size, bottom - size, getWidth() - margin, bottom);
    }

    private void drawZoomButtons(Canvas canvas) {
        for (boolean in : new boolean[] {true, false}) {
            RectF r = zoomButton(in);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(230, 255, 255, 255));
            canvas.drawRect(r, paint);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(24 * dp);
            canvas.drawText(in ? "+" : "\u2212", r.centerX(), r.centerY() + 8 * dp, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning && Math.hypot(x - downX, y - downY) > touchSlop) panning = true;
                if (panning) {
                    CameraPosition camera = map.getCameraPosition();
                    LatLng target = map.getProjection().fromScreen(getWidth() / 2.0 + lastX - x, getHeight() / 2.0 + lastY - y);
                    map.moveTo(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!panning) tap(x, y);
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        for (boolean in : new boolean[] {true, false}) {
            if (map.uiSettings.zoomControlsEnabled && zoomButton(in).contains(x, y)) {
                map.moveTo(new CameraPosition(camera.target, camera.zoom + (in ? 1 : -1), camera.tilt, camera.bearing));
                return;
            }
        }
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Rect bounds = drawnMarkers.get(marker);
            if (bounds != null && x >= bounds.left - 8 * dp && x <= bounds.right + 8 * dp
                    && y >= bounds.top - 8 * dp && y <= bounds.bottom + 8 * dp) {
                showInfoWindow(marker);
                return;
            }
        }
        if (infoMarker != null) infoMarker.hideInfoWindow();
        infoMarker = null;
    }

    /** As the real map does on a marker tap: asks the adapter for a view, else shows title and snippet. */
    private void showInfoWindow(Marker marker) {
        if (infoMarker != null && infoMarker != marker) infoMarker.hideInfoWindow();
        infoMarker = marker;
        infoView = null;
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        if (adapter != null) {
            infoView = adapter.getInfoWindow(marker);
            infoFramed = infoView == null;
            if (infoView == null) infoView = adapter.getInfoContents(marker);
        }
        if (infoView == null && marker.getTitle() == null) {
            infoMarker = null;
            return;
        }
        if (infoView != null) {
            infoView.measure(MeasureSpec.makeMeasureSpec(Math.max(1, getWidth() * 9 / 10), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            infoView.layout(0, 0, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
        }
        marker.showInfoWindow();
    }
}
