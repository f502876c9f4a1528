/*
 * Response model whose data carries a hot_deal list of deal entries.
 */
package com.belnotor.android.entity;

import java.util.List;

public class CrazySalesResponseEntity extends BaseEntity {


    public Data data;

    public static class Data {
        public List<DealEntity> hot_deal;
    }
}
