/*
 * Shows a paged history of credit points in a list that loads more pages as the user scrolls.
 * request() fetches the page held in the page field. Its callback parses the JSON with Gson and
 * either fills the list or switches the EmptyViewManager between loading, no-data, retry and
 * normal states. The inner adapter reads the shared data list directly, so every change to that
 * list is followed by notifyDataSetChanged(). The first page and later pages are handled on
 * separate branches, because a failure on the first page shows a retry screen while a failure on a
 * later page only changes load-more.
 */
package com.belnotor.android;

import android.content.Context;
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
import com.belnotor.android.entity.CreditDetailResponse;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CreditDetailActivity extends BaseActivity implements View.OnClickListener {

    private XListView mListView;
    private ListAdapter mAdapter;
    /**
     * Holds the rows the adapter draws. A first-page response replaces the whole list and later
     * pages are appended to it.
     */
    private List<CreditDetailResponse.CreditDetail> data;

    private EmptyViewManager mViewManager;

    /**
     * The number of the next page to fetch. It advances only after a successful response, so a
     * failed or retried call asks for the same page again.
     */
    private int page = Constant.PAGE_START;

    /**
     * A null context is ignored and nothing is started.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, CreditDetailActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new ArrayList<>();
        setContentView(R.layout.activity_credit_detail);
        ((TextView) findViewById(R.id.tv_center)).setText(getString(R.string.credit_detail));
        findViewById(R.id.iv_left).setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.list);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setPullEnable(false);
        // Pull-down is switched off just above and the first two callbacks are empty, so scrolling
        // to the end (onLoadMore) is the only thing that starts a fetch from the list.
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

        mViewManager = new EmptyViewManager(this, mListView);
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
        // Retry puts the loading state back before fetching again, so the retry screen does not
        // stay up while the request is running.
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                request();
            }
        });


        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);

        request();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void request() {
        // The page and page-size values go into the query string. If PAGE_COUNT were 10 and page
        // were 3, the call would ask for page=3&page_size=10.
        new JsonGet(String.format("https://api.example/appapi/Index/getPointsHistory?page=%s&page_size=%s", page, Constant.PAGE_COUNT), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    CreditDetailResponse entity = new Gson().fromJson(response, CreditDetailResponse.class);
                    // Any exception here, such as a parse failure, goes to the catch block below.
                    // That block uses the same first-page or later-page split as the error
                    // listener.
                    if (entity.isSuccess(CreditDetailActivity.this)) {
                        // An empty first page means there is nothing to show at all, so the
                        // no-data view is used instead of an empty list.
                        if (page == Constant.PAGE_START) {
                            if (entity.data == null || entity.data.size() == 0) {
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                            } else {
                                // The list is replaced rather than appended to, because this is
                                // the first page.
                                data = entity.data;
                                mAdapter.notifyDataSetChanged();
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                                // Load-more is switched on when a page came back full
                                // (PAGE_COUNT items).
                                mListView.setPullLoadEnable(entity.data.size() >= Constant.PAGE_COUNT);
                            }
                        } else {
                            // An empty later page means the history has ended. Load-more is
                            // switched off and the list is left as it was.
                            if (entity.data != null && entity.data.size() != 0) {
                                data.addAll(entity.data);
                                mAdapter.notifyDataSetChanged();
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                                mListView.setPullLoadEnable(entity.data.size() >= Constant.PAGE_COUNT);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                        }
                        // The page count is incremented on every successful response, including an
                        // empty one. Load-more is already off by then, so the higher number is not
                        // requested unless a retry happens.
                        page++;
                    } else {
                        // The server answered but did not report success. Only the first page
                        // shows the server's message and a retry screen; a later page just stops
                        // load-more.
                        if (page == Constant.PAGE_START) {
                            ToastUtil.showToast(CreditDetailActivity.this, entity.message);
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                } catch (Exception e) {
                    if (page == Constant.PAGE_START) {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error on the first page offers a retry. On a later page load-more
                // stays enabled, so the next scroll to the end asks for the same page again.
                if (page == Constant.PAGE_START) {
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }
        }).request();
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list is counted as empty, so the adapter returns zero rows instead of
            // throwing.
            return data == null ? 0 : data.size();
        }

        @Override
        public CreditDetailResponse.CreditDetail getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Only newly inflated rows get their views looked up. Recycled rows reuse the
                // holder stored in their tag.
                convertView = getLayoutInflater().inflate(R.layout.list_credit_detail_item, null);
                holder = new ViewHolder();
                holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CreditDetailResponse.CreditDetail entity = getItem(position);
            // Rows whose type is "redeem" get a red amount and "reward" rows a green one; both put
            // the order hint before the name. Any other type shows the gift icon with the plain
            // name.
            if ("redeem".equals(entity.type)) {
                holder.ivType.setImageResource(R.drawable.icon_redeem);
                holder.tvPoint.setTextColor(getResources().getColor(R.color.text_red));
                holder.tvName.setText(getString(R.string.order_hint) + entity.name);
            } else if ("reward".equals(entity.type)) {
                holder.ivType.setImageResource(R.drawable.icon_reward);
                holder.tvPoint.setTextColor(getResources().getColor(R.color.text_green));
                holder.tvName.setText(getString(R.string.order_hint) + entity.name);
            } else {
                holder.ivType.setImageResource(R.drawable.icon_gift);
                holder.tvPoint.setTextColor(getResources().getColor(R.color.text_green));
                holder.tvName.setText(entity.name);
            }
            holder.tvPoint.setText(StringUtil.formatPrice(entity.point));
            // The tag is set on every call, including the first, so a recycled view always carries
            // its holder when getTag() is read.
            convertView.setTag(holder);
            return convertView;
        }


    }

    /**
     * Caches the three child views of one row, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView ivType;
        TextView tvName;
        TextView tvPoint;
    }
}
