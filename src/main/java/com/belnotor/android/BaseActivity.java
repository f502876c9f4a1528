package com.belnotor.android;

import android.app.Activity;

/**
 * Base of the plain (non-fragment) screens. Subclasses override onCreate, onActivityResult and
 * onBackPressed; nothing else is shared.
 */
public class BaseActivity extends Activity {
}
