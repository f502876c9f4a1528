/*
 * Stand-in for Google Instance ID's InstanceID: not the real SDK; the token service is not rebuilt
 * here. getToken hands out a locally generated token ("local-token-<uuid>"), kept in the app's
 * preferences file "instance_id_stand_in", so it stays the same for the install.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final Context mContext;

    private InstanceID(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public static InstanceID getInstance(Context ctx) {
        return new InstanceID(ctx);
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) {
        SharedPreferences sp = mContext.getSharedPreferences("instance_id_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = "local-token-" + UUID.randomUUID();
            sp.edit().putString("token", token).commit();
        }
        return token;
    }
}
