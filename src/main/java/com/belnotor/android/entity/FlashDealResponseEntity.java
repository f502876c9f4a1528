/*
 * Response model for a flash-deal page, whose data groups slider banners, brand deals, hot deals
 * and must-buy entries. Brand deals and hot deals reuse DealEntity. Slider and must-buy entries
 * use the nested types declared here. MustBuyEn is also reused by the light-luxuries response, so
 * changing its fields affects both pages.
 */
package com.belnotor.android.entity;

import java.util.List;

public class FlashDealResponseEntity extends BaseEntity {


    public Data data;

    public static class Data{
        public List<Slider> slider;
        public List<DealEntity> brand_deals;
        public List<DealEntity> hot_deal;
        public List<MustBuyEn> must_buy;
    }


    public static class Slider {
        public long item_id;
        public String item_name;
        public String image_url;
        public String product_url;
        public String type;
    }

    public static class BrandDeal  {
        public long brand_id;
        public String brand_name;
        public String image_url;
        public String product_url;
        public String type;
    }


    public static class MustBuyEn{
        public String image_url;
        public String type;
        public long item_id;
        public String product_url;
        public String item_name;

    }
}
