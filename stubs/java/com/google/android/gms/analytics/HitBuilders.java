// Plain stand-in for the analytics library that cannot be had here, written from the app's calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    // Builds a screen view hit.
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // The library stores this under the key "&t".
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
