/*
 * Shows a login screen and a register screen as two tabs in one container, switching between them
 * when the radio group changes. Only one of the two fragments is attached at a time, under the tag
 * "login" or "register", and onCreate uses those tags to pick up whichever fragment the system
 * restored. The back icon returns RESULT_CANCELED. A successful social registration returns
 * RESULT_OK, so the caller sees the same results it would for a login.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.belnotor.android.fragment.LoginFragment;
import com.belnotor.android.fragment.RegisterFragment;

public class LoginRegisterActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static final int REQUEST_LOGIN = 1;
	public static final int REQUEST_SOCIAL_REGISTER = 2;
	/**
	 * Started for a result under REQUEST_LOGIN, so the caller's onActivityResult gets RESULT_OK or
	 * RESULT_CANCELED; a null context does nothing.
	 */
	public static void launch(Activity ctx) {
		if (ctx != null) {
			Intent i = new Intent(ctx, LoginRegisterActivity.class);
			ctx.startActivityForResult(i, REQUEST_LOGIN);
		}
	}
	
	LoginFragment loginFragment;
	RegisterFragment registerFragment;
	View lineLogin, lineRegister;
	RadioGroup rgTabs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		// Both fragments are built anew on every creation, and the restore branch below may
		// replace one of them with the restored instance.
		loginFragment = LoginFragment.newInstance();
		registerFragment = RegisterFragment.newInstance();
		lineLogin = findViewById(R.id.line_login);
		lineRegister = findViewById(R.id.line_register);
		rgTabs = (RadioGroup) findViewById(R.id.rg_tabs);
		rgTabs.setOnCheckedChangeListener(this);
		findViewById(R.id.iv_left).setOnClickListener(this);
		// A recreated activity gets the shown tab's fragment back from the saved state, and that
		// fragment stands in for the new one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_container, loginFragment, "login").commit();
		} else if (getSupportFragmentManager().findFragmentByTag("register") != null) {
			registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag("register");
		} else {
			loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("login");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_login) {
			lineLogin.setVisibility(View.VISIBLE);
			lineRegister.setVisibility(View.INVISIBLE);
			// Removing the other fragment before adding this one keeps exactly one fragment in the
			// container, and the tag given here is what onCreate looks up after recreation.
			getSupportFragmentManager().beginTransaction().remove(registerFragment).add(R.id.fl_container, loginFragment, "login").commit();
		} else {
			lineLogin.setVisibility(View.INVISIBLE);
			lineRegister.setVisibility(View.VISIBLE);
			getSupportFragmentManager().beginTransaction().remove(loginFragment).add(R.id.fl_container, registerFragment, "register").commit();
		}
		// A restored register tab calls this twice in a row (login, then register), so each
		// switch runs at once rather than clashing with the next.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for REQUEST_SOCIAL_REGISTER closes this screen with RESULT_OK, which reaches
		// the caller as a finished login.
		if (requestCode == REQUEST_SOCIAL_REGISTER && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
