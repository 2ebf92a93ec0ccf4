// Stand-in for Play Services Analytics' Tracker (Google Maven only): keeps and logs the hits it is
// sent, with the current screen name; no network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("screenName", screenName);
        hits.add(hit);
        Log.i("Tracker", trackingId + " " + hit);
    }

    public String getTrackingId() {
        return trackingId;
    }

    /** The hits sent so far (for tests). */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
