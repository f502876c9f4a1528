// STAND-IN for the shop's backend (not the real one): the catalogue content (products, deal feeds,
// notifications, blog pages, the latest app version) read from the data file given to the server.
package shopapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Content of the data file; field names follow the file's keys. */
final class Catalog {

    static final class Variant {
        String id, text;
        int qty;
        double original_price, discount_price;
        transient Product product;
    }

    static final class Product {
        long id;
        String key, name, category, image, shipping_policy, details, end_date_time, collection_name;
        double original_price, discount_price;
        List<String> images;
        LinkedHashMap<String, String> description;
        List<Variant> variants;
    }

    /** A deal listing: a product shown under its own name ("p" = product id, "n" = name). */
    static final class Deal {
        long p;
        String n;
        transient Product product;

        Deal() {
        }

        Deal(Product product) {
            this.p = product.id;
            this.n = product.name;
            this.product = product;
        }
    }

    static final class Feed {
        List<JsonObject> slider, must_buy;
        List<Integer> hot_deal, brand_deals;
    }

    static final class Wall {
        String img_url;
        List<JsonObject> data;
    }

    static final class Notice {
        long id;
        String title, content, image_url, published_time;
    }

    static final class Coupon {
        String code;
        double amount;
    }

    static final class Version {
        String version;
        boolean force;
    }

    double shipping_fee, point_value = 1, starting_points;
    Version latest_version;
    List<Coupon> coupons;
    List<Product> products;
    List<Deal> deals;
    Feed flash, luxuries, cosmetics;
    List<JsonObject> coming_soon;
    Wall beauty_wall, reviews;
    List<Notice> notifications;
    Map<String, String> blogs;

    /** Products first (under their own names), then the deals of the data file. */
    transient List<Deal> listings;

    static Catalog load(Path file) throws IOException {
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Catalog c = new Gson().fromJson(json, Catalog.class);
        if (c == null) throw new IOException("Empty data file " + file);
        c.link();
        return c;
    }

    private void link() {
        if (products == null) products = new ArrayList<>();
        if (deals == null) deals = new ArrayList<>();
        if (coupons == null) coupons = new ArrayList<>();
        if (notifications == null) notifications = new ArrayList<>();
        if (coming_soon == null) coming_soon = new ArrayList<>();
        if (blogs == null) blogs = new LinkedHashMap<>();
        if (latest_version == null) latest_version = new Version();
        if (latest_version.version == null) latest_version.version = "1.0.0";
        flash = fix(flash);
        luxuries = fix(luxuries);
        cosmetics = fix(cosmetics);
        beauty_wall = fix(beauty_wall);
        reviews = fix(reviews);
        listings = new ArrayList<>();
        for (Product p : products) {
            if (p.variants == null) p.variants = new ArrayList<>();
            if (p.images == null) p.images = new ArrayList<>();
            for (Variant v : p.variants) v.product = p;
            listings.add(new Deal(p));
        }
        for (Deal d : deals) {
            d.product = product(d.p);
            if (d.product == null) throw new IllegalArgumentException("Deal names unknown product " + d.p);
            listings.add(d);
        }
        Collections.sort(notifications, (a, b) -> Long.compare(b.id, a.id)); // newest first
    }

    private static Feed fix(Feed f) {
        if (f == null) f = new Feed();
        if (f.slider == null) f.slider = new ArrayList<>();
        if (f.must_buy == null) f.must_buy = new ArrayList<>();
        if (f.hot_deal == null) f.hot_deal = new ArrayList<>();
        if (f.brand_deals == null) f.brand_deals = new ArrayList<>();
        return f;
    }

    private static Wall fix(Wall w) {
        if (w == null) w = new Wall();
        if (w.data == null) w.data = new ArrayList<>();
        return w;
    }

    Product product(long id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    Product productByKey(String key) {
        for (Product p : products) if (p.key != null && p.key.equalsIgnoreCase(key)) return p;
        return null;
    }

    Variant variant(String subItemId) {
        for (Product p : products)
            for (Variant v : p.variants) if (v.id.equals(subItemId)) return v;
        return null;
    }

    List<Deal> category(String key) {
        List<Deal> out = new ArrayList<>();
        for (Deal d : listings) if (key != null && key.equalsIgnoreCase(d.product.category)) out.add(d);
        return out;
    }

    List<Deal> search(String key) {
        List<Deal> out = new ArrayList<>();
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return out;
        for (Deal d : listings) if (d.n.toLowerCase(Locale.ROOT).contains(k)) out.add(d);
        return out;
    }

    List<Deal> refs(List<Integer> indexes) {
        List<Deal> out = new ArrayList<>();
        for (Integer i : indexes) out.add(deals.get(i));
        return out;
    }

    Coupon coupon(String code) {
        for (Coupon c : coupons) if (c.code.equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    Notice notice(String id) {
        for (Notice n : notifications) if (String.valueOf(n.id).equals(id)) return n;
        return null;
    }

    static int stock(Product p) {
        int sum = 0;
        for (Variant v : p.variants) sum += Math.max(0, v.qty);
        return sum;
    }

    /** DealEntity shape. */
    static Map<String, Object> dealJson(Deal d) {
        Product p = d.product;
        return ShopApiServer.m("item_id", p.id, "item_name", d.n, "product_url", p.key, "image_url", p.image,
                "discount_price", p.discount_price, "original_price", p.original_price,
                "amount_left", stock(p), "end_date_time", p.end_date_time);
    }

    static List<Map<String, Object>> dealsJson(List<Deal> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Deal d : list) out.add(dealJson(d));
        return out;
    }

    /** ProductDetailEntity.Data shape. */
    static Map<String, Object> detailJson(Product p) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Variant v : p.variants)
            items.add(ShopApiServer.m("display_text", v.text, "sub_item_id", v.id, "sub_item_qty", Math.max(0, v.qty),
                    "original_price", v.original_price, "discount_price", v.discount_price));
        return ShopApiServer.m("item_id", String.valueOf(p.id), "item_name", p.name, "product_url", p.key,
                "original_price", p.original_price, "discount_price", p.discount_price,
                "end_date_time", p.end_date_time, "image_url", p.image, "amount_left", String.valueOf(stock(p)),
                "product_details", p.details, "shipping_policy", p.shipping_policy,
                "image_url_list", p.images.isEmpty() ? new ArrayList<>(Arrays.asList(p.image)) : p.images,
                "product_collections", ShopApiServer.m("display_name",
                        p.collection_name == null ? "Option" : p.collection_name, "items", items),
                "product_description", p.description == null ? new LinkedHashMap<String, String>() : p.description);
    }

    /** Numeric dotted comparison: "1.10" is newer than "1.9"; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int i = 0;
        while (i < s.length() && i < 18 && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? 0 : Long.parseLong(s.substring(0, i));
    }
}
