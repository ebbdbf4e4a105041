package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's events: a kind, its fields in order, and its string extras.
 */
public abstract class Event {

    private final String kind;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, String> extras = new LinkedHashMap<>();

    Event(String kind, Object... namesAndValues) {
        this.kind = kind;
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    public void addKeyValue(String key, String value) {
        extras.put(key, value);
    }

    @Override
    public String toString() {
        return kind + " " + fields + " " + extras;
    }
}
