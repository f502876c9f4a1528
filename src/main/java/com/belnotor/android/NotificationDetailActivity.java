/*
 * Loads one notification by id from the backend and fills the detail views. onCreate reads the id
 * extra, wraps the scroll view in an EmptyViewManager and calls request. request shows the loading
 * state and fetches the record. It then either hands the record to show and switches to the normal
 * state, or switches to the retry state, whose retry action calls request again. show only sets
 * views, so a repeated fetch simply overwrites them.
 */
package com.belnotor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnotor.android.entity.NotificationDetailResponse;
import com.belnotor.android.util.volley.JsonGet;
import com.belnotor.android.view.EmptyViewManager;

/**
 * One notification (title, time, image, content) from getNotificationDetail. Opened from the
 * notification list and from a push notification, both with the String extra "id".
 */
public class NotificationDetailActivity extends BaseActivity {

    private EmptyViewManager mViewManager;
    /**
     * The id read once in onCreate and reused by every retry.
     */
    private String mId;

    public static void launch(Context context, String id) {
        if (context != null) {
            Intent intent = new Intent(context, NotificationDetailActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        ((TextView) findViewById(R.id.tv_center)).setText(R.string.notification_detail_title);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mId = getIntent().getStringExtra("id");
        mViewManager = new EmptyViewManager(this, findViewById(R.id.sv_notification));
        mViewManager.setEmptyInterface(new EmptyViewManager.EmptyInterface() {
            @Override
            public void doRetry() {
                request();
            }
        });
        request();
    }

    private void request() {
        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_LOADING);
        // The id goes into the query string of a GET, and the reply arrives as raw JSON text for
        // Gson to parse.
        new JsonGet("https://shop.example/appapi/Index/getNotificationDetail?id=" + mId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    NotificationDetailResponse entity = new Gson().fromJson(response, NotificationDetailResponse.class);
                    // A reply counts only when isSuccess passes and data is present. A success
                    // with no data is handled like a failure and offers retry.
                    if (entity.isSuccess(NotificationDetailActivity.this) && entity.data != null) {
                        show(entity.data);
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_NORMAL);
                    } else {
                        mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                    }
                } catch (Exception e) {
                    // Malformed JSON, or any exception thrown while show fills the views, lands
                    // here and offers retry instead of escaping the callback.
                    mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mViewManager.setType(EmptyViewManager.EmptyStyle.EmptyStyle_RETRY);
            }
        }).request();
    }

    private void show(NotificationDetailResponse.Notification data) {
        ((TextView) findViewById(R.id.tv_title)).setText(data.title);
        ((TextView) findViewById(R.id.tv_time)).setText(data.published_time);
        ((TextView) findViewById(R.id.tv_content)).setText(data.content == null ? "" : Html.fromHtml(data.content));
        ImageView ivImage = (ImageView) findViewById(R.id.iv_image);
        // A null or empty image address hides the image view completely, leaving no blank space. A
        // later reply with an image makes it visible again.
        if (data.image_url == null || data.image_url.isEmpty()) {
            ivImage.setVisibility(View.GONE);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            // The image is cached in memory and on disk, so opening the same notification again
            // need not download it again.
            ImageLoader.getInstance().displayImage(data.image_url, ivImage,
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
        }
    }
}
