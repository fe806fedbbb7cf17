// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle: a circle kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final Runnable redraw;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle: owner is the map's list, redraw repaints the map. */
    public Circle(CircleOptions options, List<Circle> owner, Runnable redraw) {
        this.options = options;
        this.owner = owner;
        this.redraw = redraw;
    }

    public LatLng getCenter() {
        return options.center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return options.radius;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
