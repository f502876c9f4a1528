/*
 * Named group of collection items, each with display text, sub-item id, quantity and original and
 * discounted prices; unlike the responses, it has no status fields.
 */
package com.belnotor.android.entity;

import java.util.List;

public class CollectionEntity {
    public String display_name;
    public List<Collection> items;

    public static class Collection {
        public String display_text;
        public String sub_item_id;
        public int sub_item_qty;
        public float original_price;
        public float discount_price;
    }
}
