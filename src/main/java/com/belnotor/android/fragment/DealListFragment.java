/*
 * Shows the deals behind one must-buy entry. The key given to newInstance is posted as
 * product_url, and the returned deals fill a TabListAdapter inside a pull-to-refresh list. A
 * refresh, a load-more and a retry all post the same request and replace the whole list on
 * success, so there is no paging. The list field outlives the view, which lets onActivityCreated
 * show earlier results again instead of reloading, while an EmptyViewManager shows loading, retry
 * or no-data states.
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
import com.belnotor.android.util.TabListAdapter;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealListFragment extends Fragment{
    private TabListAdapter mListAdapter;
    private XListView mListView;
    private List<DealEntity> list = new ArrayList<>();
    private ImageView ivBackTop;

    private EmptyViewManager mViewManager;
    private String key;

    /**
     * The key is carried in the arguments bundle so that it is still there when the fragment is
     * recreated; onActivityCreated reads it back.
     */
    public static DealListFragment newInstance(String key) {
        DealListFragment fragment = new DealListFragment();
        Bundle bundle= new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) view.findViewById(R.id.list);
        mListAdapter = new TabListAdapter(getLayoutInflater(null), null);
        mListView.setAdapter(mListAdapter);
        // Load-more is never switched on in this class, since each request returns the full list.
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
        mListView.setPullLoadEnable(false);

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
        // The request posts key, so key must be set before any request runs; it is read here
        // before the first request.
        key  = getArguments().getString("key");
        // A non-empty list means this instance loaded data before its view was recreated, so that
        // data is bound to the new adapter.
        if (list == null || list.size() == 0) {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
            request();
        } else {
            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
            if (mListAdapter != null) {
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


    /**
     * Posts key as the form field product_url; a successful reply with data replaces list
     * entirely.
     */
    private void request() {
        HashMap<String, String> p = new HashMap<>();
        p.put("product_url", key);
        FormPost fp = new FormPost("https://shop.example/appapi/Index/getMustBuyDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply may arrive after the fragment is detached, and returning early
                        // avoids touching its views.
                        if (!isAdded()) {
                            return;
                        }
                        mListView.stopRefresh();
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);

                        if (!TextUtils.isEmpty(response)) {
                            try {
                                DealListEntity temp = new Gson().fromJson(response, DealListEntity.class);
                                // An unsuccessful reply or empty data leaves the current list and
                                // the normal state unchanged.
                                if (temp.isSuccess(getActivity())
                                        && temp.data != null
                                        && temp.data.size() > 0) {
                                    // The list is replaced rather than appended, so repeated
                                    // refreshes do not duplicate deals.
                                    list.clear();
                                    list.addAll(temp.data);
                                    mListAdapter.refresh(list);
                                }
                            } catch (Exception e) {
                                // A parse failure offers a retry.
                                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                            }
                        } else {
                            // An empty body shows the no-data view instead of the retry view.
                            mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NODATA);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network error stops the refresh indicator and offers a retry.
                        mListView.stopRefresh();
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                    }
                }, p);
        fp.request();
    }
}
