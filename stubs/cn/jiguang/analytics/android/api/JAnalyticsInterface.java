package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK, not its server: what an app reports after init, while collection
 * is on, is kept in order and logged in debug mode.
 */
public final class JAnalyticsInterface {

    private static final List<String> collected = new ArrayList<>();
    private static final Map<String, Long> pageStarts = new HashMap<>();
    private static boolean debugMode;
    private static Context app;
    private static Account account;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean crashHandlerOn;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            collected.clear();
            account = null;
        }
    }

    public static List<String> getCollected() {
        return new ArrayList<>(collected);
    }

    private static void collect(Context context, String record) {
        if (context.getApplicationContext() != app || !JCollectionAuth.getAuth(context)) return;
        collected.add(record);
        if (debugMode) {
            Log.d("JAnalytics", record);
        }
    }

    public static void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, SystemClock.uptimeMillis());
    }

    public static void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        if (start != null) {
            collect(context, "page " + pageName + " " + (SystemClock.uptimeMillis() - start) + " ms");
        }
    }

    public static void initCrashHandler(final Context context) {
        if (crashHandlerOn) return;
        crashHandlerOn = true;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                collect(context, "crash " + error);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void stopCrashHandler(Context context) {
        if (!crashHandlerOn) return;
        crashHandlerOn = false;
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    public static void onEvent(Context context, Event event) {
        collect(context, event.toString());
    }

    public static void identifyAccount(Context context, Account newAccount, AccountCallback callback) {
        if (context.getApplicationContext() != app) {
            callback.callback(1001, "not initialised");
        } else if (newAccount.accountId.isEmpty()) {
            callback.callback(1002, "account id is empty");
        } else {
            account = newAccount;
            collect(context, newAccount.toString());
            callback.callback(0, "identified");
        }
    }

    public static void detachAccount(Context context, AccountCallback callback) {
        if (account == null) {
            callback.callback(1003, "no account identified");
        } else {
            collect(context, "detach " + account.accountId);
            account = null;
            callback.callback(0, "detached");
        }
    }
}
