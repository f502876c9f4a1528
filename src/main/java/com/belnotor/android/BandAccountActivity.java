/*
 * Binds a social-login identity, given as a platform and a user id in the intent, to a new shop
 * account by collecting an email and a password. register() checks the input locally, posts it,
 * and on success stores the returned token, may start push registration, and then chains to
 * requestUserInfo(). A single progress dialog stays on screen across both requests and is
 * dismissed on every path that ends them. requestUserInfo() closes the screen whatever its
 * outcome.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.CustomerInfoEntity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.DeviceUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

public class BandAccountActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created on the first register attempt and shared by the callbacks of both requests.
	 */
	ProgressDialog mProgressDialog;
	EditText etPassword;
	EditText etRePassword;
	EditText etEmail;
	/**
	 * Both are read from the intent extras and sent as "platform" and "user_token"; they are null
	 * if the launcher left them out.
	 */
	private String platform;
	private String userId;
	
	/**
	 * Started with request code LoginRegisterActivity.REQUEST_SOCIAL_REGISTER. The caller gets
	 * RESULT_OK only if both registration and the profile load succeed.
	 */
	public static void launchForResult(Activity ctx, String platform, String userId) {
		if (ctx != null) {
			Intent i = new Intent(ctx, BandAccountActivity.class);
			i.putExtra("platform", platform);
			i.putExtra("user_id", userId);
			ctx.startActivityForResult(i, LoginRegisterActivity.REQUEST_SOCIAL_REGISTER);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_account);
		((TextView)findViewById(R.id.tv_center)).setText(R.string.bind_account);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		platform = getIntent().getStringExtra("platform");
		userId = getIntent().getStringExtra("user_id");
		etPassword = (EditText)findViewById(R.id.et_password);
		etRePassword = (EditText)findViewById(R.id.et_retype_password);
		// Password input types default to a monospace font, so this makes both password fields
		// match the other text.
		etPassword.setTypeface(Typeface.SANS_SERIF);
		etRePassword.setTypeface(Typeface.SANS_SERIF);
		etEmail = (EditText)findViewById(R.id.et_email);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_register:
			register();
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}

	/**
	 * Checks run in order: email format, empty password, matching retype, then at least 6
	 * characters; the first failing check shows its message and returns before any request is
	 * made. Both passwords are trimmed first, so "  abc12 " becomes "abc12", 5 characters, and is
	 * rejected for length even when both fields match.
	 */
	private void register() {
		HashMap<String, String> params = new HashMap<String, String>();
		String email = etEmail.getText().toString().trim();
		if (!StringUtil.isEmail(email)) {
			ToastUtil.showToast(this, R.string.email_not_correct);
			return;
		}
		params.put("email", email);
		String pwd = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(this, R.string.password_not_correct);
			return;
		}
		String repwd = etRePassword.getText().toString().trim();
		if (!pwd.equals(repwd)) {
			ToastUtil.showToast(this, R.string.password_not_correct);
			return;
		}
		if (pwd.length() < 6) {
			ToastUtil.showToast(this, R.string.password_minimum_length);
			return;
		}
		params.put("password", pwd);
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.createDialog(this);
		}
		// The dialog is shown only if it isn't already visible, so a repeated tap doesn't show it
		// twice.
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
		params.put("platform", platform);
		params.put("user_token", userId);
		FormPost post = new FormPost("https://shop.example/appapi/Index/socialRegiste", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					StringEntity entity = new Gson().fromJson(response, StringEntity.class);
					if (entity.isSuccess(BandAccountActivity.this)) {
						// entity.data is the token string from the server, and it is stored before
						// the profile request is made.
						UserManager.setUserToken(BandAccountActivity.this, entity.data);
						// Push registration starts only when DeviceUtil.checkPlayServices returns
						// true; otherwise sign-up goes on without it.
						if (DeviceUtil.checkPlayServices(BandAccountActivity.this)) { //注册推送
							Intent intent = new Intent(BandAccountActivity.this, RegistrationIntentService.class);
							startService(intent);
						}
						// The dialog is left showing here; requestUserInfo's callbacks dismiss it.
						requestUserInfo();
					} else {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
						ToastUtil.showToast(BandAccountActivity.this, entity.message);
					}
				} catch (Exception e) {
					if (mProgressDialog != null)
						mProgressDialog.dismiss();
					ToastUtil.showToast(BandAccountActivity.this, R.string.connection_fail);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				ToastUtil.showToast(BandAccountActivity.this, R.string.connection_fail);
			}
		}, params);
		post.request();
	}
	
	private void requestUserInfo() {
		JsonGet get = new JsonGet("https://shop.example/appapi/Index/getCustomerInfo", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Dismissing before the try means the dialog closes on success, on a server
				// failure and on a parse failure alike.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				try {
					CustomerInfoEntity entity = new Gson().fromJson(response, CustomerInfoEntity.class);
					if (entity.isSuccess(BandAccountActivity.this)) {
						UserManager.setCustomerInfo(BandAccountActivity.this, entity.data);
						setResult(RESULT_OK);
					} 
					// The screen closes even when isSuccess fails; no result is set then, so the
					// caller sees the default RESULT_CANCELED.
					finish();
				} catch (Exception e) {
					finish();
				}
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// A network error also closes the screen without a result, even though the token
				// from registration is already stored.
				finish();
			}
		});
		get.request();
	}
}
