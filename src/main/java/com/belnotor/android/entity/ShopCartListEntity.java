/*
 * Response model whose data holds the cart lines and a float grand total.
 */
package com.belnotor.android.entity;

import java.util.List;

public class ShopCartListEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public List<ShopCartEntity> items;
        public float grand_total;
    }
}
