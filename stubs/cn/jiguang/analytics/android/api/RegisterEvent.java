package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's register event.
 */
public class RegisterEvent extends Event {

    public RegisterEvent(String method, boolean success) {
        super("register", "method", method, "success", success);
    }
}
