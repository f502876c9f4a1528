/*
 * Lists the signed-in user's orders in pages of PAGE_SIZE, fetched from the backend into dataList,
 * which OrderAdapter renders. request(page) is the single entry point: a first-page reply replaces
 * dataList, later pages append to it, and on success page becomes the requested page plus one.
 * onCreate, pull to refresh and the retry action ask for Constant.PAGE_START, while load-more asks
 * for page. Load-more is offered only when the last successful reply held at least PAGE_SIZE
 * items. Failures go through failed, which shows retry only when nothing is on screen.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.OrderEntity;
import com.belnotor.android.entity.OrderListEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.OrderStatusUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.EmptyViewManager.EmptyStyle;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders, newest first, paged by 10. A full page turns load-more on; pull to refresh
 * reloads the first page. A row opens the order detail.
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the page_size sent to the backend and as the threshold for offering load-more.
     */
    private static final int PAGE_SIZE = 10;

    private XListView mListView;
    private OrderAdapter mAdapter;
    private EmptyViewManager mViewManager;
    /**
     * All orders loaded so far. request fills it and the adapter reads it.
     */
    private List<OrderEntity> dataList = new ArrayList<>();
    /**
     * Number of the next page to fetch; it advances only after a successful page.
     */
    private int page = Constant.PAGE_START;

    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).showImageOnLoading(R.drawable.loading_ratio1)
            .showImageOnFail(R.drawable.failed_to_load_ratio1).build();

    /**
     * A null activity starts nothing; a signed-out user is sent to login instead of this screen.
     */
    public static void launch(Activity ctx) {
        if (ctx != null) {
            if (UserManager.isUserLogin(ctx)) {
                ctx.startActivity(new Intent(ctx, OrderListActivity.class));
            } else {
                LoginRegisterActivity.launch(ctx);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.order_list_title);
        findViewById(R.id.iv_left).setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.list);
        mAdapter = new OrderAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setPullEnable(true);
        // Load-more stays off until a reply shows that a full page exists.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                request(Constant.PAGE_START);
            }

            @Override
            public void onLoadMore() {
                // Example: after the pages PAGE_START and PAGE_START + 1 have succeeded, page is
                // PAGE_START + 2, so load-more fetches that page next.
                request(page);
            }

            @Override
            public void onStartPullDown() {
            }
        });
        mViewManager = new EmptyViewManager(this, mListView);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                mViewManager.setType(EmptyStyle.EmptyStyle_LOADING);
                request(Constant.PAGE_START);
            }
        });
        mViewManager.setType(EmptyStyle.EmptyStyle_LOADING);
        request(Constant.PAGE_START);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    /**
     * requestPage is captured by both callbacks, so each reply knows whether it answers a
     * first-page request or a later one.
     */
    private void request(final int requestPage) {
        new JsonGet(String.format("https://shop.example/appapi/Index/getOrderLists?page=%s&page_size=%s", requestPage, PAGE_SIZE), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both indicators are stopped whatever the outcome, because the callback does not
                // know which gesture started the request.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                try {
                    OrderListEntity entity = new Gson().fromJson(response, OrderListEntity.class);
                    if (entity.isSuccess(OrderListActivity.this)) {
                        // A success with no data or no item list counts as zero items.
                        List<OrderEntity> items = entity.data == null ? null : entity.data.item;
                        // Clearing only for the first page is what makes refresh replace the list
                        // while load-more appends to it.
                        if (requestPage == Constant.PAGE_START) {
                            dataList.clear();
                        }
                        if (items != null) {
                            dataList.addAll(items);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Example with PAGE_SIZE 10: a reply of 10 items turns load-more on and
                        // one of 7 turns it off, since a short page is taken to be the last.
                        mListView.setPullLoadEnable(items != null && items.size() >= PAGE_SIZE);
                        // page is set from requestPage rather than incremented, so a refresh
                        // resets paging. After three pages, a refresh sets page back to PAGE_START
                        // + 1.
                        page = requestPage + 1;
                        // An empty list after a successful reply shows the no-data state rather
                        // than a blank list.
                        mViewManager.setType(dataList.isEmpty() ? EmptyStyle.EmptyStyle_NODATA : EmptyStyle.EmptyStyle_NORMAL);
                    } else {
                        ToastUtil.showToast(OrderListActivity.this, entity.message);
                        failed(requestPage);
                    }
                } catch (Exception e) {
                    failed(requestPage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                failed(requestPage);
            }
        }).request();
    }

    /**
     * A failed first page with nothing shown offers retry; otherwise the list stays as it is and
     * the same page can be asked for again.
     */
    private void failed(int requestPage) {
        // Example: if load-more fails while 20 orders are shown, nothing changes on screen and
        // page keeps its value.
        if (requestPage == Constant.PAGE_START && dataList.isEmpty()) {
            mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
        }
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public OrderEntity getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows carry no identity that stays stable across
            // reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
            // set as its tag; a reused row just reads that tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.order_list_item, null);
                holder = new ViewHolder();
                holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OrderEntity order = getItem(position);
            holder.tvOrderNo.setText(order.order_no);
            holder.tvStatus.setText(getString(OrderStatusUtil.getStringId(order.status)));
            holder.tvTotal.setText(StringUtil.formatPrice(order.total));
            // The thumbnail is the first item's image. An order with a null or empty item list
            // passes null as the address.
            String image = order.items == null || order.items.isEmpty() ? null : order.items.get(0).image_url;
            ImageLoader.getInstance().displayImage(image, holder.ivImage, options);
            // The listener is set again on every bind, so a recycled row opens the order now at
            // its position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailActivity.launch(OrderListActivity.this, order);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's views so that getView does not search the layout again on each rebind.
     */
    private static class ViewHolder {
        TextView tvOrderNo;
        TextView tvStatus;
        TextView tvTotal;
        ImageView ivImage;
    }
}
