/*
 * Broadcast receiver that dismisses a posted FCM notification by the tag PushPlugin derives and
 * the integer id in the intent's NOTIFICATION_ID extra.
 */
package com.plugin.fcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the notification whose id is carried by the received intent.
 */
class NotificationCancelReceiver extends BroadcastReceiver {
    final PushPlugin plugin;

    NotificationCancelReceiver(PushPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag uses the plugin's application context, not the broadcast context; a missing
        // extra yields id -1, which matches only a notification posted with that id.
        notificationManager.cancel(PushPlugin.getNotificationTag(plugin.getApplicationContext()), intent.getIntExtra("NOTIFICATION_ID", -1));
    }
}
