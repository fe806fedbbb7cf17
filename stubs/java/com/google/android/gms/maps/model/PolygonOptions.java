// Stand-in for Google Maps' com.google.android.gms.maps.model.PolygonOptions.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chained builder that gathers vertices in call order; stroke defaults to black, fill to
 * transparent.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int strokeColor = Color.BLACK;
    int fillColor = Color.TRANSPARENT;

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }
}
