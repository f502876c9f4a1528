/*
 * Lets a signed-in user change the password by posting the current and new values. submit checks
 * the input locally and stops at the first failed check with a toast. Only input that passes every
 * check is sent, behind a progress dialog that both callbacks dismiss. A successful reply closes
 * the screen and a refused reply shows the backend's message. A reply that cannot be parsed shows
 * a connection error, and a network failure shows a connection-fail toast.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

/**
 * Change password: current, new and retyped password. Checks in order (all filled, new and retyped
 * equal, new at least 6 characters), then updatePassword; success closes the screen.
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The current, new and retyped password fields, read only when submit runs.
     */
    private EditText etOld, etNew, etRetype;

    /**
     * Logged out opens login instead.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        if (UserManager.isUserLogin(activity)) {
            activity.startActivity(new Intent(activity, PasswordActivity.class));
        } else {
            LoginRegisterActivity.launch(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.password_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        etOld = (EditText) findViewById(R.id.et_old_password);
        etNew = (EditText) findViewById(R.id.et_new_password);
        etRetype = (EditText) findViewById(R.id.et_retype_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String oldPwd = etOld.getText().toString();
        String newPwd = etNew.getText().toString();
        // One message covers three cases: an empty current password, an empty new password, or a
        // retyped value that differs from the new one. So an empty retype fails whenever the new
        // password is not empty.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || !newPwd.equals(etRetype.getText().toString())) {
            ToastUtil.showToast(this, R.string.password_not_correct);
            return;
        }
        // Length is checked only after the equality check. "abc" typed twice passes the first
        // check and is then refused here with the minimum-length message.
        if (newPwd.length() < 6) {
            ToastUtil.showToast(this, R.string.password_minimum_length);
            return;
        }
        // Only the current and new passwords are posted; the retyped value serves only the local
        // check.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("old_password", oldPwd);
        map.put("new_password", newPwd);
        // A fresh dialog is made for each submit and kept final so that both callbacks can dismiss
        // it.
        final ProgressDialog mProgressDialog = ProgressDialog.createDialog(this);
        mProgressDialog.show();
        new FormPost("https://shop.example/appapi/Index/updatePassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be read.
                mProgressDialog.dismiss();
                try {
                    BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                    if (entity.isSuccess(PasswordActivity.this)) {
                        ToastUtil.showToast(PasswordActivity.this, R.string.password_changed);
                        finish();
                    } else {
                        ToastUtil.showToast(PasswordActivity.this, entity.message);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(PasswordActivity.this, R.string.connection_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                ToastUtil.showToast(PasswordActivity.this, R.string.connection_fail);
            }
        }, map).request();
    }
}
