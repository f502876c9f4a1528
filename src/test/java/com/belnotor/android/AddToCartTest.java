/*
 * Drives the detail page of product 103 through add to cart and buy now, first logged out and then
 * signed in. After each add, pausing and resuming the activity brings the cart count on the badge
 * up to date, and the test waits for it. picker opens the quantity dialog from a given button and
 * taps + as many times as asked, and started reads the next launched screen off the Robolectric
 * shadow, or null when there is none.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belnotor.android.entity.ProductDetailEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddToCartTest extends AppTestBase {

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Short class names keep their leading dot, so the assertions compare against names such
        // as ".LoginRegisterActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** Opens the quantity picker with the given button, taps + n times and returns the picker. */
    private static View picker(DetailActivity d, int button, int plus) throws Exception {
        d.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's root is reached through one of its own views, so its buttons can be looked
        // up from it.
        View p = ShadowDialog.getLatestDialog().findViewById(R.id.tv_number).getRootView();
        for (int i = 0; i < plus; i++) {
            p.findViewById(R.id.btn_number_plus).performClick();
        }
        return p;
    }

    @Test
    public void addToCartAndBuyNowFromTheDetailPage() throws Exception {
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app(), DetailActivity.class).putExtra("id", 103L)).setup();
        DetailActivity d = c.get();
        ViewGroup boxes = (ViewGroup) d.findViewById(R.id.fl_layout);
        // Two option boxes mean the product detail has loaded.
        waitFor(() -> boxes.getChildCount() == 2);
        View badge = d.findViewById(R.id.tv_count);
        assertEquals(View.GONE, badge.getVisibility());

        // Logged out: both buttons and the cart icon open login.
        d.findViewById(R.id.iv_shop_cart).performClick();
        assertEquals(".LoginRegisterActivity", started(d));
        d.findViewById(R.id.btn_shop_cart).performClick();
        assertEquals(".LoginRegisterActivity", started(d));
        d.findViewById(R.id.buy_now).performClick();
        assertEquals(".LoginRegisterActivity", started(d));

        signIn();
        c.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        d.findViewById(R.id.btn_shop_cart).performClick();
        // Signed in but with no option picked, the cart button only asks for one.
        waitForToast("Please select an option");

        // The picker stops at Coral's stock (as the stand-in has it now); cancel adds nothing.
        boxes.getChildAt(1).performClick();
        assertEquals("Coral", ((CheckBox) boxes.getChildAt(1)).getText().toString());
        // Stock is read from the server, and + is tapped 3 times past it to show that the count
        // stops at the stock.
        int stock = new Gson().fromJson(post("productDetail?id=103", null), ProductDetailEntity.class)
                .data.product_collections.items.get(1).sub_item_qty;
        View p = picker(d, R.id.btn_shop_cart, stock + 3);
        assertEquals(String.valueOf(stock), text(p, R.id.tv_number));
        p.findViewById(R.id.btn_number_cancel).performClick();

        // Two taps on + and one on - from the starting 1 leave 2.
        p = picker(d, R.id.btn_shop_cart, 2);
        p.findViewById(R.id.btn_number_minus).performClick();
        assertEquals("2", text(p, R.id.tv_number));
        ShadowToast.reset();
        p.findViewById(R.id.btn_number_ok).performClick();
        waitForToast("Added to cart successfully");
        // Adding to the cart leaves the page in place; only buy now moves on to the cart.
        assertEquals(null, started(d));
        c.pause().resume();
        waitFor(() -> "2".equals(text(badge, R.id.tv_count)));

        // Buy now adds, then opens the cart.
        p = picker(d, R.id.buy_now, 0);
        // The picker starts at 1, so after this add the badge goes from 2 to 3.
        assertEquals("1", text(p, R.id.tv_number));
        ShadowToast.reset();
        p.findViewById(R.id.btn_number_ok).performClick();
        waitForToast("Added to cart successfully");
        assertEquals(".ShopCartActivity", started(d));
        c.pause().resume();
        waitFor(() -> "3".equals(text(badge, R.id.tv_count)));

        d.findViewById(R.id.iv_shop_cart).performClick();
        assertEquals(".ShopCartActivity", started(d));
    }
}
