package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's calculate event.
 */
public class CalculateEvent extends Event {

    public CalculateEvent(String id, double value) {
        super("calculate", "id", id, "value", value);
    }
}
