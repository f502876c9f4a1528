/*
 * Backs a list view with a private list of brand deals, turning each position into a
 * BrandDealWidget filled through setData. The list is created empty and the class offers no way to
 * add to it, so getCount returns 0.
 */
package com.belnotor.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnotor.android.entity.FlashDealResponseEntity;
import com.belnotor.android.view.BrandDealWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand deal rows, each a BrandDealWidget. BrandDealActivity loads nothing, so the list stays
 * empty.
 */
public class BrandListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<FlashDealResponseEntity.BrandDeal> mList = new ArrayList<>();

    public BrandListAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FlashDealResponseEntity.BrandDeal getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a BrandDealWidget; any other convertView is
        // ignored and a new widget is built, so setData must overwrite everything a previous deal
        // set.
        BrandDealWidget widget = convertView instanceof BrandDealWidget ? (BrandDealWidget) convertView
                : new BrandDealWidget(mContext);
        widget.setData(getItem(position));
        return widget;
    }
}
