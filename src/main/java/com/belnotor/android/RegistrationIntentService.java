package com.belnotor.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.belnotor.android.entity.BaseEntity;
import com.belnotor.android.util.Constant;
import com.belnotor.android.util.volley.FormPost;

import java.util.HashMap;

/**
 * Gets the push token and sends it to the backend (saveGoogleToken). A "200" reply stores
 * QuickstartPreferences.SENT_TOKEN_TO_SERVER in the "user" preferences, so MainActivity does not
 * register again.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        final Context ctx = getApplicationContext();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // Volley sends it on its own thread and answers on the main thread.
        new FormPost(Constant.GCM_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                    if ("200".equals(entity.code)) {
                        ctx.getSharedPreferences("user", MODE_PRIVATE).edit()
                                .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, map).request();
    }
}
