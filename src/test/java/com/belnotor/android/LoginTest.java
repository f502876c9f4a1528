/*
 * Exercises LoginRegisterActivity and BandAccountActivity with Robolectric against the backend.
 * Accounts are created first through post; forms are then filled and buttons tapped. Outcomes are
 * read from toasts, the activity result and the profile that UserManager stores. Login rejects a
 * bad email, then a short password, and the backend refuses a wrong one. Register and bind forms
 * check email, then that both passwords match, then length. Screens finished mid-request must not
 * sign anyone in, and a social account goes through the bind screen only until it is bound.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnotor.android.entity.UserBean;
import com.belnotor.android.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Login, register, social sign-in and binding. */
public class LoginTest extends AppTestBase {

    /**
     * Field order for the register forms; each steps row gives these three values in the same
     * order, followed by the toast expected after tapping register.
     */
    private static final int[] REGISTER_FIELDS = {R.id.et_email, R.id.et_password, R.id.et_retype_password};

    private static LoginRegisterActivity openLogin(Intent intent) {
        // setup() runs create, start and resume, so the form is on screen; a null intent opens the
        // screen as a plain start.
        return Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
    }

    @Test
    public void loginFromSideMenuStoresProfileAndShowsName() throws Exception {
        // A fresh email per test keeps the account new on the backend.
        String email = newEmail();
        // The account exists before the screen opens, so the steps below test sign-in alone; the
        // name is what the side menu shows afterwards.
        post("createCustomer", null, "email", email, "password", "secret1", "name", "Lena Login");
        // Installed before MainActivity starts; the successful login below is checked to start
        // RegistrationIntentService.
        installPlayServices();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.findViewById(R.id.fg_drawer);
        // Signed out, the side menu's name view invites a login and opens LoginRegisterActivity
        // when tapped.
        assertEquals("Tap to log in", text(menu, R.id.tv_name));
        menu.findViewById(R.id.tv_name).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginRegisterActivity login = openLogin(toLogin);
        View form = login.findViewById(R.id.fl_container);
        // "lena@" fails the email check first, "12345" is one short of six characters, and
        // "secret2" reaches the backend and is refused, so no user is stored.
        type(form, R.id.et_email, "lena@");
        type(form, R.id.et_password, "secret1");
        form.findViewById(R.id.btn_login).performClick();
        waitForToast("Please enter a valid email address");
        type(form, R.id.et_email, email);
        type(form, R.id.et_password, "12345");
        form.findViewById(R.id.btn_login).performClick();
        waitForToast("Password must be at least 6 characters");
        type(form, R.id.et_password, "secret2");
        form.findViewById(R.id.btn_login).performClick();
        waitForToast("The email or password is incorrect");
        assertFalse(UserManager.isUserLogin(app()));

        type(form, R.id.et_password, "secret1");
        form.findViewById(R.id.btn_login).performClick();
        // Only success finishes the screen with RESULT_OK and stores the backend's profile in
        // UserManager.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(UserManager.isUserLogin(app()));
        assertEquals(email, UserManager.getCustomerInfo(app()).email);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Robolectric does not run started activities, so the login's result is handed back to
        // MainActivity with the same intent; the menu then shows the stored name.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals("Lena Login", text(menu, R.id.tv_name));
    }

    @Test
    public void tabsSwitchAfterRecreateAndALoginLeftMidwayIsDropped() throws Exception {
        // Recreated on either tab, the screen shows that tab's one form and still switches.
        ActivityController<LoginRegisterActivity> controller = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        // Recreated on the login tab and then switched to register, the new instance still answers
        // the tab buttons.
        controller.recreate();
        controller.get().findViewById(R.id.rb_register).performClick();
        waitFor(() -> controller.get().findViewById(R.id.btn_register) != null);
        // Only one form exists at a time, so the other tab's button is absent.
        assertNull(controller.get().findViewById(R.id.btn_login));
        // Recreated again on the register tab; controller.get() is now a new instance, held in
        // screen from here.
        controller.recreate();
        LoginRegisterActivity screen = controller.get();
        waitFor(() -> screen.findViewById(R.id.btn_register) != null);
        screen.findViewById(R.id.rb_login).performClick();
        waitFor(() -> screen.findViewById(R.id.btn_login) != null);
        assertNull(screen.findViewById(R.id.btn_register));

        // The user leaves before the login answers or fails; neither reaches the screen any more.
        String email = newEmail();
        post("createCustomer", null, "email", email, "password", "secret1", "name", "Lou Leaver");
        // Two runs with correct credentials: first the backend answers, then it is down so the
        // request fails.
        for (boolean answers : new boolean[] {true, false}) {
            if (!answers) {
                backendDown();
            }
            ActivityController<LoginRegisterActivity> left = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
            View form = left.get().findViewById(R.id.fl_container);
            type(form, R.id.et_email, email);
            type(form, R.id.et_password, "secret1");
            form.findViewById(R.id.btn_login).performClick();
            // finish and the full pause, stop and destroy happen before settle lets the pending
            // request end, so its outcome arrives after the screen is gone.
            left.get().finish();
            left.pause().stop().destroy();
            settle();
            // The credentials are right, so a stored login here would mean the late answer was
            // still handled.
            assertFalse(UserManager.isUserLogin(app()));
        }
    }

    @Test
    public void registerTabChecksFieldsInOrderAndSignsUp() throws Exception {
        LoginRegisterActivity screen = openLogin(null);
        screen.findViewById(R.id.rb_register).performClick();
        waitFor(() -> screen.findViewById(R.id.btn_register) != null);
        assertNull(screen.findViewById(R.id.btn_login));
        // The underline of the selected tab is visible and the other one invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.line_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_register).getVisibility());

        View form = screen.findViewById(R.id.fl_container);
        // Each row is email, password, retype and the expected toast; " abc " and "abc" pass the
        // match check and fail only on length, so the password is trimmed before comparing.
        String[][] steps = {
                {"bad@", "", "", "Please enter a valid email address"},
                {"ok@mail.test", "", "", "Passwords are empty or do not match"},
                {"ok@mail.test", "abc", "abd", "Passwords are empty or do not match"},
                {"ok@mail.test", " abc ", "abc", "Password must be at least 6 characters"}};
        checkInOrder(form, R.id.btn_register, REGISTER_FIELDS, steps);
        // None of the rejected attempts opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        String email = newEmail();
        // The spaces around the email are dropped: the stored profile holds the plain address.
        typeAll(form, REGISTER_FIELDS, " " + email + " ", "secret1", "secret1");
        type(form, R.id.et_name, "Rita Reg");
        // Female is stored as sex 0 and the ticked ad box as isemail 1, read back below as "Rita
        // Reg <email> 0 1".
        form.findViewById(R.id.rb_female).performClick();
        form.findViewById(R.id.cb_receive_ad).performClick();
        form.findViewById(R.id.btn_register).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserBean user = UserManager.getCustomerInfo(app());
        assertEquals("Rita Reg " + email + " 0 1", user.name + " " + user.email + " " + user.sex + " " + user.isemail);
        assertTrue(UserManager.isUserLogin(app()));

        // The same email again: the backend's message, the screen stays.
        UserManager.logout(app());
        LoginRegisterActivity again = openLogin(null);
        again.findViewById(R.id.rb_register).performClick();
        waitFor(() -> again.findViewById(R.id.btn_register) != null);
        // The decor view covers the whole window, so the fields are found whatever container holds
        // them.
        typeAll(again.getWindow().getDecorView(), REGISTER_FIELDS, email, "secret1", "secret1");
        again.findViewById(R.id.btn_register).performClick();
        // The backend's rejection shows as a toast while the screen stays open.
        waitForToast("This email is already registered");
        assertFalse(again.isFinishing());
        assertFalse(UserManager.isUserLogin(app()));

        // Back to the login tab.
        again.findViewById(R.id.rb_login).performClick();
        waitFor(() -> again.findViewById(R.id.btn_login) != null);
        assertNull(again.findViewById(R.id.btn_register));
        // The underlines swap back with the tab.
        assertEquals(View.VISIBLE, again.findViewById(R.id.line_login).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.line_register).getVisibility());
    }

    /** The stand-in's local social users are fixed ids; no other test may bind facebook-local-user. */
    @Test
    public void socialSignInBindsThenLogsInAtOnce() throws Exception {
        LoginRegisterActivity login = openLogin(null);
        login.findViewById(R.id.iv_google).performClick();
        // One-element array so the lambda can store the intent it polls for.
        Intent[] bind = new Intent[1];
        // Each poll takes the next started intent off the queue; Google's carries platform
        // "google+" and the local Google user id.
        waitFor(() -> (bind[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals("google+ googleplus-local-user",
                bind[0].getStringExtra("platform") + " " + bind[0].getStringExtra("user_id"));

        login.findViewById(R.id.iv_facebook).performClick();
        waitFor(() -> (bind[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Facebook's first sign-in opens the bind screen, with platform and user id as extras.
        assertEquals(BandAccountActivity.class.getName(), bind[0].getComponent().getClassName());
        assertEquals("facebook facebook-local-user",
                bind[0].getStringExtra("platform") + " " + bind[0].getStringExtra("user_id"));
        BandAccountActivity band = Robolectric.buildActivity(BandAccountActivity.class, bind[0]).setup().get();
        View form = band.getWindow().getDecorView();
        // The same rules as registration; here "abc" twice passes the match check and fails on
        // length.
        String[][] steps = {
                {"bad@", "", "", "Please enter a valid email address"},
                {"ok@mail.test", "", "", "Passwords are empty or do not match"},
                {"ok@mail.test", "abc", "abd", "Passwords are empty or do not match"},
                {"ok@mail.test", "abc", "abc", "Password must be at least 6 characters"}};
        checkInOrder(form, R.id.btn_register, REGISTER_FIELDS, steps);
        String email = newEmail();
        typeAll(form, REGISTER_FIELDS, email, "secret1", "secret1");
        form.findViewById(R.id.btn_register).performClick();
        // Binding registers the email and signs in, and the bind screen finishes with RESULT_OK.
        waitFor(band::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(band).getResultCode());
        assertEquals(email, UserManager.getCustomerInfo(app()).email);
        // Handing the bind result back makes the login screen finish with RESULT_OK as well.
        shadowOf(login).receiveResult(bind[0], Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Bound now: the Facebook icon on the register tab logs in without the bind screen.
        UserManager.logout(app());
        LoginRegisterActivity again = openLogin(null);
        again.findViewById(R.id.rb_register).performClick();
        waitFor(() -> again.findViewById(R.id.btn_register) != null);
        // With the id already bound, tapping Facebook signs in at once and the screen finishes OK.
        again.findViewById(R.id.iv_facebook).performClick();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // An empty queue shows the bind screen was not started this time.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(email, UserManager.getCustomerInfo(app()).email);
    }
}
