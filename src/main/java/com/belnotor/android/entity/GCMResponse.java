/*
 * Response wrapper whose data reuses the notification-list entry type to hold a single
 * notification.
 */
package com.belnotor.android.entity;

public class GCMResponse extends BaseEntity {

    public NotificationListResponse.Notification data;
}
