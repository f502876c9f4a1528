/*
 * Sends a password-reset request for an email address the user types. onCreate wires the back and
 * reset buttons; reset validates the email locally, posts it to the server while a progress dialog
 * is shown, then either toasts success and closes the screen or toasts the server's message.
 * Network errors close the dialog and show a connection failure toast, leaving the screen open for
 * another try.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener {
    private EditText etEmail;

    /**
     * A null context is ignored and nothing starts.
     */
    public static void launch(Context ctx) {
        if (ctx != null) {
            Intent i = new Intent(ctx, ForgetPasswordActivity.class);
            ctx.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.reset_password);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_reset).setOnClickListener(this);

        etEmail = (EditText) findViewById(R.id.et_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_left:
            finish();
            break;
        case R.id.btn_reset:
            reset();
            break;
        default:
            break;
        }
    }

    private void reset() {
        String email = etEmail.getText().toString().trim();
        // The trimmed input must pass the email check before any request is sent; otherwise only a
        // toast is shown.
        if (!StringUtil.isEmail(email)) {
            ToastUtil.showToast(this, R.string.email_not_correct);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("email", email);
            // The dialog stays up until one of the two listeners dismisses it.
            final ProgressDialog mProgressDialog = ProgressDialog.createDialog(this);
            mProgressDialog.show();
            new FormPost("https://shop.example/appapi/Index/forgetPassword", new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before parsing so it closes whatever the response
                    // contains.
                    mProgressDialog.dismiss();
                    BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                    if (entity.isSuccess(ForgetPasswordActivity.this)) {// 成功
                        ToastUtil.showLongToast(ForgetPasswordActivity.this,
                                R.string.reset_password_success);
                        // The screen closes only after a successful reset; on a server error it
                        // stays open so the address can be corrected.
                        finish();
                    } else {
                        // The server's own message is shown, using a long toast like the success
                        // case.
                        ToastUtil.showLongToast(ForgetPasswordActivity.this, entity.message);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mProgressDialog.dismiss();
                    ToastUtil.showToast(ForgetPasswordActivity.this, R.string.connection_fail);
                }
            }, map).request();
        }

    }
}
