// Stand-in for Play Services Analytics' HitBuilders (Google Maven only): builds event hits as maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> values = new HashMap<String, String>();

        public EventBuilder(String category, String action) {
            values.put("category", category);
            values.put("action", action);
        }

        public EventBuilder set(String name, String value) {
            values.put(name, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(values);
        }
    }
}
