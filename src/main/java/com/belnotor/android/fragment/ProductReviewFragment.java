/*
 * Shows a paged list of product reviews under a header image, fetched as JSON and parsed with
 * Gson. onViewCreated wires up the list, the back-to-top button, the pull-to-refresh/load-more
 * listener and an empty-state manager. onActivityCreated starts the first fetch only when no
 * reviews are already held. request appends each page to the shared list field, which the inner
 * adapter reads directly, and moves page forward after a success so the next load-more asks for
 * the following page. Tapping a row opens that product's detail screen through redirect.
 */
package com.belnotor.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.belnotor.android.DetailActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.ProductReviewEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ProductReviewFragment extends Fragment {
    private XListView mListView;

    private EmptyViewManager mViewManager;

    private ImageView ivBackTop;

    private ProductReviewAdapter mListAdapter;

    private ImageView header;

    public static ProductReviewFragment newInstance() {
        return new ProductReviewFragment();
    }

    /**
     * Backing store read directly by ProductReviewAdapter; it belongs to the fragment instance
     * rather than the view, so items survive a view recreation and onActivityCreated can redisplay
     * them without refetching.
     */
    private List<ProductReviewEntity.ReviewEn> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beautywall, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root of review_header must be an ImageView for this cast to succeed; request later
        // loads the header picture into it when the first page arrives.
        header = (ImageView) getLayoutInflater(null).inflate(R.layout.review_header, null);
        mListView = (XListView) view.findViewById(R.id.list);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(header);
        mListAdapter = new ProductReviewAdapter(getLayoutInflater(null));
        mListView.setAdapter(mListAdapter);
        // Load-more starts enabled; each response turns it off when a short page shows there is
        // nothing further to fetch.
        mListView.setPullLoadEnable(true);
        ivBackTop = (ImageView) view.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.smoothScrollToPosition(0);
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh rewinds to the first page so the response branch clears the old items
                // before appending.
                page = Constant.PAGE_START;
                request(page);
            }

            @Override
            public void onLoadMore() {
                // No rewind here: page already points at the next unfetched page because it is
                // incremented after each successful response.
                request(page);
            }

            @Override
            public void onStartPullDown() {
                mListView.calculateTime();
            }
        });

        // The manager switches between loading, normal, no-data and retry displays; retry restarts
        // from the first page with the loading display shown.
        mViewManager = new EmptyViewManager(view, mListView);
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {

            @Override
            public void doRetry() {
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                page = Constant.PAGE_START;
                request(page);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reviews already present mean the view was rebuilt on a living fragment, so the adapter
        // is only refreshed instead of issuing a new request.
        if (list == null || list.size() == 0) {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
            page = Constant.PAGE_START;
            request(page);
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Next page number to request; it is reset to PAGE_START by refresh and retry and advanced
     * only in the success branch of request.
     */
    public int page = Constant.PAGE_START;
    /**
     * localPage is captured as final so the callbacks test the page this request asked for, not
     * whatever value page holds when the response arrives.
     */
    public void request(final int localPage) {
        new JsonGet(String.format("https://api.shop.example/appapi/Index/getProductreviews?page=%s&page_size=%s", localPage, Constant.PAGE_COUNT), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses that arrive after the fragment is detached are dropped, because the
                // views and getActivity would no longer be usable.
                if (!isAdded()) return;
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        ProductReviewEntity temp = new Gson().fromJson(response, ProductReviewEntity.class);
                        if (temp.isSuccess(getActivity())) {
                            if (temp.data != null && temp.data.data != null) {
                                // Only a first-page response clears the old items and reloads the
                                // header image from the response's img_url.
                                if (localPage == Constant.PAGE_START) {
                                    list.clear();
                                    ImageLoader.getInstance().displayImage(temp.data.img_url, header);
                                }
                                list.addAll(temp.data.data);
                                // 如果不够一页,显示没有更多数据布局
                                if (temp.data.data.size() < Constant.PAGE_COUNT) {
                                    // Worked example: with PAGE_COUNT at 20, a page of 12 items
                                    // disables load-more, while a page of exactly 20 keeps it
                                    // enabled even if the following page turns out to be empty.
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                                // The list can be empty here only after a first-page response with
                                // no items, since later pages never clear it. Otherwise the page
                                // counter advances whenever the list holds any item.
                                if (list.size() == 0) {
                                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                                } else {
                                    page++;
                                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                                    mListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A payload without data, a failed isSuccess check and a parse
                                // exception all end in the retry display.
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                            }
                        } else {
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        }
                    } catch (Exception e) {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                    }
                } else {
                    // An empty body on the first page means no reviews; on a later page it simply
                    // re-enables load-more so the user can pull again.
                    if (localPage == Constant.PAGE_START) {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the first page shows the retry display, while a later
                        // page keeps the items already shown and re-enables load-more.
                        mListView.stopRefresh();
                        if(localPage==Constant.PAGE_START){
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        }else{
                            mListView.setPullLoadEnable(true);
                        }

                    }
        }).request();
    }

    /**
     * Adapter that renders rows straight from the outer list field; optionsRatio caches images in
     * memory and on disk and shows placeholder drawables while loading and on failure.
     */
    private class ProductReviewAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;
        DisplayImageOptions optionsRatio;

        public ProductReviewAdapter(LayoutInflater inflater) {
            mLayoutInflater = inflater;
            optionsRatio = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.loading_ratio1)
                    .showImageOnFail(R.drawable.failed_to_load_ratio_26)
                    .build();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public ProductReviewEntity.ReviewEn getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ViewHolder pattern: child views are looked up once per inflated row, the holder is
            // tagged onto the row at the end of getView, and it is read back when the ListView
            // hands the row in again as convertView.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.product_review_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.name = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ProductReviewEntity.ReviewEn item = getItem(position);

            // The product id is captured for the click listener. The listener is replaced on every
            // bind, so a recycled row always opens the item it currently shows.
            final String id = item.productid;

            ImageLoader.getInstance().displayImage(item.img_url, holder.imageView, optionsRatio);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect(id);
                }
            });
            holder.title.setText(item.title);
            holder.content.setText(item.content);
            holder.time.setText(item.time);

            holder.name.setText(item.username);

            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Caches one row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {

        ImageView imageView;

        TextView title;
        TextView content;
        TextView time;
        TextView name;

    }

    /**
     * Parses the review's product id as a long; a null or non-numeric id throws and is swallowed,
     * so the tap does nothing.
     */
    public void redirect(String id){
        try{
            DetailActivity.launch(getActivity(), Long.parseLong(id));
        }catch (Exception e){

        }

    }
}
