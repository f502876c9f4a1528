/*
 * Tests the card payment form for an order created by the helpers. Submitting with empty fields
 * must show one toast per missing field, in form order, before anything is sent. A declined card
 * keeps the form open with its input, and leaving by back or by the left icon finishes with
 * RESULT_CANCELED. The open helper builds the form for an order number, and submit clicks, waits
 * for the toast, then fills the field that toast named.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RedDotTest extends AppTestBase {

    private static RedDotActivity open(String orderNo) {
        return Robolectric.buildActivity(RedDotActivity.class,
                new Intent(app(), RedDotActivity.class).putExtra("order_no", orderNo)).setup().get();
    }

    /**
     * The toast log is reset first so waitForToast matches only this click's toast; filling the
     * field afterwards makes the next submit fail on the field after it.
     */
    private static void submit(RedDotActivity r, int field, String value, String toast) throws Exception {
        ShadowToast.reset();
        r.findViewById(R.id.btn_submit).performClick();
        waitForToast(toast);
        type(r.getWindow().getDecorView(), field, value);
    }

    @Test
    public void cardFormChecksFieldsInOrderAndStaysOnDecline() throws Exception {
        String token = signIn();
        // The order uses payment argument "3", the same as the order OrdersTest pays through this
        // form.
        String orderNo = order(token, address(token), "1011", "3");
        RedDotActivity r = open(orderNo);
        submit(r, R.id.et_name, "Bo Tan", "Please fill in Payer name");
        submit(r, R.id.et_card_no, "4111111111111111", "Please fill in Card number");
        submit(r, R.id.et_exp_date, "12/30", "Please fill in expiry date");
        submit(r, R.id.et_cvv2, "123", "Please fill in cvv2");
        // No progress dialog: nothing was sent while a field was empty.
        assertEquals(null, ShadowDialog.getLatestDialog());

        ShadowToast.reset();
        r.findViewById(R.id.btn_submit).performClick();
        // With every field filled the request goes out; the server declines it here, so the form
        // stays open and keeps the card number.
        waitForToast("Card declined by the payment gateway");
        assertFalse(r.isFinishing());
        assertEquals("4111111111111111", ((EditText) r.findViewById(R.id.et_card_no)).getText().toString());

        // Fresh forms test each way out separately, since the first form is still open after the
        // decline.
        RedDotActivity back = open(orderNo);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        RedDotActivity icon = open(orderNo);
        icon.findViewById(R.id.iv_left).performClick();
        assertTrue(icon.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(icon).getResultCode());
    }
}
