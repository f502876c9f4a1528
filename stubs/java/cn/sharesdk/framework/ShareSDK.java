/*
 * Stand-in for ShareSDK's entry class (social sign-in and one-key share): not the real SDK; social
 * sign-in is a service that is not rebuilt here. Platforms live in memory and are forgotten when
 * initSDK is called with a new Application (a new process).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static Context sApp;

    public static synchronized void initSDK(Context ctx) {
        if (sApp != ctx.getApplicationContext()) {
            sApp = ctx.getApplicationContext();
            PLATFORMS.clear();
        }
    }

    /** Facebook.NAME or GooglePlus.NAME; null for any other name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = Facebook.NAME.equals(name) ? new Facebook() : GooglePlus.NAME.equals(name) ? new GooglePlus() : null;
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
