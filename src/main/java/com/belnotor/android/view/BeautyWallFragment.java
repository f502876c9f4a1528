/*
 * Paged list fragment that loads beauty-wall entries with JsonGet and shows them in an XListView
 * under a header image. The field page holds the next page to fetch. Pull-to-refresh, the
 * empty-view retry and first display reset it to PAGE_START, load-more reuses it, and a successful
 * response that leaves the list non-empty increments it. Each response replaces the shared list
 * for the first page or is appended to it for later pages, and the adapter renders that list.
 * EmptyViewManager switches between loading, retry, no-data and normal states by outcome. Tapping
 * a row opens the entry's blog page in BlogWebActivity.
 */
package com.belnotor.android.view;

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
import com.belnotor.android.BlogWebActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.BeautyWallEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.volley.JsonGet;

import java.util.ArrayList;
import java.util.List;

public class BeautyWallFragment extends Fragment  {

    private XListView mListView;
    private EmptyViewManager mViewManager;
    private ImageView header;

    private BeautyWallAdapter mListAdapter;
    /**
     * Lives on the fragment rather than the view, so its entries survive view recreation;
     * onActivityCreated relies on that to redisplay them without a request.
     */
    private List<BeautyWallEntity.ReviewEn> list = new ArrayList<BeautyWallEntity.ReviewEn>();
    public int page = Constant.PAGE_START;
    private ImageView ivBackTop;

    public static BeautyWallFragment newInstance() {
        return new BeautyWallFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beautywall, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header image view sits above the entries; request fills it only when the first page
        // arrives.
        header = (ImageView) this.getLayoutInflater(null).inflate(R.layout.review_header, null);
        mListView = (XListView) view.findViewById(R.id.list);
        mListView.addHeaderView(header);

        mListAdapter = new BeautyWallAdapter(this.getLayoutInflater(null));
        mListView.setAdapter(mListAdapter);
        // Load-more starts enabled. request turns it off after a short page and back on after a
        // failed or empty later page.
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
                // Refresh restarts at the first page; its response clears the list before adding
                // the new entries.
                page = Constant.PAGE_START;
                request(page);
            }

            @Override
            public void onLoadMore() {
                // Fetches page as it stands, which already points one past the last page loaded.
                request(page);
            }

            @Override
            public void onStartPullDown() {
                mListView.calculateTime();
            }
        });

        mViewManager = new EmptyViewManager(view, mListView);
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                // Retry shows the loading state and starts over from the first page.
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                page = Constant.PAGE_START;
                request(page);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a recreated view the kept entries are redisplayed without a request; only an empty
        // list triggers the first load. This runs after onViewCreated, so mViewManager and
        // mListAdapter already exist here.
        if (list != null && list.size() != 0) {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
            page = Constant.PAGE_START;
            request(page);
        }
    }

    /**
     * localPage is final so the callbacks know which page this response belongs to, even if the
     * page field changes before it arrives.
     */
    public void request(final int localPage) {
        // The URL carries the page number, with Constant.PAGE_COUNT as the page size.
        String url = String.format("https://shop.example/appapi/Index/getBeautywall?page=%s&page_size=%s", localPage, Constant.PAGE_COUNT);
        JsonGet get = new JsonGet(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached; returning early
                        // avoids touching its views and getActivity() then.
                        if (!isAdded()) {
                            return;
                        }

                        // Both indicators are stopped whichever gesture started the request.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();


                        if (!TextUtils.isEmpty(response)) {
                            try {
                                Gson gson = new Gson();
                                BeautyWallEntity temp = gson.fromJson(response, BeautyWallEntity.class);
                                // A failed status or missing data shows the retry state, and so
                                // does any exception while parsing, such as malformed JSON.
                                if (temp.isSuccess(getActivity())) {
                                    if (temp.data==null || temp.data.data==null) {
                                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                                        return;
                                    }
                                    // For the first page the old entries are dropped and the
                                    // header image is reloaded from img_url; later pages only
                                    // append.
                                    if (localPage == Constant.PAGE_START) {
                                        list.clear();
                                        ImageLoader.getInstance().displayImage(
                                                temp.data.img_url,
                                                header,
                                                new DisplayImageOptions.Builder()
                                                        .cacheInMemory(true)
                                                        .cacheOnDisk(true)
                                                        .showImageOnLoading(R.drawable.loading_ratio_2)
                                                        .showImageOnFail(R.drawable.failed_to_load_ratio_2)
                                                        .build()
                                        );
                                    }
                                    list.addAll(temp.data.data);
                                    // A short page, with fewer than PAGE_COUNT entries, means
                                    // there is nothing more to load, so load-more is turned off; a
                                    // full page keeps it on.
                                    if (temp.data.data.size() < Constant.PAGE_COUNT) {
                                        mListView.setPullLoadEnable(false);
                                    } else {
                                        mListView.setPullLoadEnable(true);
                                    }

                                    // page advances only when the list holds entries after this
                                    // response; when the whole list is still empty it stays put
                                    // and the no-data view shows.
                                    if (list.size() == 0) {
                                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                                    } else {
                                        page++;
                                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                                }
                            } catch (Exception e) {
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                            }

                        } else {
                            // An empty body on the first page means no entries. On a later page
                            // load-more is enabled again so the user can try once more.
                            if (localPage == Constant.PAGE_START) {
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.stopRefresh();
                // A failed first page shows the retry view. A failed later page keeps the loaded
                // entries and re-enables load-more.
                if (localPage == Constant.PAGE_START) {
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }
        });
        get.request();
    }

    public void redirect(String url, String name) {
        BlogWebActivity.launch(getActivity(), url, name);
    }

    /**
     * Reads the fragment's list field directly, so calling notifyDataSetChanged after editing that
     * list is enough to refresh the rows.
     */
    private class BeautyWallAdapter extends BaseAdapter {

        LayoutInflater mLayoutInflater;
        DisplayImageOptions optionsRatio;

        public BeautyWallAdapter(LayoutInflater layoutInflater) {
            super();
            mLayoutInflater = layoutInflater;
            optionsRatio = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.loading_ratio1)
                    .showImageOnFail(R.drawable.failed_to_load_ratio1)
                    .build();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public BeautyWallEntity.ReviewEn getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a new row is inflated and its views looked up once. A recycled row
            // gets its holder back from its tag, which is set at the end in both cases.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.review_item, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BeautyWallEntity.ReviewEn item = getItem(position);
            // Built per row from blogid and captured with the title by the click listener below.
            // That listener is rebound on every bind, so a recycled row opens its current entry.
            final String url = "https://shop.example/appapi/Index/getBlogContent?id="
                    + item.blogid;
            final String name = item.title;
            ImageLoader.getInstance().displayImage(item.img_url, holder.imageView, optionsRatio);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect(url, name);
                }
            });
            holder.title.setText(item.title);
            holder.content.setText(item.content);
            holder.time.setText(item.time);

            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Static, so holders keep no reference to the fragment.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView content;
        TextView time;
    }
}
