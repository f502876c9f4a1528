package com.belnotor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotor.android.entity.OrderDetailEntity;
import com.belnotor.android.entity.StringEntity;
import com.belnotor.android.util.UserManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import shopapi.ShopApiServer;

/**
 * Starts the backend stand-in once, points the app at it through the shop.api.base setting, and
 * gives the screen tests a way to wait for Volley's answers and to sign a fresh user in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ShopApiServer server;
    private static final AtomicInteger users = new AtomicInteger();

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = new ShopApiServer(0, Paths.get("stubs/shop-api/shop-data.json"));
            server.start();
        }
        backendUp();
    }

    protected static void backendUp() {
        System.setProperty("shop.api.base", server.getBaseUrl());
    }

    /** Points the app at a closed port, so every request fails to connect. */
    protected static void backendDown() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("shop.api.base", "http://127.0.0.1:" + closed.getLocalPort() + "/appapi/Index/");
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's "user" preferences file. */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /** Makes Google Play services look installed, so the app registers for push. */
    protected static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    protected static void grantStoragePermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds, as a user waits for a
     * screen to fill.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for 1.5 s, long enough for an answer that should change nothing. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types the first values into the fields, in order. */
    protected static void typeAll(View form, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
    }

    /**
     * For each step, types its first texts into the fields, taps the button and waits for the
     * step's last text as a toast.
     */
    protected static void checkInOrder(View form, int button, int[] fields, String[][] steps) throws Exception {
        for (String[] step : steps) {
            typeAll(form, fields, step);
            ShadowToast.reset();
            form.findViewById(button).performClick();
            waitForToast(step[fields.length]);
        }
    }

    /** The list's row count, headers and footer left out. */
    protected static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The adapter's view of row i, headers skipped. */
    protected static View rowView(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The list's view at adapter position pos (headers included), scrolled into sight. */
    protected static View child(ListView list, int pos) throws Exception {
        list.setSelection(Math.min(pos, list.getCount() - list.getFooterViewsCount() - 1));
        waitFor(() -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition());
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** The list's last view from its adapter: XListView's load-more footer. */
    protected static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Form POST straight to the stand-in, for setting up state a test does not drive itself. */
    protected static String post(String endpoint, String token, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + endpoint).openConnection();
        c.setRequestMethod(body.length() > 0 ? "POST" : "GET");
        if (token != null) {
            c.setRequestProperty("Token", token);
        }
        if (body.length() > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString("UTF-8");
    }

    protected static String newEmail() {
        return "user" + users.incrementAndGet() + "-" + System.nanoTime() + "@mail.test";
    }

    /** The data field of a stand-in reply whose data is a string. */
    protected static String data(String reply) {
        return new Gson().fromJson(reply, StringEntity.class).data;
    }

    /** Adds a shipping address for the user; returns its id. */
    protected static String address(String token) throws Exception {
        return data(post("addAddress", token, "name", "Bo Tan", "telephone", "61112222",
                "postcode", "333333", "street", "3 Park Lane"));
    }

    /** Places an order of one unit of the variant; returns its number. */
    protected static String order(String token, String address, String variant, String payment) throws Exception {
        post("addCart", token, "product_id", variant, "qty", "1");
        return new Gson().fromJson(post("subbmitOrder", token, "address_id", address, "payment_method_num", payment),
                OrderDetailEntity.class).data.order_no;
    }

    /** Registers a fresh account on the stand-in and stores its token as the app's login does. */
    protected static String signIn() throws Exception {
        return signIn(newEmail());
    }

    /** The same for a given email, with the password secret1. */
    protected static String signIn(String email) throws Exception {
        String token = data(post("createCustomer", null, "email", email, "password", "secret1",
                "name", "Tester", "sex", "1", "isemail", "0"));
        UserManager.setUserToken(app(), token);
        return token;
    }
}
