// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.location;

// Location component: shows nothing. Whether it is enabled is public so a test can read it.
public class k {
    public boolean enabled;

    public void q(l options) {
    }

    public void N(boolean enabled) {
        this.enabled = enabled;
    }

    public void Q(int renderMode) {
    }
}
