/*
 * Shows the signed-in user's cart from the backend and sends every row change back to it. request
 * fetches the cart into dataList and sets one of four states through setState, which shows the
 * bottom total bar only in the normal state. The row controls in CartAdapter call updateCart or
 * removeCart. Both go through post, which shows a progress dialog and calls request again on
 * success. request runs on each onResume, and checkout opens order submission only when at least
 * one loaded item is checked.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.entity.ShopCartEntity;
import com.belnotor.android.entity.ShopCartListEntity;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.EmptyViewManager.EmptyStyle;
import com.belnotor.android.view.ProgressDialog;
import com.belnotor.android.view.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * The user's cart as the backend keeps it. Every change (quantity, check box, remove) is posted
 * and the cart is then reloaded, so the list and the total always come from the backend.
 */
public class ShopCartActivity extends BaseActivity implements View.OnClickListener {

    private XListView mListView;
    private CartAdapter mAdapter;
    private EmptyViewManager mViewManager;
    /**
     * Shows the grand total from the last reply that had rows.
     */
    private TextView tvTotal;
    /**
     * The bottom bar holding the total and the checkout button.
     */
    private View llBottom;
    /**
     * Items from the last successful load. It is null before the first reply and after any failed
     * one, and request uses that null to decide whether to show the loading state.
     */
    private List<ShopCartEntity> dataList;
    /**
     * One dialog shared by every post, created once in onCreate.
     */
    private ProgressDialog mProgressDialog;

    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).showImageOnLoading(R.drawable.loading_ratio1)
            .showImageOnFail(R.drawable.failed_to_load_ratio1).build();

    /**
     * Logged out opens login instead.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        if (UserManager.isUserLogin(activity)) {
            activity.startActivity(new Intent(activity, ShopCartActivity.class));
        } else {
            LoginRegisterActivity.launch(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.shop_cart_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_checkout).setOnClickListener(this);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        llBottom = findViewById(R.id.ll_cart_bottom);
        mListView = (XListView) findViewById(R.id.list);
        mAdapter = new CartAdapter();
        mListView.setAdapter(mAdapter);
        // No pull to refresh or load-more, because the whole cart arrives in a single reply.
        mListView.setPullEnable(false);
        mListView.setPullLoadEnable(false);
        mViewManager = new EmptyViewManager(this, mListView);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                request();
            }
        });
        mProgressDialog = ProgressDialog.createDialog(this);
    }

    /**
     * Reloads on every resume, so coming back from checkout shows the cart as it is now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_checkout:
                checkout();
                break;
        }
    }

    private void checkout() {
        // Example: with three items of which only the second is checked, the loop opens
        // SubmitOrderActivity at the second. With none checked, or no cart loaded, it falls
        // through to the toast.
        if (dataList != null) {
            for (ShopCartEntity item : dataList) {
                if (item.isCheck) {
                    SubmitOrderActivity.launch(this);
                    return;
                }
            }
        }
        ToastUtil.showToast(this, R.string.shop_cart_nothing_checked);
    }

    private void setState(EmptyStyle style) {
        mViewManager.setType(style);
        // NODATA, RETRY and LOADING all hide the bar, so checkout cannot be pressed while no rows
        // are shown.
        llBottom.setVisibility(style == EmptyStyle.EmptyStyle_NORMAL ? View.VISIBLE : View.GONE);
    }

    private void request() {
        // The loading view only covers a screen that has nothing to show yet.
        if (dataList == null) {
            setState(EmptyStyle.EmptyStyle_LOADING);
        }
        new JsonGet("https://shop.example/appapi/Index/cartList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ShopCartListEntity entity = new Gson().fromJson(response, ShopCartListEntity.class);
                    if (entity.isSuccess(ShopCartActivity.this)) {
                        // The list is replaced by the reply rather than merged with it, so items
                        // the backend no longer returns disappear.
                        dataList = entity.data == null ? null : entity.data.items;
                        // The adapter is notified even for an empty reply, so rows left from the
                        // previous load are dropped.
                        mAdapter.notifyDataSetChanged();
                        if (dataList == null || dataList.size() == 0) {
                            setState(EmptyStyle.EmptyStyle_NODATA);
                        } else {
                            // The total shown is the backend's grand_total, not a sum worked out
                            // here, and it is set only when there are rows.
                            tvTotal.setText(StringUtil.formatPrice(entity.data.grand_total));
                            setState(EmptyStyle.EmptyStyle_NORMAL);
                        }
                    } else {
                        ToastUtil.showToast(ShopCartActivity.this, entity.message);
                        // Clearing dataList makes getCount report zero rows, and makes the next
                        // request show the loading state again.
                        dataList = null;
                        setState(EmptyStyle.EmptyStyle_RETRY);
                    }
                } catch (Exception e) {
                    dataList = null;
                    setState(EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dataList = null;
                setState(EmptyStyle.EmptyStyle_RETRY);
            }
        }).request();
    }

    /**
     * Sends the whole row state at once: a quantity change resends the current check flag, and a
     * check change resends the current quantity.
     */
    private void updateCart(ShopCartEntity item, int qty, boolean check) {
        HashMap<String, String> map = new HashMap<>();
        map.put("item_id", String.valueOf(item.item_id));
        map.put("qty", String.valueOf(qty));
        // The check flag travels as "1" or "0".
        map.put("is_check", check ? "1" : "0");
        post("https://shop.example/appapi/Index/updateCart", map);
    }

    private void removeCart(ShopCartEntity item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("item_id", String.valueOf(item.item_id));
        // Only the item id is needed to remove the line.
        post("https://shop.example/appapi/Index/removeCart", map);
    }

    /**
     * Success reloads the cart. A refusal or a failure redraws the rows from the unchanged items,
     * which undoes the check box the user just tapped.
     */
    private void post(String url, HashMap<String, String> map) {
        // The dialog covers the screen until the reply or the error arrives, so no second change
        // can be tapped meanwhile.
        mProgressDialog.show();
        new FormPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                    // On success the method returns right after starting the reload, and the rows
                    // are redrawn when that reload answers.
                    if (entity.isSuccess(ShopCartActivity.this)) {
                        request();
                        return;
                    }
                    ToastUtil.showToast(ShopCartActivity.this, entity.message);
                } catch (Exception e) {
                    ToastUtil.showToast(ShopCartActivity.this, R.string.connection_fail);
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                ToastUtil.showToast(ShopCartActivity.this, R.string.connection_fail);
                mAdapter.notifyDataSetChanged();
            }
        }, map).request();
    }

    private class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null dataList counts as zero rows, which covers the time before the first load and
            // after a failed one.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public ShopCartEntity getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shop_cart_item, null);
                holder = new ViewHolder();
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
                holder.tvQty = (TextView) convertView.findViewById(R.id.tv_qty);
                holder.tvMinus = (TextView) convertView.findViewById(R.id.tv_minus);
                holder.tvPlus = (TextView) convertView.findViewById(R.id.tv_plus);
                holder.tvRemove = (TextView) convertView.findViewById(R.id.tv_remove);
                holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
                // The strike-through flag is added once, when the row is inflated. Recycled rows
                // keep the flag, so it is not applied again.
                holder.tvOriginalPrice.getPaint().setFlags(
                        holder.tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ShopCartEntity item = getItem(position);
            ImageLoader.getInstance().displayImage(item.image_url, holder.ivImage, options);
            holder.tvName.setText(item.item_name);
            holder.tvPrice.setText(StringUtil.formatPrice(item.discount_price));
            holder.tvOriginalPrice.setText(StringUtil.formatPrice(item.orginal_price));
            holder.tvQty.setText(String.valueOf(item.qty));
            // Example: qty 1 disables minus, and qty 5 with amount_left 5 disables plus, which
            // keeps the quantity between 1 and the stock left.
            holder.tvMinus.setEnabled(item.qty > 1);
            holder.tvPlus.setEnabled(item.qty < item.amount_left);
            holder.cbCheck.setChecked(item.isCheck);
            holder.tvMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same bounds are checked again on click, so the posted quantity stays
                    // within them whatever the button's enabled state.
                    if (item.qty > 1) {
                        updateCart(item, item.qty - 1, item.isCheck);
                    }
                }
            });
            holder.tvPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.qty < item.amount_left) {
                        updateCart(item, item.qty + 1, item.isCheck);
                    }
                }
            });
            // A click listener, not a checked-change one, so rebinding a row posts nothing.
            holder.cbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already flipped when onClick runs, so isChecked is the user's
                    // new choice. If the post fails, the redraw puts back item.isCheck.
                    updateCart(item, item.qty, ((CheckBox) v).isChecked());
                }
            });
            holder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is posted at once without confirmation, and the row leaves the list
                    // when the reload arrives.
                    removeCart(item);
                }
            });
            return convertView;
        }
    }

    /**
     * A row's cached views, stored as the row's tag and filled once per inflated row.
     */
    private static class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvPrice;
        TextView tvOriginalPrice;
        TextView tvQty;
        TextView tvMinus;
        TextView tvPlus;
        TextView tvRemove;
        CheckBox cbCheck;
    }
}
