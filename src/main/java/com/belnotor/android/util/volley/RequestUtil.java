package com.belnotor.android.util.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one Volley queue. Every URL passes through rewriteUrl, the one place the
 * shop.api.base setting is applied.
 */
public class RequestUtil {

    // JVM system property: when set, URLs containing API_PATH go to this base instead.
    private static final String API_BASE_PROPERTY = "shop.api.base";
    private static final String API_PATH = "/appapi/Index/";

    private static RequestQueue mQueue;
    private static boolean mCanceling;

    public static void init(Context ctx) {
        mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return RequestUtil.rewriteUrl(originalUrl);
            }
        })));
        mQueue.start();
    }

    public static void addRequest(Request<?> request, String tag) {
        request.setTag(tag);
        mQueue.add(request);
    }

    /** BaseRequest.cancel() calls back in here from the queue's cancelAll, so re-entry is ignored. */
    public static synchronized void cancelAll(String tag) {
        if (mCanceling) {
            return;
        }
        mCanceling = true;
        try {
            mQueue.cancelAll(tag);
        } finally {
            mCanceling = false;
        }
    }

    /** base + the rest after /appapi/Index/ when shop.api.base is set; the URL unchanged otherwise. */
    public static String rewriteUrl(String url) {
        String base = System.getProperty(API_BASE_PROPERTY);
        int i = url == null ? -1 : url.indexOf(API_PATH);
        if (base == null || base.isEmpty() || i < 0) {
            return url;
        }
        return base + url.substring(i + API_PATH.length());
    }
}
