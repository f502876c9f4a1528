/*
 * Drives the address screens under Robolectric against the ShopApiServer that the base class
 * starts, checking the add, edit, delete and pick flows. Each test signs a fresh user in and seeds
 * addresses with direct form POSTs to the server, then clicks through AddressListActivity and
 * AddressActivity. Each activity a click starts is read from the shadow's next-started intent and
 * built by hand. A form's result is handed back to the list with receiveResult. Every wait goes
 * through waitFor, which runs the main looper until the screen reaches the expected state.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belnotor.android.entity.AddressBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Addresses: list, add, modify, delete, pick. */
public class AddressTest extends AppTestBase {

    @Test
    public void addModifyAndDeleteAddresses() throws Exception {
        // A new account for each test, so the list starts with no addresses; signIn also stores
        // the token in the app.
        String token = signIn();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.list);
        // Waits for the first load to finish with the empty view up, before any address exists on
        // the server.
        waitFor(() -> list.findViewById(R.id.empty_no_data).isShown());
        // Leo is added straight on the server, so the screen only shows it after a later reload;
        // is_default_address 0 keeps it non-default.
        post("addAddress", token, "name", "Leo", "telephone", "555 0102", "postcode", "2000", "street", "2 Side St",
                "is_default_address", "0");

        // The right-hand icon starts the add form; its intent is captured next and the activity is
        // built from it.
        list.findViewById(R.id.iv_right).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class, add).setup().get();
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_postcode, R.id.et_address};
        int[] toasts = {R.string.fill_name, R.string.fill_phone, R.string.fill_post_code, R.string.fill_address};
        String[] values = {"Nora", "555 0101", "1000", "1 Main St"};
        // Each pass taps save while the current field is still empty, expects that field's toast,
        // then fills it. The checks therefore run in the order name, phone, postcode, address, and
        // the form is complete when the loop ends.
        for (int i = 0; i < fields.length; i++) {
            a.findViewById(R.id.tv_right).performClick();
            assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            type(a.getWindow().getDecorView(), fields[i], values[i]);
        }
        // Ticks the default box, so Nora becomes the default address.
        a.findViewById(R.id.cb_default).performClick();
        a.findViewById(R.id.tv_right).performClick();
        // Saving waits on the server's answer, so the form finishes only after the looper has run.
        waitFor(a::isFinishing);
        // Passes the form's result code back to the list, which leads to the reload awaited next.
        shadowOf(list).receiveResult(add, shadowOf(a).getResultCode(), null);
        waitFor(() -> rows(lv) == 2);
        // The trailing true or false is whether a row's default mark is visible, so only Nora is
        // the default.
        assertEquals("Leo 2000 2 Side St false|Nora 1000 1 Main St true", shown(lv));

        // child positions include the list's header, so position 1 is the first address, Leo.
        child(lv, 1).findViewById(R.id.tv_modify).performClick();
        Intent modify = shadowOf(list).getNextStartedActivity();
        AddressActivity m = Robolectric.buildActivity(AddressActivity.class, modify).setup().get();
        // texts leaves a space after each field, so the prefilled values run straight into the
        // checkbox state, here an unticked box.
        assertEquals("Leo 555 0102 2000 2 Side St false", texts(m, fields) + ((CheckBox) m.findViewById(R.id.cb_default)).isChecked());
        type(m.getWindow().getDecorView(), R.id.et_address, "3 New St");
        m.findViewById(R.id.tv_right).performClick();
        waitFor(m::isFinishing);
        shadowOf(list).receiveResult(modify, shadowOf(m).getResultCode(), null);
        // Only the start of the text is checked, since the edit changes just Leo's street.
        waitFor(() -> shown(lv).startsWith("Leo 2000 3 New St false|"));

        // Position 2 is Nora's row; deleting it leaves one row.
        child(lv, 2).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> rows(lv) == 1);
        assertEquals("Leo 2000 3 New St false", shown(lv));
        // Deletes Leo, the last address, so the empty view comes back.
        child(lv, 1).findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.findViewById(R.id.empty_no_data).isShown());
        // Asks the server directly, so the deletions are shown to have reached it and not just the
        // screen.
        assertTrue(post("getAddressList", token).contains("\"data\":[]"));
    }

    @Test
    public void pickModeHandsTheTappedAddressBack() throws Exception {
        String token = signIn();
        // Two addresses seeded straight on the server, with no default flag sent.
        post("addAddress", token, "name", "Leo", "telephone", "1", "postcode", "2000", "street", "2 Side St");
        post("addAddress", token, "name", "Nora", "telephone", "2", "postcode", "1000", "street", "1 Main St");
        // A bare Activity acts as the caller, so the intent that launchForResult starts can be
        // read from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddressListActivity.launchForResult(caller, AddressListActivity.REQUEST_GET_ADDRESS);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView lv = list.findViewById(R.id.list);
        waitFor(() -> rows(lv) == 2);
        // Position 2 is Nora, the second address added; in pick mode the tap ends the screen at
        // once, with no wait needed.
        child(lv, 2).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The tapped AddressBean comes back whole as the serializable extra named result.
        assertEquals("1 Main St", ((AddressBean) shadowOf(list).getResultIntent().getSerializableExtra("result")).street);
    }

    /** Each row as "name postcode street default-mark-visible", rows joined by "|". */
    private static String shown(ListView lv) throws Exception {
        // Walks positions 1 to rows(lv), because child positions count the header.
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= rows(lv); i++) {
            View row = child(lv, i);
            // No separator goes before the first row; each row ends with whether cb_default is
            // visible, for example "Leo 2000 2 Side St false".
            out.append(i == 1 ? "" : "|").append(text(row, R.id.tv_name)).append(' ').append(text(row, R.id.tv_postcode))
                    .append(' ').append(text(row, R.id.tv_address)).append(' ')
                    .append(row.findViewById(R.id.cb_default).getVisibility() == View.VISIBLE);
        }
        return out.toString();
    }

    /**
     * Joins the fields' texts with a trailing space after each one; the four form fields give "Leo
     * 555 0102 2000 2 Side St ".
     */
    private static String texts(Activity a, int[] ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(text(a.getWindow().getDecorView(), id)).append(' ');
        }
        return out.toString();
    }
}
