// STAND-IN for the shop's backend (not the real one): the in-memory state of users, tokens,
// addresses, carts, orders and points, and the endpoints that work on it. Nothing is persisted.
package shopapi;

import shopapi.ShopApiServer.ApiError;
import shopapi.ShopApiServer.Req;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static shopapi.ShopApiServer.m;
import static shopapi.ShopApiServer.ok;

final class Shop {

    static final class User {
        long id;
        String email, password, name = "", sex = "1", isemail = "0", birthday = "", photo_url = "";
        double points;
        long defaultAddress;
        String googleToken;
        int googleTokenSaves;
        final List<Map<String, Object>> history = new ArrayList<>(); // newest first
        final List<Line> cart = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>(); // oldest first
    }

    static final class Address {
        long id;
        String name, telephone, postcode, street;
    }

    static final class Line {
        Catalog.Variant v;
        int qty;
        boolean checked = true;
    }

    /** OrderEntity shape (transient fields are not sent). */
    static final class Order {
        String order_no, status, shipping_method, shipping_address, shipping_name, shipping_postcode, shipping_phone;
        double shipping_fee, discount_amount, total;
        List<Map<String, Object>> items = new ArrayList<>();
    }

    private static final String[] STATUS_BY_PAYMENT = {
            "pending", "paypal_app_pending", "alipay_app_pending", "reddot_app_pending"};

    private final Catalog cat;
    private final Map<String, User> byEmail = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> social = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUser = 1, nextAddress = 1, nextOrder = 100001;
    CardGateway gateway = CardGateway.DECLINE_ALL;

    Shop(Catalog cat) {
        this.cat = cat;
    }

    User userForToken(String token) {
        return token == null ? null : tokens.get(token.trim());
    }

    User userByEmail(String email) {
        return email == null ? null : byEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- users

    private String issueToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u);
        return sb.toString();
    }

    private User newUser(String email, String password, String name) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("400", "Please enter a valid email address");
        if (password.length() < 6) throw new ApiError("400", "The password must have at least 6 characters");
        if (userByEmail(email) != null) throw new ApiError("400", "This email is already registered");
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.password = password;
        u.name = name == null || name.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : name.trim();
        u.points = cat.starting_points;
        u.history.add(m("point", cat.starting_points, "name", "Welcome points", "type", "gift"));
        byEmail.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    Object createCustomer(Req r) {
        User u = newUser(r.need("email", "Email").trim(), r.need("password", "Password"), r.s("name"));
        if (r.s("sex") != null) u.sex = r.s("sex");
        if (r.s("isemail") != null) u.isemail = r.s("isemail");
        return ok(issueToken(u), "Registration successful");
    }

    Object login(Req r) {
        User u = userByEmail(r.need("email", "Email"));
        if (u == null || !u.password.equals(r.need("password", "Password")))
            throw new ApiError("400", "The email or password is incorrect");
        return ok(issueToken(u), "Login successful");
    }

    private static String socialKey(Req r) {
        return r.need("platform", "Platform").trim().toLowerCase(Locale.ROOT) + "|" + r.need("user_token", "User token").trim();
    }

    /** Any code but 200 makes the app open the bind screen (LoginFragment / RegisterFragment). */
    Object socialLogin(Req r) {
        User u = social.get(socialKey(r));
        if (u == null)
            throw new ApiError("404", "No account is bound to this " + r.s("platform") + " user yet");
        return ok(issueToken(u), "Login successful");
    }

    Object socialRegiste(Req r) {
        String key = socialKey(r), email = r.need("email", "Email").trim(), password = r.need("password", "Password");
        if (social.containsKey(key)) throw new ApiError("400", "This " + r.s("platform") + " user is already bound to an account");
        User u = userByEmail(email);
        if (u != null && !u.password.equals(password))
            throw new ApiError("400", "This email is already registered; enter its password to bind it");
        if (u == null) u = newUser(email, password, null);
        social.put(key, u);
        return ok(issueToken(u), "Account bound");
    }

    Object forgetPassword(Req r) {
        User u = userByEmail(r.need("email", "Email"));
        if (u == null) throw new ApiError("400", "No account is registered with this email");
        return ok(null, "A link to reset your password has been sent to " + u.email);
    }

    Object customerInfo(Req r) {
        User u = r.user;
        return ok(m("name", u.name, "email", u.email, "isemail", u.isemail,
                "default_address_id", u.defaultAddress == 0 ? "" : String.valueOf(u.defaultAddress),
                "customer_id", String.valueOf(u.id), "photo_url", u.photo_url, "sex", u.sex,
                "birthday", u.birthday, "point", fmt(u.points)), "success");
    }

    Object updateCustomer(Req r) {
        User u = r.user;
        if (r.s("name") != null) u.name = r.s("name").trim();
        if (r.s("birthday") != null) u.birthday = r.s("birthday").trim();
        if (r.s("sex") != null) u.sex = r.s("sex").trim();
        if (r.s("isemail") != null) u.isemail = r.s("isemail").trim();
        return ok(null, "Profile saved");
    }

    Object updatePassword(Req r) {
        String old = r.need("old_password", "Old password"), neu = r.need("new_password", "New password");
        if (!r.user.password.equals(old)) throw new ApiError("400", "The old password is incorrect");
        if (neu.length() < 6) throw new ApiError("400", "The new password must have at least 6 characters");
        r.user.password = neu;
        return ok(null, "Password changed");
    }

    Object saveGoogleToken(Req r) {
        r.user.googleToken = r.need("token", "Token");
        r.user.googleTokenSaves++;
        return ok(null, "Token saved");
    }

    // ---------------------------------------------------------------- addresses

    private static boolean wantsDefault(Req r) {
        return "1".equals(r.s("is_default_address")) || "1".equals(r.s("is_default_shipping"))
                || "1".equals(r.s("is_default_billing"));
    }

    private Address address(User u, String id) {
        for (Address a : u.addresses) if (String.valueOf(a.id).equals(id == null ? null : id.trim())) return a;
        throw new ApiError("400", "Address not found");
    }

    private Map<String, Object> addressJson(User u, Address a) {
        String def = a.id == u.defaultAddress ? "1" : "0";
        return m("customer_address_id", String.valueOf(a.id), "postcode", a.postcode, "street", a.street,
                "name", a.name, "telephone", a.telephone, "is_default_shipping", def, "is_default_billing", def);
    }

    private static void fill(Address a, Req r) {
        a.name = r.need("name", "Name").trim();
        a.telephone = r.need("telephone", "Telephone").trim();
        a.postcode = r.need("postcode", "Postcode").trim();
        a.street = r.need("street", "Street").trim();
    }

    Object addAddress(Req r) {
        Address a = new Address();
        fill(a, r);
        a.id = nextAddress++;
        r.user.addresses.add(a);
        if (r.user.addresses.size() == 1 || wantsDefault(r)) r.user.defaultAddress = a.id;
        return ok(String.valueOf(a.id), "Address added");
    }

    Object updateAddress(Req r) {
        Address a = address(r.user, r.need("customer_address_id", "Address id"));
        fill(a, r);
        if (wantsDefault(r)) r.user.defaultAddress = a.id;
        return ok(String.valueOf(a.id), "Address updated");
    }

    Object delAddress(Req r) {
        User u = r.user;
        Address a = address(u, r.need("customer_address_id", "Address id"));
        u.addresses.remove(a);
        if (u.defaultAddress == a.id) u.defaultAddress = u.addresses.isEmpty() ? 0 : u.addresses.get(0).id;
        return ok(null, "Address deleted");
    }

    Object addressList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Address a : r.user.addresses) out.add(addressJson(r.user, a));
        return ok(out, "success");
    }

    /** A list whose first entry is the default address (empty when the user has none). */
    Object defaultAddress(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Address a : r.user.addresses) {
            if (a.id == r.user.defaultAddress) out.add(0, addressJson(r.user, a));
            else out.add(addressJson(r.user, a));
        }
        return ok(out, "success");
    }

    // ---------------------------------------------------------------- cart

    private static int qty(Req r) {
        int qty;
        try {
            qty = Integer.parseInt(r.need("qty", "Quantity").trim());
        } catch (NumberFormatException e) {
            throw new ApiError("400", "The quantity must be a whole number");
        }
        if (qty < 1) throw new ApiError("400", "The quantity must be at least 1");
        return qty;
    }

    private static void checkStock(Catalog.Variant v, int wanted, int inCart) {
        String name = v.product.name + " (" + v.text + ")";
        if (v.qty <= 0) throw new ApiError("400", name + " is out of stock");
        if (wanted > v.qty) throw new ApiError("400", "Only " + v.qty + " of " + name + " left in stock"
                + (inCart > 0 ? " and " + inCart + " are already in your cart" : ""));
    }

    private static Line line(User u, String itemId) {
        for (Line l : u.cart) if (l.v.id.equals(itemId == null ? null : itemId.trim())) return l;
        throw new ApiError("400", "This item is not in the cart");
    }

    Object addCart(Req r) {
        Catalog.Variant v = cat.variant(r.need("product_id", "Product id").trim());
        if (v == null) throw new ApiError("404", "Product not found");
        int qty = qty(r);
        Line l = null;
        for (Line x : r.user.cart) if (x.v == v) l = x;
        checkStock(v, qty + (l == null ? 0 : l.qty), l == null ? 0 : l.qty);
        if (l == null) {
            l = new Line();
            l.v = v;
            r.user.cart.add(l);
        }
        l.qty += qty;
        l.checked = true;
        return ok(null, "Added to cart");
    }

    private Map<String, Object> cartJson(User u) {
        List<Map<String, Object>> items = new ArrayList<>();
        double total = 0;
        for (Line l : u.cart) {
            Catalog.Variant v = l.v;
            items.add(m("item_id", Long.parseLong(v.id), "item_name", v.product.name + " (" + v.text + ")",
                    "amount_left", Math.max(0, v.qty), "discount_price", v.discount_price,
                    "orginal_price", v.original_price, "image_url", v.product.image, "isCheck", l.checked, "qty", l.qty));
            if (l.checked) total += v.discount_price * l.qty;
        }
        return m("items", items, "grand_total", round(total));
    }

    Object cartList(Req r) {
        return ok(cartJson(r.user), "success");
    }

    Object updateCart(Req r) {
        Line l = line(r.user, r.need("item_id", "Item id"));
        if (r.s("qty") != null && !r.s("qty").trim().isEmpty()) {
            int qty = qty(r);
            checkStock(l.v, qty, 0);
            l.qty = qty;
        }
        String check = r.s("is_check");
        if (check != null && !check.trim().isEmpty())
            l.checked = "1".equals(check.trim()) || "true".equalsIgnoreCase(check.trim());
        return ok(cartJson(r.user), "Cart updated");
    }

    Object removeCart(Req r) {
        r.user.cart.remove(line(r.user, r.need("item_id", "Item id")));
        return ok(cartJson(r.user), "Removed from cart");
    }

    Object cartNum(Req r) {
        int n = 0;
        for (Line l : r.user.cart) n += l.qty;
        return ok(String.valueOf(n), "success");
    }

    // ---------------------------------------------------------------- orders

    Object submitOrder(Req r) {
        User u = r.user;
        Address a = address(u, r.need("address_id", "Shipping address"));
        r.need("payment_method_num", "Payment method");
        int pay = r.num("payment_method_num", -1);
        if (pay < 0 || pay >= STATUS_BY_PAYMENT.length) throw new ApiError("400", "Unknown payment method");
        List<Line> lines = new ArrayList<>();
        for (Line l : u.cart) if (l.checked) lines.add(l);
        if (lines.isEmpty()) throw new ApiError("400", "No items are selected in the cart");
        for (Line l : lines) checkStock(l.v, l.qty, 0);
        double discount = 0, points = 0;
        String code = r.s("couponCode");
        if (code != null && !code.trim().isEmpty()) {
            Catalog.Coupon c = cat.coupon(code);
            if (c == null) throw new ApiError("400", "The promo code " + code.trim() + " is not valid");
            discount = c.amount;
        }
        String pts = r.s("points");
        if (pts != null && !pts.trim().isEmpty()) {
            try {
                points = round(Double.parseDouble(pts.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError("400", "Points must be a number");
            }
            if (points < 0) throw new ApiError("400", "Points cannot be negative");
            if (points > u.points + 1e-9) throw new ApiError("400", "Not enough points: the balance is " + fmt(u.points));
        }
        Order o = new Order();
        o.order_no = String.valueOf(nextOrder++);
        o.status = STATUS_BY_PAYMENT[pay];
        o.shipping_method = "Standard delivery";
        o.shipping_address = a.street;
        o.shipping_name = a.name;
        o.shipping_postcode = a.postcode;
        o.shipping_phone = a.telephone;
        double subtotal = 0;
        for (Line l : lines) {
            o.items.add(m("product_name", l.v.product.name, "qty", String.valueOf(l.qty), "price", l.v.discount_price,
                    "type", l.v.text, "image_url", l.v.product.image));
            subtotal += l.v.discount_price * l.qty;
            l.v.qty -= l.qty;
        }
        o.shipping_fee = cat.shipping_fee;
        o.discount_amount = discount;
        o.total = Math.max(0, round(subtotal + cat.shipping_fee - discount - points * cat.point_value));
        u.cart.removeAll(lines);
        if (points > 0) {
            u.points = round(u.points - points);
            u.history.add(0, m("point", points, "name", o.order_no, "type", "redeem"));
        }
        u.orders.add(o);
        return ok(o, "Order submitted");
    }

    private Order order(Req r) {
        String no = r.need("order_no", "Order number").trim();
        for (Order o : r.user.orders) if (o.order_no.equals(no)) return o;
        throw new ApiError("404", "Order not found");
    }

    Object orderList(Req r) {
        List<Order> list = new ArrayList<>(r.user.orders);
        Collections.reverse(list);
        return ok(m("total", list.size(), "item", ShopApiServer.page(list, r.num("page", 1), r.num("page_size", 10))), "success");
    }

    Object orderDetail(Req r) {
        return ok(order(r), "success");
    }

    Object reddotPayment(Req r) {
        Order o = order(r);
        String name = r.need("payer_name", "Card holder name"), card = r.need("card_no", "Card number");
        String exp = r.need("exp_date", "Expiry date"), cvv = r.need("cvv2", "CVV2");
        if (!"reddot_app_pending".equals(o.status)) throw new ApiError("400", "This order is not waiting for a card payment");
        String declined = gateway.charge(o.order_no, (float) o.total, card.trim(), exp.trim(), cvv.trim());
        if (declined != null) throw new ApiError("400", declined);
        o.status = "reddot_app_complete";
        return ok(o.order_no, "Payment successful, thank you " + name.trim());
    }

    // ---------------------------------------------------------------- points

    Object availPoints(Req r) {
        return ok(fmt(r.user.points), "success");
    }

    Object pointsHistory(Req r) {
        return ok(ShopApiServer.page(r.user.history, r.num("page", 1), r.num("page_size", 20)), "success");
    }

    static double round(double x) {
        return BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** "50" for whole amounts, otherwise up to two decimals ("39.5"). */
    static String fmt(double x) {
        return BigDecimal.valueOf(round(x)).stripTrailingZeros().toPlainString();
    }
}
