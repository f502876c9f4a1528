package com.belnotor.android;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments (getSupportFragmentManager()).
 */
public class BaseFragmentActivity extends FragmentActivity {
}
