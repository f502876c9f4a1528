/*
 * Lists the server's notifications page by page and holds the toggle that enables GCM
 * notifications. Pages load by load-more only; each successful reply appends to the shared data
 * list and advances page. A failed or empty first page switches the empty view to retry or
 * no-data. Loading the first page records the newest id, which MainActivity uses to count unread
 * notifications.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.NotificationListResponse;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends Activity {
	private ToggleButton mToggleBtn;

	public static void launch(Activity context) {
		if (context != null) {
			Intent intent = new Intent(context, NotificationActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Grows across pages and is cleared only by a retry.
	 */
	private List<NotificationListResponse.Notification> data=new ArrayList<NotificationListResponse.Notification>();
	private XListView mListView;
	private NotificationAdaper mAdapter;
	/**
	 * The next page to fetch, advanced only after a successful reply, so a failed page is
	 * requested again.
	 */
	private int page = Constant.PAGE_START;
	private EmptyViewManager viewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		page = Constant.PAGE_START;
		((TextView) findViewById(R.id.tv_center)).setText(R.string.notification);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mToggleBtn = (ToggleButton) findViewById(R.id.toggle);
		// Shows the stored NOTIFICATION_STATUS and writes each change back, and
		// MyGcmListenerService reads it on every message.
		mToggleBtn.setChecked(getSharedPreferences("user", MODE_PRIVATE).getBoolean("NOTIFICATION_STATUS", true));
		mToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getSharedPreferences("user", MODE_PRIVATE).edit().putBoolean("NOTIFICATION_STATUS", isChecked).apply();
			}
		});
		mListView = (XListView) findViewById(R.id.list);
		// Pull-to-refresh is off, so only load-more and the retry view fetch data.
		mListView.setPullEnable(false);
		mAdapter = new NotificationAdaper();
		mListView.setAdapter(mAdapter);
		viewManager = new EmptyViewManager(this, mListView);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onStartPullDown() {
			}

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				request();
			}
		});

		viewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {

			@Override
			public void doRetry() {
				// Retry restarts from the first page with an empty list, so no items are
				// duplicated.
				page = Constant.PAGE_START;
				data.clear();
				request();
			}
		});
		request();
	}

	private void request() {
		// Only the first page uses the full-screen loading view; later pages rely on the list
		// footer.
		if (page == Constant.PAGE_START) {
			viewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
		}

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Clears the loading view before parsing, so a branch below can set no-data or
				// retry instead.
				if (page == Constant.PAGE_START) {
					viewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
				}
				try {
					Gson gson = new Gson();
					NotificationListResponse temp = gson.fromJson(response, NotificationListResponse.class);
					if (temp.isSuccess(NotificationActivity.this)) {
						List<NotificationListResponse.Notification> list = temp.data;
						// An empty reply on a later page means the end, so load-more is turned
						// off.
						if (list == null || list.size() == 0) {
							if (page == Constant.PAGE_START) {
								viewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
							} else {
								mListView.setPullLoadEnable(false);
							}
						} else {
							if (page == Constant.PAGE_START) {
								// The first item on the first page is taken as the newest
								// notification, whose id MainActivity passes to get the unread
								// count.
								getSharedPreferences("user", MODE_PRIVATE).edit().putString("LATEST_NOTIFICATION", list.get(0).id).commit();
							}
							data.addAll(list);
							mAdapter.notifyDataSetChanged();
							// A full page suggests more remain: with PAGE_COUNT of 10, 10 items
							// keep load-more on and 7 turn it off.
							mListView.setPullLoadEnable(list.size() >= Constant.PAGE_COUNT);
						}
						++page;
					} else {
						// A failed reply on the first page offers retry; on a later page it keeps
						// load-more on so the user can try that page again.
						if (page == Constant.PAGE_START) {
							viewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
						} else {
							mListView.setPullLoadEnable(true);
						}

					}
				} catch (Exception e) {
					if (page == Constant.PAGE_START) {
						viewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
					} else {
						mListView.setPullLoadEnable(true);
					}
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors follow the same rule as failed replies.
				if (page == Constant.PAGE_START) {
					viewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}
		};
		String url = String.format("https://shop.example/appapi/Index/getNotificationList?page=%s&page_size=%s", page, Constant.PAGE_COUNT);
		new JsonGet(url, listener, error).request();
	}

	/**
	 * Caches the row's views through the row's tag so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView time;
		TextView title;
	}

	private class NotificationAdaper extends BaseAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		public NotificationAdaper() {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public NotificationListResponse.Notification getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_notification_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			NotificationListResponse.Notification notification = getItem(position);
			ImageLoader.getInstance().displayImage(notification.image_url, viewHolder.image, options);
			viewHolder.title.setText(notification.title);
			viewHolder.time.setText(notification.published_time);
			final String id = notification.id;
			// Each id is captured as final, so a recycled row opens the notification it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NotificationDetailActivity.launch(NotificationActivity.this, id);
				}
			});
			convertView.setTag(viewHolder);
			return convertView;
		}

	}
}
