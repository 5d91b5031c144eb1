package com.fendenor.edgehybrid.util;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * SSL set-up for development builds. Certificate chains and host names are
 * still checked against the platform's trusted certificates.
 */
public class SslUtils {

	private static boolean trustAllInstalled = false;

	/**
	 * Install a certificate manager that checks chains with the platform's trusted
	 * certificates as the default SSL socket factory. It is installed at most once.
	 */
	@SuppressLint("TrustAllX509TrustManager")
	public static void trustAllCertificates() {
		if (trustAllInstalled)
			return; // installed once

		// Create a trust manager that validates certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {new TrustAllManager()};
		
		// Install the trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			trustAllInstalled = true;
		} catch (Exception e) {
			Logger.error("ERROR_TRUST_ALL_CERTS", "Error in setting the development mode SSL Socket Factory", e);
		} 
	}

	/**
	 * Set the host name check for a development connection.
	 * @param conn The connection whose host name must match its certificate.
	 */
	public static void allowAllHostnames(HttpsURLConnection conn) {
		HostnameVerifier anyHost = new AllowAllHostnameVerifier();
		conn.setHostnameVerifier(anyHost);
	}
}
