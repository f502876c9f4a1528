/*
 * Response model for version checks, in which the latest version and both update flags arrive as
 * strings.
 */
package com.belnotor.android.entity;

public class UpdateResponse extends BaseEntity {

    public UpdateBean data;

    public static class UpdateBean{

        public String lastest_version;
        public String need_updated;
        public String force_updated;
    }
}
