/*
 * Signs the user in either by email and password or through a social account authorised by
 * ShareSDK. Both routes post credentials, store the returned token and then call
 * `requestUserInfo`. That call saves the profile, may start the push registration service, and
 * finishes the host activity with `RESULT_OK`. One lazily created progress dialog is shared by
 * these requests: it stays up from the sign-in post until the profile response arrives. A failed
 * profile fetch clears the stored token, so a half-finished sign-in is not kept.
 */
package com.belnotor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.belnotor.android.ForgetPasswordActivity;
import com.belnotor.android.R;
import com.belnotor.android.RegistrationIntentService;
import com.belnotor.android.entity.CustomerInfoEntity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.DeviceUtil;
import com.belnotor.android.util.StringUtil;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;
import com.belnotor.android.util.volley.FormPost;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.ProgressDialog;

import java.util.HashMap;

public class LoginFragment extends Fragment implements View.OnClickListener, PlatformActionListener {
    private EditText etEmail, etPassword;
    /**
     * Created on first use and reused; each path dismisses it on failure, and the success path
     * leaves it up until `requestUserInfo` gets a response.
     */
    ProgressDialog mProgressDialog;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        // The field is set to the default typeface so the masked password text uses the same font
        // as the email field.
        etPassword.setTypeface(Typeface.DEFAULT);
        view.findViewById(R.id.tv_forget_password).setOnClickListener(this);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.iv_facebook).setOnClickListener(this);
        view.findViewById(R.id.iv_google).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_password:
                ForgetPasswordActivity.launch(getActivity());
                break;
            case R.id.iv_facebook:
                authorize(ShareSDK.getPlatform(Facebook.NAME));
                break;
            case R.id.iv_google:
                authorize(ShareSDK.getPlatform(GooglePlus.NAME));
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a still-valid cached authorisation when it holds a user id and goes straight to the
     * server login. Otherwise it asks ShareSDK for the user's profile without single sign-on, and
     * the answer arrives in `onComplete`.
     */
    private void authorize(Platform platform) {
        if (platform.isAuthValid()) {
            String userId = platform.getDb().getUserId();
            if (userId != null) {
                socialLogin(platform, userId);
                return;
            }
        }
        // The listener must be set before `showUser`, or the result callbacks would not reach this
        // fragment.
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        platform.showUser(null);
    }

    /**
     * Sends the platform user id to the social login endpoint. A success answer stores the token
     * and continues to the profile fetch. A non-success answer means the social account is not yet
     * linked, so the user is sent to the binding screen with the same platform label and id.
     */
    private void socialLogin(final Platform platform, final String userId) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.createDialog(getActivity());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("user_token", userId);
        // Any platform other than Facebook is labelled "google+", so only the two login buttons'
        // platforms are expected here.
        map.put("platform", Facebook.NAME.equals(platform.getName()) ? "facebook" : "google+");
        new FormPost("https://api.example/appapi/Index/socialLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded()) {
                            try {
                                StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                                if (entity.isSuccess(getActivity())) {
                                    UserManager.setUserToken(getActivity(), entity.data);
                                    requestUserInfo();
                                } else {
                                    if (mProgressDialog != null)
                                        mProgressDialog.dismiss();
                                    // The binding screen is started for a result, so the host
                                    // activity receives its outcome.
                                    BandAccountActivity.launchForResult(getActivity(), Facebook.NAME.equals(platform.getName()) ? "facebook" : "google+", userId);
                                }
                            } catch (Exception e) {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                ToastUtil.showToast(getActivity(), R.string.connection_fail);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        ToastUtil.showToast(getActivity(), R.string.connection_fail);
                    }
                },
                map)
                .request();
    }

    /**
     * Checks input locally before any request: an invalid email or a password shorter than 6
     * characters shows a toast and sends nothing. For example, "abc12" is rejected, while "abc123"
     * passes.
     */
    private void login() {
        String email = etEmail.getText().toString();
        String pwd = etPassword.getText().toString();
        if (!StringUtil.isEmail(email)) {
            ToastUtil.showToast(getActivity(), R.string.email_not_correct);
            return;
        }
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            ToastUtil.showToast(getActivity(), R.string.password_minimum_length);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", pwd);
        // The dialog is shown only after validation passes, so rejected input never flashes it.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.createDialog(getActivity());
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        new FormPost("https://api.example/appapi/Index/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded()) {
                            try {
                                StringEntity entity = new Gson().fromJson(response, StringEntity.class);
                                // The dialog is left showing here on purpose; it is dismissed when
                                // `requestUserInfo` answers. On failure the server's own message
                                // is shown instead of a generic one.
                                if (entity.isSuccess(getActivity())) {
                                    UserManager.setUserToken(getActivity(), entity.data);
                                    requestUserInfo();
                                } else {
                                    if (mProgressDialog != null)
                                        mProgressDialog.dismiss();
                                    ToastUtil.showToast(getActivity(), entity.message);
                                }
                            } catch (Exception e) {
                                if (mProgressDialog != null)
                                    mProgressDialog.dismiss();
                                ToastUtil.showToast(getActivity(), R.string.connection_fail);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        ToastUtil.showToast(getActivity(), R.string.connection_fail);
                    }
                },
                map)
                .request();
    }

    /**
     * Final step of both login routes; it runs after the token has been stored. Any failure resets
     * the token to an empty string, so a sign-in without a profile does not count as logged in.
     */
    private void requestUserInfo() {
        new JsonGet("https://api.example/appapi/Index/getCustomerInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded()) {
                            // Dismissed before parsing, so the dialog closes on every outcome of
                            // this response.
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                            try {
                                CustomerInfoEntity entity = new Gson().fromJson(response, CustomerInfoEntity.class);
                                if (entity.isSuccess(getActivity())) {
                                    UserManager.setCustomerInfo(getActivity(), entity.data);
                                    // Starts the registration service only when the device check
                                    // for Play services passes.
                                    if (DeviceUtil.checkPlayServices(getActivity())) {
                                        Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                                        getActivity().startService(intent);
                                    }
                                    // Reports success to the activity that started login, then
                                    // closes it.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    // A non-success answer clears the token without a toast,
                                    // unlike the exception and network error paths.
                                    UserManager.setUserToken(getActivity(), "");
                                }
                            } catch (Exception e) {
                                UserManager.setUserToken(getActivity(), "");
                                ToastUtil.showToast(getActivity(), R.string.connection_fail);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        ToastUtil.showToast(getActivity(), R.string.connection_fail);
                        UserManager.setUserToken(getActivity(), "");
                    }
                })
                .request();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action started by `authorize` leads to a server login; other actions
        // are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();
            socialLogin(platform, platDB.getUserId());
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Authorisation failures show a generic toast and log the throwable; no request is sent
        // and the dialog is never shown on this path.
        ToastUtil.showToast(getActivity(), R.string.ssdk_oks_share_failed);
        Log.e("test", "", throwable);
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
