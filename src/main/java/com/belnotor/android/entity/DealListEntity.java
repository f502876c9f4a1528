/*
 * Response wrapper whose data is a plain list of deal entries.
 */
package com.belnotor.android.entity;

import java.util.List;

public class DealListEntity extends BaseEntity {

    public List<DealEntity> data;
}
