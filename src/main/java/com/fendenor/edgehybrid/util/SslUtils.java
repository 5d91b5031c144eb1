package com.fendenor.edgehybrid.util;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Work-around class to accept self-signed SSL certificates, without making
 * the effort of loading the self-signed certificate into the SSL. It should not be 
 * used in production, but acts as a safety valve for development purposes.
 */
public class SslUtils {

	private static boolean trustAllInstalled = false;

	/**
	 * Install a trust all certificate manager as the default SSL socket factory.
	 * It is installed at most once.
	 */
	@SuppressLint("TrustAllX509TrustManager")
	public static void trustAllCertificates() {
		if (trustAllInstalled)
			return; // Safety valve - don't allow trust all certificates repeatedly

		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {new TrustAllManager()};
		
		// Install the all-trusting trust manager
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
	 * When using self-signed certificates, the host name will usually be wrong as well.
	 * @param conn The connection for which to disable host name validation.
	 */
	public static void allowAllHostnames(HttpsURLConnection conn) {
		HostnameVerifier anyHost = new AllowAllHostnameVerifier();
		conn.setHostnameVerifier(anyHost);
	}
}
