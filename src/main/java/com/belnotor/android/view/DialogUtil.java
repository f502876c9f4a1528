/*
 * Static factories for the app-update prompts, built on an AlertDialog.Builder with the Holo light
 * theme. Both dialogs are non-cancelable and show the server version in their message; callers get
 * the dialog back and must show it themselves. The forced variant offers only the store button and
 * finishes the activity after it. The optional one also has a decline button that stores the
 * declined version in preferences.
 */
package com.belnotor.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.belnotor.android.R;
import com.belnotor.android.util.DeviceUtil;

public class DialogUtil extends AlertDialog {
	
	protected DialogUtil(Context context) {
		super(context);
	}

	public static Builder getBuilder(Context context) {
        return new Builder(context, THEME_HOLO_LIGHT);
    }
	

	/**
     * 获取强制升级提醒
     */
    public static AlertDialog getForceUpgradeDialog(final Activity context, String serverVersion) {
        // Being non-cancelable, back presses and outside taps cannot close it, so the store button
        // is the only way out.
        Builder builder = getBuilder(context).setCancelable(false);
        String content = context.getString(R.string.app_force_update_content,
    			serverVersion);
        builder.setTitle(R.string.app_update_title)
    		.setMessage(content);
        builder.setPositiveButton(R.string.yes, new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissing first keeps the dialog from staying attached to the activity that
				// finish() then closes.
				dialog.dismiss();
				// 跳转到 Google Play
				DeviceUtil.startGooglePlay(context, context.getPackageName());

				// 退出程序
				context.finish();
			}
		});
        
        return builder.create();
    }
    
    public static AlertDialog getNeedUpgradeDialog(final Activity context, final String serverVersion) {
        Builder builder = getBuilder(context).setCancelable(false);
        String content = context.getString(R.string.app_need_update_content,
        		serverVersion);
        builder.setTitle(R.string.app_update_title)
        	.setMessage(content);
        builder.setPositiveButton(R.string.yes, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // 跳转到Google Play
                DeviceUtil.startGooglePlay(context, context.getPackageName());
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit() writes synchronously, so the version is stored before dismiss runs.
                SharedPreferences sp = context.getSharedPreferences("user",
                        Context.MODE_PRIVATE);
                sp.edit()
                        .putString("LATEST_VERSION", serverVersion) // 记录上次提醒的版本
                        .commit();
                dialog.dismiss();

            }
        });

        return builder.create();
    }
}
