/*
 * Lays out one deal row and fills it in two steps. The constructor inflates the layout, looks up
 * the child views once and strikes through the original price. setData then writes a deal into
 * those views, starts the image load and only then attaches the click listener, so a tap always
 * reads the deal stored by the latest setData call.
 */
package com.belnotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.DetailActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.DealEntity;
import com.belnotor.android.util.StringUtil;

/**
 * List row for one deal: image beside name, price and struck-through original price, with an
 * optional line of the amount left and the time until the deal ends. Tapping it opens the item
 * detail, as DealWidget does.
 */
public class SingleRowDealWidget extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private RectImageView image;
    private TextView name;
    private TextView price;
    private TextView originalPrice;
    private TextView left;
    private TextView countDown;

    /**
     * Written by setData and read by onClick.
     */
    DealEntity data;
    DisplayImageOptions optionsRatio;

    public SingleRowDealWidget(Context context) {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        inflate(context, R.layout.single_row_deal_item, this);
        // Built per widget and reused by every setData call: images are cached in memory and on
        // disk, with placeholders shown while loading and after a failed load.
        optionsRatio = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_ratio1)
                .showImageOnFail(R.drawable.failed_to_load_ratio1)
                .build();
        image = (RectImageView) findViewById(R.id.iv_single_deal);
        name = (TextView) findViewById(R.id.tv_single_name);
        price = (TextView) findViewById(R.id.tv_single_price);
        originalPrice = (TextView) findViewById(R.id.tv_single_original_price);
        left = (TextView) findViewById(R.id.tv_single_left);
        countDown = (TextView) findViewById(R.id.tv_single_count_down);
        // OR-ing keeps the paint's current flags and adds strike-through and anti-aliasing.
        originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onClick(View v) {
        DetailActivity.launch(mContext, data.item_id);
    }

    public void setData(DealEntity deal) {
        setData(deal, false);
    }

    /**
     * showStock shows the amount left and, while the deal runs, the count-down to its end.
     */
    public void setData(DealEntity deal, boolean showStock) {
        data = deal;
        name.setText(deal.item_name);
        price.setText(StringUtil.formatPrice(deal.discount_price));
        originalPrice.setText(StringUtil.formatPrice(deal.original_price));
        left.setVisibility(showStock ? VISIBLE : GONE);
        // The text is filled even when the line is hidden, so showing it later needs no second
        // call.
        left.setText(mContext.getString(R.string.single_deal_left, deal.amount_left));
        // With showStock false no count-down is computed and the line is hidden; otherwise it
        // shows only when StringUtil.countDown returns text.
        String time = showStock ? StringUtil.countDown(System.currentTimeMillis(), deal.end_date_time) : null;
        countDown.setVisibility(time != null ? VISIBLE : GONE);
        // Cleared when hidden, so a widget given a new deal keeps no count-down from the previous
        // one.
        countDown.setText(time == null ? "" : mContext.getString(R.string.single_deal_ends_in, time));
        ImageLoader.getInstance().displayImage(deal.image_url, image, optionsRatio);
        setOnClickListener(this);
    }
}
