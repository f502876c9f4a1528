/*
 * Response wrapper whose data is a single raw string.
 */
package com.belnotor.android.entity;

public class StringEntity extends BaseEntity {

    public String data;
}
