package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's purchase currencies.
 */
public enum Currency {
    CNY, USD
}
