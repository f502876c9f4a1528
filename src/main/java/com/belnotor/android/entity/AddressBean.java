/*
 * Serializable address record in which every field, including both default-shipping and
 * default-billing flags, is kept as a string.
 */
package com.belnotor.android.entity;

import java.io.Serializable;

public class AddressBean implements Serializable {

    public String customer_address_id;
    public String postcode;
    public String street;
    public String name;
    public String telephone;
    public String is_default_shipping;
    public String is_default_billing;
}
