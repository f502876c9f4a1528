/*
 * Shows one product's details, loaded from the server either by numeric id (GET) or by a product
 * key sent as a form field (POST), then lets a logged-in user pick one variant and a quantity to
 * add to the shop cart or buy now. onCreate reads the launch extras, builds the views and calls
 * request; a successful response is stored in detail and rendered by setUpDetail, which fills the
 * image pager, prices, description and one checkbox per variant. The variant checkboxes in
 * mFloatLayout act as single-select and hold the current selection. The buy and cart buttons read
 * that selection and open NumberPickFragment, whose onNumerSelect callback posts the cart request.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.entity.CollectionEntity.Collection;
import com.belnotor.android.entity.ProductDetailEntity;
import com.belnotor.android.fragment.NumberPickFragment;
import com.belnotor.android.fragment.NumberPickFragment.OnNumberSelectListener;
import com.belnotor.android.util.ScreenUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;
import com.belnotor.android.view.EmptyViewManager.EmptyInterface;
import com.belnotor.android.view.EmptyViewManager.EmptyStyle;
import com.belnotor.android.view.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apmem.tools.layouts.FlowLayout;
import org.apmem.tools.layouts.FlowLayout.LayoutParams;

public class DetailActivity extends BaseFragmentActivity implements
        OnClickListener, OnNumberSelectListener {
    private ViewPager mViewPager;
    private ImagePageAdapter mAdapter;
    private LinearLayout mPagerIndicator;
    private ImageSelectChangeListener mListener;
    private TextView tvOriginalPrice;
    private TextView tvName;
    private TextView tvDiscountPrice;
    private TextView tvShippingPolicy;
    private TextView tvProductDesc;
    private FlowLayout mFloatLayout;
    private TextView tvType;
    /**
     * Null until a response parses; afterwards setUpDetail, the click handlers, share and the
     * variant listener all read detail.data from it.
     */
    private ProductDetailEntity detail = null;
    private TextView tvCountDown;
    private ScrollView mScrollView;
    private EmptyViewManager mViewManager;
    /**
     * Only meaningful when key is empty; otherwise it stays 0 and is not sent.
     */
    private long mId;
    /**
     * A non-empty key selects the POST lookup in request and takes priority over any id extra.
     */
    private String key;

    /**
     * Opens the screen for a product id; a null context is ignored and nothing starts.
     */
    public static void launch(Context mContext, long id) {
        if (mContext != null) {
            Intent i = new Intent(mContext, DetailActivity.class);
            i.putExtra("id", id);
            mContext.startActivity(i);
        }
    }
    
    /**
     * Opens the screen for a product key; onCreate prefers this over an id.
     */
    public static void launch(Context mContext, String key) {
        if (mContext != null) {
            Intent i = new Intent(mContext, DetailActivity.class);
            i.putExtra("key", key);
            mContext.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The id extra is read only when no key was passed, so a launch carrying both uses the key
        // and leaves mId at 0.
        key = getIntent().getStringExtra("key");
        if(TextUtils.isEmpty(key)){
            mId = getIntent().getLongExtra("id", 0);
        }
        initView();
        request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        // The manager wraps the scroll view and starts in the loading state until request's
        // callbacks switch it to normal or retry.
        mViewManager = new EmptyViewManager(this, mScrollView);
        mViewManager.setType(EmptyStyle.EmptyStyle_LOADING);
        mViewManager.setEmptyInterface(new EmptyInterface() {
            @Override
            public void doRetry() {
                // Retry repeats the same kind of lookup (id or key) chosen in request, then shows
                // the loading state again.
                request();
                mViewManager.setType(EmptyStyle.EmptyStyle_LOADING);
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_product_show).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.btn_shop_cart).setOnClickListener(this);

        tvOriginalPrice = (TextView) findViewById(R.id.tv_original_price);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDiscountPrice = (TextView) findViewById(R.id.tv_discount_price);
        tvShippingPolicy = (TextView) findViewById(R.id.tv_shipping_policy);
        tvCountDown = (TextView) findViewById(R.id.tv_counting_down);
        tvCountDown.setVisibility(View.GONE);
        tvProductDesc = (TextView) findViewById(R.id.tv_product_desc);
        mFloatLayout = (FlowLayout) findViewById(R.id.fl_layout);
        tvType = (TextView) findViewById(R.id.tv_type);
        // The top cart icon opens the cart directly, with no login or variant check, unlike the
        // cart and buy buttons handled in onClick.
        findViewById(R.id.iv_shop_cart).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ShopCartActivity.launch(DetailActivity.this);
            }
        });
    }

    private void request() {
        if(TextUtils.isEmpty(key)){
            // For example mId 42 yields a query string ending in id=42; a launch without an id
            // extra queries id=0.
            String url = String.format("https://shop.example/appapi/Index/productDetail?id=%d", mId);
            new JsonGet(url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        detail = new Gson().fromJson(response,
                                ProductDetailEntity.class);
                        // Both the server success check and non-null data are required; otherwise
                        // the server message is toasted and the retry view is shown.
                        if(detail.isSuccess(DetailActivity.this) && detail.data != null){
                            mViewManager.setType(EmptyStyle.EmptyStyle_NORMAL);
                            setUpDetail();
                        } else{
                            ToastUtil.showToast(DetailActivity.this, detail.message);
                            mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
                        }
                    } catch (Exception e) {
                        mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
                }
            }).request();
        } else{
            String url = "https://shop.example/appapi/Index/getMustBuyDetail";
            HashMap<String, String> map = new HashMap<String, String>();
            // The key is sent as the product_url form field.
            map.put("product_url", key);
            new FormPost(url, new Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        detail = new Gson().fromJson(response,
                                ProductDetailEntity.class);
                        if(detail.isSuccess(DetailActivity.this) && detail.data != null){
                            mViewManager.setType(EmptyStyle.EmptyStyle_NORMAL);
                            setUpDetail();
                        } else{
                            ToastUtil.showToast(DetailActivity.this, detail.message);
                            mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
                        }
                    } catch (Exception e) {
                        mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mViewManager.setType(EmptyStyle.EmptyStyle_RETRY);
                }
            }, map).request();
        }
    }

    private void setUpDetail() {
        // The dots are added before the adapter is attached so onPageSelected can find one child
        // per image; the first dot is already orange, matching page 0.
        initPageIndicator(detail.data.image_url_list.size());
        mAdapter = new ImagePageAdapter(detail.data.image_url_list);
        mListener = new ImageSelectChangeListener();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mListener);
        mViewPager.setCurrentItem(0);

        // The strike-through spans the whole string including the "SGD " prefix, while the
        // discount price below is shown without the prefix.
        String s = "SGD "+StringUtil.formatPrice(detail.data.original_price);
        SpannableString sp = new SpannableString(s);
        sp.setSpan(new StrikethroughSpan(), 0, s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvOriginalPrice.setText(sp);
        tvDiscountPrice.setText(StringUtil.formatPrice(detail.data.discount_price));
        tvName.setText(detail.data.item_name);
        if (TextUtils.isEmpty(detail.data.shipping_policy)) {
            tvShippingPolicy.setVisibility(View.GONE);
        } else {
            tvShippingPolicy.setVisibility(View.VISIBLE);
            tvShippingPolicy.setText(detail.data.shipping_policy);
        }
        
        // Each map entry becomes "<b>key</b> : value", joined by <br/>; for entries Color=Red and
        // Size=M the text is "<b>Color</b> : Red<br/><b>Size</b> : M", in the map's iteration
        // order.
        if(detail.data.product_description != null){
            StringBuilder sb = new StringBuilder("");
            Iterator<Entry<String,String>> iterator = detail.data.product_description.entrySet().iterator();
            boolean isFirst = true;
            while(iterator.hasNext()){
                Entry<String,String> entry = iterator.next();
                if(isFirst) isFirst = false;
                else sb.append("<br/>");
                sb.append("<b>").append(entry.getKey()).append("</b> : ").append(entry.getValue());
            }
            tvProductDesc.setText(Html.fromHtml(sb.toString()));
        }
        // The variant section is filled only when the collection has at least one item; otherwise
        // no checkboxes exist and the buy and cart buttons fall back to the select-item toast.
        if(detail.data.product_collections != null && detail.data.product_collections.items != null && detail.data.product_collections.items.size() > 0){
            tvType.setText(detail.data.product_collections.display_name);
            // With exactly one variant it is pre-selected, but only if it is in stock.
            boolean flag = false;
            if(detail.data.product_collections.items.size() == 1){
                flag = true;
            }
            for(int i = 0; i < detail.data.product_collections.items.size(); i++){
                Collection item = detail.data.product_collections.items.get(i);
                CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.item_type, null);
                cb.setText(item.display_text);
                // The variant id is kept as the tag; selection, price lookup and the picker all
                // identify the variant by it, and it is cast back to String when read.
                cb.setTag(item.sub_item_id);
                FlowLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, ScreenUtil.dip2px(8),ScreenUtil.dip2px(16), 0);
                cb.setLayoutParams(params);
                cb.setOnCheckedChangeListener(typeChangeListener);
                // Out-of-stock variants (quantity zero or below) are disabled and never
                // auto-checked; for a single variant with quantity 0 nothing is selected.
                if(item.sub_item_qty <= 0) cb.setEnabled(false);
                else{
                    if(flag && i == 0){
                        // The listener is attached on the line above, so checking here fires
                        // typeChangeListener and the prices switch to this variant's values.
                        cb.setChecked(true);
                    }
                }
                mFloatLayout.addView(cb);
            }
        }
    }
    
    /**
     * Makes the variant checkboxes behave as a single choice and shows the checked variant's
     * prices.
     */
    CompoundButton.OnCheckedChangeListener typeChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                String tagId = (String) buttonView.getTag();
                int count = mFloatLayout.getChildCount();
                for(int i = 0; i < count; i++){
                    View v = mFloatLayout.getChildAt(i);
                    if(v instanceof CheckBox){
                        // Unchecking the others re-enters this callback with isChecked false,
                        // which the outer if ignores; comparing tags keeps the box just checked.
                        if( ((CheckBox) v).isChecked() && !tagId.equals(v.getTag())) ((CheckBox) v).setChecked(false);
                    }
                }
                // Finds the checked variant by id and shows its prices in the same format
                // setUpDetail uses; if no item matches, the product prices stay.
                for(Collection item : detail.data.product_collections.items){
                    if(tagId.equals(item.sub_item_id)){
                        String s = "SGD "+StringUtil.formatPrice(item.original_price);
                        SpannableString sp = new SpannableString(s);
                        sp.setSpan(new StrikethroughSpan(), 0, s.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvOriginalPrice.setText(sp);
                        tvDiscountPrice.setText(StringUtil.formatPrice(item.discount_price));
                        break;
                    }
                }
            } 
        }
    };

    /**
     * Adds one 16dp dot per image, the first orange and the rest white.
     */
    private void initPageIndicator(int size) {
        TextView indicator;
        for (int i = 0; i < size; i++) {
            indicator = new TextView(this);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dip2px(16),
                    ScreenUtil.dip2px(16)));
            if (i == 0) {
                indicator.setBackgroundResource(R.drawable.tab_top_point_orange);
            } else {
                indicator.setBackgroundResource(R.drawable.tab_top_point_white);
            }
            mPagerIndicator.addView(indicator);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_shop_cart:
            // Login is checked before anything else; a logged-out user is sent to the login screen
            // and nothing else happens.
            if (!UserManager.isUserLogin(this)) {
                LoginRegisterActivity.launch(this);
            } else {
                // A null id means no checkbox is checked; checkboxes exist only when the
                // collection has items, so the lookup loop below runs only in that case.
                String itemId = getSelectedTypeId();
                if(TextUtils.isEmpty(itemId)){
                    ToastUtil.showToast(this, R.string.select_item);
                } else{
                    int qty=0;
                    for(Collection item : detail.data.product_collections.items){
                        if(itemId.equals(item.sub_item_id)){
                            // The variant's stock is passed to the picker; it stays 0 if no item
                            // matches the id.
                            qty = item.sub_item_qty;
                            break;
                        }
                    }
                    NumberPickFragment fragment = NumberPickFragment
                            .newInstance(itemId, qty, 0);
                    fragment.show(getSupportFragmentManager(), "number");
                }
            }
            break;
        case R.id.buy_now:
            if (!UserManager.isUserLogin(this)) {
                LoginRegisterActivity.launch(this);
            } else {
                String itemId = getSelectedTypeId();
                if(TextUtils.isEmpty(itemId)){
                    ToastUtil.showToast(this, R.string.select_item);
                } else{
                	int qty=0;
                    for(Collection item : detail.data.product_collections.items){
                        if(itemId.equals(item.sub_item_id)){
                            qty = item.sub_item_qty;
                            break;
                        }
                    }
                    NumberPickFragment fragment = NumberPickFragment
                            .newInstance(itemId, qty, 1);
                    fragment.show(getSupportFragmentManager(), "buynow");
                }
            }
            break;
        case R.id.rl_product_show:
            ProductShowActivity.launch(this, detail.data.product_details);
            break;
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_share:
            share();
            break;
        default:
            break;
        }
    }
    
    /**
     * Returns the tag of the first checked checkbox, or null if none is checked;
     * typeChangeListener keeps at most one checked.
     */
    private String getSelectedTypeId(){
        int count = mFloatLayout.getChildCount();
        for(int i = 0; i < count; i++){
            View v = mFloatLayout.getChildAt(i);
            if(v instanceof CheckBox){
                if(((CheckBox) v).isChecked()) return (String) v.getTag();
            }
        }
        return null;
    }

    class ImageSelectChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is recolored on each page change so exactly the selected position is
            // orange.
            for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
                if (i == position) {
                    mPagerIndicator.getChildAt(i).setBackgroundResource(
                            R.drawable.tab_top_point_orange);
                } else {
                    mPagerIndicator.getChildAt(i).setBackgroundResource(
                            R.drawable.tab_top_point_white);
                }
            }
        }

    }

    class ImagePageAdapter extends PagerAdapter {
        private List<String> dataList = new ArrayList<String>();
        /**
         * Images are cached in memory and on disk, with placeholders while loading and on failure.
         */
        DisplayImageOptions optionsRatio = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.loading_ratio1)
                .showImageOnFail(R.drawable.failed_to_load_ratio1).build();

        ImagePageAdapter(List<String> list) {
            dataList = list;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated layout's root is cast to ImageView, and the same object is removed
            // again in destroyItem.
            ImageView view = (ImageView) View.inflate(DetailActivity.this, R.layout.detail_image,
                    null);
            ImageLoader.getInstance().displayImage(dataList.get(position), view, optionsRatio);
            container.addView(view);
            return view;
        }

    }
    
    private void share() {
        // Nothing to share until the product has loaded.
        if (detail == null || detail.data == null) {
            return;
        }
        // The SDK is initialised on each share before the share dialog is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();
        oks.setTitle(getString(R.string.app_name));
        // The share text joins name and link, e.g. a product named Mug gives "Mug(" followed by
        // its product_url and ")".
        oks.setText(detail.data.item_name+"("+detail.data.product_url+")");
        oks.setImageUrl(detail.data.image_url);
        oks.setUrl(detail.data.product_url);
        oks.setCallback(new PlatformActionListener() {
            
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtil.showLongToast(DetailActivity.this, R.string.ssdk_oks_share_failed);
            }
            
            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> hashMap) {
                ToastUtil.showLongToast(DetailActivity.this, R.string.ssdk_oks_share_completed);
                
            }
            
            // A cancelled share shows nothing.
            @Override
            public void onCancel(Platform platform, int action) {
                
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onNumerSelect(int type, String id, int qty) {
        if (qty > 0) {
            addToShopCart(id, qty, type);
        }
    }

    private void addToShopCart(String id, final int qty, final int type) {
        // The dialog is shown before the request and dismissed in both the response and error
        // listeners.
        final ProgressDialog dialog = ProgressDialog.createDialog(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_id", id);
        map.put("qty", String.valueOf(qty));
        dialog.show();
        new FormPost("https://shop.example/appapi/Index/addCart", new Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissing before parsing means a parse failure still closes the dialog;
                    // that failure is reported as a connection error toast.
                    dialog.dismiss();
                    BaseEntity en = new Gson().fromJson(response, BaseEntity.class);
                    if (en.isSuccess(DetailActivity.this)) {// 成功
                        ToastUtil.showToast(DetailActivity.this, R.string.success);
                        if(type == 1){
                            ShopCartActivity.launch(DetailActivity.this);
                        }
                    } else {
                        ToastUtil.showToast(DetailActivity.this, en.message);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(DetailActivity.this, R.string.connection_error);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showToast(DetailActivity.this, R.string.connection_fail);
            }
        }, map).request();
    }

    /**
     * Reverse-geocodes a coordinate to a country name, returning an empty string when lookup fails
     * or finds nothing.
     */
    private String getAddress(double latitude, double longitude) {
        String strAddress = "";
        Geocoder geocoder = new Geocoder(this);
        List<Address> places = null;
        try {
            // Up to five matches are requested but only the first is used; an exception is printed
            // and leaves places null.
            places = geocoder.getFromLocation(latitude, longitude, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (places != null && places.size() > 0) {
            strAddress = places.get(0).getCountryName();
        }
        return strAddress;
    }
}
