// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: the stand-in map draws no compass or zoom buttons, so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
