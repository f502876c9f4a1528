/*
 * Sets the image and click listener of the left, center or right image view in a title bar view,
 * each found by a fixed id. A resource id of 0 or less keeps the current image, and a null
 * listener keeps the current listener.
 */
package com.belnotor.android.util;

import android.view.View;
import android.widget.ImageView;

import com.belnotor.android.R;

public class TitleBarUtil {
	public static void initLeftImageView(View v, int resourceId, android.view.View.OnClickListener Listener) {
		ImageView leftIV = (ImageView) v.findViewById(R.id.iv_left);
		if (resourceId > 0) {
			leftIV.setImageResource(resourceId);
		}
		if (Listener != null) {
			leftIV.setOnClickListener(Listener);
		}
	}

	public static void initCenterImageView(View v, int resourceId, android.view.View.OnClickListener Listener) {
		ImageView centerIV = (ImageView) v.findViewById(R.id.iv_center);
		if (resourceId > 0) {
			centerIV.setImageResource(resourceId);
		}
		if (Listener != null) {
			centerIV.setOnClickListener(Listener);
		}
	}

	public static void initRightImageView(View v, int resourceId, android.view.View.OnClickListener Listener) {
		ImageView rightIV = (ImageView) v.findViewById(R.id.iv_right);
		if (resourceId > 0) {
			rightIV.setImageResource(resourceId);
		}
		if (Listener != null) {
			rightIV.setOnClickListener(Listener);
		}
	}
}
