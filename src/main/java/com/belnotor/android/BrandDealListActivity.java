/*
 * Shows one brand's deals under a title taken from the brand name extra, with a favorites icon on
 * the right and a list backed by TabListAdapter. onCreate reads both extras before initTitle,
 * because the title text comes from brandName.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotor.android.util.TabListAdapter;
import com.belnotor.android.view.XListView;

public class BrandDealListActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivBackTop;
	private XListView mListView;
	private TabListAdapter mListAdapter;
	/**
	 * 0 when the launcher left out "brand_id", since that is the default passed to getLongExtra.
	 */
	private long brandId;
	private String brandName;
	
	public static void launch(Context ctx, long brandId, String brandName) {
		if (ctx != null) {
			Intent i = new Intent(ctx, BrandDealListActivity.class);
			i.putExtra("brand_id", brandId);
			i.putExtra("brand_name", brandName);
			ctx.startActivity(i);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_deal_list);
		Intent intent = getIntent();
		brandId = intent.getLongExtra("brand_id", 0);
		brandName = intent.getStringExtra("brand_name");
		initTitle();
		initListView();
	}
	
	private void initTitle() {
		((TextView)findViewById(R.id.tv_center)).setText(brandName);
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.iv_back_top).setOnClickListener(this);
		ImageView ivRight = (ImageView)findViewById(R.id.iv_right);
		ivRight.setImageResource(R.drawable.icon_t_favorites);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(this);
	}

	private void initListView() {
		mListView = (XListView)findViewById(R.id.list);
		// Load-more is switched off here, unlike the brand promotion list.
		mListView.setPullLoadEnable(false);
		mListAdapter = new TabListAdapter(getLayoutInflater(), null);
		mListView.setAdapter(mListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_back_top:
			// Animates the list back to its first row.
			mListView.smoothScrollToPosition(0);
			break;
		}
	}

}
