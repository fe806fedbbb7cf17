// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline: a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final Runnable redraw;
    private List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline: owner is the map's list, redraw repaints the map. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    /** A copy: changing it changes nothing until it is given back to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        redraw.run();
    }

    public int getColor() {
        return color;
    }

    /** Width in screen pixels. */
    public float getWidth() {
        return width;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
