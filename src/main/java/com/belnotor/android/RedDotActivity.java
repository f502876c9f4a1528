/*
 * Collects card details to pay an existing order and posts them, with the order number, to the
 * payment endpoint. The order number arrives as the "order_no" extra set by launchForResult. pay
 * checks the fields one by one and stops at the first empty one with a toast; the form is sent
 * only when all four are filled. The caller gets RESULT_OK only after the server reports success,
 * while the back key and the back icon return RESULT_CANCELED.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

public class RedDotActivity extends BaseActivity implements View.OnClickListener{
    private EditText etName;
    private EditText etCard;
    private EditText etExp;
    private EditText etCvv2;
    private String orderNo;

    /**
     * Passes orderNo as the "order_no" extra that onCreate reads, and the caller's requestId comes
     * back with the result.
     */
    public static void launchForResult(Activity context, String orderNo, int requestId) {
        Intent intent = new Intent(context, RedDotActivity.class);
        intent.putExtra("order_no", orderNo);
        context.startActivityForResult(intent, requestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_dot);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.payment_method_reddot);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        orderNo = getIntent().getStringExtra("order_no");

        etName = (EditText) findViewById(R.id.et_name);
        etCard = (EditText) findViewById(R.id.et_card_no);
        etExp = (EditText) findViewById(R.id.et_exp_date);
        etCvv2 = (EditText) findViewById(R.id.et_cvv2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_submit:
                pay();
                break;
            default:
                break;
        }
    }

    /**
     * Overridden so that the system back key also reports RESULT_CANCELED, like the back icon.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Fields are checked in this order: name, card number, expiry date, CVV2. The first empty one
     * gets a toast and nothing is posted. Emptiness is tested on the raw text, so a value made
     * only of spaces passes the check and is sent trimmed to an empty string.
     */
    private void pay() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_no", orderNo);
        if(TextUtils.isEmpty(etName.getText())) {
            ToastUtil.showToast(this, "Please fill in Payer name");
        } else {
            map.put("payer_name", etName.getText().toString().trim());
            if(TextUtils.isEmpty(etCard.getText())) {
                ToastUtil.showToast(this, "Please fill in Card number");
            } else {
                map.put("card_no", etCard.getText().toString().trim());
                if(TextUtils.isEmpty(etExp.getText())) {
                    ToastUtil.showToast(this, "Please fill in expiry date");
                } else {
                    map.put("exp_date", etExp.getText().toString().trim());
                    if (TextUtils.isEmpty(etCvv2.getText())) {
                        ToastUtil.showToast(this, "Please fill in cvv2");
                    } else {
                        map.put("cvv2", etCvv2.getText().toString().trim());
                        // The dialog is final so that both callbacks can dismiss it, and each
                        // submit creates a new one.
                        final ProgressDialog dialog = ProgressDialog.createDialog(this);
                        dialog.show();
                        new FormPost(
                                "https://app.example/appapi/Index/reddotPayment",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // On success the screen closes with RESULT_OK. Otherwise
                                        // the server's message is shown and the form stays open
                                        // for another try.
                                        dialog.dismiss();
                                        StringEntity entity = (new Gson()).fromJson(response, StringEntity.class);
                                        if(entity.isSuccess(RedDotActivity.this)) {
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtil.showToast(RedDotActivity.this, entity.message);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network error only closes the dialog; the form stays
                                        // filled, so the user can submit again.
                                        dialog.dismiss();
                                    }
                                },
                                map
                                ).request();
                    }
                }
            }
        }
    }


}
