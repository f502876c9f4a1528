/*
 * Response wrapper whose data is a single order.
 */
package com.belnotor.android.entity;

public class OrderDetailEntity extends BaseEntity {
    public OrderEntity data;
}
