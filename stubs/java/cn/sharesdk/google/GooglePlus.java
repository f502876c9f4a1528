/*
 * Stand-in for ShareSDK's Google+ platform: not the real SDK; signs in the local user
 * "googleplus-local-user" (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {

    public static final String NAME = "GooglePlus";

    public GooglePlus() {
        super(NAME);
    }
}
