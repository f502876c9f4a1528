/*
 * Serializable cart line holding item details, both prices, stock and quantity; the isCheck flag
 * defaults to true for every new line.
 */
package com.belnotor.android.entity;

import java.io.Serializable;

public class ShopCartEntity implements Serializable{
    public long item_id;
    public String item_name;
    public int amount_left;
    public float discount_price;
    public float orginal_price;
    public String image_url;
    public int qty;
    public boolean isCheck=true;
}
