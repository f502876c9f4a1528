/*
 * Shows a product's description HTML, passed as the "details" extra, loaded directly into a
 * WebView as data rather than fetched from an address.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a product's product_details HTML in a WebView.
 */
public class ProductShowActivity extends BaseActivity {

    public static void launch(Context context, String productDetails) {
        if (context != null) {
            Intent intent = new Intent(context, ProductShowActivity.class);
            intent.putExtra("details", productDetails);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_show);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.product_show_title);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra loads an empty page. With a null base URL, the string is rendered as an
        // HTML document declared to be in UTF-8.
        String details = getIntent().getStringExtra("details");
        ((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null,
                details == null ? "" : details, "text/html", "utf-8", null);
    }
}
