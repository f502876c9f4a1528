/*
 * Response model for the coming-soon list, which ComingSoonFragment reads: data wraps a
 * coming_soon list of items with id, name, product link and image URL.
 */
package com.belnotor.android.entity;

import java.util.List;

public class ComingSoonResponseEntity extends BaseEntity {

    public ComingSoonResponse data;

    public static class ComingSoonResponse{
        public List<ComingSoonItem> coming_soon;
    }

    public static class ComingSoonItem{
        public String item_id;
        public String item_name;
        public String product_url;
        public String image_url;
    }
}
