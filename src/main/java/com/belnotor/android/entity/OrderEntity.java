/*
 * Order record with number, status, fees, total, shipping details and line items. Because it
 * extends the response base, it also carries a code and message. Line items are Serializable, and
 * each keeps its quantity as a string while its price is a float.
 */
package com.belnotor.android.entity;

import java.io.Serializable;
import java.util.List;

public class OrderEntity extends BaseEntity {
    public String order_no;
    public String status;
    public float shipping_fee;
    public float discount_amount;
    public float total;
    public String shipping_method;
    public String shipping_address;
    public String shipping_name;
    public String shipping_postcode;
    public String shipping_phone;
    public List<OrderItem> items;

    public static class OrderItem implements Serializable{
        public String product_name;
        public String qty;
        public float price;
        public String type;
        public String image_url;
    }
}
