/*
 * Deal item with image, name, link, id, two prices, amount left and end time; the numeric fields
 * default to zero when absent.
 */
package com.belnotor.android.entity;

public class DealEntity {

    public String image_url;

    public String item_name;

    public String product_url;

    public long item_id = 0;

    public float discount_price = 0;

    public float original_price = 0;

    public int amount_left = 0;

    public String end_date_time;
}
