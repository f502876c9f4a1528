/*
 * User profile record whose fields are all strings; toString turns it into JSON through Gson,
 * which leaves out null fields by default.
 */
package com.belnotor.android.entity;

import com.google.gson.Gson;

public class UserBean {

    public String name;
    public String email;
    public String isemail;
    public String default_address_id;
    public String customer_id;
    public String photo_url;
    public String sex;
    public String birthday;
    public String point;
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
