package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The new-notification badges of the main screen and its side menu, and back to exit. */
public class NotificationBadgeTest extends AppTestBase {

    private static void setPref(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static String badge(View badge) {
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "hidden";
    }

    private static void reopen(ActivityController<MainActivity> controller) {
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void badgesCountNewNotifications() throws Exception {
        // Signed in, the side menu's badge changes only when an answer arrives (logged out it is
        // hidden at once on resume), so each step below waits for that step's own answers.
        signIn();
        // Seen up to a fresh newest one, so notifications other tests published do not count.
        String seen = server.addNotification("Seen", "Already read");
        setPref("LATEST_NOTIFICATION", seen);
        for (int i = 0; i < 9; i++) {
            server.addNotification("New " + i, "a");
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View main = controller.get().findViewById(R.id.tv_notification);
        View side = controller.get().findViewById(R.id.tv_notification_count);
        waitFor(() -> badge(main).equals("9") && badge(side).equals("9"));

        String newest = server.addNotification("Tenth", "b");
        reopen(controller);
        waitFor(() -> badge(main).equals("9+") && badge(side).equals("9+"));

        setPref("LATEST_NOTIFICATION", newest);
        reopen(controller);
        waitFor(() -> badge(main).equals("hidden") && badge(side).equals("hidden"));

        // Push switched off: the side menu hides its badge while the main screen still counts.
        setPref("LATEST_NOTIFICATION", seen);
        reopen(controller);
        waitFor(() -> badge(main).equals("9+") && badge(side).equals("9+"));
        prefs().edit().putBoolean("NOTIFICATION_STATUS", false).commit();
        reopen(controller);
        assertEquals("hidden", badge(side));
        assertEquals("9+", badge(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        waitForToast("Press back again to exit");
        assertFalse(activity.isFinishing());

        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse("the first press has expired", activity.isFinishing());
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
