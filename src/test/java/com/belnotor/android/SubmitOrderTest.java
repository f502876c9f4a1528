/*
 * Walks the order submission screen through its checks against the test backend. With a cart item
 * and no address it asks for an address, and with addresses but no payment method it asks for one.
 * It then refuses credit above the balance and an unknown promo code, and finally places the order
 * and opens its detail screen. Addresses are added through the backend, and the screen is reopened
 * so it loads them. The picked address comes back from AddressListActivity as an activity result.
 * open and placeOrder wrap the load-then-wait and tap-then-wait steps the test repeats.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SubmitOrderTest extends AppTestBase {

    private static SubmitOrderActivity open() throws Exception {
        // Built from a plain intent with no extras, so everything the screen shows comes from its
        // own backend requests.
        SubmitOrderActivity s = Robolectric.buildActivity(SubmitOrderActivity.class,
                new Intent(app(), SubmitOrderActivity.class)).setup().get();
        // Ready once the credit balance is visible and the address progress bar has gone, meaning
        // both loads have answered.
        waitFor(() -> s.findViewById(R.id.tv_available_credit).isShown()
                && !s.findViewById(R.id.pb_address).isShown());
        return s;
    }

    private static void placeOrder(SubmitOrderActivity s, String toast) throws Exception {
        // Clearing recorded toasts first keeps an earlier toast with the same text from satisfying
        // the wait.
        ShadowToast.reset();
        s.findViewById(R.id.tv_place_order).performClick();
        waitForToast(toast);
    }

    @Test
    public void checkoutPicksAddressAndPaymentAndOpensTheOrder() throws Exception {
        String token = signIn();
        post("addCart", token, "product_id", "1031", "qty", "1");
        SubmitOrderActivity s = open();
        // The order cannot go through without an address; the cart holds product 1031 from the
        // post above.
        placeOrder(s, "Please choose a shipping address");

        post("addAddress", token, "name", "Ann Home", "telephone", "61234567", "postcode", "111111", "street", "1 Home Road");
        post("addAddress", token, "name", "Ann Office", "telephone", "69876543", "postcode", "222222", "street", "2 Work Street");
        // Reopened so the screen loads the two new addresses; the first one added is shown as the
        // default.
        s = open();
        View root = s.findViewById(R.id.ll_shipping_address);
        assertEquals("Ann Home", text(root, R.id.tv_name));
        assertEquals("1 Home Road", text(root, R.id.tv_address));
        // The balance sits outside the address row, so it is looked up from the whole window;
        // these 50 points bound the credit field later.
        assertEquals("50", text(s.getWindow().getDecorView(), R.id.tv_available_credit));
        placeOrder(s, "Please choose a payment method");

        // The payment boxes act as one choice.
        CheckBox redDot = (CheckBox) s.findViewById(R.id.cb_red_dot);
        CheckBox delivery = (CheckBox) s.findViewById(R.id.cb_delivery);
        // Each tap on another box unchecks the previous one, so after three taps only the delivery
        // box stays checked.
        redDot.performClick();
        s.findViewById(R.id.cb_paypal).performClick();
        delivery.performClick();
        assertTrue(delivery.isChecked());
        assertFalse(redDot.isChecked() || ((CheckBox) s.findViewById(R.id.cb_paypal)).isChecked());

        // The address row opens the address list in pick mode; the picked one replaces the default.
        root.performClick();
        // The address list's intent is replayed into a real AddressListActivity, whose result is
        // later handed back to s as if the list had returned.
        Intent pick = shadowOf(s).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Waits until child 2 is an address row with a name, which the test expects to be the
        // second address, Ann Office; tapping it sets the result and finishes the list.
        waitFor(() -> rows.getChildCount() > 2 && rows.getChildAt(2).findViewById(R.id.tv_name) != null);
        assertEquals("Ann Office", text(rows.getChildAt(2), R.id.tv_name));
        rows.getChildAt(2).performClick();
        assertTrue(list.isFinishing());
        // receiveResult delivers the list's result intent to s under the original request, and s
        // updates the shipping row in place.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Ann Office", text(root, R.id.tv_name));
        assertEquals("222222", text(root, R.id.tv_postcode));

        EditText points = (EditText) s.findViewById(R.id.et_credit);
        points.setText("60");
        // 60 points against the 50 available is refused with a toast.
        placeOrder(s, "The credit entered exceeds your available balance");
        points.setText("5");
        type(s.getWindow().getDecorView(), R.id.et_promo_code, "NOPE");
        placeOrder(s, "The promo code NOPE is not valid");
        // None of the refusals so far has closed the screen.
        assertFalse(s.isFinishing());

        type(s.getWindow().getDecorView(), R.id.et_promo_code, "SAVE10");
        s.findViewById(R.id.tv_place_order).performClick();
        // s was reassigned above, so the lambda needs this effectively final copy.
        SubmitOrderActivity submit = s;
        waitFor(submit::isFinishing);
        // Placing the order finishes the screen and starts the order detail, which is built from
        // that intent.
        Intent next = shadowOf(s).getNextStartedActivity();
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        View page = d.getWindow().getDecorView();
        // 19.90 + 5.00 shipping - 10.00 promo - 5 points, sent to the picked address.
        assertEquals("10.00", text(page, R.id.tv_discount));
        assertEquals("9.90", text(page, R.id.tv_total));
        assertEquals("2 Work Street", text(page, R.id.tv_address));
        assertEquals("Processing", text(page, R.id.tv_status));
    }
}
