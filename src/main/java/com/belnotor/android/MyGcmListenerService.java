/*
 * Turns incoming GCM messages into system notifications. When the user has left notifications on,
 * it copies the message's "id", "message" and "title" values into a notification object. It then
 * posts a notification whose tap opens NotificationDetailActivity for that id.
 */
package com.belnotor.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.belnotor.android.entity.NotificationDetailResponse;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The switch that NotificationActivity's toggle writes; it defaults to on when never set.
        boolean flag = getSharedPreferences("user", MODE_PRIVATE).getBoolean("NOTIFICATION_STATUS", true);
        if (flag) {

            try {
                // A missing key leaves its field null, and any exception is logged and the message
                // is dropped.
                NotificationDetailResponse.Notification message = new NotificationDetailResponse.Notification();
                message.id = data.getString("id");
                message.content = data.getString("message");
                message.title = data.getString("title");
                sendNotification(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(NotificationDetailResponse.Notification message) {
        Intent intent = new Intent(this, NotificationDetailActivity.class);
        intent.putExtra("id", message.id);
        // Trace: id "42" gives 42, while a missing or non-numeric id stays 0, so all such messages
        // share request code and notification id 0.
        int nId = 0;
        try {
            nId = Integer.parseInt(message.id);
        } catch (Exception e) {
        }
        // PendingIntent matching ignores extras, so a distinct request code per id keeps each
        // notification's own "id" extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, nId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A second message with the same id replaces the earlier notification instead of adding
        // one.
        notificationManager.notify(nId /* ID of notification */, notificationBuilder.build());
    }
}
