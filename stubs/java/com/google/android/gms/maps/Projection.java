// Stand-in for Google Maps' com.google.android.gms.maps.Projection: Web Mercator around the camera, as the stand-in map draws.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A snapshot of the camera and view size at the time GoogleMap.getProjection was called. */
public final class Projection {
    private final double centerX, centerY, worldSize;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
        this.centerX = worldX(camera.target);
        this.centerY = worldY(camera.target);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(LatLng p) {
        double lat = Math.max(-85.05, Math.min(85.05, p.latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /** Exact screen position, for drawing. */
    PointF toScreen(LatLng p) {
        double dx = worldX(p) - centerX;
        // take the nearer copy of the world across the antimeridian
        if (dx > worldSize / 2) dx -= worldSize;
        if (dx < -worldSize / 2) dx += worldSize;
        return new PointF((float) (dx + width / 2.0), (float) (worldY(p) - centerY + height / 2.0));
    }

    LatLng fromScreen(double x, double y) {
        double wx = x - width / 2.0 + centerX, wy = y - height / 2.0 + centerY;
        double lng = wx / worldSize * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng location) {
        PointF p = toScreen(location);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }
}
