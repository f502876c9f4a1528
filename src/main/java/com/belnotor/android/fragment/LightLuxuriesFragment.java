/*
 * Shows a pull-to-refresh list of featured "must buy" tiles, two per row, followed by a pageable
 * list of hot deals, all loaded from one JSON endpoint. `onViewCreated` wires the list, the
 * back-to-top button and the empty/loading/retry overlay, and `onActivityCreated` starts the first
 * load unless data is already held. `request` fetches one page, parses it with Gson and either
 * replaces `responseEntity` (refresh) or merges into it (load more). The inner adapter reads that
 * shared entity directly, deriving section boundaries in `getCount` that `getItemViewType` and
 * `getView` then use.
 */
package com.belnotor.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.DealListActivity;
import com.belnotor.android.DetailActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.FlashDealResponseEntity;
import com.belnotor.android.entity.LightLuxuriesResponseEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.SingleRowDealWidget;
import com.belnotor.android.view.XListView;

/**
 * Use the {@link LightLuxuriesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LightLuxuriesFragment extends Fragment {
    /**
     * Floating button that scrolls the list back to the first row when tapped.
     */
    private ImageView ivBackTop;

    private XListView mListView;
    private FeatureListAdapter mListAdapter;
    private EmptyViewManager mViewManager;
    /**
     * Single source of the adapter's data; stays null until the first successful response, which
     * is how `onActivityCreated` and `getCount` tell "nothing loaded yet" from "loaded".
     */
    private LightLuxuriesResponseEntity responseEntity;
    /**
     * Page number sent with the next request: reset to `Constant.PAGE_START` on refresh and
     * incremented only after a successful parse, so a failed load-more retries the same page.
     */
    private int page = Constant.PAGE_START;

    public static LightLuxuriesFragment newInstance() {
        return new LightLuxuriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_light_luxuries, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.list);
        // Load-more stays off until a response shows that a full page came back.
        mListView.setPullLoadEnable(false);
        // Pull-down maps to a refresh of page one and pull-up maps to fetching the next page;
        // `onStartPullDown` only updates the list header's time display.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                request(true);
            }

            @Override
            public void onLoadMore() {
                request(false);
            }

            @Override
            public void onStartPullDown() {
                mListView.calculateTime();
            }
        });
        mListAdapter = new FeatureListAdapter(getLayoutInflater(null));
        mListView.setAdapter(mListAdapter);
        ivBackTop = (ImageView) view.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.smoothScrollToPosition(0);
            }
        });

        // The overlay switches between the list, a loading state and a retry state; retrying shows
        // loading first and then starts a fresh refresh.
        mViewManager = new EmptyViewManager(view, mListView);
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                request(true);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the fragment instance still holds data from an earlier view, the list is shown at
        // once instead of loading again.
        if (responseEntity == null) {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
            request(true);
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the paged URL from `page` and `Constant.PAGE_COUNT`, then handles the result in
     * Volley callbacks. A failed refresh shows the retry overlay, while a failed load-more only
     * re-enables pull-up so the user can try again.
     */
    private synchronized void request(final boolean isRefresh) {
        if (isRefresh) {
            // Resetting here means a refresh always asks for the first page, whatever page was
            // reached before.
            page = Constant.PAGE_START;
        }
        new JsonGet(String.format("https://api.example/appapi/Index/lightLuxuries?page=%s&page_size=%s", page, Constant.PAGE_COUNT),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips all UI work once the fragment is no longer added, since the views
                        // and activity may be gone. An empty body ends here with the refresh
                        // indicator stopped and no error state shown.
                        if (isAdded()) {
                            mListView.stopRefresh();
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    LightLuxuriesResponseEntity en = new Gson().fromJson(response, LightLuxuriesResponseEntity.class);
                                    if (en.isSuccess(getActivity())) {
                                        // A refresh replaces the whole entity, so earlier hot
                                        // deals are dropped and the freshly parsed lists become
                                        // the adapter's data.
                                        if (isRefresh) {
                                            responseEntity = en;
                                            if (responseEntity.data.must_buy != null && responseEntity.data.must_buy.size() > 0) {
                                                // Pairs consecutive tiles into two-slot arrays for
                                                // the two-column rows. With 5 tiles the groups are
                                                // [0,1], [2,3] and [4,null]; an odd tail leaves slot
                                                // 1 null, which `getView` hides.
                                                for (int i = 0; i < responseEntity.data.must_buy.size(); i += 2) {
                                                    FlashDealResponseEntity.MustBuyEn[] mustBuyEn = new FlashDealResponseEntity.MustBuyEn[2];
                                                    mustBuyEn[0] = responseEntity.data.must_buy.get(i);
                                                    // True only when a partner item exists at i+1. With
                                                    // size 5 and i=4 the test is 4 < 4, which is false,
                                                    // so the second slot stays null.
                                                    if (i < (responseEntity.data.must_buy.size() - 1)) {
                                                        mustBuyEn[1] = responseEntity.data.must_buy.get(i + 1);
                                                    }
                                                    responseEntity.data.must_buy_group.add(mustBuyEn);
                                                }
                                            }
                                            mListAdapter.notifyDataSetChanged();
                                        } else {
                                            // On load-more the tile list is replaced by the newest
                                            // page's tiles rather than appended. The groups are
                                            // cleared and rebuilt so they match that replacement.
                                            responseEntity.data.must_buy = en.data.must_buy;
                                            if (responseEntity.data.must_buy != null && responseEntity.data.must_buy.size() > 0) {
                                                responseEntity.data.must_buy_group.clear();
                                                for (int i = 0; i < responseEntity.data.must_buy.size(); i += 2) {
                                                    FlashDealResponseEntity.MustBuyEn[] mustBuyEn = new FlashDealResponseEntity.MustBuyEn[2];
                                                    mustBuyEn[0] = responseEntity.data.must_buy.get(i);
                                                    if (i < (responseEntity.data.must_buy.size() - 1)) {
                                                        mustBuyEn[1] = responseEntity.data.must_buy.get(i + 1);
                                                    }
                                                    responseEntity.data.must_buy_group.add(mustBuyEn);
                                                }
                                            }
                                            // Hot deals, unlike tiles, accumulate across pages, so
                                            // the list grows as more pages are loaded.
                                            responseEntity.data.hot_deal.addAll(en.data.hot_deal);
                                            mListAdapter.notifyDataSetChanged();
                                        }
                                        page++;
                                        // A short page marks the end of the data: with
                                        // `PAGE_COUNT` 20, a page of 12 deals turns load-more off,
                                        // while a page of exactly 20 keeps it on.
                                        if (en.data.hot_deal.size() < Constant.PAGE_COUNT) {
                                            mListView.setPullLoadEnable(false);
                                        } else {
                                            mListView.setPullLoadEnable(true);
                                        }
                                    } else {
                                        // Same split as the network error path: a server-side
                                        // failure on refresh shows retry, while on load-more it
                                        // just allows another pull.
                                        if (isRefresh) {
                                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                                        } else {
                                            mListView.setPullLoadEnable(true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (isRefresh) {
                                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                                    } else {
                                        mListView.setPullLoadEnable(true);
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a refresh has a visible refresh indicator to stop. A load-more
                        // error re-enables pull-up without touching the overlay.
                        if (isRefresh) {
                            mListView.stopRefresh();
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    }
                }).request();
    }

    /**
     * Flattens the two sections into one list of rows: a must-buy header, the paired tile rows, a
     * hot-deals header and one row per deal. `getItem` returns null, so rows are built directly
     * from `responseEntity`.
     */
    private class FeatureListAdapter extends BaseAdapter {
        /**
         * Inclusive row bounds of each section, where the start row is the header. They are
         * recomputed in every `getCount` call, so type lookups depend on `getCount` having run
         * after the last data change.
         */
        private int hot_deal_start = 0, hot_deal_end, must_buy_start, must_buy_end;
        LayoutInflater mInflater;
        DisplayImageOptions optionsRatio2;

        FeatureListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            optionsRatio2 = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.loading_ratio32)
                    .showImageOnFail(R.drawable.failed_to_load_ratio_32)
                    .build();
        }

        @Override
        public int getCount() {
            // With no entity loaded the adapter is empty, so the type and view methods are never
            // reached with null data.
            if (responseEntity != null) {
                hot_deal_start = 0;
                hot_deal_end = hot_deal_start + responseEntity.data.hot_deal.size();

                must_buy_start = hot_deal_end + 1;
                must_buy_end = must_buy_start + responseEntity.data.must_buy_group.size();

                // These final values set the layout: must-buy first, then hot deals. With 3 groups
                // and 10 deals: must_buy 0..3, hot_deal 4..14 and a count of 15.
                must_buy_start = 0;
                must_buy_end = must_buy_start + responseEntity.data.must_buy_group.size();

                hot_deal_start = must_buy_end + 1;
                hot_deal_end = hot_deal_start + responseEntity.data.hot_deal.size();

                // One row per header plus one per group and per deal; `hot_deal_end` is the last
                // index, so the count is that index plus one.
                return hot_deal_end + 1;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Types 0 and 2 are the section headers, 1 is a tile-pair row and 3 is a deal row.
            // Type 4 is returned for any position outside both ranges.
            if (position >= must_buy_start && position <= must_buy_end) {
                if (position == must_buy_start) {
                    return 0;
                } else {
                    return 1;
                }
            } else if (position >= hot_deal_start && position <= hot_deal_end) {
                if (position == hot_deal_start) {
                    return 2;
                } else {
                    return 3;
                }
            }
            return 4;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused only within the same type, so each branch can cast
            // `convertView` safely. Header rows are inflated once and bound to no data.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.feature_must_buy, null);
                }
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.must_buy, null);
                }
                // Skips the header row: with `must_buy_start` 0, position 1 maps to group 0.
                final FlashDealResponseEntity.MustBuyEn[] ens = responseEntity.data.must_buy_group.get(position - must_buy_start - 1);
                ImageView item = (ImageView) convertView.findViewById(R.id.must_buy_1);
                final FlashDealResponseEntity.MustBuyEn en1 = ens[0];
                ImageLoader.getInstance().displayImage(en1.image_url, item, optionsRatio2);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = en1.product_url;
                        String type = en1.type;
                        String itemName = en1.item_name;
                        if ("product".equals(type)) {
                            DetailActivity.launch(getActivity(), key);
                        } else if ("search".equals(type)) {
                            DealListActivity.launch(getActivity(), key, itemName);
                        } else if ("category".equals(type)) {
                            DealListActivity.launch(getActivity(), key, itemName);
                        }
                    }
                });
                // An odd final tile leaves this slot null. INVISIBLE rather than GONE keeps the
                // first tile at half width. The VISIBLE branch undoes this on recycled rows.
                if (ens[1] == null) {
                    convertView.findViewById(R.id.must_buy_2).setVisibility(View.INVISIBLE);
                } else {
                    final FlashDealResponseEntity.MustBuyEn en2 = ens[1];
                    ImageView item2 = (ImageView) convertView.findViewById(R.id.must_buy_2);
                    item2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(en2.image_url, item2, optionsRatio2);
                    item2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String key = en2.product_url;
                            String type = en2.type;
                            String itemName = en2.item_name;
                            if ("product".equals(type)) {
                                DetailActivity.launch(getActivity(), key);
                            } else if ("search".equals(type)) {
                                DealListActivity.launch(getActivity(), key, itemName);
                            } else if ("category".equals(type)) {
                                DealListActivity.launch(getActivity(), key, itemName);
                            }
                        }
                    });
                }
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.feature_hot_deals, null);
                }
            } else if (type == 3) {
                if (convertView == null) {
                    convertView = new SingleRowDealWidget(getActivity());
                }
                SingleRowDealWidget holder = (SingleRowDealWidget) convertView;
                // Skips the hot-deals header: with `hot_deal_start` 4, position 5 maps to deal 0.
                final int positionInList = position - hot_deal_start - 1;
                holder.setData(responseEntity.data.hot_deal.get(positionInList));
                convertView.setTag(holder);
            }
            return convertView;
        }
    }
}
