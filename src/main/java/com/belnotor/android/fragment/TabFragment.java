/*
 * Shows a paged deal list for the category passed in the arguments, with pull-to-refresh and
 * load-more. onViewCreated wires the list, the adapter and the empty-state manager.
 * onActivityCreated reads the category and either loads the first page or refreshes the adapter
 * from results already held. request appends each page to the shared list; on the first page it
 * clears the list first, so a refresh, which resets page, replaces the results. page advances
 * after any non-empty response body, so refresh and retry reset it before asking again.
 * onActivityCreated must follow onViewCreated, because it uses mViewManager and mListAdapter.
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

public class TabFragment extends Fragment {
    /**
     * Lives as long as the fragment, so results survive a view rebuild. The adapter is created
     * empty and receives this list through refresh.
     */
    private List<DealEntity> list = new ArrayList<>();
    private XListView mListView;
    private TabListAdapter mListAdapter;
    private ImageView ivBackTop;
    private EmptyViewManager mViewManager;
    /**
     * Page number sent with the next request; it is reset to PAGE_START by refresh and retry.
     */
    private int page = Constant.PAGE_START;

    private String category;

    /**
     * onActivityCreated reads the category back from "category"; a fragment built without these
     * arguments gets null from getArguments() there.
     */
    public static TabFragment newInstance(String category) {
        TabFragment fragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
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
        // The adapter starts with no data; every update comes through refresh(list).
        mListAdapter = new TabListAdapter(getLayoutInflater(null), null);
        mListView.setAdapter(mListAdapter);
        // Load-more stays off until a first response shows a full page.
        mListView.setPullLoadEnable(false);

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
                // Resetting to the first page makes the response handler clear the list, so a
                // refresh replaces results instead of appending duplicates.
                page = Constant.PAGE_START;
                request();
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
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                // Retry also restarts at the first page, since a failed first response may already
                // have advanced page.
                page = Constant.PAGE_START;
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
                request();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        category = getArguments().getString("category");
        // A new view over held results gets a new, empty adapter, so it must be refreshed with the
        // list instead of reloading.
        if (list == null || list.size() == 0) {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
            request();
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
            if (mListAdapter!=null){
                mListAdapter.refresh(list);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void request() {
        Param p = new Param();
        p.put("category", category);
        p.put("page_count", Constant.PAGE_COUNT);
        p.put("page", page);
        String url = Param.appendToUrl(p, "https://shop.example/appapi/Index/categoryList");
        JsonGet jsonRequest = new JsonGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops responses that arrive after the fragment has left its activity.
                if (!isAdded()) return;
                // Only a first-page response ends the pull-down animation and clears the loading
                // style; the branches below may then show retry or no-data.
                if (page == Constant.PAGE_START) {
                    mListView.stopRefresh();
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        DealListEntity temp = new Gson().fromJson(response, DealListEntity.class);
                        if (temp.isSuccess(getActivity()) && temp.data != null && temp.data.size() > 0) {
                            if (page == Constant.PAGE_START) {
                                list.clear();
                            }
                            list.addAll(temp.data);
                            mListAdapter.refresh(list);
                            // A full page (PAGE_COUNT items) keeps load-more on, and a short page
                            // marks the end.
                            mListView.setPullLoadEnable(temp.data.size() >= Constant.PAGE_COUNT);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        if (page == Constant.PAGE_START) {
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                    // Runs for every non-empty body, including a failed parse or an unsuccessful
                    // result. For example, a bad first page moves page to PAGE_START + 1, which is
                    // why retry and refresh reset it.
                    page++;
                } else {
                    // An empty body on the first page shows no-data; on later pages it just ends
                    // paging.
                    if (page == Constant.PAGE_START) {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error on the first page stops the refresh and shows retry. On later
                // pages it re-enables load-more without advancing page, so the same page is asked
                // for again.
                if (page == Constant.PAGE_START) {
                    mListView.stopRefresh();
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }
        });

        jsonRequest.request();
    }
}
