/*
 * Rounds dp times the system display density, e.g. 44 dp at density 1.5 gives 66.
 */
package com.dorrobex.engine.util;

import android.content.res.Resources;

public final class UnitUtil {

    private UnitUtil() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
