/*
 * Shows coming-soon items in a pull-to-refresh list. request fetches them with Volley, parses them
 * with Gson into ComingSoonResponseEntity, and copies them into the list field that the adapter
 * reads for each row. EmptyViewManager switches the screen among the loading, normal, no-data and
 * retry states as a request starts, succeeds or fails. onViewCreated must run first, because it
 * builds the list view and the manager that the first load in onActivityCreated uses. Tapping a
 * row opens a blog page for that item.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.BlogWebActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.ComingSoonResponseEntity;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class ComingSoonFragment extends Fragment {
    private XListView mListView;
    private ComingSoonAdapter mListAdapter;
    private ImageView ivBackTop;

    public static ComingSoonFragment newInstance() {
        return new ComingSoonFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coming_soon, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.list);
        mListAdapter = new ComingSoonAdapter(getLayoutInflater(null));
        mListView.setAdapter(mListAdapter);
        // Only pull-to-refresh is used, so the onLoadMore callback below stays empty.
        mListView.setPullLoadEnable(false);

        ivBackTop = (ImageView) view.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.smoothScrollToPosition(0);
            }
        });

        // Pull-to-refresh reruns the same request, which replaces the list contents.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                request();
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onStartPullDown() {
                mListView.calculateTime();
            }
        });

        // Retry switches to the loading state before requesting again, so the retry prompt gives
        // way to progress at once.
        mViewManager = new EmptyViewManager(view, mListView);
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                request();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list belongs to the fragment, not to its view, so when the view is rebuilt, earlier
        // items are kept. In that case only the adapter is refreshed and no request is sent; a
        // fetch happens only when the list is empty.
        if (list == null || list.size() == 0) {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
            request();
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求
     *
     */
    private void request() {
        new JsonGet("https://shop.example/appapi/Index/comingSoon", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity, when
                // getActivity would return null and the views are no longer shown.
                if (isAdded()) {
                    mListView.stopRefresh();
                    // An empty body shows the no-data state rather than retry.
                    if (TextUtils.isEmpty(response)) {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        try {
                            // Malformed JSON, or a null parse result, ends in the catch below and
                            // shows retry.
                            ComingSoonResponseEntity temp = new Gson().fromJson(response, ComingSoonResponseEntity.class);
                            // isSuccess may itself log the user out and open the login screen;
                            // that path also shows retry here.
                            if (temp.isSuccess(getActivity())) {
                                if (temp.data!=null&&temp.data.coming_soon!=null) {
                                    // The list is cleared before copying, so contents are
                                    // replaced, not appended. For example, a refresh returning 3
                                    // items after 5 were shown leaves exactly 3.
                                    list.clear();
                                    list.addAll(temp.data.coming_soon);
                                    if (list.size() == 0) {
                                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                                    } else {
                                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // A missing data object or coming_soon list counts as a failed
                                    // reply, not as an empty one.
                                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                                }
                            } else {
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                            }
                        } catch (Exception e) {
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors stop the refresh animation and show retry.
                mListView.stopRefresh();
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
            }
        }).request();
    }

    /**
     * Filled by request and read by the adapter; it is created with the fragment, so it is not
     * null and outlives view recreation.
     */
    private List<ComingSoonResponseEntity.ComingSoonItem> list = new ArrayList<>();

    private EmptyViewManager mViewManager;

    /**
     * Caches the row's ImageView so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView imageView;
    }

    private class ComingSoonAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;
        /**
         * Display options shared by every row: images are cached in memory and on disk, with
         * placeholder drawables shown while loading and on failure.
         */
        DisplayImageOptions optionsRatio;

        public ComingSoonAdapter(LayoutInflater layoutInflater) {
            mLayoutInflater = layoutInflater;
            optionsRatio = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.loading_ratio26)
                    .showImageOnFail(R.drawable.failed_to_load_ratio_26)
                    .build();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public ComingSoonResponseEntity.ComingSoonItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New rows are inflated without a parent; reused rows get their holder back from the
            // tag that is set at the end of this method.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.fragment_coming_soon_list_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ComingSoonResponseEntity.ComingSoonItem item = getItem(position);
            // url and name are final locals, so the click listener keeps this row's item even
            // after the view is recycled for another position.
            final String url = "https://shop.example/appapi/Index/getBlogContent?id=" + item.item_id;
            final String name = item.item_name;
            ImageLoader.getInstance().displayImage(item.image_url, holder.imageView, optionsRatio);

            // The listener is replaced on every bind, so a recycled row opens its current item
            // rather than the previous one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogWebActivity.launch(getActivity(), url, name);
                }
            });
            // The tag must be set on newly inflated rows so that the next reuse finds the holder;
            // setting it again on reused rows changes nothing.
            convertView.setTag(holder);
            return convertView;
        }
    }
}
