/*
 * Reports whether the token-sent flag is set in the private "user" preferences; the flag counts as
 * false if it was never written.
 */
package com.belnotor.android;

import android.content.Context;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static boolean hasTokenSentToServer(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean(SENT_TOKEN_TO_SERVER, false);
    }
}
