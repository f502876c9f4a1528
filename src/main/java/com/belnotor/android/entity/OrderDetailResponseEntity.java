/*
 * Response wrapper holding one order in data, with the same shape as OrderDetailEntity.
 */
package com.belnotor.android.entity;

public class OrderDetailResponseEntity extends BaseEntity {

    public OrderEntity data;
}
