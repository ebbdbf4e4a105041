package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's count event.
 */
public class CountEvent extends Event {

    public CountEvent(String id) {
        super("count", "id", id);
    }
}
