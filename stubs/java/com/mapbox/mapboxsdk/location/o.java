// Plain stand-in for the map renderer that cannot be had here, written from the app's calls.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class o {
    private o() {
    }

    public static b_2 t(Context context) {
        return new b_2();
    }

    public static class b_2 {
        public o q() {
            return new o();
        }
    }
}
