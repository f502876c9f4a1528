/*
 * Drives the notification screens and push handling through Robolectric, using the inherited
 * server object for data. The first test seeds notifications, checks the side-menu badge, pages
 * the list and opens a detail. The second takes the backend down to reach the retry views. The
 * third feeds messages to the push listener service and checks the posted system notifications and
 * the on/off switch. The last checks that the token registration service starts only when play
 * services are present and the token has not been sent yet. Shared preferences and the server
 * carry state from step to step, so each test's steps must run in the order written.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notification list and detail, push. */
public class NotificationTest extends AppTestBase {

    /**
     * Seventeen notifications are added, more than the badge can count out, and the newest one,
     * added last, carries HTML markup so the detail can be checked for rendered text.
     */
    @Test
    public void listPagesStoresTheNewestAndOpensDetail() throws Exception {
        signIn(); // so the side menu's badge is hidden by the count's answer, not on resume
        for (int i = 0; i < 16; i++) {
            server.addNotification("Note " + i, "Body " + i);
        }
        // Added last, so the list is expected to show it at child 1 and to store its id as
        // LATEST_NOTIFICATION.
        String newest = server.addNotification("Spring sale", "<b>20%</b> off shoes");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View badge = mc.get().findViewById(R.id.tv_notification_count);
        // With 17 unread notifications the badge is expected to read "9+", not the exact count.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "9+".equals(text(badge, R.id.tv_notification_count)));
        mc.get().findViewById(R.id.rl_notification).performClick();
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(mc.get()).getNextStartedActivity()).setup().get();
        ListView lv = n.findViewById(R.id.list);
        waitFor(() -> rows(lv) == 20);
        // Opening the list records the newest id in preferences, and the pause and resume that
        // follow are expected to hide the badge because that id now counts as seen.
        assertEquals(newest, prefs().getString("LATEST_NOTIFICATION", null));
        mc.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);

        // Clicking the last child asks for more rows, so the count must grow past the 20 shown
        // after the first load.
        child(lv, lv.getCount() - 1).performClick();
        waitFor(() -> rows(lv) > 20);
        // The newest notification sits at child 1, and its id travels to the detail as the "id"
        // extra.
        child(lv, 1).performClick();
        Intent open = shadowOf(n).getNextStartedActivity();
        assertEquals(newest, open.getStringExtra("id"));
        Activity d = Robolectric.buildActivity(NotificationDetailActivity.class, open).setup().get();
        waitFor(() -> "Spring sale".equals(text(d.getWindow().getDecorView(), R.id.tv_title)));
        // The body's markup is rendered, so "<b>20%</b> off shoes" reads as plain "20% off shoes".
        assertEquals("20% off shoes", text(d.getWindow().getDecorView(), R.id.tv_content));
        assertTrue(d.findViewById(R.id.tv_time).isShown() && d.findViewById(R.id.iv_image).isShown());
    }

    /**
     * Both screens start while the backend is down, so each shows its retry view; once the backend
     * is back, a click on each retry must load data, and the detail opened with id "2" is expected
     * to be titled "Weekend sale".
     */
    @Test
    public void listAndDetailOfferRetryAfterAFailure() throws Exception {
        backendDown();
        Activity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        Activity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent().putExtra("id", "2")).setup().get();
        waitFor(() -> list.findViewById(R.id.empty_retry).isShown() && detail.findViewById(R.id.empty_retry).isShown());
        backendUp();
        list.findViewById(R.id.empty_retry).performClick();
        detail.findViewById(R.id.empty_retry).performClick();
        waitFor(() -> rows(list.findViewById(R.id.list)) > 0);
        waitFor(() -> "Weekend sale".equals(text(detail.getWindow().getDecorView(), R.id.tv_title)));
    }

    /**
     * Two pushes are sent back to back, and each must stay posted under its own notification id,
     * the parsed message id, with its own title, text and tap intent.
     */
    @Test
    public void pushShowsANotificationOnlyWhileTheSwitchIsOn() throws Exception {
        String first = server.addNotification("Autumn restock", "Coats are back");
        String second = server.addNotification("Night market", "Open until midnight");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        push(first, "Autumn restock", "Coats are back");
        push(second, "Night market", "Open until midnight"); // while the first is still shown
        for (String[] sent : new String[][] {{first, "Autumn restock", "Coats are back"},
                {second, "Night market", "Open until midnight"}}) {
            // Notifications are looked up by the numeric form of the message id, so the ids from
            // addNotification must parse as integers.
            Notification note = nm.getNotification(Integer.parseInt(sent[0]));
            assertEquals(sent[1], note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(sent[2], note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The tap intent must carry the id so that the detail it starts loads that same
            // notification.
            Intent tap = shadowOf(note.contentIntent).getSavedIntent();
            assertEquals(sent[0], tap.getStringExtra("id"));
            Activity d = Robolectric.buildActivity(NotificationDetailActivity.class, tap).setup().get();
            waitFor(() -> sent[1].equals(text(d.getWindow().getDecorView(), R.id.tv_title)));
        }

        // Clearing first makes the final size check count only what the push sent after switching
        // off posts.
        manager.cancelAll();
        Activity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        CompoundButton toggle = list.findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        // Switching off is saved as NOTIFICATION_STATUS false, read again by a newly built list
        // screen, and makes the push listener post nothing.
        toggle.performClick();
        assertFalse(prefs().getBoolean("NOTIFICATION_STATUS", true));
        assertFalse(((CompoundButton) Robolectric.buildActivity(NotificationActivity.class).setup().get()
                .findViewById(R.id.toggle)).isChecked());
        push(first, "Autumn restock", "Coats are back");
        assertEquals(0, nm.size());
    }

    /**
     * Without play services MainActivity starts no service; once they are installed it starts
     * RegistrationIntentService, whose run saves the token on the server for this email and marks
     * it as sent. After that MainActivity must not start the service again, and the server keeps
     * exactly one save, while a token refresh through MyInstanceIDListenerService starts
     * registration again.
     */
    @Test
    public void registrationSendsThePushTokenOnce() throws Exception {
        String email = newEmail();
        signIn(email);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        installPlayServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), register.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, register).create().startCommand(0, 1);
        waitFor(() -> QuickstartPreferences.hasTokenSentToServer(app()));
        // The token the service kept in that preferences file must equal what the server holds for
        // the email.
        assertEquals(app().getSharedPreferences("instance_id_stand_in", 0).getString("token", null),
                server.getGoogleToken(email));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(1, server.getGoogleTokenSaveCount(email));
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds the message the push listener receives, with sender, id, title and body extras, and
     * runs one start command on a new service instance.
     */
    private static void push(String id, String title, String body) {
        Intent message = new Intent(app(), MyGcmListenerService.class).putExtra("from", "sender")
                .putExtra("id", id).putExtra("title", title).putExtra("message", body);
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }
}
