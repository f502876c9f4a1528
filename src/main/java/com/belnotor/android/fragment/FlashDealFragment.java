/*
 * Shows a feed of deals under a swipeable image slider: a hot-deal section, a must-buy section and
 * a paged brand-deal section, each led by a header row. On first creation the cached first-page
 * JSON, kept in the "flash_deal" preferences under "data", is drawn at once and a fresh request
 * follows. request() fetches a page and parses it with Gson into featureEntity. A first page
 * replaces the data and is cached again; a later page appends its brand deals. featureEntity and
 * page are shared by the list adapter, the slider adapter and the request callbacks, and the list
 * is redrawn through notifyDataSetChanged after each change. Slider taps open detail, list, blog,
 * login or browser screens, or ask the hosting activity to switch tabs through SwitchTab.
 */
package com.belnotor.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.BlogWebActivity;
import com.belnotor.android.DealListActivity;
import com.belnotor.android.DetailActivity;
import com.belnotor.android.LoginRegisterActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.FlashDealResponseEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.ScreenUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.SingleRowDealWidget;
import com.belnotor.android.view.WrapContentHeightViewPager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class FlashDealFragment extends Fragment implements View.OnClickListener {

    private FeatureListAdapter mListAdapter;

    /**
     * Slider header holding the ViewPager and its dot row; it is added as the list's header and
     * hidden whenever the data has no slides.
     */
    private View header;

    public static FlashDealFragment newInstance() {
        return new FlashDealFragment();
    }

    private XListView mListView;
    private ImageView ivBackTop;
    /**
     * Current feed data, null until a first page is parsed; the adapter reports zero rows while it
     * is null. When the view is built again on the same fragment instance, onActivityCreated
     * redraws from it instead of loading.
     */
    private FlashDealResponseEntity featureEntity;
    private EmptyViewManager mViewManager;
    private WrapContentHeightViewPager viewPager;
    private LinearLayout mPagerIndicator;
    /**
     * Page number the next request asks for; refresh and retry reset it to PAGE_START, and it
     * moves on only after a page comes back full.
     */
    private int page = Constant.PAGE_START;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flash_deal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (XListView) view.findViewById(R.id.list);

        header = getLayoutInflater(null).inflate(R.layout.slide_header, null);
        mPagerIndicator = (LinearLayout) header.findViewById(R.id.ll_indicator);
        viewPager = (WrapContentHeightViewPager) header.findViewById(R.id.pager);
        mListView.addHeaderView(header);
        // Load-more stays off until a first page shows that more brand deals may follow.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            // A pull-down starts over at the first page, while load-more asks for whatever page
            // already points at, because a full page has already advanced it.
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

        // Shows loading, retry or the list in place of the list view; a retry starts over from the
        // first page as a non-refresh request.
        mViewManager = new EmptyViewManager(view, mListView);
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {

            @Override
            public void doRetry() {
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                page = Constant.PAGE_START;
                request(false);
            }
        });
    }

    /**
     * Host activity used as a tab switcher; it stays null when the activity doesn't implement
     * SwitchTab.
     */
    SwitchTab mSwitchTab;

    /**
     * Implemented by the hosting activity so slider taps can move to another tab by index 1, 2 or
     * 3.
     */
    public interface SwitchTab {
        void switchTab(int tab);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof SwitchTab) {
            mSwitchTab = (SwitchTab) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a view built while no data is held loads anything; a rebuilt view on a fragment
        // that already holds data just redraws it.
        if (featureEntity == null) {
            page = Constant.PAGE_START;
            // Raw JSON of the last successful first page, written by request().
            String temp = getActivity().getSharedPreferences("flash_deal", Context.MODE_PRIVATE).getString("data", null);
            if(TextUtils.isEmpty(temp)) {
                request(false);
            } else {
                // The cached copy is shown straight away and a fresh request follows in finally,
                // whether or not parsing the cache threw; when parsing succeeded, featureEntity is
                // set and that request shows no loading state.
                try {
                    featureEntity = new Gson().fromJson(temp, FlashDealResponseEntity.class);

                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                    // Dots are cleared before initPageIndicator adds one per slide, so a redraw
                    // doesn't leave old dots behind.
                    mPagerIndicator.removeAllViews();
                    if(featureEntity.data.slider != null && featureEntity.data.slider.size() > 0) {
                        header.setVisibility(View.VISIBLE);
                        initPageIndicator(featureEntity.data.slider.size());
                        viewPager.setAdapter(new ImagePageAdapter(featureEntity.data.slider));
                        viewPager.setOnPageChangeListener(new ImageSelectChangeListener());
                    } else {
                        header.setVisibility(View.GONE);
                    }
                    mListAdapter.notifyDataSetChanged();
                }catch (Exception e) {

                } finally {
                    request(false);
                }
            }
        } else {
            // Worked example for the check below: with page at PAGE_START + 2, load-more is turned
            // on only if brand_deals holds exactly 2 × PAGE_COUNT_SMALL items; at PAGE_START it
            // stays off.
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
            // The new list starts with load-more off; it is on again while every page so far came
            // back full.
            mListView.setPullLoadEnable(page > Constant.PAGE_START && featureEntity.data.brand_deals != null
                    && featureEntity.data.brand_deals.size() == (page - Constant.PAGE_START) * Constant.PAGE_COUNT_SMALL);
            // The list and header views are new, so the slider adapter, its listener and the dots
            // are rebuilt from the kept data.
            mPagerIndicator.removeAllViews();
            if(featureEntity.data.slider != null && featureEntity.data.slider.size() > 0) {
                header.setVisibility(View.VISIBLE);
                initPageIndicator(featureEntity.data.slider.size());
                viewPager.setAdapter(new ImagePageAdapter(featureEntity.data.slider));
                viewPager.setOnPageChangeListener(new ImageSelectChangeListener());
            } else {
                header.setVisibility(View.GONE);
            }
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Flattens the three deal lists into one sequence of rows. getCount fills the range fields
     * that getItemViewType and getView read, so it has to run after each data change before rows
     * are bound.
     */
    private class FeatureListAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        FeatureListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            optionsRatio2 = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageOnLoading(R.drawable.loading_ratio39).showImageOnFail(R.drawable.failed_to_load_ratio_39).build();
        }

        /**
         * Each _start field is the position of a section's header row and each _end field the
         * position of its last item; both ends are inclusive.
         */
        private int hot_deal_start = 0;
        private int hot_deal_end;

        private int must_buy_start;
        private int must_buy_end;
        private int brand_deals_start;
        private int brand_deals_end;

        DisplayImageOptions optionsRatio2;

        @Override
        public int getCount() {
            // Worked example: 3 hot deals, 2 must-buys and 4 brand deals give hot 0–3, must-buy
            // 4–6, brand 7–11 and a count of 12. With no brand deals the count would be 7 and the
            // brand section is left out.
            int count = 0;
            if(featureEntity != null) {
                hot_deal_start = 0;
                hot_deal_end = hot_deal_start + featureEntity.data.hot_deal.size();
                must_buy_start = hot_deal_end + 1;
                must_buy_end = must_buy_start + featureEntity.data.must_buy.size();
                if(featureEntity.data.brand_deals != null && featureEntity.data.brand_deals.size() > 0) {
                    brand_deals_start = must_buy_end + 1;
                    brand_deals_end = brand_deals_start + featureEntity.data.brand_deals.size();
                    count = brand_deals_end + 1;
                } else {
                    count = must_buy_end + 1;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Hot deals are tested before brand deals because brand_deals_start and
            // brand_deals_end stay 0 until a non-empty brand list is counted. That 0..0 range
            // would otherwise take position 0 from the hot-deal header.
            if(position >= must_buy_start && position <= must_buy_end) {
                if(position == must_buy_start) {
                    return 0;
                } else {
                    return 1;
                }
            } else if(position >= hot_deal_start && position <= hot_deal_end) {
                if(position == hot_deal_start) {
                    return 2;
                } else {
                    return 3;
                }
            } else if(position >= brand_deals_start && position <= brand_deals_end) {
                if(position == brand_deals_start) {
                    return 4;
                } else {
                    return 5;
                }
            }
            // 6 is returned for a position in no range; getViewTypeCount allows for it.
            return 6;
        }

        @Override
        public int getViewTypeCount() {
            return 7;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            // Types 0, 2 and 4 are section headers that are only inflated, with no data bound.
            if(type == 0) {
                if(convertView == null) {
                    convertView = mInflater.inflate(R.layout.feature_must_buy, null);
                }
            } else if(type == 1) {
                if(convertView == null) {
                    convertView = mInflater.inflate(R.layout.must_buy_item, null);
                }
                // The listener is set on every bind because a recycled row may have been bound to
                // another position before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row index inside must_buy: position 5 with must_buy_start 4 gives index
                        // 0. Only the product, search and category types open a screen; any other
                        // type does nothing.
                        String key = featureEntity.data.must_buy.get(position - must_buy_start - 1).product_url;
                        String type = featureEntity.data.must_buy.get(position - must_buy_start - 1).type;
                        String itemName = featureEntity.data.must_buy.get(position - must_buy_start - 1).item_name;
                        if("product".equals(type)) {
                            DetailActivity.launch(getActivity(), key);
                        } else if("search".equals(type)) {
                            DealListActivity.launch(getActivity(), key, itemName);
                        } else if("category".equals(type)) {
                            DealListActivity.launch(getActivity(), key, itemName);
                        }
                    }
                });

                ImageView item  = (ImageView) convertView.findViewById(R.id.must_buy_1);
                ImageLoader.getInstance().displayImage(featureEntity.data.must_buy.get(position - must_buy_start - 1).image_url, item, optionsRatio2);
            } else if(type == 2) {
                if(convertView == null) {
                    convertView = mInflater.inflate(R.layout.feature_hot_deals, null);
                }
            } else if(type == 3) {
                if(convertView == null) {
                    // The widget is its own row view and holder, and setTag stores it on itself.
                    convertView = new SingleRowDealWidget(getActivity());
                }
                SingleRowDealWidget holder = (SingleRowDealWidget) convertView;
                // Position 1 with hot_deal_start 0 gives index 0, the first hot deal.
                int positionInList = position - hot_deal_start - 1;
                holder.setData(featureEntity.data.hot_deal.get(positionInList), true);
                convertView.setTag(holder);
            } else if(type == 4) {
                if(convertView == null) {
                    convertView = mInflater.inflate(R.layout.feature_brand_deal, null);
                }
            } else if (type == 5) {
                if(convertView == null) {
                    convertView = new SingleRowDealWidget(getActivity());
                }
                SingleRowDealWidget holder = (SingleRowDealWidget) convertView;
                // Position 8 with brand_deals_start 7 gives index 0, the first brand deal across
                // all pages loaded so far.
                int positionInList = position - brand_deals_start - 1;
                holder.setData(featureEntity.data.brand_deals.get(positionInList), true);
                convertView.setTag(holder);
            }
            return convertView;
        }
    }

    /**
     * Builds the URL for the current page and fetches it, and the callbacks make the state
     * changes. A refresh resets page first; a plain request shows loading only when nothing has
     * been shown yet.
     */
    private synchronized void request(final boolean isRefresh) {

        if(isRefresh) {
            page = Constant.PAGE_START;
        } else {
            if(page == Constant.PAGE_START && featureEntity == null)
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
        }

        // The first %s takes the page number and the second the page size.
        StringBuilder sb = new StringBuilder("https://deals.example/appapi/Index/flashDeals?page=%s&page_size=%s");
        final int requested = page;
        new JsonGet(String.format(sb.toString(),page,Constant.PAGE_COUNT_SMALL), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The response can arrive after the fragment has left its activity, and then
                // getActivity() would be null below. A later page that arrives after a pull has
                // gone back to the first page is dropped, so it is not taken for the first page.
                if(!isAdded() || requested != page) return;

                if(isRefresh) {
                    mListView.stopRefresh();
                } else {
                    if(page == Constant.PAGE_START)
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                }

                try {
                    FlashDealResponseEntity en = new Gson().fromJson(response, FlashDealResponseEntity.class);
                    if(en.isSuccess(getActivity())) {
                        // First page: cache the raw response, replace all data and rebuild the
                        // slider.
                        if(page == Constant.PAGE_START) {
                            getActivity().getSharedPreferences("flash_deal", Context.MODE_PRIVATE).edit().putString("data", response).apply();
                            featureEntity = en;
                            mPagerIndicator.removeAllViews();
                            if(featureEntity.data.slider != null && featureEntity.data.slider.size() > 0) {
                                header.setVisibility(View.VISIBLE);
                                initPageIndicator(featureEntity.data.slider.size());
                                viewPager.setAdapter(new ImagePageAdapter(featureEntity.data.slider));
                                viewPager.setOnPageChangeListener(new ImageSelectChangeListener());
                            } else {
                                header.setVisibility(View.GONE);
                            }

                            // A first page counts as full at PAGE_COUNT_SMALL or more brand deals;
                            // page then moves on, so the next load-more asks for the second page.
                            if(featureEntity.data.brand_deals != null && featureEntity.data.brand_deals.size() >= Constant.PAGE_COUNT_SMALL) {
                                mListView.setPullLoadEnable(true);
                                page++;
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                        } else {
                            // Later pages append brand deals. If PAGE_COUNT_SMALL were 10, a page
                            // of 10 keeps load-more on and moves page on, while a page of 7 is
                            // appended and ends paging.
                            if(en.data.brand_deals != null && en.data.brand_deals.size() == Constant.PAGE_COUNT_SMALL) {
                                featureEntity.data.brand_deals.addAll(en.data.brand_deals);
                                mListView.setPullLoadEnable(true);
                                page++;
                            } else {
                                if(en.data.brand_deals != null)
                                    featureEntity.data.brand_deals.addAll(en.data.brand_deals);
                                mListView.setPullLoadEnable(false);
                            }
                        }
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        // On a failed response page is not moved, so a retry or the next load-more
                        // asks for the same page again; a later page turns load-more back on for
                        // that.
                        if(isRefresh) {
                            mListView.stopRefresh();
                        } else {
                            if(page == Constant.PAGE_START)
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                            else
                                mListView.setPullLoadEnable(true);
                        }
                    }
                } catch (Exception e) {
                    // Parsing or binding errors take the same path as a response that reports
                    // failure.
                    e.printStackTrace();
                    if (isRefresh) {
                        mListView.stopRefresh();
                    } else {
                        if (page == Constant.PAGE_START)
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        else
                            mListView.setPullLoadEnable(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first load with nothing on screen falls back to retry; a failed later
                // page turns load-more back on, as the parse-failure branch does.
                if(isRefresh) {
                    mListView.stopRefresh();
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                } else if(page != Constant.PAGE_START) {
                    mListView.setPullLoadEnable(true);
                } else if(featureEntity == null) {
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }).request();
    }


    /**
     * Adds one 16 dp dot per slide, the first marked as selected to match the pager's first page.
     * Callers clear the row first.
     */
    private void initPageIndicator(int size) {
        for (int i = 0; i < size; i++) {
            TextView img = new TextView(getActivity());
            img.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dip2px(16), ScreenUtil.dip2px(16)));
            if (i == 0) {
                img.setBackgroundResource(R.drawable.tab_top_point_orange);
            } else {
                img.setBackgroundResource(R.drawable.tab_top_point_white);
            }
            mPagerIndicator.addView(img);
        }
    }

    class ImageSelectChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Marks only the dot at the selected position and resets every other dot.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
                if (i == position) {
                    mPagerIndicator.getChildAt(i).setBackgroundResource(R.drawable.tab_top_point_orange);
                } else {
                    mPagerIndicator.getChildAt(i).setBackgroundResource(R.drawable.tab_top_point_white);
                }
            }
        }
    }

    /**
     * Serves one ImageView per slide. The view itself is the page key, which isViewFromObject
     * compares and destroyItem removes.
     */
    class ImagePageAdapter extends PagerAdapter {
        private List<FlashDealResponseEntity.Slider> dataList = new ArrayList<>();
        DisplayImageOptions optionsRatio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.loading_ratio_2).showImageOnFail(R.drawable.failed_to_load_ratio_2).build();

        ImagePageAdapter(List<FlashDealResponseEntity.Slider> list) {
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The root of the slider_image layout has to be an ImageView for this cast.
            ImageView view = (ImageView) ImageView.inflate(getActivity(), R.layout.slider_image, null);
            ImageLoader.getInstance().displayImage(dataList.get(position).image_url, view, optionsRatio);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the slide from featureEntity's slider list, which every call site also
                    // passes as this adapter's list; the type string picks the target.
                    String key = featureEntity.data.slider.get(position).product_url;
                    String type = featureEntity.data.slider.get(position).type;
                    String itemName = featureEntity.data.slider.get(position).item_name;
                    if("product".equals(type)) {
                        DetailActivity.launch(getActivity(), key);
                    } else if("search".equals(type)) {
                        DealListActivity.launch(getActivity(), key, itemName);
                    } else if("category".equals(type)) {
                        DealListActivity.launch(getActivity(), key, itemName);
                    } else if("create".equals(type)) {
                        // A create slide opens login only when no user is logged in, and does
                        // nothing otherwise.
                        boolean isLogin = UserManager.isUserLogin(getActivity());
                        if(!isLogin) {
                            LoginRegisterActivity.launch(getActivity());
                        }
                    } else if("blog".equals(type)) {
                        // Blog slides open by item_id, not by product_url.
                        String url = "https://deals.example/appapi/Index/getBlogContent?id=" + featureEntity.data.slider.get(position).item_id;
                        BlogWebActivity.launch(getActivity(), url, itemName);
                    } else if("outerLink".equals(type)) {
                        // An outer link hands key to any app that can view the URI.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(key));
                        startActivity(i);
                    } else if("luxuries".equals(type)) {
                        // Tab slides go through the host activity: luxuries to 1, crazy_sale and
                        // cosmetics to 2, coming_soon and review to 3.
                        mSwitchTab.switchTab(1);
                    } else if("crazy_sale".equals(type)) {
                        mSwitchTab.switchTab(2);
                    } else if("coming_soon".equals(type)) {
                        mSwitchTab.switchTab(3);
                    } else if("cosmetics".equals(type)) {
                        mSwitchTab.switchTab(2);
                    } else if("review".equals(type)) {
                        mSwitchTab.switchTab(3);
                    }
                }
            });
            container.addView(view);
            return view;
        }
    }
}
