package com.belnotor.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnotor.android.R;
import com.belnotor.android.view.BeautyWallFragment;

/**
 * Two-tab host. Beauty wall and product review are child fragments sharing one container, switched
 * with hide/show. beautyWallIndicator and productReviewIndicator mark the active tab.
 */
public class StarReviewFragment extends Fragment {

    public static StarReviewFragment newInstance() {
        return new StarReviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_star_review, container, false);
    }


    /**
     * These instances are made with the fragment. The tag checks below skip adding a child when
     * one with that tag already exists, and then take that restored child instead.
     */
    Fragment beautyWall = BeautyWallFragment.newInstance();
    Fragment productReview = ProductReviewFragment.newInstance();
    private View beautyWallIndicator;
    private View productReviewIndicator;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        beautyWallIndicator = view.findViewById(R.id.tab_1);
        productReviewIndicator = view.findViewById(R.id.tab_2);
        // Adding only when the tag is absent avoids stacking a second copy in the container when
        // the view is rebuilt.
        if (getChildFragmentManager().findFragmentByTag("product") == null) {
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, at the cost of possibly losing it on restore.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_container, productReview, "product")
                    .commitAllowingStateLoss();
        } else {
            productReview = getChildFragmentManager().findFragmentByTag("product");
        }
        if (getChildFragmentManager().findFragmentByTag("beauty") == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_container, beautyWall, "beauty")
                    .commitAllowingStateLoss();
        } else {
            beautyWall = getChildFragmentManager().findFragmentByTag("beauty");
        }
        // The beauty wall is the tab shown first, matching beautyWallIndicator as the visible one.
        getChildFragmentManager().beginTransaction()
                .hide(productReview)
                .show(beautyWall)
                .commitAllowingStateLoss();

        beautyWallIndicator.setVisibility(View.VISIBLE);
        productReviewIndicator.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.tab_beauty_wall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().hide(productReview).show(beautyWall).commitAllowingStateLoss();
                beautyWallIndicator.setVisibility(View.VISIBLE);
                productReviewIndicator.setVisibility(View.INVISIBLE);
            }
        });
        view.findViewById(R.id.tab_product_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChildFragmentManager().beginTransaction().hide(beautyWall).show(productReview).commitAllowingStateLoss();
                productReviewIndicator.setVisibility(View.VISIBLE);
                beautyWallIndicator.setVisibility(View.INVISIBLE);
            }
        });
    }
}
