package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's login event.
 */
public class LoginEvent extends Event {

    public LoginEvent(String method, boolean success) {
        super("login", "method", method, "success", success);
    }
}
