/*
 * Walks a user through the order list, an order detail and the card payment form using Robolectric
 * activities and the inherited server object. Orders are created through the helpers before the
 * list opens, and the list shows them newest first. The first page, the load-more footer and row
 * clicks lead to detail screens, and the detail's Pay button hands off to RedDotActivity, whose
 * result is passed back to the detail by hand. A card gateway hook on the server records the
 * charge and is set back to null in a finally block.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

public class OrdersTest extends AppTestBase {

    /** Order numbers of the rows the list shows now. */
    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header and footer children have no order-number view, so they are skipped; only
            // laid-out children are read, not the whole adapter.
            if (list.getChildAt(i).findViewById(R.id.tv_order_no) != null) {
                out.add(text(list.getChildAt(i), R.id.tv_order_no));
            }
        }
        return out;
    }

    /**
     * The h2000dp qualifier makes the screen tall enough to lay out every row as a child, which
     * shown() needs because it reads children only.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void orderListPagesAndDetailPaysByCard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before sign-in the orders row leads to the login screen; after sign-in it opens the
        // order list, which starts empty.
        main.findViewById(R.id.rl_my_orders).performClick();
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String token = signIn();
        main.findViewById(R.id.rl_my_orders).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        OrderListActivity empty = Robolectric.buildActivity(OrderListActivity.class, open).setup().get();
        waitFor(() -> empty.findViewById(R.id.empty_no_data).isShown());

        String addr = address(token);
        // Nine orders are made with last argument "0", each inserted at index 0, so numbers ends
        // up newest first, the same order as the list.
        String[] variants = {"1042", "1061", "1011", "1063", "1031", "1041", "1042", "1061", "1011"};
        List<String> numbers = new ArrayList<>();
        for (String v : variants) {
            numbers.add(0, order(token, addr, v, "0"));
        }
        // These two come last, so the "3" order heads the list and the "1" order is second, 11
        // orders in all.
        String paypal = order(token, addr, "1041", "1");
        String card = order(token, addr, "1063", "3");
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class, open).setup().get();
        ListView list = (ListView) a.findViewById(R.id.list);
        // Ten order rows make a full first page, which keeps the load-more footer visible.
        waitFor(() -> shown(list).size() == 10);
        assertEquals(card, shown(list).get(0));
        assertEquals(paypal, shown(list).get(1));
        View first = list.getChildAt(1); // after the pull header
        assertEquals("Awaiting Payment", text(first, R.id.tv_status));
        // 60.00 is the 55.00 item plus 5.00 shipping with a 0.00 discount, as the detail checks
        // below.
        assertEquals("60.00", text(first, R.id.tv_total));
        assertNotNull(((ImageView) first.findViewById(R.id.iv_image)).getDrawable());
        assertTrue(a.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);

        // A full first page turns load-more on; tapping it adds the second page.
        assertEquals(numbers.subList(0, 8), shown(list).subList(2, 10));
        a.findViewById(R.id.xlistview_footer).performClick();
        // numbers.get(8) is the oldest order and the only one left off the first page; indices 0
        // to 7 fill children 2 to 9 after the two newer orders.
        waitFor(() -> shown(list).contains(numbers.get(8)));
        assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
        // 11 orders plus the pull header and the footer give 13 entries, and the footer content
        // hides once no page is left.
        assertEquals(13, list.getCount());

        // A PayPal order shows its status only.
        list.getChildAt(2).performClick();
        OrderDetailActivity pp = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Awaiting Payment", text(pp.getWindow().getDecorView(), R.id.tv_status));
        assertEquals(View.GONE, pp.findViewById(R.id.btn_pay).getVisibility());

        // Child 1 is the newest order, made with payment argument "3"; unlike the one above, it is
        // expected to offer Pay.
        list.getChildAt(1).performClick();
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        View page = d.getWindow().getDecorView();
        assertEquals(card, text(page, R.id.tv_order_no));
        View item = ((android.view.ViewGroup) d.findViewById(R.id.ll_items)).getChildAt(0);
        assertEquals("Canvas Sneakers", text(item, R.id.tv_item_name));
        assertEquals("Qty: 1", text(item, R.id.tv_item_qty));
        assertEquals("55.00", text(item, R.id.tv_item_price));
        assertEquals("5.00", text(page, R.id.tv_shipping_fee));
        assertEquals("0.00", text(page, R.id.tv_discount));
        assertEquals("Standard delivery", text(page, R.id.tv_shipping_method));
        assertEquals("Bo Tan", text(page, R.id.tv_name));
        assertEquals("3 Park Lane", text(page, R.id.tv_address));
        assertEquals("333333", text(page, R.id.tv_postcode));
        assertEquals("61112222", text(page, R.id.tv_phone));

        // Pay opens the card form; after a paid result the order shows its new status.
        d.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(d).getNextStartedActivity();
        RedDotActivity r = Robolectric.buildActivity(RedDotActivity.class, pay).setup().get();
        View form = r.getWindow().getDecorView();
        type(form, R.id.et_name, "Bo Tan");
        type(form, R.id.et_card_no, "4111111111111111");
        type(form, R.id.et_exp_date, "12/30");
        type(form, R.id.et_cvv2, "123");
        // A one-element array lets the lambda record the call, since a lambda cannot assign a
        // local variable.
        String[] charged = new String[1];
        // Returning null lets the charge through, as the RESULT_OK and the later "Paid" status
        // confirm.
        server.setCardGateway((no, amount, cardNo, exp, cvv) -> {
            charged[0] = no + " " + amount + " " + cardNo + " " + exp + " " + cvv;
            return null;
        });
        try {
            r.findViewById(R.id.btn_submit).performClick();
            waitFor(r::isFinishing);
        } finally {
            // Clearing the hook in finally keeps it out of other tests even when the click or the
            // wait throws.
            server.setCardGateway(null);
        }
        // The amount reaches the gateway as the number 60.0, the order total, and the typed card
        // fields arrive unchanged.
        assertEquals(card + " 60.0 4111111111111111 12/30 123", charged[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        // The form's result is not delivered to the detail on its own, so it is passed by hand
        // with the same request intent.
        shadowOf(d).receiveResult(pay, shadowOf(r).getResultCode(), null);
        waitFor(() -> "Paid".equals(text(page, R.id.tv_status)));
        assertEquals(View.GONE, d.findViewById(R.id.btn_pay).getVisibility());
    }
}
