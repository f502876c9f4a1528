/*
 * Converts dp to pixels using the display density cached by init; until init runs the density is
 * 1, so dp and px are equal.
 */
package com.belnotor.android.util;

import android.content.Context;

public class ScreenUtil {

    private static float density = 1f;

    /** Called once from BaseApplication.onCreate. */
    public static void init(Context ctx) {
        density = ctx.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }
}
