// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.a0;

public class l {
    public static b_2 a(Context context, a0 style) {
        return new b_2();
    }

    public static class b_2 {
        public b_2 b(o componentOptions) {
            return this;
        }

        public l a() {
            return new l();
        }
    }
}
