/*
 * Stand-in for ShareSDK's PlatformDb (a platform's stored sign-in data): not the real SDK; holds
 * the local account's user id once Platform.showUser has run.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;

    public String getUserId() {
        return userId;
    }
}
