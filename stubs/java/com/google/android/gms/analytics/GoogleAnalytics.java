// Plain stand-in for the analytics library that cannot be had here, written from the app's calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The ID is dropped; the library's tracker sends it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
