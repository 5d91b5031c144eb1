/*
 * Receives Firebase Cloud Messaging events. Each incoming message's data map is copied into a
 * Bundle and handed to PushPlugin, and a notification that opens EdgeActivity is posted for it.
 * Each refreshed registration token is saved through TokenStore. Data and notification payloads
 * are handled independently, so a message carrying both posts twice.
 */
package com.plugin.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mcbbank.mcbapps.R;
import com.fendenor.edgehybrid.EdgeActivity;

import java.util.Map;

public class EdgeFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "FCM";

    /**
     * Builds and posts a notification whose tap relaunches EdgeActivity; title and body come
     * straight from the message and are null when it lacks them.
     */
    private void showNotification(final String title, final String body) {
        Intent mainActivity = new Intent(this, EdgeActivity.class);
        // CLEAR_TOP brings an existing EdgeActivity forward and finishes activities above it,
        // rather than stacking a new instance over them.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is shared by every
        // notification posted here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, mainActivity,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.android_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id does not duplicate it, so doing it on
            // every call keeps the "Default" id used by the builder valid.
            NotificationChannel channel = new NotificationChannel("Default",
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A PushPlugin tag plus fixed id 0 means each new notification replaces the previous one;
        // NotificationCancelReceiver cancels by the same tag.
        notificationManager.notify(PushPlugin.getNotificationTag(this), 0 /* ID of notification */,
                notificationBuilder.build());
    }

    /**
     * foreground is always false and coldstart is the inverse of onResume, e.g. onResume false
     * gives coldstart true; the caller's bundle is modified before sending.
     */
    private void notifyPlugin(boolean onResume, Bundle payload) {
        payload.putBoolean("foreground", false /* foregrounded */);
        payload.putBoolean("coldstart", !onResume);
        PushPlugin.sendExtras(payload);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        // A message without data entries reaches neither the plugin nor this notification path.
        if (message.getData().size() > 0) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            // PushPlugin.isActive() decides coldstart: an inactive plugin yields coldstart true.
            notifyPlugin(PushPlugin.isActive() /* onResume */, extras);

            Log.d(TAG, "Message Notification Body: " + message.getData().get("body"));
            showNotification(message.getData().get("title"), message.getData().get("body"));
        }

        // A notification payload posts again under the same tag and id, so it replaces any
        // notification just shown from the data map.
        if (message.getNotification() != null)
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        // The token is saved even when the plugin is not running, so TokenStore.getToken can
        // return it later.
        TokenStore.saveToken(token);
    }
}
