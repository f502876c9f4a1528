/*
 * POST request whose constructors differ only in where the headers come from and whether a raw
 * body is given. None of them sets cacheTime, so the BaseRequest default of 1 is kept.
 */
package com.belnotor.android.util.volley;

import com.android.volley.Response;

import java.util.Map;

public class JsonPost extends BaseRequest {

	/**
	 * 
	 * @param url 请求的URL
	 * @param	mHeaders 请求头
	 * @param mListener 成功后回调
	 * @param mErrorListener 失败后回调
	 */
	public JsonPost(String url, Map<String, String> mHeaders, Response.Listener<String> mListener, Response.ErrorListener mErrorListener) {
		super(Method.POST, url, mErrorListener);
		this.mHeaders = mHeaders;
		this.mListener = mListener;
	}
	
	public JsonPost(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		// mBody stays null here, so getBody falls back to Volley's default body.
		this.mHeaders = initHeader();
		this.mListener = listener;
	}
	
	public JsonPost(String url, byte[] body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.mHeaders = initHeader();
		this.mBody = body;
		this.mListener = listener;
	}
	
}
