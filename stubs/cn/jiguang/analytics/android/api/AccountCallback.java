package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's account answer: code 0 is success.
 */
public interface AccountCallback {
    void callback(int code, String message);
}
