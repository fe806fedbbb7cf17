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

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a background by map type, then polygons, circles, polylines and markers (with their titles)
 * projected around the camera, and the info window of a tapped marker.
 */
final class MapCanvasView extends View {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final Map<Marker, Rect> drawnMarkers = new HashMap<Marker, Rect>();
    private Marker infoMarker;
    private View infoView;
    private boolean infoFramed;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.dp = context.getResources().getDisplayMetrics().density;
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
        // A plain colour stands for the map: Google Maps draws road or satellite imagery by type,
        // while this stub draws no tiles, only a darker ground for satellite and hybrid.
        canvas.drawColor(dark ? Color.rgb(58, 74, 48) : Color.rgb(233, 229, 220));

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
            // The pixel radius comes from a point due north of the centre, so this is always a
            // round screen circle; Google Maps draws a circle of the given radius on the Earth's
            // surface.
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
            // Google Maps shows a marker's title only in its info window; this stub also writes it
            // under the marker, outlined so it reads on either background.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: unlike Google Maps, dragging or pinching here neither pans nor
        // zooms the camera.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) tap(event.getX(), event.getY());
        return true;
    }

    private void tap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Rect bounds = drawnMarkers.get(marker);
            if (bounds != null && x >= bounds.left - 8 * dp && x <= bounds.right + 8 * dp
                    && y >= bounds.top - 8 * dp && y <= bounds.bottom + 8 * dp) {
                // Google Maps by default also moves the camera to a tapped marker; here the camera
                // stays where it is.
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
