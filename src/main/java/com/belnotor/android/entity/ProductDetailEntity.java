/*
 * Response model for one product page: its ids, prices, end time, stock, detail and shipping text,
 * an image gallery, its collection group and a description map.
 */
package com.belnotor.android.entity;

import java.util.LinkedHashMap;
import java.util.List;

public class ProductDetailEntity extends BaseEntity {


    public Data data;

    public static class Data {
        public String item_id;
        public String item_name;
        public String product_url;
        public float original_price;
        public float discount_price;
        public String end_date_time;
        public String image_url;
        public String amount_left;
        public String product_details;
        public String shipping_policy;
        public List<String> image_url_list;
        public CollectionEntity product_collections;
        /**
         * A LinkedHashMap keeps entries in insertion order, so the description keys stay in the
         * order in which they were parsed.
         */
        public LinkedHashMap<String, String> product_description;
    }
}
