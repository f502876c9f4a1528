/*
 * Exercises the forgot-password and change-password screens against the inherited server object.
 * Each check triggers a validation toast in the order the screen tests its inputs, and each screen
 * must close only on success. The change test ends by logging in through the API to prove the new
 * password works and the old one no longer does.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Forgot password, change password. */
public class PasswordTest extends AppTestBase {

    /**
     * An account is created through the API first so the last attempt has a match. The malformed
     * address is rejected with no dialog shown and the unknown one gets a no-account toast. The
     * padded address is expected to be trimmed and accepted, after which the screen closes.
     */
    @Test
    public void forgotPasswordFromLoginScreen() throws Exception {
        String email = newEmail();
        post("createCustomer", null, "email", email, "password", "secret1");
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        View form = screen.getWindow().getDecorView();

        type(form, R.id.et_email, "nobody@");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast("Please enter a valid email address");
        assertNull(ShadowDialog.getLatestDialog());

        type(form, R.id.et_email, "nobody-" + email);
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast("No account is registered with this email");
        assertFalse(screen.isFinishing());

        type(form, R.id.et_email, " " + email + " ");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast("Password reset instructions have been sent to your email");
        assertTrue(screen.isFinishing());
    }

    /**
     * Before sign-in the password row leads to login; after sign-in the same row opens the change
     * screen.
     */
    @Test
    public void changePasswordFromSideMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.fg_drawer).findViewById(R.id.rl_password);
        row.performClick();
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String email = newEmail();
        signIn(email);
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, next).setup().get();
        View form = screen.getWindow().getDecorView();

        // Each step gives the old, new and retyped passwords and the toast expected. The steps run
        // from an empty or mismatched field, through a new password of only 3 characters, to a
        // wrong old password that only the server can reject.
        String[][] steps = {
                {"", "newpass1", "newpass1", "Passwords are empty or do not match"},
                {"secret1", "newpass1", "", "Passwords are empty or do not match"},
                {"secret1", "newpass1", "newpass2", "Passwords are empty or do not match"},
                {"secret1", "abc", "abc", "Password must be at least 6 characters"},
                {"wrong12", "newpass1", "newpass1", "The old password is incorrect"}};
        int[] fields = {R.id.et_old_password, R.id.et_new_password, R.id.et_retype_password};
        checkInOrder(form, R.id.btn_submit, fields, steps);
        assertFalse(screen.isFinishing());

        typeAll(form, fields, "secret1", "newpass1", "newpass1");
        screen.findViewById(R.id.btn_submit).performClick();
        waitForToast("Password changed");
        assertTrue(screen.isFinishing());
        // Login answers carry the code as a JSON string: "200" for the new password and "400" for
        // the old one.
        assertTrue(post("login", null, "email", email, "password", "newpass1").contains("\"code\":\"200\""));
        assertTrue(post("login", null, "email", email, "password", "secret1").contains("\"code\":\"400\""));
    }
}
