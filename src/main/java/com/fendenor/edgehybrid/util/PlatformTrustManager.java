/*
 * Every X509 trust check is passed to the first X509TrustManager that the default
 * TrustManagerFactory builds from the platform's trusted certificates. The delegate is looked up
 * once per instance, during construction. If the lookup fails, the constructor throws
 * IllegalStateException.
 */
package com.fendenor.edgehybrid.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks certificate chains with the platform's trusted certificates. */
final class PlatformTrustManager implements X509TrustManager {
	private final X509TrustManager platform = platformTrustManager();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory fall back to the platform's default trusted
			// certificates.
			factory.init((KeyStore) null);
			// The factory may return managers of other kinds, so the first X509 one found is kept.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// Reached only when the factory gave no X509TrustManager at all.
		throw new IllegalStateException("No X509TrustManager");
	}
}
