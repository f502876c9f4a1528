// STAND-IN for the shop's backend (not the real one): a small HTTP server on 127.0.0.1 that serves
// every /appapi/Index/<endpoint> the app calls, computing each answer from the request, the data
// file's catalogue and in-memory state. Run alone with: ShopApiServer [port] [data file].
package shopapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The backend stand-in: start(), stop(), getPort(); setters let tests change its state. */
public class ShopApiServer {

    static final String API = "/appapi/Index/";

    /** An error answer: HTTP 200 with the envelope {code, message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The envelope {code, message, data}. */
    static final class Env {
        final String code, message;
        final Object data;

        Env(String code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    /** A non-JSON answer (HTML page, image). */
    private static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: fields from the query string and the body (form, JSON object or multipart). */
    static final class Req {
        final Map<String, String> f = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        Headers headers;
        Shop.User user;

        String s(String key) {
            return f.get(key);
        }

        String need(String key, String what) {
            String v = f.get(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError("400", what + " is required");
            return v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(f.get(key).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Catalog cat;
    private final Shop shop;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<byte[]> photos = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public ShopApiServer(int port, Path dataFile) throws IOException {
        cat = Catalog.load(dataFile);
        shop = new Shop(cat);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        registerRoutes();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080 */
    public String getHostUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** e.g. http://127.0.0.1:8080/appapi/Index/ (the value for the app's base-URL setting). */
    public String getBaseUrl() {
        return getHostUrl() + API;
    }

    /** Installs the card gateway asked by reddotPayment; null restores the one that declines all. */
    public void setCardGateway(CardGateway gateway) {
        synchronized (shop) {
            shop.gateway = gateway == null ? CardGateway.DECLINE_ALL : gateway;
        }
    }

    /** Changes the latest app version that isNeedUpdated compares with. */
    public void setLatestVersion(String version, boolean force) {
        synchronized (shop) {
            cat.latest_version.version = version;
            cat.latest_version.force = force;
        }
    }

    /** Publishes a notification with the next id (above every existing one) and returns that id. */
    public String addNotification(String title, String content) {
        synchronized (shop) {
            Catalog.Notice n = new Catalog.Notice();
            n.id = cat.notifications.isEmpty() ? 1 : cat.notifications.get(0).id + 1;
            n.title = title;
            n.content = content;
            n.image_url = "{host}/img/note-" + n.id + ".png";
            n.published_time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
            cat.notifications.add(0, n);
            return String.valueOf(n.id);
        }
    }

    /** The push token saveGoogleToken stored for that user, or null. */
    public String getGoogleToken(String email) {
        synchronized (shop) {
            Shop.User u = shop.userByEmail(email);
            return u == null ? null : u.googleToken;
        }
    }

    /** How many times saveGoogleToken was called for that user. */
    public int getGoogleTokenSaveCount(String email) {
        synchronized (shop) {
            Shop.User u = shop.userByEmail(email);
            return u == null ? 0 : u.googleTokenSaves;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/shop-api/shop-data.json");
        ShopApiServer server = new ShopApiServer(port, data);
        server.start();
        System.out.println(server.getBaseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- helpers

    /** A map in the given key order: m("k1", v1, "k2", v2, ...). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static Env ok(Object data, String message) {
        return new Env("200", message, data);
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        if (page < 1) page = 1;
        if (size < 1) size = 20;
        long from = (long) (page - 1) * size;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    private static Raw html(int status, String body) {
        return new Raw(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- routes

    private void route(String name, boolean login, Handler h) {
        routes.put(name, new Route(login, h));
    }

    private void registerRoutes() {
        route("createCustomer", false, shop::createCustomer);
        route("login", false, shop::login);
        route("socialLogin", false, shop::socialLogin);
        route("socialRegiste", false, shop::socialRegiste);
        route("forgetPassword", false, shop::forgetPassword);
        route("getCustomerInfo", true, shop::customerInfo);
        route("updateCustomer", true, shop::updateCustomer);
        route("uploadPhoto", true, this::uploadPhoto);
        route("updatePassword", true, shop::updatePassword);
        route("saveGoogleToken", true, shop::saveGoogleToken);
        route("getAddressList", true, shop::addressList);
        route("addAddress", true, shop::addAddress);
        route("updateAddress", true, shop::updateAddress);
        route("delAddress", true, shop::delAddress);
        route("getDefaultAddress", true, shop::defaultAddress);
        route("addCart", true, shop::addCart);
        route("cartList", true, shop::cartList);
        route("updateCart", true, shop::updateCart);
        route("removeCart", true, shop::removeCart);
        route("getCartNum", true, shop::cartNum);
        route("subbmitOrder", true, shop::submitOrder);
        route("getOrderLists", true, shop::orderList);
        route("getOrderDetail", true, shop::orderDetail);
        route("reddotPayment", true, shop::reddotPayment);
        route("getAvailPoints", true, shop::availPoints);
        route("getPointsHistory", true, shop::pointsHistory);
        route("productDetail", false, this::productDetail);
        route("getMustBuyDetail", false, this::mustBuyDetail);
        route("search", false, r -> ok(Catalog.dealsJson(page(cat.search(r.s("key")), r.num("page", 1), pageCount(r))), "success"));
        route("categoryList", false, r -> ok(Catalog.dealsJson(page(cat.category(r.s("category")), r.num("page", 1), pageCount(r))), "success"));
        route("flashDeals", false, this::flashDeals);
        route("lightLuxuries", false, r -> feed(cat.luxuries, r));
        route("cosmetics", false, r -> feed(cat.cosmetics, r));
        route("comingSoon", false, r -> ok(m("coming_soon", cat.coming_soon), "success"));
        route("getBeautywall", false, r -> wall(cat.beauty_wall, r));
        route("getProductreviews", false, r -> wall(cat.reviews, r));
        route("getNotificationList", false, this::notificationList);
        route("getNotificationDetail", false, this::notificationDetail);
        route("getNewNotificationCount", false, this::newNotificationCount);
        route("isNeedUpdated", false, this::isNeedUpdated);
        route("getBlogContent", false, this::blog);
    }

    private static int pageCount(Req r) {
        return r.num("page_count", r.num("page_size", 20));
    }

    // ---------------------------------------------------------------- content endpoints

    private Object productDetail(Req r) {
        Catalog.Product p;
        try {
            p = cat.product(Long.parseLong(r.need("id", "Product id").trim()));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) throw new ApiError("404", "Product not found");
        return ok(Catalog.detailJson(p), "success");
    }

    /** A product key answers a product; a category key or a search word answers a deal list. */
    private Object mustBuyDetail(Req r) {
        String key = r.need("product_url", "Key").trim();
        Catalog.Product p = cat.productByKey(key);
        if (p != null) return ok(Catalog.detailJson(p), "success");
        List<Catalog.Deal> list = cat.category(key);
        if (list.isEmpty()) list = cat.search(key);
        if (list.isEmpty()) throw new ApiError("404", "Nothing found for " + key);
        return ok(Catalog.dealsJson(list), "success");
    }

    /** Page 1 carries slider, must_buy and hot_deal; every page carries its share of brand_deals. */
    private Object flashDeals(Req r) {
        int page = Math.max(1, r.num("page", 1));
        Catalog.Feed f = cat.flash;
        boolean first = page == 1;
        return ok(m("slider", first ? f.slider : new ArrayList<>(),
                "must_buy", first ? f.must_buy : new ArrayList<>(),
                "hot_deal", first ? Catalog.dealsJson(cat.refs(f.hot_deal)) : new ArrayList<>(),
                "brand_deals", Catalog.dealsJson(page(cat.refs(f.brand_deals), page, r.num("page_size", 10)))), "success");
    }

    /** lightLuxuries / cosmetics: must_buy on page 1, hot_deal paged. */
    private Object feed(Catalog.Feed f, Req r) {
        int page = Math.max(1, r.num("page", 1));
        return ok(m("must_buy", page == 1 ? f.must_buy : new ArrayList<>(),
                "hot_deal", Catalog.dealsJson(page(cat.refs(f.hot_deal), page, r.num("page_size", 20)))), "success");
    }

    private Object wall(Catalog.Wall w, Req r) {
        return ok(m("img_url", w.img_url, "data", page(w.data, r.num("page", 1), r.num("page_size", 20))), "success");
    }

    private Object notificationList(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalog.Notice n : page(cat.notifications, r.num("page", 1), r.num("page_size", 20)))
            out.add(m("id", String.valueOf(n.id), "title", n.title, "image_url", n.image_url, "published_time", n.published_time));
        return ok(out, "success");
    }

    private Object notificationDetail(Req r) {
        Catalog.Notice n = cat.notice(r.need("id", "Notification id").trim());
        if (n == null) throw new ApiError("404", "Notification not found");
        return ok(m("id", String.valueOf(n.id), "title", n.title, "content", n.content, "image_url", n.image_url,
                "published_time", n.published_time), "success");
    }

    /** Notifications with an id above the given one (the app sends "0" when it has stored none). */
    private Object newNotificationCount(Req r) {
        long since;
        try {
            since = Long.parseLong(r.s("id").trim());
        } catch (RuntimeException e) {
            since = 0;
        }
        int count = 0;
        for (Catalog.Notice n : cat.notifications) if (n.id > since) count++;
        return ok(String.valueOf(count), "success");
    }

    private Object isNeedUpdated(Req r) {
        String sent = r.s("version") == null ? "0" : r.s("version");
        boolean newer = Catalog.compareVersions(cat.latest_version.version, sent) > 0;
        return ok(m("lastest_version", cat.latest_version.version, "need_updated", newer ? "1" : "0",
                "force_updated", cat.latest_version.force ? "1" : "0"), "success");
    }

    private Object blog(Req r) {
        String page = r.s("id") == null ? null : cat.blogs.get(r.s("id").trim());
        if (page == null) return html(404, "<html><body><h1>Page not found</h1></body></html>");
        return html(200, page);
    }

    private Object uploadPhoto(Req r) {
        byte[] photo = r.files.get("photo");
        if (photo == null && !r.files.isEmpty()) photo = r.files.values().iterator().next();
        if (photo == null || photo.length == 0) throw new ApiError("400", "No photo was sent");
        photos.add(photo);
        r.user.photo_url = getHostUrl() + "/photos/" + photos.size() + ".jpg";
        return ok(r.user.photo_url, "Photo uploaded");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Raw raw;
        try {
            raw = render(dispatch(ex));
        } catch (ApiError e) {
            raw = render(new Env(e.code, e.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            raw = json(500, new Env("500", "Server error: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    /** JSON for envelopes; "{host}" in the data file's texts becomes this server's address. */
    private Raw render(Object out) {
        if (!(out instanceof Raw)) return json(200, out);
        Raw raw = (Raw) out;
        if (!raw.type.startsWith("text/")) return raw;
        String text = new String(raw.body, StandardCharsets.UTF_8).replace("{host}", getHostUrl());
        return new Raw(raw.status, raw.type, text.getBytes(StandardCharsets.UTF_8));
    }

    private Raw json(int status, Object body) {
        return new Raw(status, "application/json; charset=utf-8",
                gson.toJson(body).replace("{host}", getHostUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/") && path.endsWith(".png")) return image(path.substring(5, path.length() - 4));
        if (path.startsWith("/photos/")) {
            int n;
            try {
                n = Integer.parseInt(path.substring(8).replace(".jpg", ""));
            } catch (NumberFormatException e) {
                n = 0;
            }
            synchronized (shop) {
                if (n >= 1 && n <= photos.size()) return new Raw(200, "image/jpeg", photos.get(n - 1));
            }
            return new Raw(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        String name = path.startsWith(API) ? path.substring(API.length()).trim() : "";
        if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        Route route = routes.get(name);
        if (route == null)
            return json(404, new Env("404", "Unknown endpoint " + path, null));
        Req r = parse(ex);
        synchronized (shop) {
            if (route.login) {
                r.user = shop.userForToken(r.headers.getFirst("Token"));
                if (r.user == null) return new Env("301", "Please log in first", null);
            }
            return route.handler.handle(r);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.headers = ex.getRequestHeaders();
        formFields(ex.getRequestURI().getRawQuery(), r.f);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).contains("multipart/form-data")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    JsonObject o = new JsonParser().parse(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet())
                        if (e.getValue().isJsonPrimitive()) r.f.put(e.getKey(), e.getValue().getAsString());
                } catch (RuntimeException e) {
                    formFields(text, r.f);
                }
            } else {
                formFields(text, r.f);
            }
        }
        return r;
    }

    private static void formFields(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body: file parts go to r.files, plain parts to r.f. */
    private static void multipart(byte[] body, String type, Req r) {
        int at = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (at < 0) return;
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            if (head.contains("filename=")) r.files.put(nm.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            else r.f.put(nm.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A small solid-colour PNG whose colour is derived from the image name. */
    private Raw image(String name) throws IOException {
        byte[] png;
        synchronized (images) {
            png = images.get(name);
            if (png == null) {
                int h = name.hashCode();
                int rgb = 0xFF000000 | (0x40 + ((h >> 16) & 0x7F)) << 16 | (0x40 + ((h >> 8) & 0x7F)) << 8 | (0x40 + (h & 0x7F));
                BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                images.put(name, png);
            }
        }
        return new Raw(200, "image/png", png);
    }
}
