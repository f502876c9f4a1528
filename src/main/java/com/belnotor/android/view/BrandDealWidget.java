/*
 * Compound view that inflates the brand-deal item layout into itself and shows one brand deal's
 * name and image. setData stores the deal and only then registers the click listener, so a tap
 * opens BrandDealListActivity for that brand's id and name. Before setData no listener is set and
 * taps do nothing.
 */
package com.belnotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.BrandDealListActivity;
import com.belnotor.android.R;
import com.belnotor.android.entity.FlashDealResponseEntity;

public class BrandDealWidget extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private RectImageView image;
    private TextView name;
    private FlashDealResponseEntity.BrandDeal data;
    DisplayImageOptions optionsRatio2;

    public BrandDealWidget(Context context) {
        super(context);
        initView(context);
    }

    public BrandDealWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrandDealWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here. The layout must be inflated before findViewById can find
     * the image and name views inside it.
     */
    private void initView(Context ctx) {
        mContext = ctx;
        inflate(ctx, R.layout.feature_brand_deal_item, this);
        setOrientation(VERTICAL);
        // Images are cached in memory and on disk, with placeholder drawables shown while loading
        // and on failure.
        optionsRatio2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading_ratio_2)
                .showImageOnFail(R.drawable.failed_to_load_ratio_2)
                .build();
        image = (RectImageView) findViewById(R.id.iv_brand_deal);
        name = (TextView) findViewById(R.id.tv_brand_deal_name);
    }

    @Override
    public void onClick(View v) {
        BrandDealListActivity.launch(mContext, data.brand_id, data.brand_name);
    }

    public void setData(FlashDealResponseEntity.BrandDeal deal) {
        data = deal;
        // deal must not be null, since its fields are read right away.
        name.setText(data.brand_name);
        ImageLoader.getInstance().displayImage(data.image_url, image, optionsRatio2);
        setOnClickListener(this);
    }
}
