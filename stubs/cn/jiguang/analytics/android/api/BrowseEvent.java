package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's browse event.
 */
public class BrowseEvent extends Event {

    public BrowseEvent(String id, String name, String type, long duration) {
        super("browse", "id", id, "name", name, "type", type, "duration", duration);
    }
}
