package com.belnotor.android.util.volley;

import com.android.volley.Response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POST: the fields go URL-encoded in the body as application/x-www-form-urlencoded, so the
 * JSON Content-Type of initHeader() is left out. Null values are dropped.
 */
public class FormPost extends BaseRequest {

    private final Map<String, String> mParams;

    public FormPost(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                    Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mHeaders = initHeader();
        mHeaders.remove("Content-Type");
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>(mParams);
        params.values().removeAll(Collections.singleton(null));
        return params;
    }
}
