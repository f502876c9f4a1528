/*
 * Shows paged search results for the key passed in the fragment's arguments. newInstance stores
 * the key, and onViewCreated wires the list, the adapter, the back-to-top button, the load-more
 * listener and the empty-state manager. onActivityCreated then reads the key and starts the first
 * request only when no results are held. request builds a GET URL from the key, the page size and
 * the page number, and its handlers append results, advance page and switch the empty view between
 * loading, normal, no-data and retry. onActivityCreated must follow onViewCreated, because request
 * and its handlers use mViewManager and searchKey.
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
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.R;
import com.belnotor.android.entity.DealEntity;
import com.belnotor.android.entity.DealListEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.TabListAdapter;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.util.volley.Param;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
    /**
     * The fragment owns this list and it outlives the view; the adapter is given the same list, so
     * results survive a view rebuild.
     */
    private List<DealEntity> list = new ArrayList<>();
    private XListView mListView;
    private TabListAdapter mListAdapter;
    private ImageView ivBackTop;
    private EmptyViewManager mViewManager;
    /**
     * Next page to ask for. It starts at PAGE_START and moves on only after a non-empty page is
     * added, so a failed request is repeated with the same number.
     */
    private int page = Constant.PAGE_START;

    private String searchKey;

    /**
     * The key is stored under "key", which onActivityCreated reads back; a fragment built without
     * these arguments makes getArguments() return null there and throw.
     */
    public static SearchFragment newInstance(String key) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (XListView) view.findViewById(R.id.list);
        mListAdapter = new TabListAdapter(getLayoutInflater(null), list);
        mListView.setAdapter(mListAdapter);

        ivBackTop = (ImageView) view.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.smoothScrollToPosition(0);
            }
        });

        // onRefresh does nothing, so pulling down never reloads; only load-more fetches further
        // pages.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                request();
            }

            @Override
            public void onStartPullDown() {
                mListView.calculateTime();
            }
        });

        mViewManager = new EmptyViewManager(view, mListView);
        // Starts in the loading style; onActivityCreated switches it to normal when the list
        // already has results.
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                // page is not reset here, and it did not advance on the failure, so the retry asks
                // for the same page.
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                request();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchKey = getArguments().getString("key");
        // A view rebuilt over results already loaded shows them instead of asking again.
        if (list.isEmpty()) {
            request();
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        }
    }

    /**
     * Each call asks for one page: "key", "page_count" = PAGE_COUNT and "page" = the current page
     * are appended to the search URL.
     */
    private void request() {
        Param p = new Param();
        p.put("key", searchKey);
        p.put("page_count", Constant.PAGE_COUNT);
        p.put("page", page);
        String url = Param.appendToUrl(p, "https://shop.example/appapi/Index/search");
        JsonGet jsonRequest = new JsonGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; getActivity()
                // and the views would then be unusable, so the result is dropped.
                if (!isAdded()) return;
                // A first-page response replaces the loading view before the body is checked; the
                // branches below may then switch it to retry or no-data.
                if (page == Constant.PAGE_START) {
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                }

                // An empty body, or the literal text "null" in any case, counts as no results.
                if (!TextUtils.isEmpty(response) && !"null".equalsIgnoreCase(response)) {
                    try {
                        DealListEntity temp = new Gson().fromJson(response, DealListEntity.class);
                        if (temp.isSuccess(getActivity()) && temp.data != null && temp.data.size() > 0) {
                            list.addAll(temp.data);
                            mListAdapter.refresh(list);
                            // Load-more stays on only when a full page came back; for example,
                            // PAGE_COUNT items keep it on, and fewer mark the last page.
                            mListView.setPullLoadEnable(temp.data.size() >= Constant.PAGE_COUNT);
                            // Only a page that was shown moves page on, so a retry after a failed
                            // first page asks for that page again.
                            page++;
                        } else {
                            // An unsuccessful result or an empty data list ends paging; on the
                            // first page the view stays normal, showing an empty list.
                            mListView.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        // A body that fails to parse shows retry on the first page and stops
                        // load-more on later ones.
                        if (page == Constant.PAGE_START) {
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                } else {
                    if (page == Constant.PAGE_START) {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error on the first page shows retry. On a later page it re-enables
                // load-more, so pulling again asks for the same, unadvanced page.
                if (page == Constant.PAGE_START) {
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }
        });

        jsonRequest.request();
    }
}
