/*
 * Stand-in for ShareSDK's one-key share dialog: not the real SDK; sharing is a service that is not
 * rebuilt here. show() completes the share at once: the callback's onComplete runs on the main
 * thread with the Facebook platform and Platform.ACTION_SHARE. The content setters are accepted
 * and ignored.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

    private PlatformActionListener mCallback;

    public void setDialogMode() {
    }

    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(Context ctx) {
        final PlatformActionListener callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(ShareSDK.getPlatform(Facebook.NAME), Platform.ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }
}
