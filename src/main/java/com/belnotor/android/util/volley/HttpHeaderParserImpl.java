package com.belnotor.android.util.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

/** Cache entry whose lifetime is set by the caller rather than by the response headers. */
public class HttpHeaderParserImpl {

    public static final long DAY = 24 * 60 * 60 * 1000L;

    public static Cache.Entry parseCacheHeaders(NetworkResponse response, long cacheTime) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            // no-cache / no-store answers: Volley gives no entry.
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        entry.softTtl = entry.ttl = System.currentTimeMillis() + cacheTime;
        return entry;
    }
}
