package com.fendenor.edgehybrid.util;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * SSL set-up for development builds. Certificate chains and host names are
 * still checked against the platform's trusted certificates.
 */
public class SslUtils {

	private static boolean trustManagerInstalled = false;

	/**
	 * Install a certificate manager that checks chains with the platform's trusted
	 * certificates as the default SSL socket factory. It is installed at most once.
	 */
	public static void installTrustManager() {
		if (trustManagerInstalled)
			return; // installed once

		// Create a trust manager that validates certificate chains
		TrustManager[] trustManagers = new TrustManager[] {new PlatformTrustManager()};
		
		// Install the trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			trustManagerInstalled = true;
		} catch (Exception e) {
			Logger.error("ERROR_TRUST_ALL_CERTS", "Error in setting the development mode SSL Socket Factory", e);
		} 
	}

	/**
	 * Set the host name check for a development connection.
	 * @param conn The connection whose host name must match its certificate.
	 */
	public static void verifyHostnames(HttpsURLConnection conn) {
		conn.setHostnameVerifier(new PlatformHostnameVerifier());
	}
}
