/*
 * Common base for the response models: it holds the server's status code and message and decides
 * whether a reply counts as successful.
 */
package com.belnotor.android.entity;

import android.app.Activity;

import com.belnotor.android.LoginRegisterActivity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.ToastUtil;
import com.belnotor.android.util.UserManager;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    public String code;
    public String message;

    /**
     * Returns true only for code "200". A logout code while a user is logged in instead shows the
     * message, logs the user out, opens the login screen and returns false. When no one is logged
     * in, that code simply fails the "200" test.
     */
    public boolean isSuccess(Activity activity) {
        if (Constant.LOGOUT_ERROR_CODE.equals(this.code) && UserManager.isUserLogin(activity)) {
            ToastUtil.showLongToast(activity, this.message);
            UserManager.logout(activity);
            LoginRegisterActivity.launch(activity);
            return false;
        }
        return "200".equals(this.code);
    }
}
