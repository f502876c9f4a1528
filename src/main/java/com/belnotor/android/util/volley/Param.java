/*
 * Ordered list of string name/value pairs that renders either as a URL query string or as a flat
 * JSON object. Values are turned into strings with String.valueOf at the moment they are added.
 */
package com.belnotor.android.util.volley;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Param extends ArrayList<Param.ParamsPair<String, ?>> {

	private static final long serialVersionUID = -5300300632230989213L;
	
	/**
	 * 拼接URL与参数
	 */
	public static String appendToUrl(Param params, String url) {
		// Example: params a=1, b="x y" and url "u" give "u?a=1&b=x%20y" (values are URL-encoded).
		// A non-null but empty Param still adds a "?".
		return params != null ? url + "?" + params.toString() : url;
	}
	
	/**
	 * Pairs with an empty key or a null value are dropped silently. It returns this for chaining,
	 * e.g. put("a", 1).put("b", null) holds only a=1.
	 */
	public <T> Param put(String key, T value) {
		if(!TextUtils.isEmpty(key) && value != null) {
			this.add(new ParamsPair<String, T>(key, value));
		}
		return this;
	}

	public String toString() {
		if(isEmpty()) {
			return "";
		} else {
			StringBuilder urlBuilder = new StringBuilder();
			for(ParamsPair pair : this) {
				// Only values are percent-encoded; names go in as given. Each pair gets a leading
				// "&", and substring(1) strips the first one.
				urlBuilder.append("&").append(pair.getName()).append("=").append(android.net.Uri.encode(pair.getValue()));
			}
			return urlBuilder.toString().substring(1);
		}
	}

	public String toJson() {
		if(isEmpty()) {
			return "";
		} else {
			HashMap<String, String> map = new HashMap<>();
			for (ParamsPair pair: this){
				// On duplicate names the later pair overwrites the earlier one here, while
				// toString keeps both.
				map.put(pair.getName(), pair.getValue());
			}
			return new Gson().toJson(map);
		}
	}

	public class ParamsPair<N, T> extends BasicNameValuePair {
		
		public ParamsPair(String name, T value) {
			super(name, String.valueOf(value));
		}
	}

}
