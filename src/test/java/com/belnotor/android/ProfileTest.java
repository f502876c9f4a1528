/*
 * Drives the profile screen of a signed-in user. A cached profile is shown at create and replaced
 * by the server's copy once the screen resumes. Name, gender, birthday and the ad checkbox are
 * changed through their own screens and dialogs, then saved locally and on the server. Avatars
 * arrive as real image files from a camera or gallery result, are scaled down, uploaded and shown,
 * and logout clears the stored user. MediaProvider is registered under the MediaStore authority so
 * the camera intent can get a file Uri.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnotor.android.entity.UserBean;
import com.belnotor.android.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Profile: cached then fresh data, edits, save, avatar upload, logout. */
public class ProfileTest extends AppTestBase {

    /**
     * Stands in for the device's media provider: for an app targeting below R, starting a camera
     * intent asks it (MediaStore.scanFile) for a Uri of the output file; it answers the file's own.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Answers every call, whatever the method name, by wrapping the given path as a file Uri
         * under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Creation always succeeds; the data operations return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A photo as a camera or gallery app leaves it: a real image file. */
    private static void writePhoto(String path, int width, int height) throws Exception {
        // A solid red bitmap written as lossless PNG gives a decodable file of exactly the width
        // and height the checks later compare against.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The parent folders are created because the camera's output path may point into a folder
        // that does not exist yet.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Clicks a row, waits for its chooser dialog and returns it; resetting afterwards makes the
     * next pick wait for a new dialog instead of finding this one.
     */
    private static AlertDialog pick(ProfileActivity screen, int row) throws Exception {
        screen.findViewById(row).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Waits for the new avatar URL to be stored and shown; checks the uploaded image's size. */
    private static String waitForUpload(ProfileActivity screen, String oldUrl, int width, int height) throws Exception {
        // String.valueOf turns a null photo_url into "null", so the wait also works from the empty
        // starting URL; it ends once the stored URL changes.
        waitFor(() -> !oldUrl.equals(String.valueOf(UserManager.getCustomerInfo(app()).photo_url)));
        String url = UserManager.getCustomerInfo(app()).photo_url;
        // The uploaded image is fetched back from its URL and decoded with ImageIO to check the
        // size that was sent.
        BufferedImage sent = ImageIO.read(new URL(url));
        assertEquals(width + "x" + height, sent.getWidth() + "x" + sent.getHeight());
        ImageView avatar = (ImageView) screen.findViewById(R.id.civ_avatar);
        // A shown bitmap of the same width means the screen displays the new upload, not the
        // earlier avatar.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == width);
        return url;
    }

    /**
     * With the backend down the screen has only what sign-in left it, yet the name row must still
     * open the name editor.
     */
    @Test
    public void nameRowOpensBeforeAnyProfileIsStored() throws Exception {
        signIn();
        backendDown();
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        screen.findViewById(R.id.ll_name).performClick();
        assertEquals(EditNameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsEditsSavesUploadsAndLogsOut() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String token = signIn();
        // The server copy differs from the cached one in name and in gender, sex "0" showing as
        // Female and the cached "1" as Male, so the test can tell which copy is shown.
        post("updateCustomer", token, "name", "Paula Profile", "sex", "0", "birthday", "1990-05-17", "isemail", "0");
        UserBean cached = new UserBean();
        cached.name = "Cached Name";
        cached.sex = "1";
        UserManager.setCustomerInfo(app(), cached);

        // Only create runs here, so the cached values can be checked before start and resume bring
        // in the server copy.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).create();
        ProfileActivity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        assertEquals("Cached Name Male", text(root, R.id.tv_name) + " " + text(root, R.id.tv_gender));
        controller.start().resume().visible();
        waitFor(() -> "Paula Profile".equals(text(root, R.id.tv_name)));
        assertEquals("Female", text(root, R.id.tv_gender));
        assertEquals("1990-05-17", text(root, R.id.tv_birthday));
        CheckBox ad = (CheckBox) screen.findViewById(R.id.cb_receive_ad);
        assertFalse(ad.isChecked());

        // Name: the edit screen opens on the shown name; clean empties it; Save hands back trimmed text.
        screen.findViewById(R.id.ll_name).performClick();
        Intent toEdit = shadowOf(screen).getNextStartedActivity();
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, toEdit).setup().get();
        EditText field = (EditText) edit.findViewById(R.id.et_name);
        assertEquals("Paula Profile", field.getText().toString());
        edit.findViewById(R.id.iv_clean).performClick();
        assertEquals("", field.getText().toString());
        field.setText("  Nora New  ");
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(edit.isFinishing());
        // The editor's result is passed back by hand, with its code and intent.
        shadowOf(screen).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Nora New", text(root, R.id.tv_name));

        // Item 0 of the gender list gives Male, later stored as sex "1".
        shadowOf(pick(screen, R.id.ll_gender)).clickOnItem(0);
        assertEquals("Male", text(root, R.id.tv_gender));

        screen.findViewById(R.id.ll_birthday).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the stored 1990-05-17 opens as month 4, and
        // updateDate(2001, 0, 2) means January, shown as 2001-01-02.
        assertEquals("1990-4-17", date.getDatePicker().getYear() + "-" + date.getDatePicker().getMonth()
                + "-" + date.getDatePicker().getDayOfMonth());
        date.updateDate(2001, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2001-01-02".equals(text(root, R.id.tv_birthday)));

        // Clicking the unchecked box checks it, saved as isemail "1", and the right-hand button
        // then saves every edit locally and on the server.
        ad.performClick();
        screen.findViewById(R.id.tv_right).performClick();
        waitFor(() -> "Nora New".equals(UserManager.getCustomerInfo(app()).name));
        UserBean stored = UserManager.getCustomerInfo(app());
        assertEquals("1 2001-01-02 1", stored.sex + " " + stored.birthday + " " + stored.isemail);
        String server = post("getCustomerInfo", token);
        assertTrue(server, server.contains("\"name\":\"Nora New\"") && server.contains("\"birthday\":\"2001-01-02\""));

        // Avatar from the camera: the camera writes to the path the intent names.
        shadowOf(pick(screen, R.id.ll_update_photo)).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test acts as the camera: it writes a 400x300 photo to the path the intent names,
        // then returns RESULT_OK with no data.
        writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 400, 300);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Decoded scaled down to no less than 60 px on the longer side (density 1), then re-encoded
        // (Robolectric's default legacy graphics honour inSampleSize and write a real JPEG).
        String first = waitForUpload(screen, "", 100, 75);

        // Avatar from the gallery.
        shadowOf(pick(screen, R.id.ll_update_photo)).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK + " image/*", gallery.getAction() + " " + gallery.getType());
        // A 120x90 photo keeps the 4:3 shape; its longer side halves once to 60, giving 60x45,
        // while the camera's 400x300 stopped at a quarter, 100x75, because an eighth would give
        // 50.
        File picked = new File(app().getFilesDir(), "picked.png");
        writePhoto(picked.getPath(), 120, 90);
        // The gallery result carries the picked file's Uri as its data.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String second = waitForUpload(screen, first, 60, 45);
        assertTrue(post("getCustomerInfo", token).contains(second));

        // Logout finishes with RESULT_OK and clears both the login state and the stored profile.
        screen.findViewById(R.id.btn_logout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(UserManager.isUserLogin(app()));
        assertNull(UserManager.getCustomerInfo(app()));
    }
}
