package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Stand-in for the SDK's collection switch: on until turned off.
 */
public final class JCollectionAuth {

    private static boolean auth = true;

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
