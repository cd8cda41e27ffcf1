// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.maps;

// UI settings; the values are public so a test can read them.
public class UiSettings {
    public boolean compassEnabled = true;
    public int logoGravity;

    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public void setLogoGravity(int logoGravity) {
        this.logoGravity = logoGravity;
    }
}
