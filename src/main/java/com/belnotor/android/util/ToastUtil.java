package com.belnotor.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread (Volley's network thread included): off the main
 * thread they are posted to the main looper.
 */
public class ToastUtil {

    public static void showToast(Context ctx, int resId) {
        show(ctx, ctx.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context ctx, int resId) {
        show(ctx, ctx.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context ctx, final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, duration).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }
}
