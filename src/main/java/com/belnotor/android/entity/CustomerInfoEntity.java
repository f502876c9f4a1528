/*
 * Response wrapper whose data is a single UserBean user record.
 */
package com.belnotor.android.entity;

public class CustomerInfoEntity extends BaseEntity {

    public UserBean data;
}
