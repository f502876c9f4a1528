/*
 * Response model for one notification; it adds full content to the id, title, image and publish
 * time.
 */
package com.belnotor.android.entity;

public class NotificationDetailResponse extends BaseEntity {

    public Notification data;

    public static class Notification{

        public String id;
        public String title;
        public String content;
        public String image_url;
        public String published_time;
    }
}
