package com.belnotor.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.belnotor.android.R;

/**
 * Small untitled dialog with a spinner and "Loading…", shown while a request runs.
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog createDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
