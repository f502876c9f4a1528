/*
 * Text helpers for email checking, name joining, price formatting and a days/hours/minutes
 * countdown. The price formatter is shared state that init must configure before formatPrice gives
 * two decimals.
 */
package com.belnotor.android.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	static NumberFormat priceNumberFormat = DecimalFormat.getInstance();

	/**
	 * Must be called once before formatPrice; until then the locale's default fraction digits
	 * apply, so 12.5 may print as "12.5" instead of "12.50".
	 */
	public static void init() {
		priceNumberFormat.setMinimumFractionDigits(2);
		priceNumberFormat.setMaximumFractionDigits(2);
	}

	public static boolean isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		String rule = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Each non-empty part keeps a trailing space, so ("A", "B") gives "A B " and two empty parts
	 * give "".
	 */
	public static String concatName(String firstName, String lastName) {
		StringBuilder stringBuilder = new StringBuilder("");
		stringBuilder.append(TextUtils.isEmpty(firstName) ? "" : firstName + " ").append(TextUtils.isEmpty(lastName) ? "" : lastName + " ");
		return stringBuilder.toString();
	}

	public static String formatPrice(float price) {
		return priceNumberFormat.format(price);
	}
	
	/**
	 * Returns null for an empty string, an already past time, or text that fails to parse as
	 * yyyy-MM-dd HH:mm:ss in the default time zone. Example: 90,061,000 ms remaining gives day 1,
	 * hour 25 - 24 = 1, min 1501 - 1440 - 60 = 1, so "1d 1h 1m".
	 */
	public static String countDown(long now,String expirationDayString)
	{
		if (TextUtils.isEmpty(expirationDayString)) {
			return null;
		}
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = null;
		try {
			Date d = sd.parse(expirationDayString);
			long l = d.getTime() - now;
			if (l < 0) {
				return null;
			}

			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);

			time = day + "d " + hour + "h " + min + "m";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
