/*
 * Response model listing notification summaries with id, title, image URL and publish time, but no
 * content.
 */
package com.belnotor.android.entity;

import java.util.List;

public class NotificationListResponse extends BaseEntity {

    public List<Notification> data;

    public static class Notification{

        public String id;
        public String title;
        public String image_url;
        public String published_time;
    }
}
