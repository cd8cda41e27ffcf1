// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

// A loaded style: only its images, public by name so a test can read them.
public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public final Map<String, Bitmap> images = new HashMap<>();

    Style() {
    }

    /**
     * The sdf flag is ignored; the library tints SDF icons.
     */
    public void addImage(String name, Bitmap bitmap, boolean sdf) {
        images.put(name, bitmap);
    }
}
