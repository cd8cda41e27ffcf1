// Plain stand-in for the analytics library that cannot be had here, written from the app's calls.
package com.google.android.gms.analytics;

import java.util.Map;

// Sends nothing. The last screen name is public so a test can read it.
public class Tracker {
    public String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
