/*
 * Compound view for one deal card. It inflates the deal layout into itself over a bordered
 * background and shows the item's name, discount price, struck-through original price and image.
 * setData fills the views and registers the click listener, after which a tap opens DetailActivity
 * for the item's id. The same widget can be rebound by calling setData again with another deal.
 */
package com.belnotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.DetailActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.DealEntity;
import com.belnotor.android.util.StringUtil;

public class DealWidget extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private RectImageView image;
    private TextView name;
    private TextView price;
    private TextView originalPrice;
    private TextView time;

    DealEntity data;
    DisplayImageOptions optionsRatio;

    public DealWidget(Context context) {
        super(context);
        initView(context);
    }

    public DealWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DealWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors. Inflation has to come before the findViewById calls that
     * bind the fields.
     */
    private void initView(Context ctx) {
        mContext = ctx;

        setOrientation(VERTICAL);
        inflate(ctx, R.layout.deal_item, this);
        setBackgroundResource(R.drawable.deal_item_border);
        optionsRatio = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_ratio1)
                .showImageOnFail(R.drawable.failed_to_load_ratio1)
                .build();
        image = (RectImageView) findViewById(R.id.iv_deal);
        name = (TextView) findViewById(R.id.tv_deal_name);
        originalPrice = (TextView) findViewById(R.id.tv_original_price);
        price = (TextView) findViewById(R.id.tv_deal_price);
    }

    @Override
    public void onClick(View v) {
        DetailActivity.launch(mContext, data.item_id);
    }

    public void setData(DealEntity deal) {
        data = deal;
        name.setText(deal.item_name);
        // Both prices pass through StringUtil.formatPrice; the original price is the one drawn
        // struck through.
        price.setText(StringUtil.formatPrice(deal.discount_price));
        originalPrice.setText(StringUtil.formatPrice(deal.original_price));
        originalPrice.getPaint().setAntiAlias(true);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the current flags keeps the paint's other flags,
        // including the anti-aliasing set just above; setting it again on rebind changes nothing.
        originalPrice.getPaint().setFlags(originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageLoader.getInstance().displayImage(deal.image_url, image, optionsRatio);
        // Registered after data is assigned, so onClick has an item_id to read.
        setOnClickListener(this);
    }
}
