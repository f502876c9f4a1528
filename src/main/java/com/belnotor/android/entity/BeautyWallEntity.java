/*
 * Response model whose data holds a header image URL and a list of review posts, each with image,
 * title, time, content and blog id.
 */
package com.belnotor.android.entity;

import java.util.List;

public class BeautyWallEntity extends BaseEntity {

    public Data data;

    public static class Data{
        public String img_url;
        public List<ReviewEn> data;
    }

    public static class ReviewEn{
        public String img_url;
        public String title;
        public String time;
        public String content;
        public String blogid;
    }

}
