// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the stand-in view draws zoom buttons when enabled; the compass, shown only on a rotated map, never shows here.
package com.google.android.gms.maps;

public final class UiSettings {
    private final Runnable redraw;
    boolean compassEnabled = true;
    boolean zoomControlsEnabled;

    UiSettings(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        redraw.run();
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        redraw.run();
    }
}
