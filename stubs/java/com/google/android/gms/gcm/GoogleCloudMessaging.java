/*
 * Stand-in for Google Cloud Messaging's GoogleCloudMessaging: not the real SDK; only the token
 * scope constant passed to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
