package com.fendenor.edgehybrid.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// The host name must match the server's certificate
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
