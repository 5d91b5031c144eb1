/*
 * Exercises push messaging with a real EdgeFirebaseMessagingService built by Robolectric and a
 * PushPlugin reached through PluginHarness. Messages handed to the service become notifications,
 * and once register has been called they also become callback results; new tokens go to the
 * fcm_token_store preferences. Setup creates FirebaseInitProvider before the harness and the
 * service, and teardown stops the harness's page load. One test sends the real receive broadcast
 * instead, so that Firebase's receiver delivers the message to the service.
 */
package com.plugin.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fendenor.edgehybrid.EdgeActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.selrira.SelriraPlugin.PluginHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push messages through the messaging service as Android builds it, and the plugin's actions. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private Context app;
    private NotificationManager notifications;
    private PluginHarness harness;
    private EdgeFirebaseMessagingService service;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as at the start of the app's process, which creates the manifest's providers
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mcbbank.mcbapps.firebaseinitprovider");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        harness = new PluginHarness(EdgeActivity.class);
        service = Robolectric.buildService(EdgeFirebaseMessagingService.class).create().get();
    }

    /** Cancels the page load's timer, which would show an "Application Error" dialog in a later test. */
    @After
    public void stopPageLoad() {
        harness.webView.stopLoading();
    }

    private static RemoteMessage message(String... keysAndValues) {
        // Each key and value goes into the Bundle as a string; an odd number of arguments would
        // run past the end of the array.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private Notification shown() {
        // Notifications are looked up with the package name as tag and id 0, which is also the id
        // the cancel test names.
        return shadowOf(notifications).getNotification(app.getPackageName(), 0);
    }

    @Test
    public void aDataMessageIsShownAndReachesTheJavaScriptCallback() throws Exception {
        PluginHarness.Callback messages = harness.execute("PushPlugin", "register");
        // register answers first with the token, as the later test shows; skipping that answer
        // leaves the message as the next result.
        messages.next();
        service.onMessageReceived(message("from", "4711", "title", "Transfer", "body", "20 EUR received",
                "account", "DE01"));

        assertEquals("Transfer", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20 EUR received", shown().extras.getString(Notification.EXTRA_TEXT));
        // The callback gets the message's data fields without "from", plus coldstart and
        // foreground flags, both false. PluginHarness sorts the keys, so the JSON can be compared
        // as text.
        assertEquals("OK {\"account\":\"DE01\",\"body\":\"20 EUR received\",\"coldstart\":false,"
                + "\"foreground\":false,\"title\":\"Transfer\"}", messages.next());
    }

    @Test
    public void aMessageBroadcastIsTakenByFirebasesReceiverAndReachesTheAppsService() throws Exception {
        // the receiver binds the service that the MESSAGING_EVENT intent resolves to, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // the sender, Google Play services, holds the permission that the receiver requires
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("from", "4711").putExtra("title", "Transfer").putExtra("body", "20 EUR received"));
            // Delivery runs through a bound service and other threads, so the loop idles the main
            // looper for up to 100 rounds of 20 ms, about two seconds, until a notification
            // appears.
            for (int i = 0; i < 100 && shadowOf(notifications).size() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("Transfer", shown().extras.getString(Notification.EXTRA_TITLE));
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }

    @Test
    public void aNotificationMessageShowsItsOwnNotification() {
        // The gcm.n.e flag marks this as a notification message, and its gcm.n.title and
        // gcm.n.body fields become the notification's title and text.
        service.onMessageReceived(message("from", "4711", "gcm.n.e", "1", "gcm.n.title", "Security notice",
                "gcm.n.body", "Your PIN was changed"));
        assertEquals("Security notice", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your PIN was changed", shown().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNewTokenIsStored() {
        service.onNewToken("token-1");
        assertEquals("token-1",
                app.getSharedPreferences("fcm_token_store", Context.MODE_PRIVATE).getString("fcm_reg_id", null));
    }

    @Test
    public void registerAnswersTheStoredTokenAndUnregisterStopsTheMessages() throws Exception {
        service.onNewToken("token-2");
        PluginHarness.Callback messages = harness.execute("PushPlugin", "register");
        // register first answers with the token that onNewToken already stored.
        assertEquals("OK \"token-2\"", messages.next());
        // without Google Play services the token can't be fetched: the stored one stays
        shadowOf(Looper.getMainLooper()).idle();
        // The token request fails on another thread, so the loop waits up to about two seconds for
        // its log line under the fcm tag.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("fcm").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("getInstanceId failed", ShadowLog.getLogsForTag("fcm").get(0).msg);
        assertEquals("token-2",
                app.getSharedPreferences("fcm_token_store", Context.MODE_PRIVATE).getString("fcm_reg_id", null));

        // After unregister, a message handled by the service sends nothing to the old callback
        // within 200 ms.
        assertEquals("OK \"OK\"", harness.execute("PushPlugin", "unregister").next());
        service.onMessageReceived(message("title", "Late", "body", "not delivered"));
        assertNull(messages.poll(200));
    }

    @Test
    public void theCancelBroadcastRemovesTheNotificationItNames() {
        // Asking for the plugin makes the plugin manager create it, so it exists when the cancel
        // broadcast is sent.
        harness.plugin("PushPlugin");
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Login", "gcm.n.body", "New device"));
        assertEquals(1, shadowOf(notifications).size());
        // The broadcast names id 0, the id under which the message above was shown.
        app.sendBroadcast(new Intent(PushPlugin.CANCEL_NOTIFICATION).putExtra("NOTIFICATION_ID", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }
}
