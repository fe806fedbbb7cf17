// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move, worked out against the map's size when applied.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera this update leads to on a map of width x height pixels; maxZoom caps a fitted zoom. */
    CameraPosition apply(CameraPosition current, int width, int height, float density, float maxZoom) {
        if (position != null) return position;
        Projection world = new Projection(new CameraPosition(new LatLng(0, 0), 0, 0), 0, 0, density);
        PointF sw = world.toScreen(bounds.southwest), ne = world.toScreen(bounds.northeast);
        double spanX = Math.abs(ne.x - sw.x), spanY = Math.abs(sw.y - ne.y);
        double room = Math.max(1, Math.min(width - 2 * padding > 0 ? (width - 2 * padding) / Math.max(spanX, 1e-9) : 1,
                height - 2 * padding > 0 ? (height - 2 * padding) / Math.max(spanY, 1e-9) : 1));
        float zoom = (float) Math.min(maxZoom, Math.log(room) / Math.log(2));
        LatLng center = world.fromScreen((sw.x + ne.x) / 2.0, (sw.y + ne.y) / 2.0);
        return new CameraPosition(center, zoom, current.tilt);
    }
}
