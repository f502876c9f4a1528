/*
 * Response model for product reviews: a header image and a list of reviews with image, title,
 * time, content, product id and username.
 */
package com.belnotor.android.entity;

import java.util.List;

public class ProductReviewEntity extends BaseEntity {

    public Data data;

    public static class Data {
        public String img_url;
        public List<ReviewEn> data;
    }

    public static class ReviewEn {
        public String img_url;
        public String title;
        public String time;
        public String content;
        public String productid;
        public String username;
    }
}
