/*
 * Shows a customer-support menu and routes each tapped row to its destination. Four rows open HTML
 * pages bundled in the app's assets in BlogWebActivity, each with its own title. The rate row
 * sends DeviceUtil.startGooglePlay this app's own package name. The back icon in the title bar
 * closes the screen.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnotor.android.util.DeviceUtil;

public class CustomerSupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A null context is ignored and the activity is not started.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, CustomerSupportActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutomer_support);
        ((TextView) findViewById(R.id.tv_center)).setText(getString(R.string.title_activity_customer_support));
        initView();
    }

    /**
     * The activity itself is the click listener for every row, so each view id registered here
     * needs a matching case in onClick.
     */
    private void initView() {
        findViewById(R.id.ll_faq).setOnClickListener(this);
        findViewById(R.id.ll_return_refund).setOnClickListener(this);
        findViewById(R.id.ll_contact_us).setOnClickListener(this);
        findViewById(R.id.ll_rate).setOnClickListener(this);
        findViewById(R.id.ll_terms).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_faq:
                BlogWebActivity.launch(this, "file:///android_asset/faq.html", getString(R.string.faq));
                break;
            case R.id.ll_return_refund:
                BlogWebActivity.launch(this, "file:///android_asset/return.html", getString(R.string.return_refund));
                break;
            case R.id.ll_contact_us:
                BlogWebActivity.launch(this, "file:///android_asset/contact.html", getString(R.string.contact_us));
                break;
            case R.id.ll_rate:
                // It passes this app's own package name, so the store opens on this app's listing.
                DeviceUtil.startGooglePlay(this, getPackageName());
                break;
            case R.id.ll_terms:
                BlogWebActivity.launch(this, "file:///android_asset/term.html", getString(R.string.term_condition));
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
