// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {
    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public static class Builder {
        /**
         * The options are dropped here; the library applies them on activation.
         */
        public Builder locationComponentOptions(LocationComponentOptions componentOptions) {
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions();
        }
    }
}
