/*
 * Brand promotion list with load-more enabled, a back button that closes the screen, and a button
 * that scrolls the list back to its first row.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnotor.android.util.BrandListAdapter;
import com.belnotor.android.view.XListView;

/**
 * 品牌促销页面
 *
 */
public class BrandDealActivity extends BaseActivity implements View.OnClickListener{

	private XListView mListView;
	private BrandListAdapter mAdapter;
	
	public static void launch(Context ctx) {
		if (ctx != null) {
			Intent i = new Intent(ctx, BrandDealActivity.class);
			ctx.startActivity(i);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_deal);
		// The adapter is built with the activity as its Context before the list is found and given
		// it.
		mAdapter = new BrandListAdapter(this);
		mListView = (XListView)findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_back_top).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_back_top:
			// Animates the scroll rather than jumping, so the list visibly rolls back to row 0.
			mListView.smoothScrollToPosition(0);
			break;
		}
		
	}



}
