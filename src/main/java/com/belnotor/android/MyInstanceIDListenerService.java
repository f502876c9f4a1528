package com.belnotor.android;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.belnotor.android.util.UserManager;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        if(UserManager.isUserLogin(this)){
        	  Intent intent = new Intent(this, RegistrationIntentService.class);
              startService(intent);
        }
      
    }
}
