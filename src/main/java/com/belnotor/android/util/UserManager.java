/*
 * Stores login state in the private "user" preferences: the token, a user id, and customer info as
 * a string read back with Gson. Login status depends only on the token being non-empty, and logout
 * blanks both the token and the info. commit writes synchronously on the calling thread.
 */
package com.belnotor.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnotor.android.entity.UserBean;

public class UserManager {

	public static String getUserToken(Context ctx) {
		return ctx.getSharedPreferences("user", ctx.MODE_PRIVATE).getString("user_token", "");
	}


	public static void setUserToken(Context ctx, String value) {
		ctx.getSharedPreferences("user", ctx.MODE_PRIVATE).edit().putString("user_token", value).commit();
	}

	public static String getUserId(Context ctx) {
		return ctx.getSharedPreferences("user", ctx.MODE_PRIVATE).getString("user_id", "");
	}

	public static boolean isUserLogin(Context ctx) {
		// The null default makes a missing key and an empty token both count as logged out.
		return !TextUtils.isEmpty(ctx.getSharedPreferences("user", ctx.MODE_PRIVATE).getString("user_token", null));
	}

	public static void logout(Context ctx) {
		setUserToken(ctx, "");
		setCustomerInfo(ctx, null);
	}

	/**
	 * Returns null when nothing is stored, including after logout, or when the stored text fails
	 * to parse as a UserBean.
	 */
	public static UserBean getCustomerInfo(Context ctx) {
		String s = ctx.getSharedPreferences("user", ctx.MODE_PRIVATE).getString("user_info", "");
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		UserBean result = null;
		try {
			result = new Gson().fromJson(s, UserBean.class);
		} catch (Exception e) {
		}

		return result;
	}

	public static void setCustomerInfo(Context ctx, UserBean userBean) {
		// A null bean is stored as "", which getCustomerInfo treats as no customer.
		ctx.getSharedPreferences("user", ctx.MODE_PRIVATE).edit().putString("user_info", userBean == null ? "" : userBean.toString()).commit();
	}
}
