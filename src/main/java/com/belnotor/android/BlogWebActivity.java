/*
 * Shows a web page whose address and title arrive as Intent extras set by launch. onCreate fills
 * the title bar, turns on JavaScript, keeps link navigation inside the WebView and loads the
 * address after passing it through RequestUtil.rewriteUrl. Back walks the WebView's own history
 * before it closes the screen.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnotor.android.util.volley.RequestUtil;

/**
 * Web page screen: blog pages from the backend and the help pages in assets. Links open inside
 * the same WebView.
 */
public class BlogWebActivity extends BaseActivity {

    private WebView mWebView;

    public static void launch(Context context, String url, String title) {
        if (context != null) {
            Intent intent = new Intent(context, BlogWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_web);
        ((TextView) findViewById(R.id.tv_center)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a WebView hands clicked links to another app instead of loading
        // them here.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // If there is no url extra, the page stays blank and nothing is loaded.
        if (url != null) {
            mWebView.loadUrl(RequestUtil.rewriteUrl(url));
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited inside the WebView, and closes the screen only once
        // there is no page left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
