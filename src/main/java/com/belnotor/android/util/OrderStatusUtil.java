/*
 * Maps order status strings from the server to display string resources, with one lookup method
 * over a table filled once when the class loads. Several statuses share one label, for example
 * new, pending and processing all show status_processing, and each app_complete payment state
 * shows status_paid.
 */
package com.belnotor.android.util;

import com.belnotor.android.R;

import java.util.HashMap;

public class OrderStatusUtil {
	static HashMap<String, Integer> hashMap;
	static {
		hashMap = new HashMap<String, Integer>();
		hashMap.put("new", R.string.status_processing);
		hashMap.put("pending", R.string.status_processing);
		hashMap.put("processing", R.string.status_processing);

		hashMap.put("complete", R.string.status_complete);
		hashMap.put("canceled", R.string.status_canceled);
		hashMap.put("closed", R.string.status_closed);
		hashMap.put("holded", R.string.status_holded);
		hashMap.put("pending_payment", R.string.status_pending_review);

		hashMap.put("payment_review", R.string.status_pending_review);
		hashMap.put("paypal_app_pending", R.string.status_paypal_app_pending);
		hashMap.put("paypal_app_complete", R.string.status_paid);
		hashMap.put("alipay_app_pending", R.string.status_paypal_app_pending);
		hashMap.put("alipay_app_complete", R.string.status_paid);

		hashMap.put("reddot_app_pending", R.string.status_paypal_app_pending);
		hashMap.put("reddot_app_complete", R.string.status_paid);
	}

	/**
	 * Any status not in the table, including null, since HashMap.get(null) finds no entry, falls
	 * back to status_processing instead of failing.
	 */
	public static int getStringId(String status) {
		Integer id = hashMap.get(status);
		return id == null ? R.string.status_processing : id;
	}
}
