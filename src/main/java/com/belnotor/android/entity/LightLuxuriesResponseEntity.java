/*
 * Response model for a light-luxuries page holding must-buy entries, groups of must-buy arrays,
 * and hot deals.
 */
package com.belnotor.android.entity;

import java.util.ArrayList;
import java.util.List;

public class LightLuxuriesResponseEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public List<FlashDealResponseEntity.MustBuyEn> must_buy;
        public List<FlashDealResponseEntity.MustBuyEn[]> must_buy_group;
        public List<DealEntity> hot_deal;

        /**
         * must_buy_group starts as an empty list, so it is not null unless it is later
         * overwritten.
         */
        public Data() {
            this.must_buy_group = new ArrayList<>();
        }
    }
}
