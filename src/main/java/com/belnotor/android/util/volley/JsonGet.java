/*
 * GET request that sets up a BaseRequest either with caller-supplied headers and cache time, or
 * with the default headers from initHeader and HttpHeaderParserImpl.DAY as cache time.
 */
package com.belnotor.android.util.volley;

import com.android.volley.Response;

import java.util.Map;

public class JsonGet extends BaseRequest {

	/**
	 * 
	 * @param url 请求的URL
	 * @param	mHeaders 请求头
	 * @param mListener 成功后回调
	 * @param mErrorListener 失败后回调
	 * @param cacheTimeOut  	缓存时间设置
	 */
	public JsonGet(String url, Map<String, String> mHeaders, Response.Listener<String> mListener, Response.ErrorListener mErrorListener, long cacheTimeOut) {
		super(Method.GET, url, mErrorListener);
		this.mHeaders = mHeaders;
		this.mListener = mListener;
		this.cacheTime = cacheTimeOut;
	}
	public JsonGet(String url, Response.Listener<String> mListener) {
		// No error listener is passed, so a failure only produces the toasts from
		// BaseRequest.parseNetworkError.
		super(Method.GET, url, null);
		this.mHeaders = initHeader();
		this.mListener = mListener;
		this.cacheTime = HttpHeaderParserImpl.DAY;
	}
	public JsonGet(String url, Response.Listener<String> mListener, Response.ErrorListener mErrorListener ) {
		super(Method.GET, url, mErrorListener);
		this.mHeaders = initHeader();
		this.mListener = mListener;
		this.cacheTime = HttpHeaderParserImpl.DAY;
	}
    
}
