/*
 * Collects a recipient's name, street, phone and postcode plus a default-address flag, and posts
 * them as a form to an add endpoint or an update endpoint. Which endpoint is used depends on
 * whether an AddressBean arrived in the launching intent. Both static launchers start this screen
 * for a result when the user is logged in; otherwise they open the login screen instead. onCreate
 * fills the fields from any passed bean. Tapping save validates the input, shows a progress dialog
 * and posts; a successful reply returns RESULT_OK and closes the screen.
 */
package com.belnotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.entity.AddressBean;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

// 同一界面，可以修改与添加地址
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    EditText etName;// 1、name
    EditText etAddress;// 2、street
    EditText etPhone;// 3、telephone
    EditText etPostCode;// 4、postcode
    CheckBox cbDefault;// 5、is_default_address 1是选中，0是不选中

    /**
     * Created on the first save and reused on later saves; both response listeners dismiss it.
     */
    ProgressDialog mProgressDialog;

    /**
     * Null in add mode and non-null in modify mode; it decides both the prefill in onCreate and
     * the URL that saveAddress posts to.
     */
    AddressBean data;

    public static void launchForAdd(Activity ctx){
        if (ctx != null){
            if(UserManager.isUserLogin(ctx)) {
                Intent intent = new Intent(ctx,AddressActivity.class);
                // The caller receives a different request code for an add than for a modify, so it
                // can tell the two results apart.
                ctx.startActivityForResult(intent, AddressListActivity.REQUEST_NEW_ADDRESS);
            }else {
                Intent intent = new Intent(ctx,LoginRegisterActivity.class);
                ctx.startActivity(intent);
            }
        }
    }

    public static void launchForModify(Activity ctx, AddressBean data, int position){
        if (ctx != null){
            if(UserManager.isUserLogin(ctx)) {
                Intent intent = new Intent(ctx,AddressActivity.class);
                // onCreate reads this back with getSerializableExtra and casts it, so the key must
                // stay "data".
                intent.putExtra("data",data);
                intent.putExtra("position",position);
                ctx.startActivityForResult(intent, AddressListActivity.REQUEST_MODIFY_ADDRESS);
            }else {
                Intent intent = new Intent(ctx,LoginRegisterActivity.class);
                ctx.startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        TextView tvTitle = (TextView) findViewById(R.id.tv_center);
        tvTitle.setText(R.string.title_activity_address_list);

        findViewById(R.id.iv_left).setOnClickListener(this);
        TextView tvSave = (TextView) findViewById(R.id.tv_right);
        tvSave.setText(R.string.save);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name);
        etAddress = (EditText) findViewById(R.id.et_address);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPostCode = (EditText) findViewById(R.id.et_postcode);
        cbDefault = (CheckBox) findViewById(R.id.cb_default);

        data = (AddressBean) getIntent().getSerializableExtra("data");
        if (data != null) {
            etName.setText(data.name);
            etAddress.setText(data.street);
            etPhone.setText(data.telephone);
            etPostCode.setText(data.postcode);
            // The box is ticked only when is_default_shipping equals Constant.IS_DEFAULT; any
            // other stored value leaves it unticked.
            cbDefault.setChecked(Constant.IS_DEFAULT.equals(data.is_default_shipping));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                saveAddress();
                break;
        }
    }

    private void saveAddress(){
//            	1、name		收货人
//		2、street	收货地址
//		3、telephone	电话
//		4、postcode	邮编
//		5、is_default_address 1是选中，0是不选中
        Map<String,String> map = new HashMap<String, String>();
        // The checks run in the order name, phone, postcode, address. The first empty field shows
        // its toast and returns before any dialog or request, so one tap shows at most one
        // message. Text is trimmed, so input made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            ToastUtil.showToast(this, R.string.fill_name);
            return;
        }

        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)){
            ToastUtil.showToast(this, R.string.fill_phone);
            return;
        }

        String postCode = etPostCode.getText().toString().trim();
        if (TextUtils.isEmpty(postCode)){
            ToastUtil.showToast(this, R.string.fill_post_code);
            return;
        }

        String address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)){
            ToastUtil.showToast(this, R.string.fill_address);
            return;
        }

        if (mProgressDialog == null){
            mProgressDialog = ProgressDialog.createDialog(this);
        }
        mProgressDialog.show();

        map.put("name", name);
        map.put("street", address);
        map.put("postcode", postCode);
        map.put("telephone", phone);
        // The ticked state is sent as Constant.IS_DEFAULT and the unticked state as
        // Constant.IS_NOT_DEFAULT, the same constant onCreate compares against.
        map.put("is_default_address", cbDefault.isChecked() ? Constant.IS_DEFAULT : Constant.IS_NOT_DEFAULT);


        String url = "https://shop.example/appapi/Index/addAddress";
        // In modify mode the id goes in the query string, while the other fields still go in the
        // form body. For example, customer_address_id 42 gives the URL ending
        // updateAddress?customer_address_id=42.
        if (data != null)
            url = String.format("https://shop.example/appapi/Index/updateAddress?customer_address_id=%s", data.customer_address_id);

        FormPost post = new FormPost(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // Any exception thrown while parsing or checking the reply is reported as a
                // connection failure rather than crashing the screen.
                try {
                    StringEntity entity = new Gson().fromJson(response,StringEntity.class);
                    if (entity.isSuccess(AddressActivity.this)){
                        // No data intent is attached, so the caller only learns that the save
                        // succeeded.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        // When the server reports failure, its own message is shown and the form
                        // stays open for another try.
                        ToastUtil.showToast(AddressActivity.this,entity.message);
                    }

                } catch (Exception e) {
                    ToastUtil.showToast(AddressActivity.this, R.string.connection_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed before the toast so the screen is not left blocked after
                // a network error.
                mProgressDialog.dismiss();
                ToastUtil.showToast(AddressActivity.this, R.string.connection_fail);
            }
        }, map);
        post.request();
    }
    
}
