/*
 * Response model listing credit entries, each a floating-point point amount with a name and a
 * type.
 */
package com.belnotor.android.entity;

import java.util.List;

public class CreditDetailResponse extends BaseEntity {

    public List<CreditDetail> data;

    public static class CreditDetail{
        public float point;
        public String name;
        public String type;
    }
}
