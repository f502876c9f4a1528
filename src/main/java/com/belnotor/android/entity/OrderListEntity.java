/*
 * Response model whose data holds an order count and a list of orders.
 */
package com.belnotor.android.entity;

import java.io.Serializable;
import java.util.List;

public class OrderListEntity extends BaseEntity {

    public DataEntity data;

    public class DataEntity implements Serializable{

        public int total;

        public List<OrderEntity> item;
    }
}
