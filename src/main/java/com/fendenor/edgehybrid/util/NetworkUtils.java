package com.fendenor.edgehybrid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fendenor.edgehybrid.EdgeApplication;

/**
 * Utility methods related to network connectivity
 * 
 */
public class NetworkUtils {

	/**
	 * Test for the presence of an open network connection.
	 * 
	 * @return True if there appears to be a good network connection.
	 */
	public static boolean isNetworkAvailable() {
		Context context = EdgeApplication.getAppContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

}
