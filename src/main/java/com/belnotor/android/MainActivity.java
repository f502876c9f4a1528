/*
 * Runs the app's main screen: a left drawer holding the side menu, a title bar whose left icon
 * toggles the drawer and whose right icon opens search, and a four-page ViewPager with sliding
 * tabs. On creation it checks the server for an update, starts GCM registration when the
 * conditions hold, and asks for storage permission. On every start it fetches the
 * unread-notification count into a badge. The title array serves as both the tab labels and the
 * page count, so the two stay in step. Back has to be pressed twice within two seconds to exit.
 */
package com.belnotor.android;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.entity.UpdateResponse;
import com.belnotor.android.fragment.CosmeticsFragment;
import com.belnotor.android.fragment.FlashDealFragment;
import com.belnotor.android.fragment.LightLuxuriesFragment;
import com.belnotor.android.fragment.SideMenuFragment;
import com.belnotor.android.fragment.StarReviewFragment;
import com.belnotor.android.util.DeviceUtil;
import com.belnotor.android.util.TitleBarUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.DialogUtil;
import com.belnotor.android.view.SlidingTabLayout;

public class MainActivity extends BaseFragmentActivity implements FlashDealFragment.SwitchTab {

	public static void launch(Context ctx) {
		if (ctx != null) {
			Intent intent = new Intent(ctx, MainActivity.class);
			ctx.startActivity(intent);
		}
	}

	private DrawerLayout mDrawerLayout;
	private SideMenuFragment mDrawerFragment;
	private ViewPager mPager;
	private TextView tvNotificationCount;
	
	/**
	 * Empty until onCreate fills it; getCount, getPageTitle and switchTab all read it, so it has
	 * to be filled before setAdapter runs.
	 */
	private String[] title = new String[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order here must match the positions in getItem: 0 flash deal, 1 light luxuries, 2
		// crazy sales, 3 coming soon.
		title = new String[] { getString(R.string.flash_deal), getString(R.string.light_luxuires),
				getString(R.string.crazy_sales), getString(R.string.coming_soon) };
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerFragment = (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fg_drawer);
		View titleBar = findViewById(R.id.title_bar);
		TitleBarUtil.initLeftImageView(titleBar, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				} else {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
			}
		});

		TitleBarUtil.initRightImageView(titleBar, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.launch(MainActivity.this);
			}
		});
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOffscreenPageLimit(1);

		SlidingTabLayout mSlidingTab = (SlidingTabLayout) findViewById(R.id.slidingTab);
		mSlidingTab.setDistributeEvenly(false);

		mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		tvNotificationCount = (TextView)findViewById(R.id.tv_notification);
		mSlidingTab.setViewPager(mPager);
		checkUpdate();
		registerGCM();
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
	    }
	}
	private void registerGCM() {
		// Registration starts only for a logged-in user whose token has not been sent yet and
		// whose device passes the Play Services check; otherwise nothing happens until the next
		// onCreate.
		if (UserManager.isUserLogin(this) && !QuickstartPreferences.hasTokenSentToServer(this) && DeviceUtil.checkPlayServices(this)) {
			// Start IntentService to register this application with GCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back from NotificationActivity refetches the count using
		// the LATEST_NOTIFICATION id that screen stores.
		updateNotification();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position past 3 yields null, but getCount keeps the pager within 0 to 3.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = FlashDealFragment.newInstance();
				break;
			case 1:
				fragment = LightLuxuriesFragment.newInstance();
				break;
			case 2:
				fragment = CosmeticsFragment.newInstance();
				break;
			case 3:
				fragment = StarReviewFragment.newInstance();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public int getCount() {
			return title.length;
		}
	}

	@Override
	public void switchTab(int index) {
		// An index at or past the page count is ignored, e.g. 4 with four titles.
		if (mPager != null && index < title.length) {
			mPager.setCurrentItem(index, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 1 equals LoginRegisterActivity.REQUEST_LOGIN; after a successful login the
		// drawer menu rebuilds its views.
		case 1:
			if (resultCode == RESULT_OK) {
				mDrawerFragment.initView();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set by the first back press and cleared by a delayed Runnable, which opens a two-second
	 * window for the second press.
	 */
	private boolean exitFlag = false;

	@Override
	public void onBackPressed() {
		// Trace: the first press shows the toast and sets the flag; a second press within 2000 ms
		// finishes the activity; otherwise the Runnable clears the flag and the next press shows
		// the toast again.
		if (exitFlag) {
			if (!isFinishing())
				finish();
		} else {
			ToastUtil.showToast(this, R.string.click_again_exit);
			exitFlag = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exitFlag = false;
				}
			}, 2000);
		}
	}
	private void checkUpdate(){
		// The installed version, so an upgraded app is not offered the version it already has.
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used only when the package lookup fails, so the request still carries a version.
			version = "1.3.0";
		}
		String url = String.format("https://shop.example/appapi/Index/isNeedUpdated?os=android&version=%s", version);
		new JsonGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The reply arrives asynchronously, so no dialog is shown on an activity that is
				// already closing.
				if(isFinishing()) return;
				try {
					Gson gson = new Gson();
					UpdateResponse res = gson.fromJson(response, UpdateResponse.class);
					if(!res.isSuccess(MainActivity.this)) return;
					if(!"1".equals(res.data.need_updated)) return;
					// Skips the prompt when the offered version equals the one stored under
					// LATEST_VERSION in the "user" preferences.
					if(res.data.lastest_version.equals(getSharedPreferences("user", MODE_PRIVATE).getString("LATEST_VERSION", ""))) return;;
					// A force_updated value of "1" shows the forced-upgrade dialog; any other
					// value shows the optional one.
					if("1".equals(res.data.force_updated)){
						DialogUtil.getForceUpgradeDialog(MainActivity.this, res.data.lastest_version).show();
					}else{
						DialogUtil.getNeedUpgradeDialog(MainActivity.this, res.data.lastest_version).show();
					}
				} catch (Exception e) {
				}
			}
		}).request();
	}
	private void updateNotification(){
		// The id of the newest notification seen, written by NotificationActivity; "0" when none
		// has been seen.
		String id = getSharedPreferences("user", MODE_PRIVATE).getString("LATEST_NOTIFICATION", "0");
		String url = String.format("https://shop.example/appapi/Index/getNewNotificationCount?id=%s", id);
		new JsonGet(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					StringEntity res = gson.fromJson(response, StringEntity.class);
					if(!res.isSuccess(MainActivity.this)) return;
					// The badge caps at two characters: 12 shows "9+", 3 shows "3", and 0 hides
					// it. Non-numeric data throws, the catch swallows it, and the badge keeps its
					// state.
					int count = Integer.parseInt(res.data);
					if(count > 0){
						tvNotificationCount.setVisibility(View.VISIBLE);
						if(count > 9){
							tvNotificationCount.setText("9+");
						}else{
							tvNotificationCount.setText(res.data);
						}
					}else{
						tvNotificationCount.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		}
				).request();
	}
}
