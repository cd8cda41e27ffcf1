// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.maps;

// UI settings; the values are public so a test can read them.
public class d0 {
    public boolean enabled = true;
    public int gravity;

    public void n0(boolean enabled) {
        this.enabled = enabled;
    }

    public void B0(int gravity) {
        this.gravity = gravity;
    }
}
