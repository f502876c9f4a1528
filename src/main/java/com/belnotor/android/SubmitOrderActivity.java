/*
 * Drives the order checkout screen. On creation it fires two concurrent GET requests: one loads
 * the default shipping address into mAddressBean, the other loads the credit balance into
 * totalCredit. The user can replace the address through AddressListActivity, which returns it in
 * onActivityResult. The user also picks one payment check box, which onCheckedChanged keeps
 * mutually exclusive. submitOrder checks the address, payment and credit, posts the form, and on
 * success opens OrderDetailActivity and closes this screen.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.AddressBean;
import com.belnotor.android.entity.AddressListEntity;
import com.belnotor.android.entity.OrderDetailEntity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener
        ,CompoundButton.OnCheckedChangeListener{

    CheckBox cbPaypal;
    CheckBox cbPayDeliver;
    CheckBox cbAliay;
    CheckBox cbRedDot;

    TextView tvCredit;
    ProgressBar pbCredit;
    EditText etCredit;
    EditText etPromoCode;
    /**
     * Balance parsed from the getCredit response. It stays 0 until that succeeds, so before then
     * any positive credit entry is rejected. For example, with a balance of "12.5", entering 20 is
     * refused and 10 passes.
     */
    float totalCredit;

    /**
     * Null until setAddress runs, either from the default-address response or from the address
     * picker; submitOrder refuses to post while it is null.
     */
    AddressBean mAddressBean;

    /**
     * A null context is ignored, and no extras are passed because the screen fetches all of its
     * data itself.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SubmitOrderActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);

        ((TextView)findViewById(R.id.tv_center)).setText(getString(R.string.title_activity_submit_order));
        // The shipping-address row is not wired here; getDefaultAddress attaches its listener only
        // once that request ends, so it cannot be tapped while loading.
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.tv_place_order).setOnClickListener(this);

        cbPaypal = (CheckBox)findViewById(R.id.cb_paypal);
        cbPayDeliver = (CheckBox)findViewById(R.id.cb_delivery);
        cbAliay = (CheckBox)findViewById(R.id.cb_alipay);
        cbRedDot = (CheckBox)findViewById(R.id.cb_red_dot);

        cbPaypal.setOnCheckedChangeListener(this);
        cbPayDeliver.setOnCheckedChangeListener(this);
        cbAliay.setOnCheckedChangeListener(this);
        cbRedDot.setOnCheckedChangeListener(this);

        tvCredit = (TextView)findViewById(R.id.tv_available_credit);
        pbCredit = (ProgressBar)findViewById(R.id.pb_credit);
        etCredit = (EditText)findViewById(R.id.et_credit);
        etPromoCode = (EditText)findViewById(R.id.et_promo_code);

        // Both requests run asynchronously and independently, and their callbacks may arrive in
        // either order.
        getDefaultAddress();
        getCredit();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // This case is reachable only after getDefaultAddress has set this activity as the
            // row's click listener.
            case R.id.ll_shipping_address:
                AddressListActivity.launchForResult(this, AddressListActivity.REQUEST_GET_ADDRESS);
                break;
            case R.id.tv_place_order:
                submitOrder();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AddressListActivity.REQUEST_GET_ADDRESS
                && resultCode == RESULT_OK
                && data != null) {
            // The picked address, read from the "result" extra, replaces whatever default was
            // shown.
            setAddress((AddressBean) data.getSerializableExtra("result"));
        }
    }

    /**
     * Expects a non-null bean, since its fields are read directly; it swaps the empty-address hint
     * for the detail panel.
     */
    private void setAddress(AddressBean addressBean) {
        mAddressBean = addressBean;

        LinearLayout llAddressDetail = (LinearLayout)findViewById(R.id.ll_address_detail);
        TextView tvEmpty = (TextView)findViewById(R.id.tv_empty_address);
        llAddressDetail.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);


        TextView tvUserName = (TextView)findViewById(R.id.tv_name);
        TextView tvPostCode = (TextView)findViewById(R.id.tv_postcode);
        TextView tvAddress = (TextView)findViewById(R.id.tv_address);
        tvUserName.setText(mAddressBean.name);
        tvPostCode.setText(mAddressBean.postcode);
        tvAddress.setText(mAddressBean.street);

    }

    // The payment check boxes behave like a radio group: checking one clears the others.
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only checking does anything. Clearing a box leaves every box unchecked, which
        // submitOrder reports. The setChecked(false) calls re-enter this listener with checked
        // false, so they cause no further changes.
        if (checked) {
            if (compoundButton.getId() == R.id.cb_paypal) {
                if (cbPayDeliver.isChecked()) cbPayDeliver.setChecked(false);
                if (cbAliay.isChecked()) cbAliay.setChecked(false);
                if (cbRedDot.isChecked()) cbRedDot.setChecked(false);
            } else if (compoundButton.getId() == R.id.cb_alipay) {
                if (cbPayDeliver.isChecked()) cbPayDeliver.setChecked(false);
                if (cbPaypal.isChecked()) cbPaypal.setChecked(false);
                if (cbRedDot.isChecked()) cbRedDot.setChecked(false);
            } else if (compoundButton.getId() == R.id.cb_delivery) {
                if (cbAliay.isChecked()) cbAliay.setChecked(false);
                if (cbPaypal.isChecked()) cbPaypal.setChecked(false);
                if (cbRedDot.isChecked()) cbRedDot.setChecked(false);
            } else {
                if (cbPaypal.isChecked()) cbPaypal.setChecked(false);
                if (cbAliay.isChecked()) cbAliay.setChecked(false);
                if (cbPayDeliver.isChecked()) cbPayDeliver.setChecked(false);
            }
        }
    }


    /**
     * Validates in a fixed order: address, then payment method, then credit amount. The first
     * failure shows its message and aborts without a request, except a non-numeric credit value,
     * which aborts silently.
     */
    private void submitOrder() {
        if (mAddressBean == null) {
            ToastUtil.showLongToast(this, R.string.choose_shipping_address);
            return;
        }
        String payment;
        // Each box maps to a payment_method_num code. Because the listener allows only one checked
        // box, the order of these tests does not change the result.
        if (cbPayDeliver.isChecked()) {
            payment = "0";
        } else if (cbPaypal.isChecked()) {
            payment = "1";
        } else if (cbAliay.isChecked()) {
            payment = "2";
        } else if (cbRedDot.isChecked()) {
            payment = "3";
        } else {
            ToastUtil.showLongToast(this, R.string.choose_payment_method);
            return;
        }

        // Credit is optional, and blank input skips the check. An amount above totalCredit is
        // refused, and text that Float.parseFloat rejects ends the submit.
        String creditS = etCredit.getText().toString().trim();
        if (!TextUtils.isEmpty(creditS)) {
            try {
                float credit = Float.parseFloat(creditS);
                if (credit > totalCredit) {
                    ToastUtil.showToast(this, R.string.credit_exceed_balance);
                    return;
                }
            } catch (Exception ex) {
                return;
            }
        }


        String promoCode = etPromoCode.getText().toString().trim();


        // The points field is sent as the trimmed text the user typed, not the parsed float.
        // couponCode and points are included only when their inputs are non-empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("address_id", mAddressBean.customer_address_id);
        map.put("payment_method_num", payment);
        if (!TextUtils.isEmpty(promoCode)) {
            map.put("couponCode", promoCode);
        }
        if (!TextUtils.isEmpty(creditS)) {
            map.put("points", creditS);
        }

        // The dialog is dismissed in both the success and error callbacks, so it never outlives
        // the request.
        final ProgressDialog mProgressDialog = ProgressDialog.createDialog(this);
        mProgressDialog.show();
        new FormPost("https://shop.example/appapi/Index/subbmitOrder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    // A malformed body, including one that makes Gson return null, throws and
                    // falls through to the connection_error toast.
                    OrderDetailEntity data = new Gson().fromJson(response, OrderDetailEntity.class);
                    if (data.isSuccess(SubmitOrderActivity.this)) {
                        // This screen finishes after opening the order details, so going back
                        // skips the already-submitted checkout.
                        OrderDetailActivity.launch(SubmitOrderActivity.this, data.data);
                        finish();
                    } else {
                        ToastUtil.showToast(SubmitOrderActivity.this, data.message);
                    }
                } catch (Exception ex) {
                    ToastUtil.showToast(SubmitOrderActivity.this, R.string.connection_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mProgressDialog.dismiss();
                ToastUtil.showToast(SubmitOrderActivity.this, R.string.connection_fail);
            }
        }, map).request();
    }


    private void getCredit() {
        // In both callbacks the spinner is hidden and the text is shown. On a failed or
        // unsuccessful response, tvCredit keeps its layout text and totalCredit stays 0.
        new JsonGet("https://shop.example/appapi/Index/getAvailPoints", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                tvCredit.setVisibility(View.VISIBLE);
                pbCredit.setVisibility(View.GONE);
                try {
                    StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                    if (entity.isSuccess(SubmitOrderActivity.this)) {
                        // The value is parsed before the text is set, so a non-numeric value
                        // throws, leaves the display unchanged, and is swallowed.
                        totalCredit = Float.parseFloat(entity.data);
                        tvCredit.setText(entity.data);
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                tvCredit.setVisibility(View.VISIBLE);
                pbCredit.setVisibility(View.GONE);
            }
        }).request();
    }

    private void getDefaultAddress() {
        new JsonGet("https://shop.example/appapi/Index/getDefaultAddress", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The row is enabled before parsing, so the user can still pick an address
                    // even if the body is unreadable.
                    findViewById(R.id.ll_shipping_address).setOnClickListener(SubmitOrderActivity.this);
                    findViewById(R.id.iv_address_left).setVisibility(View.VISIBLE);
                    findViewById(R.id.pb_address).setVisibility(View.GONE);
                    AddressListEntity data = new Gson().fromJson(response, AddressListEntity.class);
                    if (data.isSuccess(SubmitOrderActivity.this)) {
                        if (data.data != null && data.data.size() >0) {
                            // Only the first entry of the returned list is used; an empty or null
                            // list leaves the empty-address hint visible.
                            setAddress(data.data.get(0));
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                findViewById(R.id.ll_shipping_address).setOnClickListener(SubmitOrderActivity.this);
                findViewById(R.id.iv_address_left).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_address).setVisibility(View.GONE);
            }
        }).request();
    }



}
