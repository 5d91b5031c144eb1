/*
 * Broadcast receiver that, on each broadcast, looks at the active network and only logs what it
 * finds, changing no state. It goes on only when the manifest declares CHANGE_WIFI_STATE.
 * Exceptions from the network lookup are caught and logged.
 */
package app.bluetooth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.List;

public class WifiConnectivityReceiver extends BroadcastReceiver {

    private static final String tag = SdkLogger.tagOf(WifiConnectivityReceiver.class);

    /**
     * Checks the permissions the app requests in its manifest, not whether they are granted. An
     * unknown package name is logged and counts as not declared.
     */
    private static boolean hasChangeWifiPermission(Context context) {
        boolean permissionResult = false;

        try
        {
            SdkLogger.LOG.beginEntry(tag).appendString("Check if CHANGE_WIFI_STATE permission is declared").flush();
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> permissions = Arrays.asList(packageInfo.requestedPermissions);
            if (permissions.contains(Manifest.permission.CHANGE_WIFI_STATE))
            {
                SdkLogger.LOG.beginEntry(tag).appendString("CHANGE_WIFI_STATE permission is declared").flush();
                permissionResult = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            SdkLogger.LOG.beginEntry(tag).appendString(e.getMessage()).flush();
        }

        return permissionResult;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SdkLogger.LOG.beginEntry(tag).appendString("onReceive").flush();

        if (context == null) {
            SdkLogger.LOG.beginEntry(tag).appendString("Context is null").flush();
            return;
        }
        // Without the declared permission the broadcast is dropped silently, with no log entry.
        if (!hasChangeWifiPermission(context)) return;
        try {
            ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can return null, and then nothing is logged.
            if (conManager != null) {
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

                // No active network means no connection; this is logged and nothing else happens.
                if (networkInfo == null) {
                    SdkLogger.LOG.beginEntry(tag).appendString("Connection is not available").flush();
                    return;
                }

                SdkLogger.LOG.beginEntry(tag).appendString("Connection is available").flush();
                int type = networkInfo.getType();
                // A network that is present but not both available and connected is logged only as
                // a change.
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    // Other types are connected but not logged.
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        SdkLogger.LOG.beginEntry(tag).appendString("Using wifi connection").flush();
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        SdkLogger.LOG.beginEntry(tag).appendString( "Mobile data connection").flush();
                    }
                } else {
                    SdkLogger.LOG.beginEntry(tag).appendString("Network connection change happened").flush();
                }
            }
        } catch (Exception e) {
            // Any failure from the connectivity service is logged and swallowed, so the broadcast
            // counts as handled.
            SdkLogger.LOG.beginEntry(tag).appendString("checkNetworkConnection" + e.toString()).flush();
        }
    }
}
