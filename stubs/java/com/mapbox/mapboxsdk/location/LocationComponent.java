// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.location;

// Location component: shows nothing. Whether it is enabled is public so a test can read it.
public class LocationComponent {
    public boolean enabled;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
    }

    /**
     * Enabling before activation works here; the library throws.
     */
    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRenderMode(int renderMode) {
    }
}
