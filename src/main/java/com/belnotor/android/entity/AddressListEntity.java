/*
 * Response wrapper that pairs the inherited status code and message with a list of addresses.
 */
package com.belnotor.android.entity;

import java.util.List;

public class AddressListEntity extends BaseEntity {

    public List<AddressBean> data;
}
