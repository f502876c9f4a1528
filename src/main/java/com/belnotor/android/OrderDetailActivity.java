/*
 * Shows one order, first from the OrderEntity passed in the Intent and then from a fresh copy
 * fetched by order number. show writes every field of the current order into the views and
 * rebuilds the item rows. refresh posts the order number and, when the reply succeeds and carries
 * data, replaces order and calls show again. The pay button is visible only while the status
 * equals STATUS_CARD_PENDING; it starts RedDotActivity for a result, and an OK result triggers
 * refresh so the new status appears.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.OrderDetailResponseEntity;
import com.belnotor.android.entity.OrderEntity;
import com.belnotor.android.util.OrderStatusUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.volley.FormPost;

import java.util.HashMap;

/**
 * One order: shown at once from the order handed over, then refreshed from getOrderDetail. A
 * pending card order can be paid from here; the order is reloaded after a successful payment.
 * PayPal and Alipay orders only show their status.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that identifies the payment screen's answer in onActivityResult.
     */
    public static final int REQUEST_PAY = 1;
    /**
     * Status value for which the pay button is shown; every other status hides it.
     */
    public static final String STATUS_CARD_PENDING = "reddot_app_pending";

    /**
     * The order currently displayed. Each successful refresh that carries data replaces it whole.
     */
    private OrderEntity order;

    /**
     * Options for item thumbnails: cached in memory and on disk, with placeholder drawables while
     * loading and when loading fails.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).showImageOnLoading(R.drawable.loading_ratio1)
            .showImageOnFail(R.drawable.failed_to_load_ratio1).build();

    public static void launch(Activity activity, OrderEntity order) {
        // A null activity or a null order starts nothing. The order travels as a Serializable
        // extra.
        if (activity == null || order == null) {
            return;
        }
        activity.startActivity(new Intent(activity, OrderDetailActivity.class).putExtra("order", order));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.order_detail_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        order = (OrderEntity) getIntent().getSerializableExtra("order");
        // Without an order there is nothing to show or refresh, so the screen closes before show
        // would dereference it.
        if (order == null) {
            finish();
            return;
        }
        // Showing the passed order first puts content on screen at once while the network refresh
        // runs.
        show();
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_pay:
                RedDotActivity.launchForResult(this, order.order_no, REQUEST_PAY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful payment reloads the order; cancelling the payment screen leaves the
        // order as it is shown.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
            refresh();
        }
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void show() {
        setText(R.id.tv_order_no, order.order_no);
        setText(R.id.tv_status, getString(OrderStatusUtil.getStringId(order.status)));
        setText(R.id.tv_shipping_fee, StringUtil.formatPrice(order.shipping_fee));
        setText(R.id.tv_discount, StringUtil.formatPrice(order.discount_amount));
        setText(R.id.tv_total, StringUtil.formatPrice(order.total));
        setText(R.id.tv_shipping_method, order.shipping_method);
        setText(R.id.tv_name, order.shipping_name);
        setText(R.id.tv_address, order.shipping_address);
        setText(R.id.tv_postcode, order.shipping_postcode);
        setText(R.id.tv_phone, order.shipping_phone);
        // Visibility is worked out again on every show, so once a refresh moves the order out of
        // the pending status, the button disappears.
        findViewById(R.id.btn_pay).setVisibility(
                STATUS_CARD_PENDING.equals(order.status) ? View.VISIBLE : View.GONE);

        LinearLayout llItems = (LinearLayout) findViewById(R.id.ll_items);
        // The rows are cleared first because show runs again after each refresh; without this the
        // items would be listed twice.
        llItems.removeAllViews();
        // With no items, the header fields stay filled and the item list is left empty.
        if (order.items == null) {
            return;
        }
        for (OrderEntity.OrderItem item : order.items) {
            // Inflating with the parent but attachToRoot false applies the row layout's
            // parameters, while addView below does the attaching.
            View row = getLayoutInflater().inflate(R.layout.order_detail_item, llItems, false);
            ImageLoader.getInstance().displayImage(item.image_url, (ImageView) row.findViewById(R.id.iv_item_image), options);
            ((TextView) row.findViewById(R.id.tv_item_name)).setText(item.product_name);
            ((TextView) row.findViewById(R.id.tv_item_qty)).setText(getString(R.string.order_item_qty, item.qty));
            ((TextView) row.findViewById(R.id.tv_item_price)).setText(StringUtil.formatPrice(item.price));
            llItems.addView(row);
        }
    }

    private void refresh() {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_no", order.order_no);
        new FormPost("https://shop.example/appapi/Index/getOrderDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    OrderDetailResponseEntity entity = new Gson().fromJson(response, OrderDetailResponseEntity.class);
                    // A successful reply without data keeps the order already shown. A refused
                    // reply shows the backend's message instead.
                    if (entity.isSuccess(OrderDetailActivity.this)) {
                        if (entity.data != null) {
                            order = entity.data;
                            show();
                        }
                    } else {
                        ToastUtil.showToast(OrderDetailActivity.this, entity.message);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(OrderDetailActivity.this, R.string.connection_error);
                }
            }
        }, new Response.ErrorListener() {
            // A network failure is silent, and the screen keeps the order it already has.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map).request();
    }
}
