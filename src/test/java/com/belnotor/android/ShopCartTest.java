/*
 * Drives the cart screen under Robolectric against the test backend that AppTestBase reaches.
 * Opened while signed out, the cart entry starts the sign-in screen. Items added through the
 * backend's addCart then show as rows. Taps on a row's quantity, check box and remove controls go
 * back to the backend, and the displayed total follows each change. The rows helper picks the item
 * rows out of the ListView, waitForTotal polls the total text, and each step waits for the screen
 * to catch up before it asserts.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ShopCartTest extends AppTestBase {

    /** The item rows the list shows now (headers and footer left out). */
    private static List<View> rows(ShopCartActivity a) {
        ListView list = (ListView) a.findViewById(R.id.list);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only item rows carry a check box, so its presence separates them from header and
            // footer views; getChildCount counts only the views the ListView has laid out.
            if (list.getChildAt(i).findViewById(R.id.cb_check) != null) {
                out.add(list.getChildAt(i));
            }
        }
        return out;
    }

    private static void waitForTotal(ShopCartActivity a, String total) throws Exception {
        // Polls until the total text equals the expected string exactly, so the two-decimal format
        // matters: "69.3" would never match "69.30".
        waitFor(() -> total.equals(((TextView) a.findViewById(R.id.tv_total)).getText().toString()));
    }

    @Test
    public void cartListsChangesAndChecksOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_shop_cart).performClick();
        // While signed out, the cart entry starts the sign-in screen instead of the cart; the
        // started intent is only inspected, never launched.
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String token = signIn();
        post("addCart", token, "product_id", "1041", "qty", "1");
        post("addCart", token, "product_id", "1031", "qty", "2");
        main.findViewById(R.id.rl_shop_cart).performClick();
        // The intent the second click started is fed to a new ShopCartActivity, so the cart sees
        // the same extras the app passed.
        ShopCartActivity a = Robolectric.buildActivity(ShopCartActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(a).size() == 2);
        // Product 1041 at 29.50 once plus product 1031 at 19.90 twice: 29.50 + 39.80 = 69.30.
        waitForTotal(a, "69.30");
        // Rows follow the order in which the backend lists the cart, which the test expects to put
        // 1041 first.
        View cream = rows(a).get(0), lipstick = rows(a).get(1);
        assertEquals("Hydrating Face Cream (50 ml)", text(cream, R.id.tv_name));
        assertEquals("29.50", text(cream, R.id.tv_price));
        TextView original = (TextView) cream.findViewById(R.id.tv_original_price);
        assertEquals("48.00", original.getText().toString());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1", text(cream, R.id.tv_qty));
        // At quantity 1 the minus control is disabled, so the list cannot lower the quantity below
        // 1.
        assertFalse(cream.findViewById(R.id.tv_minus).isEnabled());
        assertTrue(((CheckBox) cream.findViewById(R.id.cb_check)).isChecked());
        assertTrue(((ImageView) cream.findViewById(R.id.iv_image)).getDrawable() != null);
        assertEquals("2", text(lipstick, R.id.tv_qty));

        // Quantity and check box go to the backend; the total is its grand_total.
        lipstick.findViewById(R.id.tv_plus).performClick();
        // A third lipstick at 19.90: 29.50 + 3 × 19.90 = 89.20.
        waitForTotal(a, "89.20");
        // Rows are fetched again after each change instead of reusing cream and lipstick, since
        // the list may rebind or replace its child views when the cart reloads.
        assertEquals("3", text(rows(a).get(1), R.id.tv_qty));
        rows(a).get(0).findViewById(R.id.cb_check).performClick();
        // Unchecking the cream leaves only the lipsticks counted: 3 × 19.90 = 59.70.
        waitForTotal(a, "59.70");
        assertFalse(((CheckBox) rows(a).get(0).findViewById(R.id.cb_check)).isChecked());

        rows(a).get(1).findViewById(R.id.tv_remove).performClick();
        waitFor(() -> rows(a).size() == 1);
        // With the lipsticks removed and the cream still unchecked, nothing counts toward the
        // total.
        waitForTotal(a, "0.00");
        a.findViewById(R.id.btn_checkout).performClick();
        waitForToast("Please check at least one item");
        rows(a).get(0).findViewById(R.id.cb_check).performClick();
        waitForTotal(a, "29.50");
        a.findViewById(R.id.btn_checkout).performClick();
        // With one row checked, checkout starts the order submission screen.
        assertEquals(SubmitOrderActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        rows(a).get(0).findViewById(R.id.tv_remove).performClick();
        // Removing the last item replaces the list with the empty view and hides the bottom bar.
        waitFor(() -> a.findViewById(R.id.empty_no_data).isShown());
        assertFalse(a.findViewById(R.id.ll_cart_bottom).isShown());
    }
}
