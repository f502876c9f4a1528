/*
 * Robolectric tests that drive the account screens against the server behind AppTestBase: the side
 * menu before and after login, the points balance, paging through the points history, and retrying
 * it after a failed load. Setup goes through direct server calls, the activities are then built
 * and clicked, and waitFor holds until asynchronous loads reach the screen. clickRows keeps the
 * last started intent in a static field that later steps rebuild into the login and profile
 * screens, so the order of the clicks matters.
 */
package com.belnotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotor.android.entity.OrderDetailEntity;
import com.belnotor.android.util.UserManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

/** Side menu, my account, points history. */
public class AccountTest extends AppTestBase {

    @Test
    public void sideMenuFollowsLoginAndProfile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.tv_name);
        ImageView avatar = main.findViewById(R.id.civ_avatar);
        // Logged out, every account row and the name open login, while notifications and support
        // open directly; the last click, on the name, is kept as the login intent.
        assertEquals(main.getString(R.string.click_to_login), name.getText().toString());
        assertEquals("[LoginRegisterActivity, LoginRegisterActivity, LoginRegisterActivity, LoginRegisterActivity, "
                + "NotificationActivity, CustomerSupportActivity, LoginRegisterActivity]", clickRows(main, MENU));
        Intent login = lastStarted;

        String email = newEmail();
        // The account exists on the server first, so the login screen signs into a customer that
        // already has a photo.
        String token = data(post("createCustomer", null, "email", email, "password", "secret1", "name", "Nora"));
        uploadPhoto(token);
        Activity la = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        type(la.getWindow().getDecorView(), R.id.et_email, email);
        type(la.getWindow().getDecorView(), R.id.et_password, "secret1");
        la.findViewById(R.id.btn_login).performClick();
        waitFor(la::isFinishing);
        // The login's result code is handed back to the menu by hand, after which it shows the
        // name and loads the avatar.
        shadowOf(main).receiveResult(login, shadowOf(la).getResultCode(), null);
        assertEquals("Nora", name.getText().toString());
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals("[MyAccountActivity, OrderListActivity, ShopCartActivity, PasswordActivity, "
                + "NotificationActivity, CustomerSupportActivity, ProfileActivity]", clickRows(main, MENU));

        // The name was cleared elsewhere: the profile fetches it, and once it closes the menu asks for one.
        post("updateCustomer", token, "name", "");
        // Logged in, the last click in the previous clickRows, on the name, opened the profile.
        Intent profile = lastStarted;
        Activity pa = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        waitFor(() -> text(pa.getWindow().getDecorView(), R.id.tv_name).isEmpty());
        pa.findViewById(R.id.iv_left).performClick();
        shadowOf(main).receiveResult(profile, shadowOf(pa).getResultCode(), null);
        assertEquals(main.getString(R.string.click_to_update), name.getText().toString());
    }

    @Test
    public void myAccountShowsPointsThenOpensItsScreens() throws Exception {
        signIn();
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).create().get();
        View points = a.findViewById(R.id.tv_available_credit);
        // Right after create the spinner shows and the balance stays hidden until the points
        // request returns.
        assertTrue(a.findViewById(R.id.pb_credit).getVisibility() == View.VISIBLE && !points.isShown());
        waitFor(() -> points.getVisibility() == View.VISIBLE);
        assertEquals("50", text(a.getWindow().getDecorView(), R.id.tv_available_credit));
        assertEquals(View.GONE, a.findViewById(R.id.pb_credit).getVisibility());
        assertEquals("[CreditDetailActivity, AddressListActivity]", clickRows(a, R.id.ll_credit_detail, R.id.tv_shipping_address));
    }

    @Test
    public void pointsHistoryPagesThroughRedeemedOrders() throws Exception {
        String token = signIn();
        String address = data(post("addAddress", token, "name", "Nora", "telephone", "555", "postcode", "1000",
                "street", "1 Main St", "is_default_address", "1"));
        // 20 orders paying 1 point each: with the welcome points that is one row more than a page.
        String order = null;
        // Each round adds one unit of product 1031 and submits an order paying 1 point; order
        // keeps the last response so the newest row can be checked.
        for (int i = 0; i < 20; i++) { // Ruby has stock for every test that orders it
            post("addCart", token, "product_id", "1031", "qty", "1");
            order = post("subbmitOrder", token, "address_id", address, "payment_method_num", "0", "points", "1");
        }
        CreditDetailActivity a = Robolectric.buildActivity(CreditDetailActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> rows(list) == 20);
        // Index 1 skips the pull header that XListView adds first, so this is the newest order.
        View first = child(list, 1);
        assertEquals("Order No. " + new Gson().fromJson(order, OrderDetailEntity.class).data.order_no,
                text(first, R.id.tv_desc));
        assertRow(first, R.drawable.icon_redeem, R.color.text_red, "1.00");

        // The last child is the load-more footer; tapping it fetches the second page.
        child(list, list.getCount() - 1).performClick();
        waitFor(() -> rows(list) == 21);
        View last = child(list, 21);
        assertEquals("Welcome points", text(last, R.id.tv_desc));
        assertRow(last, R.drawable.icon_gift, R.color.text_green, "50.00");
        // Once the last page has arrived, the footer content is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void pointsHistoryFailureOffersRetry() throws Exception {
        // An invalid token makes the first load fail, so the empty view with its retry button
        // appears along with the login toast.
        UserManager.setUserToken(app(), "expired");
        CreditDetailActivity a = Robolectric.buildActivity(CreditDetailActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.empty_retry).isShown());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        signIn();
        // After signing in, retry reloads; a new account has only the welcome row.
        a.findViewById(R.id.empty_retry).performClick();
        ListView list = a.findViewById(R.id.list);
        waitFor(() -> rows(list) == 1);
        assertEquals("Welcome points", text(child(list, 1), R.id.tv_desc));
    }

    private static void assertRow(View row, int icon, int colour, String points) {
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        TextView tv = row.findViewById(R.id.tv_point);
        assertEquals(app().getColor(colour), tv.getCurrentTextColor());
        assertEquals(points, tv.getText().toString());
    }

    private static final int[] MENU = {R.id.rl_my_account, R.id.rl_my_orders, R.id.rl_shop_cart, R.id.rl_password,
            R.id.rl_notification, R.id.rl_customer_support, R.id.tv_name};
    private static Intent lastStarted;

    /** Clicks each view and names the screen each click opened. */
    private static String clickRows(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            a.findViewById(id).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click reads only its
            // own; the short class name starts with a dot, which substring(1) drops.
            lastStarted = shadowOf(a).getNextStartedActivity();
            out.append(out.length() == 0 ? "[" : ", ").append(lastStarted.getComponent().getShortClassName().substring(1));
        }
        return out.append(']').toString();
    }

    private static void uploadPhoto(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "uploadPhoto").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Token", token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        try (OutputStream out = c.getOutputStream()) {
            out.write("--xyz\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"a.png\"\r\n\r\n".getBytes());
            // A blank 40 by 30 PNG is enough to give the account an avatar that loads as a bitmap.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
            out.write("\r\n--xyz--\r\n".getBytes());
        }
        // Reading the response sends the request and throws if the server answers with an HTTP
        // error.
        c.getInputStream().close();
    }
}
