/*
 * Shows the logged-in user's shipping addresses from the shop API, lets the user delete one or
 * open the editor to add or modify one, and, when started for a result, lets the user pick one and
 * return it. Both launchers send a user who isn't logged in to the login screen instead of this
 * list. request() fills the shared dataList that the adapter reads, and it moves the
 * EmptyViewManager between the loading, no-data, retry and normal states. deleteAddress removes
 * entries from that same list by position, and an OK result from the add or modify screen triggers
 * a fresh request.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.AddressBean;
import com.belnotor.android.entity.AddressListEntity;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.EmptyViewManager.EmptyInterface;
import com.belnotor.android.view.EmptyViewManager.EmptyStyle;
import com.belnotor.android.view.ProgressDialog;
import com.belnotor.android.view.XListView;

import java.util.List;

public class AddressListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These codes are plain static ints, not final; onActivityResult reloads the list only for
	 * codes 2 and 1.
	 */
	public static int REQUEST_NEW_ADDRESS = 1;
	public static int REQUEST_MODIFY_ADDRESS = 2;
	public static int REQUEST_GET_ADDRESS = 3;
	
	private XListView mListView;
	private AddressAdapter mAdapter;
	private EmptyViewManager mViewManager;
	/**
	 * Stays null until the first successful non-empty load and is replaced on each later one; the
	 * adapter reads it directly.
	 */
	private List<AddressBean> dataList;
	/**
	 * True only when started through launchForResult; it makes a tapped row return its address
	 * instead of doing nothing.
	 */
	private boolean isForResult;
	
	/**
	 * A null ctx does nothing; a logged-out user is only sent to login, and the list isn't opened
	 * afterwards.
	 */
	public static void launch(Activity ctx) {
		if (ctx != null) {
			if (UserManager.isUserLogin(ctx)) {
				Intent intent = new Intent(ctx, AddressListActivity.class);
				ctx.startActivity(intent);
			} else {
				LoginRegisterActivity.launch(ctx);
			}
		}
	}
	
	public static void launchForResult(Activity ctx, int code) {
		if (ctx != null) {
			if (UserManager.isUserLogin(ctx)) {
				Intent intent = new Intent(ctx, AddressListActivity.class);
				// Marks result mode for onCreate; the same key later carries the picked
				// AddressBean back to the caller.
				intent.putExtra("result", true);
				ctx.startActivityForResult(intent, code);
			} else {
				LoginRegisterActivity.launch(ctx);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		// Defaults to false, so a plain launch never turns rows into pickers.
		isForResult = getIntent().getBooleanExtra("result", false);
		((TextView)findViewById(R.id.tv_center)).setText(R.string.title_activity_address_list);
		ImageView ivAdd = (ImageView)findViewById(R.id.iv_right);
		ivAdd.setImageResource(R.drawable.icon_t_increase);
		ivAdd.setOnClickListener(this);
		ivAdd.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_left).setOnClickListener(this);
		mListView = (XListView)findViewById(R.id.list);
		mAdapter = new AddressAdapter(getLayoutInflater());
		mListView.setAdapter(mAdapter);
		// With pull disabled, the list reloads only at startup, through the retry button, or after
		// an add or modify result.
		mListView.setPullEnable(false);
		mViewManager = new EmptyViewManager(this, mListView);
		// Shows the loading state before the first request has any answer.
		mViewManager.setType(EmptyStyle.EmptyStyle_LOADING);
		mViewManager.setEmptyInterface(new EmptyInterface() {
			
			@Override
			public void doRetry() {
				// Retry repeats the whole load, which resets the state to loading first.
				request();
			}
		});
		request();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_right:
			AddressActivity.launchForAdd(this);
			break;
		case R.id.iv_left:
			finish();
			break;
		}
	}
	

	/**
	 * Loads the full address list, with five outcomes: success with items goes to normal; success
	 * with a null or empty list goes to no-data; a server-side failure shows its message and goes
	 * to no-data; any exception while reading the response goes to retry; a network error goes to
	 * retry.
	 */
	private void request() {
		mViewManager.setType(EmptyStyle.EmptyStyle_LOADING);
		JsonGet get = new JsonGet("https://shop.example/appapi/Index/getAddressList", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// Any exception from parsing, or from using the parsed entity, falls to the
					// catch below and gives the retry state.
					AddressListEntity entity = new Gson().fromJson(response, AddressListEntity.class);
					if (entity.isSuccess(AddressListActivity.this)) {
						if (entity.data == null || entity.data.size()==0) {
							mViewManager.setType(EmptyStyle.EmptyStyle_NODATA);
							return;
						}
						dataList = entity.data;
						mAdapter.notifyDataSetChanged();
						mViewManager.setType(EmptyStyle.EmptyStyle_NORMAL);
					} else {
						ToastUtil.showToast(AddressListActivity.this, entity.message);
						mViewManager.setType(EmptyStyle.EmptyStyle_NODATA);
					}
				} catch (Exception e) {
					mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
			}
		});
		get.request();
	}

	
	private class AddressAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		public AddressAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			// Treating a null list as zero rows lets the adapter sit on the list before the first
			// load finishes.
			return dataList==null ? 0 : dataList.size();
		}

		@Override
		public AddressBean getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.address_item, null);
				holder = new ViewHolder();
				holder.tvUserName = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tvPostCode = (TextView)convertView.findViewById(R.id.tv_postcode);
				holder.tvAddress = (TextView)convertView.findViewById(R.id.tv_address);
				holder.tvDelete = (TextView)convertView.findViewById(R.id.tv_delete);
				holder.tvModify = (TextView)convertView.findViewById(R.id.tv_modify);
				holder.cbDefault = (CheckBox)convertView.findViewById(R.id.cb_default);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final AddressBean item = getItem(position);
			holder.tvUserName.setText(item.name);
			holder.tvPostCode.setText(item.postcode);
			holder.tvAddress.setText(item.street);
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the position captured at bind time; on success, deleteAddress removes
					// exactly that index from dataList.
					deleteAddress(item.customer_address_id, position);
				}
			});
			holder.tvModify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AddressActivity.launchForModify(AddressListActivity.this, item,position);
				}
			});
			// INVISIBLE rather than GONE keeps the checkbox's space, so rows line up whether or
			// not the address is the default.
			if (Constant.IS_DEFAULT.equals(item.is_default_shipping)) {
				holder.cbDefault.setVisibility(View.VISIBLE);
			} else {
				holder.cbDefault.setVisibility(View.INVISIBLE);
			}
			// isForResult never changes after onCreate, so in plain mode a recycled row never
			// carries a row click listener that would need clearing.
			if (isForResult) {
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The caller gets RESULT_OK with the chosen AddressBean under the "result"
						// key, and this screen closes.
						Intent intent = new Intent();
						intent.putExtra("result", item);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			}
			// The tag is set on every call, for new rows and recycled ones alike, so the next
			// getTag on this row finds its holder.
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	private class ViewHolder {
		TextView tvUserName;
		TextView tvPostCode;
		TextView tvAddress;
		TextView tvDelete;
		TextView tvModify;
		CheckBox cbDefault;
	}
	
	
	
	
	/*******************************************  delete ************************************/
	ProgressDialog mProgressDialog;
	/**
	 * Deletes one address on the server and, only on success, removes the same position locally.
	 * For example, with 3 addresses, deleting position 1 leaves 2, and rows rebind at positions 0
	 * and 1; deleting the last remaining one switches to no-data. The progress dialog is created
	 * once, reused, and dismissed in both callbacks.
	 */
	private void deleteAddress(String id, final int position) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.createDialog(this);
		} 
		mProgressDialog.show();
		JsonGet get = new JsonGet(String.format("https://shop.example/appapi/Index/delAddress?customer_address_id=%s", id), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				mProgressDialog.dismiss();
				try {
					BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
					if (entity.isSuccess(AddressListActivity.this)) {
						// Removal happens only after the server confirms, so on a server failure,
						// a parse failure or a network failure the list stays as it was.
						dataList.remove(position);
						if (dataList.size() == 0) {
							mViewManager.setType(EmptyStyle.EmptyStyle_NODATA);
						} else {
							mViewManager.setType(EmptyStyle.EmptyStyle_NORMAL);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showToast(AddressListActivity.this, entity.message);
					}
				} catch (Exception e) {
					ToastUtil.showToast(AddressListActivity.this, R.string.connection_fail);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				ToastUtil.showToast(AddressListActivity.this, R.string.connection_fail);
			}
		});
		get.request();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other code, or with a result other than OK, leave the list as it is.
		if ((requestCode==REQUEST_MODIFY_ADDRESS || requestCode==REQUEST_NEW_ADDRESS) && resultCode==RESULT_OK) {
			request();
		}
	}
}
