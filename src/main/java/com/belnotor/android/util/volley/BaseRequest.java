/*
 * Volley request base that returns the raw response body as a UTF-8 string. Subclass constructors
 * fill mHeaders, mBody, mListener and cacheTime. Volley then reads headers and body through the
 * overrides here, turns the bytes into a string in parseNetworkResponse and hands it to mListener.
 * Failures pass through parseNetworkError, which shows a toast before Volley reaches the error
 * listener. request() and cancel() both go through RequestUtil with the URL as the key.
 */
package com.belnotor.android.util.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belnotor.android.BaseApplication;
import com.belnotor.android.R;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest extends Request<String> {

	/**
	 * 请求 Header
	 */
	protected Map<String, String> mHeaders;

	/**
	 * POST 提交内容
	 */
	protected byte[] mBody;

	/**
	 * 请求监听器
	 */
	protected Response.Listener<String> mListener;
	
	/**
	 * 缓存时间
	 */
	protected long cacheTime = 1L;

	/**
	 * @param method Http 请求方法
	 * @param url 请求资源路径
	 * @param mErrorListener 失败回调
	 */
	public BaseRequest(int method, String url, Response.ErrorListener mErrorListener) {
		super(method, url, mErrorListener);
		// Volley's cache is switched off; cacheTime only feeds the cache headers built in
		// parseNetworkResponse.
		setShouldCache(false);		//不使用缓存
		// A 60000 ms timeout, zero retries and a backoff multiplier of 1.0 give each request a
		// single attempt of up to one minute before a TimeoutError.
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
		
	}
	
	/**
	 * Builds a fresh map on every call, so one request's headers never alias another's. Token is
	 * added only when the stored user token is non-empty, so signed-out requests go without it.
	 */
	public  static  Map<String, String> initHeader () {
		Map<String, String> headers = new HashMap<>();
		headers.put("Charset", "UTF-8");
		headers.put("Content-Type", "application/json");
        headers.put("os", "android");
		headers.put("apiVersion", "1.2");
		headers.put("app_lang", BaseApplication.getInstance().getString(R.string.app_lang));

		String token = UserManager.getUserToken(BaseApplication.getInstance());
		if (!TextUtils.isEmpty(token)) {
			headers.put("Token", token);
		}
		return headers;
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#getHeaders()
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders;
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#getBody()
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		// A body set by a JsonPost constructor is sent as is; otherwise Volley's default body is
		// used.
		return mBody != null ? mBody : super.getBody();
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#deliverResponse(java.lang.Object)
	 */
	@Override
	protected void deliverResponse(String response) {
		// Volley calls this with the parsed string on success; a null listener is skipped without
		// error.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
    
    /**
     * 带 TAG 的 Request
     * @param tag
     */
    public void request(String tag) {
    	// Queues under the URL, exactly as request() does; cancel() uses the same key.
    	RequestUtil.addRequest(this, getUrl());
    }
    
    /**
     * 不带 TAG 的 Request
     */
    public void request() {
    	RequestUtil.addRequest(this, getUrl());
    }
    
    /**
	 * 取消请求
	 */
	@Override
	public void cancel() {
		// Marks this request cancelled, then cancels the others under its URL, the same key that
		// request() queues them under.
		super.cancel();
		RequestUtil.cancelAll(getUrl());
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> result;
		try {
			// The bytes are decoded as UTF-8 whatever charset the response headers name. Any
			// exception here, including one from the cache-header parsing, becomes a ParseError
			// that Volley hands to the error listener instead of mListener.
			String json = new String(response.data, "utf-8");
			result = Response.success(json, HttpHeaderParserImpl.parseCacheHeaders(response,cacheTime));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.android.volley.Request#parseNetworkError(com.android.volley.VolleyError)
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		Context mContext = BaseApplication.getInstance();
		NetworkResponse response = volleyError.networkResponse;

		// Order matters: timeouts and lost connectivity get their own messages first. Any other
		// error that carries a response, such as an HTTP error status, gets a generic one, and
		// errors with neither get no toast.
		if (volleyError instanceof TimeoutError) {
			ToastUtil.showToast(mContext, mContext.getString(R.string.connection_time_out));
		} else if (volleyError instanceof NoConnectionError) {
			ToastUtil.showToast(mContext, mContext.getString(R.string.no_internet_connection));
		} else if (response != null) {
			ToastUtil.showToast(mContext, mContext.getString(R.string.connection_error));
		}

		// The error is returned unchanged, so the error listener still receives it after the
		// toast.
		return super.parseNetworkError(volleyError);
	}
    
}
