/*
 * Registers a new customer from an email form, or signs in through a social platform via ShareSDK,
 * then loads the customer profile and closes the hosting activity. onClick sends the register
 * button to register, which validates with processRegisterForm and posts the form. It sends the
 * two social icons to authorize, which either reuses a stored platform user id or asks the
 * platform for user info and continues in onComplete. On success both paths store the returned
 * token with UserManager, start RegistrationIntentService when DeviceUtil.checkPlayServices
 * passes, and call requestUserInfo. A single ProgressDialog field is shared by every request.
 */
package com.belnotor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belnotor.android.BandAccountActivity;
import com.belnotor.android.R;
import com.belnotor.android.RegistrationIntentService;
import com.belnotor.android.entity.CustomerInfoEntity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.DeviceUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

public class RegisterFragment extends Fragment implements View.OnClickListener, PlatformActionListener {
    EditText etEmail;
    EditText etName;
    EditText etPassword;
    EditText etRePassword;
    RadioGroup genderGroup;

    CheckBox cbReceiveAd;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etRePassword = (EditText) view.findViewById(R.id.et_retype_password);
        // Password fields are switched to sans-serif so their hint and text match the other inputs
        // instead of the monospace face Android gives password input types.
        etPassword.setTypeface(Typeface.SANS_SERIF);
        etRePassword.setTypeface(Typeface.SANS_SERIF);
        etName = (EditText) view.findViewById(R.id.et_name);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        genderGroup = (RadioGroup) view.findViewById(R.id.rg_gender);
        cbReceiveAd = (CheckBox) view.findViewById(R.id.cb_receive_ad);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.iv_facebook).setOnClickListener(this);
        view.findViewById(R.id.iv_google).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.iv_facebook:
                authorize(ShareSDK.getPlatform(Facebook.NAME));
                break;
            case R.id.iv_google:
                authorize(ShareSDK.getPlatform(GooglePlus.NAME));
                break;
        }
    }

    /**
     * If the platform still holds a valid authorization with a known user id, the platform UI is
     * skipped and the flow goes straight to socialLogin. Otherwise this fragment becomes the
     * listener, and showUser reports back through onComplete, onError or onCancel.
     */
    private void authorize(Platform plat) {
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                socialLogin(plat, userId);
                return;
            }
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        //获取用户资料
        plat.showUser(null);
    }

    /**
     * Posts the platform user id and a platform label to the social-login endpoint. The label is
     * "facebook" only for the Facebook platform; any other platform is sent as "google+". A
     * non-success reply is taken to mean the social id is not linked yet, so it is passed to
     * BandAccountActivity to bind an account.
     */
    private void socialLogin(final Platform platform, final String userId) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.createDialog(getActivity());
        }
        // The dialog is created lazily and reused, so a repeated tap does not stack a second
        // dialog.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("user_token", userId);
        map.put("platform", Facebook.NAME.equals(platform.getName()) ? "facebook" : "google+");
        new FormPost("https://api.shop.example/appapi/Index/socialLogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (!isAdded()) return;
                    StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                    if (entity.isSuccess(getActivity())) {
                        UserManager.setUserToken(getActivity(), entity.data);
                        if (DeviceUtil.checkPlayServices(getActivity())) {
                            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                            getActivity().startService(intent);
                        }
                        requestUserInfo();
                    } else {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        BandAccountActivity.launchForResult(getActivity(), Facebook.NAME.equals(platform.getName()) ? "facebook" : "google+", userId);
                    }
                } catch (Exception e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtil.showToast(getActivity(), R.string.connection_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.showToast(getActivity(), R.string.connection_fail);
            }
        }, map).request();
    }

    /**
     * Checks run in order: email format, non-empty password, matching retype, then length. The
     * first failure shows its toast and returns null. The name is optional and sent only when
     * non-empty. Values are trimmed first, so "abc12" typed twice passes the match check but fails
     * the minimum of 6, while "  abcdef " counts as 6 characters.
     */
    private HashMap<String, String> processRegisterForm() {
        HashMap<String, String> params = new HashMap<>();
        String firstName = etName.getText().toString().trim();
        if (!TextUtils.isEmpty(firstName)) {
            params.put("name", firstName);
        }

        String email = etEmail.getText().toString().trim();
        if (!StringUtil.isEmail(email)) {
            ToastUtil.showToast(getActivity(), R.string.email_not_correct);
            return null;
        } else {
            params.put("email", email);
        }

        String pwd = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(getActivity(), R.string.password_not_correct);
            return null;
        }
        String repwd = etRePassword.getText().toString().trim();
        if (!pwd.equals(repwd)) {
            ToastUtil.showToast(getActivity(), R.string.password_not_correct);
            return null;
        } else {
            if (pwd.length() < 6) {
                ToastUtil.showToast(getActivity(), R.string.password_minimum_length);
                return null;
            } else {
                params.put("password", pwd);
            }
        }

        // Any state other than the female button being checked, including no selection, is sent as
        // male.
        if (genderGroup.getCheckedRadioButtonId() == R.id.rb_female) {
            params.put("sex", Constant.FEMALE);
        } else {
            params.put("sex", Constant.MALE);
        }

        // The newsletter checkbox is sent as the string flag "1" or "0".
        if (cbReceiveAd.isChecked()) {
            params.put("isemail", "1");
        } else {
            params.put("isemail", "0");
        }

        return params;
    }

    /**
     * Shared by register, socialLogin and requestUserInfo; on success it stays visible until
     * requestUserInfo dismisses it.
     */
    ProgressDialog mProgressDialog;

    private void register() {
        HashMap<String, String> map = processRegisterForm();
        // A null map means validation already showed its toast, so no dialog or request is
        // started.
        if (map != null) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.createDialog(getActivity());
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            new FormPost("https://api.shop.example/appapi/Index/createCustomer", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    try {
                        StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                        if (entity.isSuccess(getActivity())) {
                            UserManager.setUserToken(getActivity(), entity.data);
                            if (DeviceUtil.checkPlayServices(getActivity())) {
                                Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                                getActivity().startService(intent);
                            }
                            requestUserInfo();
                        } else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // On a rejected registration the server's own message is shown rather
                            // than a generic string.
                            ToastUtil.showToast(getActivity(), entity.message);
                        }
                    } catch (Exception e) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showToast(getActivity(), R.string.connection_fail);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtil.showToast(getActivity(), R.string.connection_fail);
                }
            }, map).request();
        }
    }

    /**
     * Fetches the profile for the token just stored. The dialog is dismissed and the activity
     * finished in every branch that runs while the fragment is attached. RESULT_OK is set only
     * when the profile was stored, so the caller can tell a completed login from one that fell
     * through.
     */
    private void requestUserInfo() {
        new JsonGet("https://api.shop.example/appapi/Index/getCustomerInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                try {
                    CustomerInfoEntity entity = new Gson().fromJson(response, CustomerInfoEntity.class);
                    if (entity.isSuccess(getActivity())) {
                        UserManager.setCustomerInfo(getActivity(), entity.data);
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                    getActivity().finish();
                } catch (Exception e) {
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                getActivity().finish();
            }
        }).request();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> stringObjectHashMap) {
        // Only the user-info action started by showUser in authorize continues into socialLogin;
        // other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();//获取数平台数据DB
            //通过DB获取各种数据
            socialLogin(platform, platDB.getUserId());
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A failed platform authorization shows a toast and logs the throwable, leaving the form
        // usable.
        ToastUtil.showToast(getActivity(), R.string.ssdk_oks_share_failed);
        Log.e("test", "", throwable);
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
