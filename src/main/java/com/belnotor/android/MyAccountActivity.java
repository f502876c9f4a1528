/*
 * Shows the account screen for a logged-in user, with links to the shipping-address and
 * credit-detail screens. It fetches the available credit once on creation and shows a progress bar
 * until the request completes.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	public static void launch(Activity ctx) {
		if (ctx != null) {
			// A user who is not logged in gets the login screen instead, and this call does not
			// open the account screen afterwards.
			if (!UserManager.isUserLogin(ctx)) {
				LoginRegisterActivity.launch(ctx);
			} else {
				Intent i = new Intent(ctx, MyAccountActivity.class);
				ctx.startActivity(i);
			}
		}
	}

	private TextView mTvAvailableCredit;
	private ProgressBar pbCredit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.tv_shipping_address).setOnClickListener(this);
		findViewById(R.id.ll_credit_detail).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_center)).setText(getString(R.string.my_account));
		mTvAvailableCredit = (TextView) findViewById(R.id.tv_available_credit);
		pbCredit = (ProgressBar) findViewById(R.id.pb_credit);
		getCredit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_shipping_address:
			AddressListActivity.launch(this);
			break;
		case R.id.ll_credit_detail:
			CreditDetailActivity.launch(this);
			break;
		default:
			break;
		}
	}

	private void getCredit() {
		new JsonGet("https://shop.example/appapi/Index/getAvailPoints", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Both the success and error paths swap the progress bar for the text, so the
				// spinner never stays after a reply. A reply that fails isSuccess leaves the text
				// as the layout set it.
				mTvAvailableCredit.setVisibility(View.VISIBLE);
				pbCredit.setVisibility(View.GONE);
				try {
					Gson gson = new Gson();
					StringEntity res = gson.fromJson(response, StringEntity.class);
					if (!res.isSuccess(MyAccountActivity.this))
					return;
					mTvAvailableCredit.setText(res.data);
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mTvAvailableCredit.setVisibility(View.VISIBLE);
				pbCredit.setVisibility(View.GONE);
			}
		}).request();
	}
}
