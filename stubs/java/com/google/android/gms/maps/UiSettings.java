// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the stand-in view draws a compass and zoom buttons when enabled.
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
