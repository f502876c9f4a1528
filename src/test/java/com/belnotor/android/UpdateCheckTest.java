/*
 * Tests how MainActivity reacts at start to the latest version reported by the test backend, which
 * server.setLatestVersion sets along with whether the update is forced. A forced update shows a
 * dialog that cannot be cancelled and whose only visible button opens the store page and finishes
 * the screen. An optional update can be accepted or declined; a declined version is not offered
 * again, but a newer one is. The backend version is shared state, so restoreVersion puts back
 * 1.3.0, not forced, after each test. The tests treat 1.3.0 as the app's own version unless one of
 * them changes the package info.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check MainActivity runs at start. */
public class UpdateCheckTest extends AppTestBase {

    @Before
    public void grantStorage() {
        // Granted, so no permission request comes before the store page among started activities.
        grantStoragePermission();
    }

    /** Taps a dialog button; the dialog handles the tap through the main looper. */
    private static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void restoreVersion() {
        server.setLatestVersion("1.3.0", false);
    }

    /**
     * Set by startAndWaitForDialog so that tests can check what the dialog's buttons started and
     * whether the screen is finishing.
     */
    private MainActivity activity;

    private AlertDialog startAndWaitForDialog() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for any dialog; callers reset ShadowAlertDialog first whenever an earlier dialog
        // would otherwise satisfy this at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Starts the main screen and gives the check time to answer; returns the dialog shown, if any. */
    private static AlertDialog startAndSettle() throws Exception {
        // The activity is not kept, because only whether a dialog appeared matters.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // A null result means no dialog was shown by the time the check settled.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forcedUpdateOnlyLeadsToTheStore() throws Exception {
        server.setLatestVersion("1.4.0", true);
        AlertDialog dialog = startAndWaitForDialog();
        assertTrue(message(dialog).contains("1.4.0"));
        assertFalse(shadowOf(dialog).isCancelable());
        // Either the dialog has no negative button or that button is hidden, so the user cannot
        // skip a forced update.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null
                || dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);

        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data ends with details?id= followed by this app's package name.
        assertTrue(store.getDataString().endsWith("details?id=" + app().getPackageName()));
        // After a forced update the screen finishes as well as opening the store.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUpgradedAppAsksWithItsOwnVersion() throws Exception {
        // Changing the installed package's versionName makes the app report 1.4.0, equal to the
        // server's, so even a forced update offers nothing.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.4.0";
        server.setLatestVersion("1.4.0", true);
        assertNull(startAndSettle());
    }

    @Test
    public void optionalUpdateNoIsRememberedForThatVersionOnly() throws Exception {
        assertNull("same version offers nothing", startAndSettle());

        server.setLatestVersion("1.4.0", false);
        AlertDialog dialog = startAndWaitForDialog();
        assertTrue(message(dialog).contains("1.4.0"));
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // Accepting an optional update opens the store but, unlike the forced case, leaves the
        // screen running.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // Cleared so that the wait below sees the new dialog rather than the one just tapped.
        ShadowAlertDialog.reset();
        dialog = startAndWaitForDialog();
        // The app remembers that 1.4.0 was declined, as the next start shows.
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        ShadowAlertDialog.reset();
        assertNull("a declined version is not offered again", startAndSettle());

        // A version newer than the declined one is offered again.
        server.setLatestVersion("1.5.0", false);
        assertTrue(message(startAndWaitForDialog()).contains("1.5.0"));
    }
}
