/*
 * Response model carrying a list of ad entries, each with an image, type, item id, link and name.
 */
package com.belnotor.android.entity;

import java.util.List;

public class AdResponse extends BaseEntity {

    public List<AdEn> data;

    public static class AdEn{
        public String image_url;
        public String type;
        public long item_id;
        public String product_url;
        public String item_name;

    }
}
